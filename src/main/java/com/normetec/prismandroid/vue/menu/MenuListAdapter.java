/*
 * Shows each entry of items as one TextView, with the icon on the left of the label. The item id
 * is the entry's action, so a click handler's id gives the R.id to act on. Subclasses fill the
 * protected items list in their constructors.
 */
package com.normetec.prismandroid.vue.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste d'entrées de menu (icône et libellé) affichée dans un dialogue.
 */
public class MenuListAdapter extends BaseAdapter {

	/**
	 * Une entrée : libellé, icône (0 = aucune) et action (un identifiant R.id).
	 */
	public static class MenuItem {
		public final String libelle;
		public final int icone;
		public final int action;

		public MenuItem(Activity context, int libelleRes, int icone, int action) {
			this(context.getString(libelleRes), icone, action);
		}

		/**
		 * This constructor takes the label text directly; it is package-private, and
		 * MenuItemString exposes it publicly.
		 */
		MenuItem(String libelle, int icone, int action) {
			this.libelle = libelle;
			this.icone = icone;
			this.action = action;
		}
	}

	/**
	 * Une entrée dont le libellé est un texte.
	 */
	public static class MenuItemString extends MenuItem {
		public MenuItemString(String libelle, int icone, int action) {
			super(libelle, icone, action);
		}
	}

	protected final Activity context;
	protected List<MenuItem> items = new ArrayList<MenuItem>();

	public MenuListAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returning the action as the id lets the caller identify the chosen entry without looking
		// it up.
		return items.get(position).action;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused. Every property below is set again, so it shows nothing
		// left over from its previous entry.
		TextView vue = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		MenuItem item = items.get(position);
		// Converts 12 dp to pixels: at density 2.0 this gives 24 px for the padding and the icon
		// gap.
		int marge = (int) (12 * context.getResources().getDisplayMetrics().density);
		vue.setPadding(marge, marge, marge, marge);
		vue.setGravity(Gravity.CENTER_VERTICAL);
		vue.setTextSize(20);
		vue.setCompoundDrawablePadding(marge);
		vue.setText(item.libelle);
		// An icone of 0 sets no drawable, which also clears any icon left on a recycled view.
		vue.setCompoundDrawablesWithIntrinsicBounds(item.icone == 0 ? null : context.getDrawable(item.icone), null, null, null);
		return vue;
	}
}

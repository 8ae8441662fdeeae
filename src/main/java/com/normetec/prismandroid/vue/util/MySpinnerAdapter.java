/*
 * Spinner adapter that shows each value through String.valueOf in a padded TextView, with
 * configurable gravity, line limit, and optional font size and minimum height. The public
 * constructors turn their options into a line count and end in the private constructor. The
 * Spinner argument is not stored.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Adaptateur de liste déroulante dont les éléments sont les objets eux-mêmes, affichés par leur
 * toString().
 */
public class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	/** Fond de l'élément choisi. */
	public static final int COULEUR_LIGNE_BASE = 0xFFB3D9FF;

	private final Context context;
	private final List<?> valeurs;
	private final int taillePolice;
	private final int hauteur;
	/**
	 * 1 means a single line; the multi-line constructors give either a set count or
	 * Integer.MAX_VALUE for no limit.
	 */
	private final int nbLignes;
	private final int gravity;

	public MySpinnerAdapter(Context context, Spinner spinner, Object[] valeurs) {
		this(context, spinner, Arrays.asList(valeurs));
	}

	public MySpinnerAdapter(Context context, Spinner spinner, List<?> valeurs) {
		// A font size and height of zero keep the TextView's own values, as getView skips them.
		this(context, spinner, valeurs, 0, 0, false);
	}

	public MySpinnerAdapter(Context context, Spinner spinner, List<?> valeurs, int taillePolice, int hauteur, boolean multiLigne) {
		this(context, spinner, valeurs, taillePolice, hauteur, multiLigne, Gravity.START | Gravity.CENTER_VERTICAL);
	}

	/**
	 * @param nbLignes nombre de lignes du texte d'un élément quand multiLigne est vrai
	 */
	public MySpinnerAdapter(Context context, Spinner spinner, Object[] valeurs, int taillePolice, int hauteur, int nbLignes,
			boolean multiLigne) {
		// With multiLigne false the count is forced to 1, so nbLignes has no effect.
		this(context, Arrays.asList(valeurs), taillePolice, hauteur, multiLigne ? nbLignes : 1, Gravity.START | Gravity.CENTER_VERTICAL);
	}

	public MySpinnerAdapter(Context context, Spinner spinner, List<?> valeurs, int taillePolice, int hauteur, boolean multiLigne,
			int gravity) {
		// Multi-line here means no line limit.
		this(context, valeurs, taillePolice, hauteur, multiLigne ? Integer.MAX_VALUE : 1, gravity);
	}

	private MySpinnerAdapter(Context context, List<?> valeurs, int taillePolice, int hauteur, int nbLignes, int gravity) {
		this.context = context;
		this.valeurs = valeurs;
		this.taillePolice = taillePolice;
		this.hauteur = hauteur;
		this.nbLignes = nbLignes;
		this.gravity = gravity;
	}

	@Override
	public int getCount() {
		return valeurs.size();
	}

	@Override
	public Object getItem(int position) {
		return valeurs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView vue = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 8 dp in pixels, for example 24 px at density 3.0.
		int marge = (int) (8 * context.getResources().getDisplayMetrics().density);
		vue.setPadding(marge, marge, marge, marge);
		vue.setGravity(gravity);
		// Padding, gravity and line settings are applied on every call because a recycled view may
		// come from any row.
		vue.setMaxLines(nbLignes);
		vue.setSingleLine(nbLignes == 1);
		if (taillePolice > 0) {
			// The size is in scaled pixels; when taillePolice is 0, the recycled or default size
			// stays.
			vue.setTextSize(TypedValue.COMPLEX_UNIT_SP, taillePolice);
		}
		if (hauteur > 0) {
			vue.setMinHeight(hauteur);
		}
		// String.valueOf turns a null element into the text "null" instead of throwing.
		vue.setText(String.valueOf(valeurs.get(position)));
		return vue;
	}
}

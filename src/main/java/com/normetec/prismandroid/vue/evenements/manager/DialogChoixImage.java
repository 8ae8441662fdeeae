/*
 * Shows a list dialog for a choice-image field, with one row per value holding its bitmap and its
 * text, and hands the picked index and value back to the manager that opened it. init must run
 * before the dialog is shown, because onCreateDialog and the click handler read the field and
 * manager it stores. An instance rebuilt by the system without init closes itself in onCreate.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.ChampChoixImage;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;

/**
 * Dialogue de choix d'une valeur d'un champ choix image : l'image et le libellé de chaque valeur
 * 
 */
public class DialogChoixImage extends DialogFragment {

	/** Taille des images, en pixels */
	private static final int TAILLE_IMAGE = 96;
	/** Le manager n'est pas sérialisable : le dialogue n'est pas recréé après une rotation */
	private ComposantChoixImageManager manager;
	/**
	 * This field is read by every adapter method and by the click handler, so it must be set
	 * before the dialog is created.
	 */
	private ChampChoixImage champ;

	/**
	 * The system rebuilds fragments through this no-argument constructor, so it must stay public
	 * and empty.
	 */
	public DialogChoixImage() {
	}

	/**
	 * Both references are kept only in memory and nothing is put in the arguments bundle, so a
	 * rebuilt instance has neither of them.
	 */
	public void init(ComposantChoixImageManager manager, ChampChoixImage champ) {
		this.manager = manager;
		this.champ = champ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setShowsDialog(false) keeps onCreateDialog from running, where it would fail on the null
		// field, and dismiss removes the fragment.
		if (manager == null) {
			// recréé par le système après une rotation, sans init : le dialogue est fermé
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(champ.getLibelle());
		builder.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The value list is read again on each call, and positions map directly to indexes
				// in that list.
				return champ.getValeurs().size();
			}

			@Override
			public Object getItem(int position) {
				return champ.getValeurs().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is built on every call and convertView is never reused.
				String valeur = champ.getValeurs().get(position);
				LinearLayout ligne = new LinearLayout(getActivity());
				ligne.setGravity(Gravity.CENTER_VERTICAL);
				ligne.setPadding(8, 8, 8, 8);
				ImageView image = new ImageView(getActivity());
				// The bitmap is looked up by field name and value, for example field etat with
				// value Mauvais.
				image.setImageBitmap(RessourcesControleurFactory.getInstance().getChoixImageBitmap(champ.getNom(), valeur));
				ligne.addView(image, new LinearLayout.LayoutParams(TAILLE_IMAGE, TAILLE_IMAGE));
				TextView libelle = new TextView(getActivity());
				libelle.setText(valeur);
				libelle.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
				libelle.setPadding(16, 0, 0, 0);
				ligne.addView(libelle);
				return ligne;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked position, so the index and value passed on stay in step
				// with the adapter rows.
				manager.onChoixImage(which, champ.getValeurs().get(which));
				dismiss();
			}
		});
		return builder.create();
	}
}

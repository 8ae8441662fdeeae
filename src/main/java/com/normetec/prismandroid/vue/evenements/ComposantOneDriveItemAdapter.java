/*
 * Shows the entries of a cloud folder as grid cells, in the insertion order of the map given at
 * construction, whose values are copied once into a list. Each call to getView builds a new cell:
 * a vertical layout holding an icon and a centred label picked by item type. A parent entry shows
 * an up arrow and "..", and a folder shows its folder name. Every other item is read as a file and
 * gets a tinted background when its name is in the selection list. setFichiersSelectionnes swaps
 * that list and asks the grid to redraw.
 */
package com.normetec.prismandroid.vue.evenements;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Grille du contenu d'un dossier du cloud : dossier parent, sous-dossiers puis fichiers, dans l'ordre de la map
 * 
 */
public class ComposantOneDriveItemAdapter extends BaseAdapter {

	/** Hauteur d'une case de la grille, en pixels */
	private static final int HAUTEUR_CASE = 190;
	private static final int COULEUR_SELECTION = Color.rgb(150, 200, 255);
	private Context context;
	private List<PrismOneDriveItem> items;
	/**
	 * Starts as an empty list so the contains check in getView works before any selection is set;
	 * the list passed in later is kept as given.
	 */
	private List<String> fichiersSelectionnes = Collections.emptyList();

	public ComposantOneDriveItemAdapter(Context context, LinkedHashMap<String, PrismOneDriveItem> items) {
		this.context = context;
		// The values are copied in the map's iteration order, so later changes to the map do not
		// reach the grid.
		this.items = new ArrayList<PrismOneDriveItem>(items.values());
	}

	/**
	 * @param fichiersSelectionnes
	 *            noms des fichiers à montrer sélectionnés
	 */
	public void setFichiersSelectionnes(List<String> fichiersSelectionnes) {
		this.fichiersSelectionnes = fichiersSelectionnes;
		// Redraws the cells so that their background tint matches the new selection.
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrismOneDriveItem item = items.get(position);
		// convertView is not reused: every call builds a fresh cell.
		LinearLayout caseGrille = new LinearLayout(context);
		caseGrille.setOrientation(LinearLayout.VERTICAL);
		caseGrille.setGravity(Gravity.CENTER);
		caseGrille.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HAUTEUR_CASE));
		ImageView icone = new ImageView(context);
		TextView nom = new TextView(context);
		nom.setGravity(Gravity.CENTER);
		if (item.getType() == PrismOneDriveItem.TYPE_PARENT) {
			icone.setImageResource(android.R.drawable.arrow_up_float);
			nom.setText("..");// $NON-NLS-1$
		} else if (item.getType() == PrismOneDriveItem.TYPE_FOLDER) {
			icone.setImageResource(android.R.drawable.ic_menu_gallery);
			nom.setText(((PrismOneDriveFolder) item).getFolderName());
		} else {
			// Any item that is neither parent nor folder is cast to a file, so the map must hold
			// only these three kinds.
			String nomFichier = ((PrismOneDriveFile) item).getFileName();
			icone.setImageResource(android.R.drawable.ic_menu_agenda);
			nom.setText(nomFichier);
			// Matching uses the exact file name through the list's equals-based contains.
			if (fichiersSelectionnes.contains(nomFichier)) {
				caseGrille.setBackgroundColor(COULEUR_SELECTION);
			}
		}
		caseGrille.addView(icone);
		caseGrille.addView(nom);
		return caseGrille;
	}

}

package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampOneDrive;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampMultiCheckBox;
import com.normetec.prismandroid.service.onedrive.OneDriveUtils;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.evenements.ComposantOneDriveItemAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveItem;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Composant de choix de fichiers dans les dossiers du cloud : navigation dans les dossiers, un appui sur un
 * fichier le sélectionne ou le désélectionne. Les noms des fichiers choisis sont la valeur du champ.
 * 
 */
public class ComposantOneDriveFolderSelectFileManager extends ComposantManager {

	private static final String LOGCAT_TAG = "ComposantOneDrive";// $NON-NLS-1$
	/**
	 * Used for both the grid columns and the height computed in afficherDossier.
	 */
	private static final int NB_COLONNES = 3;
	/** Hauteur d'une case de la grille, en pixels */
	private static final int HAUTEUR_CASE = 190;
	private ChampOneDrive champ;
	private TextView titre;
	private GridView grille;
	private PrismOneDriveFolder racine;
	private boolean selectionFichiers;

	/**
	 * @param selectionFichiers
	 *            true si l'appui sur un fichier le sélectionne
	 */
	public ComposantOneDriveFolderSelectFileManager(ChampOneDrive champ, Context context, boolean lectureSeule,
			ChampEvenementListAdapter adapter, boolean selectionFichiers) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		this.selectionFichiers = selectionFichiers;
		titre = new TextView(context);
		LinearLayout vue = creerVue(titre);
		view = vue;
		majLibelleTitre();
		grille = new GridView(context);
		grille.setNumColumns(NB_COLONNES);
		vue.addView(grille);
		// A failed load is only logged: racine stays null and the grid stays empty, so no item can
		// be tapped.
		try {
			// Dossier racine du cloud, désigné par la configuration du serveur ("root" : racine du drive)
			racine = OneDriveUtils.getInstance().getFolder(PrismUtils.getString("mce.onedrive.drive", ""),// $NON-NLS-1$ $NON-NLS-2$
					PrismUtils.getString("mce.onedrive.dossier", "root"), 1, false);// $NON-NLS-1$ $NON-NLS-2$
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Chargement du dossier racine impossible", e);// $NON-NLS-1$
		}
		if (racine != null) {
			afficherDossier(racine);
		}
		grille.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onChoix((PrismOneDriveItem) grille.getItemAtPosition(position));
			}
		});
	}

	/**
	 * Appui sur un élément de la grille : ouvre un dossier, sélectionne ou désélectionne un fichier
	 */
	private void onChoix(PrismOneDriveItem item) {
		// Any other type (folder or parent entry) is opened as a folder.
		if (item.getType() == PrismOneDriveItem.TYPE_FILE) {
			// In read-only mode, or when file selection is off, tapping a file does nothing.
			if (selectionFichiers && !lectureSeule) {
				String nom = ((PrismOneDriveFile) item).getFileName();
				// remove returns false when the name was absent, so one tap toggles the selection.
				if (!getSelection().remove(nom)) {
					getSelection().add(nom);
				}
				((ComposantOneDriveItemAdapter) grille.getAdapter()).setFichiersSelectionnes(getSelection());
				refilter();
			}
		} else {
			afficherDossier((PrismOneDriveFolder) item);
		}
	}

	/**
	 * Affiche le dossier parent, les sous-dossiers puis les fichiers du dossier
	 */
	private void afficherDossier(PrismOneDriveFolder dossier) {
		if (dossier.getExpire() == 0) {
			// Dossier venu du cache : il est relu, la relecture perd l'identifiant du parent
			try {
				PrismOneDriveFolder relu = OneDriveUtils.getInstance().getFolder(dossier.getDriveId(), dossier.getFolderId(), 1, false);
				// The parent id is kept so the parent entry can still be found in racine.
				relu.setParentId(dossier.getParentId());
				dossier = relu;
			} catch (Exception e) {
				// On failure the cached folder is displayed as it is.
				Log.e(LOGCAT_TAG, "Relecture du dossier " + dossier.getFolderName() + " impossible", e);// $NON-NLS-1$
			}
		}
		LinkedHashMap<String, PrismOneDriveItem> items = new LinkedHashMap<String, PrismOneDriveItem>();
		// The parent is searched in the tree under racine; for the root or an unknown id there is
		// no parent entry.
		PrismOneDriveItem parent = OneDriveUtils.rechercheFolder(racine, dossier.getParentId());
		if (parent != null) {
			// This mutates the shared folder object; that is why subfolder types are reset to
			// TYPE_FOLDER on every display.
			parent.setType(PrismOneDriveItem.TYPE_PARENT);
			// Insertion order gives the grid order: parent first, then subfolders, then files.
			items.put(dossier.getParentId(), parent);
		}
		for (PrismOneDriveFolder f : dossier.getFoldersMap().values()) {
			f.setType(PrismOneDriveItem.TYPE_FOLDER);
		}
		items.putAll(dossier.getFoldersMap());
		items.putAll(dossier.getFilesMap());
		ComposantOneDriveItemAdapter itemAdapter = new ComposantOneDriveItemAdapter(context, items);
		itemAdapter.setFichiersSelectionnes(getSelection());
		grille.setAdapter(itemAdapter);
		// La grille est dans une liste : sa hauteur est celle de toutes ses lignes
		int nbLignes = (items.size() + NB_COLONNES - 1) / NB_COLONNES;
		// Rows are rounded up: 7 items over 3 columns give 3 rows, 570 px; an empty folder gives
		// height 0.
		grille.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nbLignes * HAUTEUR_CASE));
	}

	private List<String> getSelection() {
		return ((ValeurChampMultiCheckBox) champ.getValeurChamp()).getValeursSelectionnee();
	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

	@Override
	protected boolean estRenseigne() {
		return !champ.estObligatoire() || !getSelection().isEmpty();
	}

}

package gls.outils.fichier;

import gls.outils.GLS;

import java.util.Vector;

/**
 * Fichier des infobulles de la carte : une couche par ligne,
 * "couche;indice:libelle:image;indice:libelle:image..." (l'image peut etre vide).
 */
public class FichierINFOBULLE extends Fichier {
	private final Vector<String> couches = new Vector<String>();
	/**
	 * Each element holds [int[], String[], String[]] of equal length, aligned with couches by
	 * index.
	 */
	private final Vector<Vector<Object>> champs = new Vector<Vector<Object>>();

	/**
	 * Charge le fichier.
	 *
	 * @param chemin chemin du fichier
	 */
	public FichierINFOBULLE(String chemin) {
		ouvrir(chemin, LECTURE);
		if (!isOpen()) {
			return;
		}
		try {
			String ligne;
			while ((ligne = lire()) != null) {
				// A blank line gives no parts and is skipped.
				String[] parties = GLS.getTableauString(ligne, GLS.SEPARATEUR);
				if (parties.length == 0) {
					continue;
				}
				// The first part is the layer; a line with only a layer gives three empty arrays.
				int n = parties.length - 1;
				int[] indices = new int[n];
				String[] libelles = new String[n];
				String[] images = new String[n];
				for (int i = 0; i < n; i++) {
					// Limit -1 keeps a trailing empty image, e.g. "3:Nom:" gives three parts.
					String[] champ = parties[i + 1].split(":", -1);
					// A non-integer index is stored as -1.
					indices[i] = GLS.getInt(champ[0]);
					libelles[i] = champ.length > 1 ? champ[1] : "";
					images[i] = champ.length > 2 ? champ[2] : "";
				}
				Vector<Object> v = new Vector<Object>();
				v.add(indices);
				v.add(libelles);
				v.add(images);
				// Added together with champs so the indices stay aligned.
				couches.add(parties[0]);
				champs.add(v);
			}
			fermer();
		} catch (Exception e) {
			GLS.getLogs().error("LECTURE INFOBULLES " + chemin, e);
		}
	}

	public boolean estVide() {
		return couches.isEmpty();
	}

	public int getNbChamps() {
		return couches.size();
	}

	public String getCouche(int i) {
		return couches.get(i);
	}

	/**
	 * @return [int[] indices, String[] libelles, String[] images] de l'entree i
	 */
	public Vector getChamps(int i) {
		return champs.get(i);
	}
}

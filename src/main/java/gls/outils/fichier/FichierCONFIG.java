package gls.outils.fichier;

import gls.outils.GLS;

import java.util.Vector;

/**
 * Fichier de configuration : une entree "champ=valeur" par ligne.
 */
public class FichierCONFIG extends Fichier {
	/**
	 * champs and valeurs stay index-aligned: valeurs.get(i) belongs to champs.get(i).
	 */
	private final Vector<String> champs = new Vector<String>();
	private final Vector<String> valeurs = new Vector<String>();

	public FichierCONFIG() {
	}

	/**
	 * Ouvre le fichier en lecture et charge ses entrees.
	 *
	 * @param chemin chemin du fichier
	 */
	public FichierCONFIG(String chemin) {
		ouvrir(chemin, LECTURE);
		charger();
	}

	/**
	 * Charge les entrees du fichier ouvert en lecture, puis le ferme.
	 */
	public void charger() {
		// Cleared first, so a reload replaces the entries and an unopened file leaves none.
		champs.clear();
		valeurs.clear();
		if (!isOpen()) {
			return;
		}
		try {
			String ligne;
			while ((ligne = lire()) != null) {
				int i = ligne.indexOf('=');
				// A line without '=' or with an empty name is skipped. Later '=' signs stay in the
				// value, e.g. "a=b=c" gives field a, value "b=c".
				if (i > 0) {
					// A duplicate field is kept twice; lookups see only the first.
					champs.add(ligne.substring(0, i).trim());
					valeurs.add(ligne.substring(i + 1).trim());
				}
			}
			fermer();
		} catch (Exception e) {
			GLS.getLogs().error("LECTURE CONFIGURATION " + chemin, e);
		}
	}

	public Vector<String> getChamps() {
		return champs;
	}

	public Vector<String> getValeurs() {
		return valeurs;
	}

	/**
	 * Remplace la valeur du champ, ou ajoute le champ s'il n'existe pas.
	 */
	public void modifierValeur(String champ, String valeur) {
		// Both vectors grow together, which keeps the index alignment.
		int i = champs.indexOf(champ);
		if (i == -1) {
			champs.add(champ);
			valeurs.add(valeur);
		} else {
			valeurs.set(i, valeur);
		}
	}

	/**
	 * @return la valeur du champ, "" s'il est absent
	 */
	public String rechercherValeur(String champ) {
		int i = champs.indexOf(champ);
		// An absent field gives "" here but null in get.
		return i == -1 ? "" : valeurs.get(i);
	}

	/**
	 * @return la valeur du champ, null s'il est absent
	 */
	public Object get(String champ) {
		int i = champs.indexOf(champ);
		return i == -1 ? null : valeurs.get(i);
	}

	public boolean getBoolean(String champ, boolean defaut) {
		String v = rechercherValeur(champ);
		// Any value other than "true" (in any case) gives false, not the default.
		return GLS.estVide(v) ? defaut : Boolean.parseBoolean(v);
	}

	public int getInt(String champ, int defaut) {
		// An absent field or non-integer text gives the default.
		return GLS.getInt(get(champ), defaut);
	}

	public String getString(String champ, String defaut) {
		Object v = get(champ);
		// Stored values are always String, so the cast holds.
		return v == null ? defaut : (String) v;
	}

	/**
	 * @return la valeur du champ decoupee sur ";"
	 */
	public String[] getTableauString(String champ) {
		// An absent field gives an empty array.
		return GLS.getTableauString(rechercherValeur(champ), GLS.SEPARATEUR);
	}
}

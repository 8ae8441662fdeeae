package com.normetec.prismandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Une description de paramètres sous forme de texte « cle=valeur;cle2=valeur2 », lue en table. Une
 * valeur de liste sépare ses éléments par des virgules.
 */
public class MapDescription extends HashMap<String, String> {

	private static final long serialVersionUID = -1546387049927565811L;

	/**
	 * Lit une description ; un texte vide ou null donne une description vide, un élément sans « = »
	 * une clé de valeur vide.
	 * 
	 * @param description
	 *            texte de la description
	 * @return la description
	 */
	public static MapDescription parse(String description) {
		MapDescription map = new MapDescription();
		if (description != null) {
			// split drops trailing empty elements, and a later duplicate key replaces an earlier
			// one. "a=1;b;a=2" gives a=2 and b="".
			for (String element : description.split(";")) {
				int egal = element.indexOf('=');
				String cle = (egal < 0 ? element : element.substring(0, egal)).trim();
				// Elements with a blank key, such as "=x" or an empty element between two ";", are
				// skipped.
				if (!cle.isEmpty()) {
					map.put(cle, egal < 0 ? "" : element.substring(egal + 1).trim());
				}
			}
		}
		return map;
	}

	/**
	 * @return les éléments non vides de la valeur, séparés par des virgules (liste vide si absente)
	 */
	public List<String> getList(String cle) {
		List<String> liste = new ArrayList<String>();
		if (get(cle) != null) {
			for (String element : get(cle).split(",")) {
				if (!element.trim().isEmpty()) {
					liste.add(element.trim());
				}
			}
		}
		return liste;
	}

	public String getString(String cle, String defaut) {
		// A key present with an empty value returns "" and not the default.
		return containsKey(cle) ? get(cle) : defaut;
	}

	/**
	 * @return la valeur « true » ou « false » (à la casse près), sinon la valeur par défaut
	 */
	public boolean getBoolean(String cle, boolean defaut) {
		return MetierCommun.getBoolean(get(cle), defaut);
	}

	/**
	 * @return la valeur entière, ou la valeur par défaut si elle est absente ou n'est pas un entier
	 */
	public int getInt(String cle, int defaut) {
		try {
			// parseInt also throws NumberFormatException for a missing key (null), so both cases
			// fall back to the default. parse has already trimmed surrounding blanks.
			return Integer.parseInt(get(cle));
		} catch (NumberFormatException e) {
			return defaut;
		}
	}
}

package com.normetec.prismandroid.model.evenements.champs.restrictions;

import java.util.HashMap;

/**
 * Définition d'une restriction : champ visé ({@link #CHAMP}), opérateur ({@link #OPERATEUR}, « = »
 * ou « != »), valeurs séparées par des virgules ({@link #VALEUR}) et options (« affichage »).
 */
public class RestrictionDefinition extends HashMap<String, String> {

	private static final long serialVersionUID = 6467203617245904519L;

	/**
	 * These are the map keys. A missing key reads as null, which RestrictionAbstrait treats as
	 * operator "=" and no values.
	 */
	public static final String CHAMP = "champ";
	public static final String OPERATEUR = "operateur";
	public static final String VALEUR = "valeur";
}

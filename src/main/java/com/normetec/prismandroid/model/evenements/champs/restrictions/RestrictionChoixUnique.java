/*
 * Checks a single-choice field value against a list of entries, parsed from a comma-separated
 * string, that the value must match or must avoid. initialisationValeur must fill the list before
 * accept or toString is called; accept then requires a match in equal mode and forbids one
 * otherwise.
 */
package com.normetec.prismandroid.model.evenements.champs.restrictions;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;

/**
 * Restriction liste de valeur.
 * 
 * 
 */
public class RestrictionChoixUnique extends RestrictionAbstrait {
	/** serialVersionUID. */
	private static final long serialVersionUID = -3241349570938379277L;
	/** Valeur. */
	private String[] valeur;

	/**
	 * Constructeur.
	 * 
	 * @param restrictionDefinition
	 *            definition de la restriction
	 */
	public RestrictionChoixUnique(RestrictionDefinition restrictionDefinition) {
		super(restrictionDefinition);
	}

	@Override
	public boolean accept(ValeurChamp param) {
		boolean result = false;
		// The cast means only single-choice collection values can be passed; a null selected value
		// is rejected in both modes.
		ValeurChampCollectionChoixUnique valeurParam = (ValeurChampCollectionChoixUnique) param;
		if (valeurParam.getValeur() != null) {
			if (isEqual()) {
				boolean egal = false;
				for (String valeur : valeur) {
					// Null and empty entries are skipped, so "A,,B" behaves like "A,B"; with
					// entries A and B, a value of B gives true in equal mode and false in the
					// other mode.
					if (valeur != null && !valeur.equals("")) {
						if (valeurParam.getValeur().equals(valeur)) {
							egal = true;
						}
					}
				}
				return egal;
			} else {
				boolean diff = false;
				for (String valeur : valeur) {
					if (valeur != null && !valeur.equals("")) {
						if (valeurParam.getValeur().equals(valeur)) {
							diff = true;
						}
					}
				}
				return !diff;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialisationValeur(String valeurs) {
		// valeurs must not be null; String.split drops trailing empty entries.
		valeur = valeurs.split(",");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String resultat = null;
		resultat = nomChamp + (isEqual() ? "=" : "\u2260");
		StringBuffer sb = new StringBuffer();
		for (String val : valeur) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(val);
		}
		return resultat + sb;
	}
}

/*
 * Accepts or rejects according to the name of a profile, matched against the comma-separated list
 * set by initialisationValeur. Equal mode requires the name to be in the list, the other mode
 * requires it to be absent. An affichage flag from the definition is exposed through
 * peutAfficherChamp.
 */
package com.normetec.prismandroid.model.evenements.champs.restrictions;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismcentral.beans.Profil;

/**
 * Restriction profil.
 * 
 * 
 */
public class RestrictionProfil extends RestrictionAbstrait {
	/** serialVersionUID. */
	private static final long serialVersionUID = -3241349570938379277L;
	/** Valeur. */
	private String[] valeur;
	/** Champ pour l'affichage. */
	public static final String CHAMP_AFFICHAGE = "affichage";
	/** Champ affichage. */
	private boolean affichage;

	/**
	 * Constructeur.
	 * 
	 * @param definition
	 *            definition
	 */
	public RestrictionProfil(RestrictionDefinition definition) {
		super(definition);
		initialisationAffichage(definition);
	}

	/**
	 * Initialisation de l'affichage.
	 * 
	 * @param definition
	 *            definition
	 */
	protected void initialisationAffichage(RestrictionDefinition definition) {
		String valAffichage = definition.get(CHAMP_AFFICHAGE);
		// Unlike the event-state restriction, true is the default passed to
		// MetierCommun.getBoolean here.
		this.affichage = MetierCommun.getBoolean(valAffichage, true);
	}

	public boolean peutAfficherChamp() {
		return affichage;
	}

	/**
	 * Acceptation sur le profil.
	 * 
	 * @param profil
	 *            para,petre du champ
	 * @return accepté ?
	 */
	public boolean accept(Profil profil) {
		boolean result;
		if (this.equal) {
			// profil must not be null; an index of -1 from the lookup counts as not found, and the
			// other mode inverts that outcome.
			result = MetierCommun.getIndiceObjetListe(valeur, profil.getName()) > -1 ? true : false;
		} else {
			result = MetierCommun.getIndiceObjetListe(valeur, profil.getName()) != -1 ? false : true;
		}
		return result;
	}

	@Override
	public boolean accept(ValeurChamp param) {
		// Field values are never accepted; only accept(Profil) can accept.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialisationValeur(String valeurs) {
		valeur = valeurs.split(",");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String resultat = null;
		resultat = "profil" + (isEqual() ? "=" : "\u2260");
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

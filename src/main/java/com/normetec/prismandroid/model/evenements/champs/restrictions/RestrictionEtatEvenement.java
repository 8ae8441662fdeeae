/*
 * Accepts or rejects a whole event according to its lifecycle state rather than a field value. The
 * state is derived from the event as one of the ETAT_ strings and looked up in the comma-separated
 * list given to initialisationValeur; equal mode needs the state to be listed, the other mode
 * needs it absent. A separate affichage flag, read from the definition at construction, is exposed
 * through peutAfficherChamp.
 */
package com.normetec.prismandroid.model.evenements.champs.restrictions;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;

/**
 * Restriction sur l'état de l'événement.
 * 
 * 
 */
public class RestrictionEtatEvenement extends RestrictionAbstrait {
	/** serialVersionUID. */
	private static final long serialVersionUID = -3241349570938379277L;
	/** Valeur. */
	private String[] valeur;
	/** Etat création. */
	public static final String ETAT_CREATION = "création";
	/** Etat cloture. */
	public static final String ETAT_FIN = "cloture";
	/** Etat modification. */
	public static final String ETAT_MODIFICATION = "modification";
	/** Etat programmation. */
	public static final String ETAT_PROGRAMMATION = "programmation";
	/** Champ pour l'affichage. */
	public static final String CHAMP_AFFICHAGE = "affichage";
	/** Champ affichage. */
	private boolean affichage;

	/**
	 * Constructeur.
	 * 
	 * @param definition
	 *            definition de la restriction
	 */
	public RestrictionEtatEvenement(RestrictionDefinition definition) {
		super(definition);
		// Runs after the superclass constructor; false is the default passed to
		// MetierCommun.getBoolean for the affichage entry.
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
		this.affichage = MetierCommun.getBoolean(valAffichage, false);
	}

	public boolean peutAfficherChamp() {
		return affichage;
	}

	/**
	 * Retourner l'etat de l'événement.
	 * 
	 * @param evenement
	 *            evenemetn
	 * @return etat de l'événement
	 */
	private String getEtatEvenement(Evenement evenement) {
		String resultat = "";
		// Checks run in order, so a finished event is cloture whatever its version, and an event
		// at version 1 or lower is création even when programmed; version 3, not finished and
		// programmed gives programmation. A null event yields an empty string.
		if (evenement != null) {
			if (evenement.isTermine()) {
				resultat = ETAT_FIN;
			} else if (evenement.getNumVersion() <= 1) {
				resultat = ETAT_CREATION;
			} else if (evenement.isProgramme()) {
				resultat = ETAT_PROGRAMMATION;
			} else {
				resultat = ETAT_MODIFICATION;
			}
		}
		return resultat;
	}

	/**
	 * Accepter ?
	 * 
	 * @param evenement
	 *            pour
	 * @return accepter ?
	 */
	public boolean accept(Evenement evenement) {
		boolean result;
		String etat = getEtatEvenement(evenement);
		if (this.equal) {
			// An index of -1 from the lookup counts as not found; the other mode inverts that
			// outcome.
			result = MetierCommun.getIndiceObjetListe(valeur, etat) > -1 ? true : false;
		} else {
			result = MetierCommun.getIndiceObjetListe(valeur, etat) != -1 ? false : true;
		}
		return result;
	}

	@Override
	public boolean accept(ValeurChamp param) {
		// Field values are never accepted here; only accept(Evenement) can accept.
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

package com.normetec.prismandroid.model.evenements.champs.restrictions;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;

import java.io.Serializable;

/**
 * Base des restrictions : le champ visé, l'opérateur (égal ou différent) et la liste des valeurs.
 */
public abstract class RestrictionAbstrait implements Serializable {

	private static final long serialVersionUID = 2275893720738201454L;

	/** Nom du champ visé. */
	protected String nomChamp;
	/** Vrai pour « = », faux pour « != ». */
	protected boolean equal;

	/**
	 * Constructeur : lit le champ, l'opérateur et les valeurs (vides si absentes) de la définition.
	 * 
	 * @param definition
	 *            definition de la restriction
	 */
	protected RestrictionAbstrait(RestrictionDefinition definition) {
		// This is null when the definition has no "champ" key.
		this.nomChamp = definition.get(RestrictionDefinition.CHAMP);
		String operateur = definition.get(RestrictionDefinition.OPERATEUR);
		// Any other operator, including a missing one, means equal. Both "!=" and the ≠ sign mean
		// different.
		this.equal = !"!=".equals(operateur) && !"\u2260".equals(operateur);
		String valeurs = definition.get(RestrictionDefinition.VALEUR);
		// This runs inside the superclass constructor, before subclass field initialisers. A
		// subclass field with an initialiser would overwrite what is stored here.
		initialisationValeur(valeurs != null ? valeurs : "");
	}

	public String getNomChamp() {
		return nomChamp;
	}

	public boolean isEqual() {
		return equal;
	}

	/**
	 * @return la valeur du champ est-elle acceptée ?
	 */
	public abstract boolean accept(ValeurChamp valeur);

	/**
	 * Lit la liste des valeurs (séparées par des virgules).
	 */
	public abstract void initialisationValeur(String valeurs);
}

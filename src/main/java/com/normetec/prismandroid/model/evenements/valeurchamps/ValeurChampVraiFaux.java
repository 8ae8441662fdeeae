/*
 * Holds a yes/no answer that stays false until set. Unlike the numeric values, it has no checked
 * flag.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Une case oui / non.
 */
public class ValeurChampVraiFaux extends ValeurChamp {

	private static final long serialVersionUID = 2207738583879638359L;

	private boolean valeur;

	public ValeurChampVraiFaux(String nom) {
		super(nom);
	}

	public boolean isValeur() {
		return valeur;
	}

	public void setValeur(boolean valeur) {
		this.valeur = valeur;
	}
}

/*
 * Holds entered text, which stays null until set. While it is null, ChampTexte.valueOf emits no
 * pair for it.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Un texte saisi.
 */
public class ValeurChampTexte extends ValeurChamp {

	private static final long serialVersionUID = 3913637924020332598L;

	private String valeur;

	public ValeurChampTexte(String nom) {
		super(nom);
	}

	public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}
}

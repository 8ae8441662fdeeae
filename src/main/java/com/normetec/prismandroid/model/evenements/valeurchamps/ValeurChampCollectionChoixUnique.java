package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Le choix d'une liste : son indice, et le texte choisi ou saisi (autre choix).
 */
public class ValeurChampCollectionChoixUnique extends ValeurChamp {

	private static final long serialVersionUID = -949793151479560982L;

	/** Indice choisi, -1 si aucun. */
	private int indexSelectionnee = -1;
	/**
	 * This is set apart from the index, so the two can be changed independently. Null until set.
	 */
	private String valeur;

	public ValeurChampCollectionChoixUnique(String nom) {
		super(nom);
	}

	public int getIndexSelectionnee() {
		return indexSelectionnee;
	}

	public void setIndexSelectionnee(int indexSelectionnee) {
		this.indexSelectionnee = indexSelectionnee;
	}

	public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}
}

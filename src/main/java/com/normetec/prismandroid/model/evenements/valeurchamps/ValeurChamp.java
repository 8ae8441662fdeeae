package com.normetec.prismandroid.model.evenements.valeurchamps;

import java.io.Serializable;

/**
 * La valeur saisie dans un champ d'une nature, rangée sous le nom du champ.
 */
public abstract class ValeurChamp implements Serializable {

	private static final long serialVersionUID = -4935470592806102313L;

	/**
	 * The name ties the value to its field. It is fixed at construction and has no setter.
	 */
	private String nom;

	public ValeurChamp(String nom) {
		this.nom = nom;
	}

	public String getNom() {
		return nom;
	}
}

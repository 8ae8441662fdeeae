/*
 * Holds the checked values of a multi-checkbox field. The list starts as an empty ArrayList, so
 * callers can add to it directly, as ChampMultiCheckBox.parseValeur does. The getter returns the
 * live list, and the setter replaces it by reference.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

import java.util.ArrayList;
import java.util.List;

/**
 * Les valeurs cochées d'une liste à cases.
 */
public class ValeurChampMultiCheckBox extends ValeurChamp {

	private static final long serialVersionUID = -625920215248188506L;

	private List<String> valeursSelectionnee = new ArrayList<String>();

	public ValeurChampMultiCheckBox(String nom) {
		super(nom);
	}

	public List<String> getValeursSelectionnee() {
		return valeursSelectionnee;
	}

	public void setValeursSelectionnee(List<String> valeursSelectionnee) {
		this.valeursSelectionnee = valeursSelectionnee;
	}
}

/*
 * Serializable holder of the ValeurSens values offered for an axis; the list starts empty and is
 * stored and returned without copying.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Les sens de circulation possibles sur l'axe d'une localisation.
 */
public class Direction implements Serializable {

	private static final long serialVersionUID = 6309117839524441718L;

	private List<ValeurSens> listeSens = new ArrayList<ValeurSens>();

	public List<ValeurSens> getListeSens() {
		return listeSens;
	}

	public void setListeSens(List<ValeurSens> listeSens) {
		this.listeSens = listeSens;
	}
}

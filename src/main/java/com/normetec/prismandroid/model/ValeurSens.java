package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un sens de circulation : 1 = PR croissants, 0 = PR décroissants, 2 = les deux sens.
 */
public class ValeurSens implements Serializable {

	private static final long serialVersionUID = -8140785460981326517L;

	private String libelle;
	private int sens;

	public ValeurSens(String libelle, int sens) {
		this.libelle = libelle;
		this.sens = sens;
	}

	public String getLibelle() {
		return libelle;
	}

	public int getSens() {
		return sens;
	}

	@Override
	public String toString() {
		// The display text is the label only. The sens value is not shown.
		return libelle;
	}
}

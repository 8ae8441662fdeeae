/*
 * Serializable holder of a delegation's name and its centres; toString returns the name.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Une délégation et ses centres.
 */
public class Delegation implements Serializable {

	private static final long serialVersionUID = 2924795427358126930L;

	private String nom;
	/**
	 * Starts as an empty list, so getCentres returns non-null unless setCentres is given null.
	 */
	private List<Centre> centres = new ArrayList<Centre>();

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public List<Centre> getCentres() {
		return centres;
	}

	public void setCentres(List<Centre> centres) {
		this.centres = centres;
	}

	@Override
	public String toString() {
		return nom;
	}
}

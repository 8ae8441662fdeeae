/*
 * Serializable holder for a centre name, which toString returns so the object prints as its name,
 * or null if unset.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un centre d'exploitation d'une délégation.
 */
public class Centre implements Serializable {

	private static final long serialVersionUID = -4622113096213040398L;

	private String nom;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	@Override
	public String toString() {
		return nom;
	}
}

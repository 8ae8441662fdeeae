/*
 * Identifier and name holder with no Parcel support; toString joins them, so name "Nord" with id
 * 12 gives "Nord (12)".
 */
package com.neogls.scooptablette.beans;

/**
 * Le circuit choisi sur le service compagnon.
 */
public class ScoopCircuit {

	private long id;
	private String nom;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	@Override
	public String toString() {
		return nom + " (" + id + ")";
	}
}

/*
 * Identifier and two-part name holder with no Parcel support; toString puts first name, last name
 * and id, giving "Prenom Nom (7)", with "null" in place of any unset name.
 */
package com.neogls.scooptablette.beans;

/**
 * L'utilisateur connecté sur le service compagnon.
 */
public class ScoopUser {

	private long id;
	private String nom;
	private String prenom;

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

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	@Override
	public String toString() {
		return prenom + " " + nom + " (" + id + ")";
	}
}

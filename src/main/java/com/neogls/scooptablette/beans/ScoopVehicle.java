/*
 * Vehicle holder with an identifier, a name and a registration, and no Parcel support; toString
 * shows only the name and id, for example "Saleuse 3 (42)", and leaves the registration out.
 */
package com.neogls.scooptablette.beans;

/**
 * Le véhicule choisi sur le service compagnon.
 */
public class ScoopVehicle {

	private long id;
	private String nom;
	private String immatriculation;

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

	public String getImmatriculation() {
		return immatriculation;
	}

	public void setImmatriculation(String immatriculation) {
		this.immatriculation = immatriculation;
	}

	@Override
	public String toString() {
		return nom + " (" + id + ")";
	}
}

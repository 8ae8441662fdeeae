/*
 * Serializable leaf of the bulletin tree: one sector under an AxeVH, holding its order, its name
 * and its status values as plain strings, plus a snowfall flag. No setter checks the values
 * against the ranges named in the class comment.
 */
package com.normetec.prismcentral.beans;

import java.io.Serializable;

/**
 * Un secteur d'un axe du bulletin : niveau de service (S2 à S4), condition de circulation (C1 à C4),
 * intervention, état de la chaussée et chute de neige.
 */
public class SecteurVH implements Serializable {

	private static final long serialVersionUID = -4515601312955034258L;

	private int id;
	/**
	 * Position of the sector within its axis; nothing here orders by it.
	 */
	private int ordre;
	private String nom;
	private String niveauService;
	private String conditionCirculation;
	private String intervention;
	private String etatChaussee;
	/**
	 * Primitive flag that is false when never set, so a sector given no value reads as no
	 * snowfall.
	 */
	private boolean precipitationNeige;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrdre() {
		return ordre;
	}

	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getNiveauService() {
		return niveauService;
	}

	public void setNiveauService(String niveauService) {
		this.niveauService = niveauService;
	}

	public String getConditionCirculation() {
		return conditionCirculation;
	}

	public void setConditionCirculation(String conditionCirculation) {
		this.conditionCirculation = conditionCirculation;
	}

	public String getIntervention() {
		return intervention;
	}

	public void setIntervention(String intervention) {
		this.intervention = intervention;
	}

	public String getEtatChaussee() {
		return etatChaussee;
	}

	public void setEtatChaussee(String etatChaussee) {
		this.etatChaussee = etatChaussee;
	}

	/**
	 * Uses the is prefix, the bean form for a boolean property.
	 */
	public boolean isPrecipitationNeige() {
		return precipitationNeige;
	}

	public void setPrecipitationNeige(boolean precipitationNeige) {
		this.precipitationNeige = precipitationNeige;
	}
}

/*
 * Serializable holder for an on-call duty record: the agent as a Utilisateur, a free-text duty
 * type, a start and end instant, and two location strings. It has only plain getters and setters,
 * so nothing checks that dateFin comes after dateDebut.
 */
package com.normetec.prismcentral.beans;

import com.normetec.prismandroid.model.Utilisateur;

import java.io.Serializable;

/**
 * Une astreinte : l'agent, le type d'astreinte, sa période (ms) et son lieu.
 */
public class Astreinte implements Serializable {

	private static final long serialVersionUID = -3046144382570323373L;

	private Utilisateur user;
	private String typeAstreinte;
	/**
	 * This defaults to 0 when never set, because a primitive long cannot be null, so an unset
	 * period reads as the epoch.
	 */
	private long dateDebut;
	private long dateFin;
	private String delegation;
	private String centre;

	public Utilisateur getUser() {
		return user;
	}

	public void setUser(Utilisateur user) {
		this.user = user;
	}

	public String getTypeAstreinte() {
		return typeAstreinte;
	}

	public void setTypeAstreinte(String typeAstreinte) {
		this.typeAstreinte = typeAstreinte;
	}

	public long getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(long dateDebut) {
		this.dateDebut = dateDebut;
	}

	public long getDateFin() {
		return dateFin;
	}

	public void setDateFin(long dateFin) {
		this.dateFin = dateFin;
	}

	public String getDelegation() {
		return delegation;
	}

	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}

	public String getCentre() {
		return centre;
	}

	public void setCentre(String centre) {
		this.centre = centre;
	}
}

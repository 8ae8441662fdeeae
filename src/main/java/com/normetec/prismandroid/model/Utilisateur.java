/*
 * Serializable account record holding identity, profile, password hash, delegation and centre
 * names, and phone number; toString shows the name with the code in brackets.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un utilisateur de la tablette, tel que le serveur central le décrit.
 */
public class Utilisateur implements Serializable {

	private static final long serialVersionUID = 5318426637760127431L;

	private long id;
	private String code;
	private String nom;
	/**
	 * A Long, so it can be null when no profile is set, unlike id, which defaults to 0.
	 */
	private Long idProfil;
	/** Empreinte du mot de passe (40 caractères hexadécimaux). */
	private String passwordHash;
	/** Nom de la délégation de l'utilisateur. */
	private String delegation;
	/** Nom du centre de l'utilisateur. */
	private String centre;
	private String telephone;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public Long getIdProfil() {
		return idProfil;
	}

	public void setIdProfil(Long idProfil) {
		this.idProfil = idProfil;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Override
	public String toString() {
		// Name "Agent" with code "A1" prints as "Agent (A1)"; unset fields print as "null".
		return nom + " (" + code + ")";
	}
}

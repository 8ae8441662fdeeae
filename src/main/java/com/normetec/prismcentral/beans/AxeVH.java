/*
 * Serializable node of the winter-service bulletin tree that holds a list of SecteurVH. The setter
 * stores the list reference as given, with no copy or sort.
 */
package com.normetec.prismcentral.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Un axe du bulletin de viabilité hivernale et ses secteurs.
 */
public class AxeVH implements Serializable {

	private static final long serialVersionUID = -708216723989558877L;

	private int id;
	private String nom;
	/**
	 * Position of the axis among its siblings; nothing in this class sorts by it.
	 */
	private int ordre;
	private List<SecteurVH> secteurs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public int getOrdre() {
		return ordre;
	}

	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}

	public List<SecteurVH> getSecteurs() {
		return secteurs;
	}

	public void setSecteurs(List<SecteurVH> secteurs) {
		this.secteurs = secteurs;
	}
}

package com.normetec.prismcentral.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Un type de réseau du bulletin de viabilité hivernale et ses axes.
 */
public class TypeAxeVH implements Serializable {

	private static final long serialVersionUID = 4300788155951857765L;

	private int id;
	private String nom;
	/**
	 * Null until set. The held list itself is returned.
	 */
	private List<AxeVH> axes;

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

	public List<AxeVH> getAxes() {
		return axes;
	}

	public void setAxes(List<AxeVH> axes) {
		this.axes = axes;
	}
}

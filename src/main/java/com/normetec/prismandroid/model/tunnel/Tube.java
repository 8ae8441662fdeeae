/*
 * Models a tunnel tube by its name and its list of particular points. toString returns only the
 * name, so a tube displays as its name. The point list stays null until setPp is called.
 */
package com.normetec.prismandroid.model.tunnel;

import java.io.Serializable;
import java.util.List;

/**
 * Un tube de tunnel et ses points particuliers.
 */
public class Tube implements Serializable {

	private static final long serialVersionUID = -1239432225916720806L;

	private String nom;
	private List<PointParticulier> pp;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public List<PointParticulier> getPp() {
		return pp;
	}

	public void setPp(List<PointParticulier> pp) {
		this.pp = pp;
	}

	@Override
	public String toString() {
		return nom;
	}
}

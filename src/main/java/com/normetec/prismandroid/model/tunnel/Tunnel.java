/*
 * Models a tunnel by its name and its tubes. toString returns only the name, so a tunnel displays
 * as its name. The tube list stays null until setTubes is called.
 */
package com.normetec.prismandroid.model.tunnel;

import java.io.Serializable;
import java.util.List;

/**
 * Un tunnel et ses tubes.
 */
public class Tunnel implements Serializable {

	private static final long serialVersionUID = -1442711921920013872L;

	private String nom;
	private List<Tube> tubes;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public List<Tube> getTubes() {
		return tubes;
	}

	public void setTubes(List<Tube> tubes) {
		this.tubes = tubes;
	}

	@Override
	public String toString() {
		return nom;
	}
}

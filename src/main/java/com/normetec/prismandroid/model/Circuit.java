/*
 * Serializable record of a patrol circuit's id, name and list of troncons; toString returns only
 * the name.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;
import java.util.List;

/**
 * Un circuit de patrouille : une suite de tronçons.
 */
public class Circuit implements Serializable {

	private static final long serialVersionUID = -1360812957062466393L;

	private String id;
	private String nom;
	/**
	 * Null until set, and stored as given rather than copied, so callers share the list.
	 */
	private List<Troncon> troncons;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public List<Troncon> getTroncons() {
		return troncons;
	}

	public void setTroncons(List<Troncon> troncons) {
		this.troncons = troncons;
	}

	@Override
	public String toString() {
		return nom;
	}
}

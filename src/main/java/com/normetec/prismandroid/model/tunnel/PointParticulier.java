package com.normetec.prismandroid.model.tunnel;

import com.normetec.prismandroid.model.Position;

import java.io.Serializable;

/**
 * Un point particulier d'un tube : son identifiant (-1 pour l'entrée « aucun point »), son axe, son PR
 * (texte du type « (38)12+350 ») et sa position.
 */
public class PointParticulier implements Serializable {

	private static final long serialVersionUID = -681427310032698549L;

	/**
	 * The id is -1 until setId. Since -1 also marks the "no point" entry, a real point needs
	 * another id.
	 */
	private int id = -1;
	private String nom;
	private String axe;
	private String pr;
	private Position coordonnees;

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

	public String getAxe() {
		return axe;
	}

	public void setAxe(String axe) {
		this.axe = axe;
	}

	public String getPr() {
		return pr;
	}

	public void setPr(String pr) {
		this.pr = pr;
	}

	public Position getCoordonnees() {
		return coordonnees;
	}

	public void setCoordonnees(Position coordonnees) {
		this.coordonnees = coordonnees;
	}

	@Override
	public String toString() {
		// Only the name is returned, null if unset. Points with the same name print alike.
		return nom;
	}
}

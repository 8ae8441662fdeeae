/*
 * Serializable record of a road section: id, axis, description, start and end PR with their
 * offsets, and the drawn path as two coordinate arrays. toString joins axis and description for
 * display.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un tronçon de route : axe, bornes PR et tracé (x = longitudes, y = latitudes, null si le tronçon
 * n'a pas de coordonnées).
 */
public class Troncon implements Serializable {

	private static final long serialVersionUID = 4409531874562297216L;

	private String id;
	private String axe;
	private String description;
	/**
	 * All four PR bounds start at -1 and keep that value until a setter supplies a real one.
	 */
	private int prDebut = -1;
	private int abscissePrDebut = -1;
	private int prFin = -1;
	private int abscissePrFin = -1;
	/**
	 * Parallel arrays read by index, point i being (x[i], y[i]); the setters store them as given.
	 */
	private float[] x;
	private float[] y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAxe() {
		return axe;
	}

	public void setAxe(String axe) {
		this.axe = axe;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPrDebut() {
		return prDebut;
	}

	public void setPrDebut(int prDebut) {
		this.prDebut = prDebut;
	}

	public int getAbscissePrDebut() {
		return abscissePrDebut;
	}

	public void setAbscissePrDebut(int abscissePrDebut) {
		this.abscissePrDebut = abscissePrDebut;
	}

	public int getPrFin() {
		return prFin;
	}

	public void setPrFin(int prFin) {
		this.prFin = prFin;
	}

	public int getAbscissePrFin() {
		return abscissePrFin;
	}

	public void setAbscissePrFin(int abscissePrFin) {
		this.abscissePrFin = abscissePrFin;
	}

	public float[] getX() {
		return x;
	}

	public void setX(float[] x) {
		this.x = x;
	}

	public float[] getY() {
		return y;
	}

	public void setY(float[] y) {
		this.y = y;
	}

	@Override
	public String toString() {
		// Gives, for example, "D12 - Col" for axe "D12" and description "Col", or "null - null"
		// when neither is set.
		return axe + " - " + description;
	}
}

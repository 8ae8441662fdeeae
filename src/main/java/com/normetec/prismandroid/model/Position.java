package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un point GPS : x est la longitude, y la latitude (degrés WGS84), la vitesse en m/s, le cap en
 * degrés et la date du point en millisecondes.
 */
public class Position implements Serializable {

	/**
	 * Stored as floats. Near 45 degrees the float step is 2^-18 ≈ 3.8e-6 degrees, about 0.4 m on
	 * the ground.
	 */
	private static final long serialVersionUID = -2306417335112781901L;

	private float x;
	private float y;
	private float vitesse;
	private float cap;
	/**
	 * Milliseconds since the epoch, as with System.currentTimeMillis().
	 */
	private long date;

	public Position() {
		super();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getVitesse() {
		return vitesse;
	}

	public void setVitesse(float vitesse) {
		this.vitesse = vitesse;
	}

	public float getCap() {
		return cap;
	}

	public void setCap(float cap) {
		this.cap = cap;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "Position [x=" + x + ", y=" + y + ", vitesse=" + vitesse + ", cap=" + cap + ", date=" + date + "]";
	}
}

package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Une zone sensible (zone d'ombre, zone de fauchage) ou un point de passage de patrouille : son
 * tracé en longitudes (x) et latitudes (y), sa longueur en mètres.
 */
public class ZoneSensible implements Serializable {

	private static final long serialVersionUID = -5164658520823466542L;

	private String id;
	/** Code du type de zone (voir ConstantesPrismCommun.LIST_CODE_ZONE_SENSIBLE_FAUCHAGE). */
	private String code;
	private String description;
	private String axe;
	private int longueur;
	/**
	 * x and y are parallel: x[i] and y[i] are the longitude and latitude of the same point.
	 */
	private float[] x;
	private float[] y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAxe() {
		return axe;
	}

	public void setAxe(String axe) {
		this.axe = axe;
	}

	public int getLongueur() {
		return longueur;
	}

	public void setLongueur(int longueur) {
		this.longueur = longueur;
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
		// Axe "A1" with description "Zone" gives "A1 - Zone". With a null description it gives
		// "A1", with no dash.
		return axe + (description != null ? " - " + description : "");
	}
}

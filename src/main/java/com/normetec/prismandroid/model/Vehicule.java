/*
 * Holds one vehicle's numeric id, code, registration and description as a serializable bean, and
 * shows it by its code alone.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un véhicule de l'exploitation.
 */
public class Vehicule implements Serializable {

	/**
	 * Fixed stream identifier: changing it makes previously serialized Vehicule objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6069435181129474387L;

	private long id;
	private String code;
	private String immatriculation;
	private String description;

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

	public String getImmatriculation() {
		return immatriculation;
	}

	public void setImmatriculation(String immatriculation) {
		this.immatriculation = immatriculation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Anything that renders the vehicle through toString shows only its code; with no code set
		// the result is null.
		return code;
	}
}

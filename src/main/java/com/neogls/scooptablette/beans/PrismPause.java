/*
 * Plain code and label holder with no Parcel support; toString gives the label alone, so printing
 * the object shows only the label, or null when none was set.
 */
package com.neogls.scooptablette.beans;

/**
 * Une cause de pause de la configuration (mce.pause.liste).
 */
public class PrismPause {

	private String code;
	private String libelle;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	@Override
	public String toString() {
		return libelle;
	}
}

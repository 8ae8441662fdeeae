/*
 * Serializable description of a business module, holding its code, names, image bytes, circuits
 * and parameter map; toString names only code, nom and libelle.
 */
package com.normetec.prismandroid.model;

import com.normetec.prismandroid.MapDescription;

import java.io.Serializable;
import java.util.List;

/**
 * Un module métier (patrouillage, intervention, fauchage...) : son code, son nom technique (clé de
 * son image), son libellé, ses circuits et ses paramètres (natures autorisées ou refusées).
 */
public class ModuleMetier implements Serializable {

	private static final long serialVersionUID = -3300938470716374291L;

	/**
	 * Stays -1 until set, the same default as codeModuleMetier in MainCourante.
	 */
	private int code = -1;
	private String nom;
	private String libelle;
	/**
	 * The byte array is stored and returned by reference, not copied.
	 */
	private byte[] image;
	private List<Circuit> circuits;
	private MapDescription parametres;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public List<Circuit> getCircuits() {
		return circuits;
	}

	public void setCircuits(List<Circuit> circuits) {
		this.circuits = circuits;
	}

	public MapDescription getParametres() {
		return parametres;
	}

	public void setParametres(MapDescription parametres) {
		this.parametres = parametres;
	}

	@Override
	public String toString() {
		// Leaves out image, circuits and parameters, so a large image never reaches the log text.
		return "ModuleMetier [code=" + code + ", nom=" + nom + ", libelle=" + libelle + "]";
	}
}

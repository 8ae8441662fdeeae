/*
 * Holds one named file as raw bytes, with a synchronisation mode and a type category. The
 * constructor stores its arguments and, when the name has a dot, sets the type from the name's
 * extension. After that, the setters change each field on its own.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

public class Document implements Serializable {

	public static final int PDF = 0;
	public static final int IMAGE = 1;
	public static final int TABLEUR = 2;
	public static final int DOC = 3;

	public static int SYNCHRONISATION_FIXE = 0;
	public static int SYNCHRONISATION_EMBARQUE = 1;
	public static int SYNCHRONISATION_TOUS = 2;

	private int type;
	private String nom;
	private byte[] contenu;
	private int synchronisation;

	public Document(String nom, byte[] contenu, int synchronisation) {
		this.nom = nom;
		this.contenu = contenu;
		this.synchronisation = synchronisation;

		// Names without a dot keep type 0, which is also PDF, so a missing extension reads as PDF.
		if ((nom != null) && (nom.contains("."))) {
			determinerTypeFichier(nom);
		}

	}

	public String getNom() {
		return nom;
	}

	/**
	 * Renaming does not re-derive type, so a document keeps the category computed from the name it
	 * was built with.
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getContenu() {
		// Returns the stored array itself, so writes through the result change this document's
		// content.
		return contenu;
	}

	public void setContenu(byte[] contenu) {
		this.contenu = contenu;
	}

	private void determinerTypeFichier(String nom) {

		// Matching is on the lowercased suffix, so "scan.PNG" gives IMAGE. An unlisted extension
		// such as ".txt" sets nothing, and type stays 0, which is PDF.
		if (nom.toLowerCase().endsWith(".pdf")) {
			this.type = PDF;
		} else if (nom.toLowerCase().endsWith(".doc") || nom.toLowerCase().endsWith(".docx")) {
			this.type = DOC;
		} else if (nom.toLowerCase().endsWith(".jpeg") || nom.toLowerCase().endsWith(".jpg") || nom.toLowerCase().endsWith(".gif")
				|| nom.toLowerCase().endsWith(".png")) {
			this.type = IMAGE;
		} else if (nom.toLowerCase().endsWith(".xls") || nom.toLowerCase().endsWith(".xlsx")) {
			this.type = TABLEUR;
		}

	}

	public void setSynchronisation(int synchronisation) {
		this.synchronisation = synchronisation;
	}

	public int getSynchronisation() {
		return synchronisation;
	}

}

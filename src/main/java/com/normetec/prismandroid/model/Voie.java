package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * Un type de voie proposé par un champ de localisation : il dit si la saisie se fait par PR, par
 * adresse ou par point de tunnel.
 */
public class Voie implements Serializable {

	private static final long serialVersionUID = 8733615287406815744L;

	/** Libellé des voies de type tunnel. */
	public static final String LIBELLE_TUNNEL = "Tunnel";

	private String libelle;
	/**
	 * pr and adresse give the entry modes. A tunnel is recognised by its label, not by these
	 * flags.
	 */
	private boolean pr;
	private boolean adresse;

	public Voie(String libelle, boolean pr, boolean adresse) {
		this.libelle = libelle;
		this.pr = pr;
		this.adresse = adresse;
	}

	/**
	 * Une voie est un tunnel quand son libellé est celui des tunnels, à la casse près.
	 * 
	 * @param libelleVoie
	 *            libellé de la voie
	 * @return voie tunnel ?
	 */
	public static boolean isTunnel(String libelleVoie) {
		// The constant comes first, so a null label gives false instead of an exception. "TUNNEL"
		// also matches.
		return LIBELLE_TUNNEL.equalsIgnoreCase(libelleVoie);
	}

	public boolean isTunnel() {
		return isTunnel(libelle);
	}

	public String getLibelle() {
		return libelle;
	}

	public boolean isPr() {
		return pr;
	}

	public boolean isAdresse() {
		return adresse;
	}

	@Override
	public String toString() {
		return libelle;
	}
}

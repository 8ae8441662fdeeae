/*
 * Serializable record of one service session. It holds the crew codes, vehicle, road zone, start
 * date, device identifiers, app version, and the chosen circuit, patrol and business module.
 * Fields are plain, with no validation: strings stay null until set and codeModuleMetier starts at
 * -1.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * La main courante d'un service : qui, avec quel véhicule, sur quelle tablette, dans quel module et
 * sur quel circuit.
 */
public class MainCourante implements Serializable {

	private static final long serialVersionUID = 2431979862946580637L;

	private String id;
	private String codeUtilisateur;
	private String codeAccompagnateur;
	private String codeVehicule;
	private String zoneRoutiere;
	private long dateDebut;
	private String imei;
	private String sim;
	private String telephone;
	private String appVersion;
	private String idCircuit;
	private String idPatrouille;
	/** Code du module métier, -1 si aucun. */
	private int codeModuleMetier = -1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodeUtilisateur() {
		return codeUtilisateur;
	}

	public void setCodeUtilisateur(String codeUtilisateur) {
		this.codeUtilisateur = codeUtilisateur;
	}

	public String getCodeAccompagnateur() {
		return codeAccompagnateur;
	}

	public void setCodeAccompagnateur(String codeAccompagnateur) {
		this.codeAccompagnateur = codeAccompagnateur;
	}

	public String getCodeVehicule() {
		return codeVehicule;
	}

	public void setCodeVehicule(String codeVehicule) {
		this.codeVehicule = codeVehicule;
	}

	public String getZoneRoutiere() {
		return zoneRoutiere;
	}

	public void setZoneRoutiere(String zoneRoutiere) {
		this.zoneRoutiere = zoneRoutiere;
	}

	public long getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(long dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getIdCircuit() {
		return idCircuit;
	}

	public void setIdCircuit(String idCircuit) {
		this.idCircuit = idCircuit;
	}

	public String getIdPatrouille() {
		return idPatrouille;
	}

	public void setIdPatrouille(String idPatrouille) {
		this.idPatrouille = idPatrouille;
	}

	public int getCodeModuleMetier() {
		return codeModuleMetier;
	}

	/**
	 * Accepts any int; passing -1 restores the no-module state.
	 */
	public void setCodeModuleMetier(int codeModuleMetier) {
		this.codeModuleMetier = codeModuleMetier;
	}

	@Override
	public String toString() {
		// Prints only five fields: accompanying agent, zone, date, device data, version and
		// circuit are left out.
		return "MainCourante [id=" + id + ", codeUtilisateur=" + codeUtilisateur + ", codeVehicule=" + codeVehicule
				+ ", codeModuleMetier=" + codeModuleMetier + ", idPatrouille=" + idPatrouille + "]";
	}
}

/*
 * Holds one report's header and body: the period bounds and place labels as preformatted strings,
 * a title, a visa label, a single totals row and a list of patrol rows. It only stores and returns
 * values; no field gets a default, so each getter returns null until its setter is called.
 */
package com.normetec.prismbirtbean;

import java.util.ArrayList;

public class SyntheseViseeBean {
	private String dateDebut;
	private String dateFin;
	private String arrondissement;
	private String cerd;
	private String titre;
	private String nomCentre;
	private String nomDelegation;
	private SyntheseViseeBeanCumul cumul;
	/**
	 * Stored by reference and never copied or sorted here, so the report reads rows in the order
	 * the caller put them in the list.
	 */
	private ArrayList<SyntheseViseeBeanPatrouille> patrouilles;
	private String libelleVisa;
	public String getDateDebut() {
		return dateDebut;
	}
	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}
	public String getDateFin() {
		return dateFin;
	}
	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}
	public String getArrondissement() {
		return arrondissement;
	}
	public void setArrondissement(String arrondissement) {
		this.arrondissement = arrondissement;
	}
	public String getCerd() {
		return cerd;
	}
	public void setCerd(String cerd) {
		this.cerd = cerd;
	}
	public ArrayList<SyntheseViseeBeanPatrouille> getPatrouilles() {
		return patrouilles;
	}
	public String getTitre() {
		return titre;
	}
	public void setTitre(String titre) {
		this.titre = titre;
	}
	public void setPatrouilles(ArrayList<SyntheseViseeBeanPatrouille> patrouilles) {
		this.patrouilles = patrouilles;
	}
	public SyntheseViseeBeanCumul getCumul() {
		return cumul;
	}
	public void setCumul(SyntheseViseeBeanCumul cumul) {
		this.cumul = cumul;
	}
	public String getNomDelegation() {
		return nomDelegation;
	}
	public void setNomDelegation(String nomDelegation) {
		this.nomDelegation = nomDelegation;
	}
	public String getNomCentre() {
		return nomCentre;
	}
	public void setNomCentre(String nomCentre) {
		this.nomCentre = nomCentre;
	}
	public String getLibelleVisa() {
		return libelleVisa;
	}
	public void setLibelleVisa(String libelleVisa) {
		this.libelleVisa = libelleVisa;
	}
	
	@Override
	public String toString() {
		// Prints only the title, the patrol list and the totals. The nested objects are printed
		// through their own toString, so every patrol row shows up in full.
		return "SyntheseViseeBean [titre=" + titre + ", patrouilles=" + patrouilles + ", cumul=" + cumul + "]";
	}
	
	
	
}

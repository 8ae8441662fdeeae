/*
 * Holds the totals row of the report. Every figure, including duration and length, is kept as an
 * already-formatted String, so no arithmetic or unit conversion happens here. No field has a
 * default, so unset values read as null.
 */
package com.normetec.prismbirtbean;

public class SyntheseViseeBeanCumul {
	private String date;
	private String cerd;
	private String vehicule;
	private String patrouilleur;
	private String duree;
	private String longueur;
	private String visa;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getCerd() {
		return cerd;
	}
	public void setCerd(String cerd) {
		this.cerd = cerd;
	}
	public String getVehicule() {
		return vehicule;
	}
	public void setVehicule(String vehicule) {
		this.vehicule = vehicule;
	}
	public String getPatrouilleur() {
		return patrouilleur;
	}
	public void setPatrouilleur(String patrouilleur) {
		this.patrouilleur = patrouilleur;
	}
	public String getDuree() {
		return duree;
	}
	public void setDuree(String duree) {
		this.duree = duree;
	}
	public String getLongueur() {
		return longueur;
	}
	public void setLongueur(String longueur) {
		this.longueur = longueur;
	}

	public String getVisa() {
		return visa;
	}
	public void setVisa(String visa) {
		this.visa = visa;
	}
	@Override
	public String toString() {
		// Prints all seven fields, and an unset field appears as "null".
		return "SyntheseViseeBeanCumul [date=" + date + ", cerd=" + cerd + ", vehicule="+vehicule+", patrouilleur=" + patrouilleur + ", duree=" + duree + ",longueur=" + longueur + ", visa=" + visa + "]";
	}
	

	
}

/*
 * Holds one patrol row of the report. Every text field starts as "" and the type starts at -1, so
 * the getters return non-null values unless a setter is given null. Its natural ordering, used
 * when a list of rows is sorted, orders by dateCompare, then by cerd, then by heureDebut. All
 * three are compared as plain strings, so their text format decides the order.
 */
package com.normetec.prismbirtbean;

public class SyntheseViseeBeanPatrouille implements Comparable<SyntheseViseeBeanPatrouille> {
	private String date="";
	/**
	 * This is the sort key, separate from the displayed date. It is compared character by
	 * character, so only a fixed-width format with the largest unit first sorts in time order. For
	 * example, "9" sorts after "10".
	 */
	private String dateCompare="";
    private String cerd="";
    private String vehicule="";
	private String patrouilleur="";
	private String heureDebut="";
	private String longueur="";
	private String duree="";
	private String visa="";
	/**
	 * -1 means the type has not been set.
	 */
	private int typePatrouille=-1;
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
	public String getHeureDebut() {
		return heureDebut;
	}
	public void setHeureDebut(String heureDebut) {
		this.heureDebut = heureDebut;
	}

	public String getLongueur() {
		return longueur;
	}
	public void setLongueur(String longueur) {
		this.longueur = longueur;
	}
	public String getDuree() {
		return duree;
	}
	public void setDuree(String duree) {
		this.duree = duree;
	}
	public String getVisa() {
		return visa;
	}
	public void setVisa(String visa) {
		this.visa = visa;
	}
	public int getTypePatrouille() {
		return typePatrouille;
	}
	public void setTypePatrouille(int typePatrouille) {
		this.typePatrouille = typePatrouille;
	}
	public String getDateCompare() {
		return dateCompare;
	}
	public void setDateCompare(String dateCompare) {
		this.dateCompare = dateCompare;
	}
	@Override
	public String toString() {
		return "SyntheseViseeBeanPatrouille [date=" + date + ", cerd=" + cerd + ", vehicule="+vehicule+", patrouilleur="
				+ patrouilleur + ", heureDebut=" + heureDebut + ", duree=" + duree + ", longueur="
				+ longueur + ", visa=" + visa + ", typePatrouille="+typePatrouille+"]";
	}
	@Override
	public int compareTo(SyntheseViseeBeanPatrouille p) {

		// Rows with an empty dateCompare are equal to each other and sort before every dated
		// row, since the empty string compares lower than any other.
		if (!"".equals(this.getDateCompare()) && !"".equals(p.getDateCompare())){

			// When two rows have the same date, the code compares cerd next and then heureDebut.
			// The start time is compared as text too, so "9:30" sorts after "10:00" unless hours
			// are zero-padded.
			if (this.getDateCompare().equals(p.getDateCompare())) {
				// Calls equals and compareTo directly on the getters, so the comparison throws a
				// NullPointerException if cerd, heureDebut or dateCompare has been set to null.
				if (this.getCerd().equals( p.getCerd())) {
					return this.getHeureDebut().compareTo(p.getHeureDebut());
				}else {
					return this.getCerd().compareTo(p.getCerd());
				}
			}
			else {
				return this.getDateCompare().compareTo(p.getDateCompare());
			}
		}
		else {
			// If either dateCompare is empty, cerd and heureDebut are not looked at, so two
			// undated rows compare as 0 whatever their other fields hold.
			return this.getDateCompare().compareTo(p.getDateCompare());
		}

	}
	

}

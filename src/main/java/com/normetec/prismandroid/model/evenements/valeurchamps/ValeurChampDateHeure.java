/*
 * Holds a date and time as separate int parts, each starting at -1 until set, plus a checked flag
 * that starts false. The setters store any int as given, with no range check. Month follows the 0
 * to 11 convention from the class comment, so March is 2.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Une date et une heure (mois de 0 à 11), prises en compte si elles sont cochées ; -1 pour une partie
 * non saisie.
 */
public class ValeurChampDateHeure extends ValeurChamp {

	private static final long serialVersionUID = -3844124227763742107L;

	private int annee = -1;
	private int mois = -1;
	private int jour = -1;
	private int heure = -1;
	private int minute = -1;
	private boolean checked;

	public ValeurChampDateHeure(String nom) {
		super(nom);
	}

	public int getAnnee() {
		return annee;
	}

	public void setAnnee(int annee) {
		this.annee = annee;
	}

	public int getMois() {
		return mois;
	}

	public void setMois(int mois) {
		this.mois = mois;
	}

	public int getJour() {
		return jour;
	}

	public void setJour(int jour) {
		this.jour = jour;
	}

	public int getHeure() {
		return heure;
	}

	public void setHeure(int heure) {
		this.heure = heure;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

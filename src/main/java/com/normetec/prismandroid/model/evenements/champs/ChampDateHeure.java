/*
 * Edits a date-time field by forwarding each part (year, month, day, hour, minute, checked flag)
 * to the ValeurChampDateHeure it holds, and keeps two display settings of its own. valueOf turns a
 * checked value into one {name, text} pair through a GregorianCalendar and GLSDate; parseValeur
 * goes the other way and leaves the value unchecked when the text cannot be read.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDateHeure;

import gls.outils.GLSDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Champ date et heure (mois de 0 à 11). Sa forme texte est celle de GLSDate.
 */
public class ChampDateHeure extends ChampAbstrait {

	private static final long serialVersionUID = 4424357117591870093L;

	private ValeurChampDateHeure valeur;
	private boolean afficheCheckBox;
	/** 2 : date non modifiable. */
	private int style;

	public ChampDateHeure(String nom) {
		super(nom);
		// Starts with a value of the same name so the part accessors never meet null before
		// setValeurChamp is called.
		valeur = new ValeurChampDateHeure(nom);
	}

	public int getAnnee() {
		return valeur.getAnnee();
	}

	public void setAnnee(int annee) {
		valeur.setAnnee(annee);
	}

	public int getMois() {
		return valeur.getMois();
	}

	public void setMois(int mois) {
		valeur.setMois(mois);
	}

	public int getJour() {
		return valeur.getJour();
	}

	public void setJour(int jour) {
		valeur.setJour(jour);
	}

	public int getHeure() {
		return valeur.getHeure();
	}

	public void setHeure(int heure) {
		valeur.setHeure(heure);
	}

	public int getMinute() {
		return valeur.getMinute();
	}

	public void setMinute(int minute) {
		valeur.setMinute(minute);
	}

	public boolean isChecked() {
		return valeur.isChecked();
	}

	public void setChecked(boolean checked) {
		valeur.setChecked(checked);
	}

	public boolean isAfficheCheckBox() {
		return afficheCheckBox;
	}

	public void setAfficheCheckBox(boolean afficheCheckBox) {
		this.afficheCheckBox = afficheCheckBox;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public Object getView(IComposantFactory composantFactory) {
		return composantFactory.createView(this);
	}

	@Override
	public ValeurChamp getValeurChamp() {
		return valeur;
	}

	@Override
	public void setValeurChamp(ValeurChamp valeurChamp) {
		// Another kind of value makes the cast throw ClassCastException before the assignment, so
		// the field keeps its old value.
		this.valeur = (ValeurChampDateHeure) valeurChamp;
	}

	/**
	 * Une date non cochée ne donne aucun couple.
	 */
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
		ValeurChampDateHeure date = (ValeurChampDateHeure) valeur;
		if (date.isChecked()) {
			// GregorianCalendar takes the month 0 to 11 exactly as stored, so month 0 is January
			// and 11 is December; seconds and milliseconds come out as zero.
			listeValeurs.add(valueOf(nom, GLSDate.toDate(new GregorianCalendar(date.getAnnee(), date.getMois(),
					date.getJour(), date.getHeure(), date.getMinute()))));
		}
		return listeValeurs;
	}

	/**
	 * Un texte illisible donne une date non cochée et non saisie.
	 */
	@Override
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampDateHeure date = new ValeurChampDateHeure(nom);
		// A null calendar is how an unreadable text shows up here; the value returned then keeps
		// whatever ValeurChampDateHeure starts with.
		Calendar calendrier = GLSDate.toDate(valeurTexte, GLSDate.formatDate);
		if (calendrier != null) {
			date.setAnnee(calendrier.get(Calendar.YEAR));
			// Calendar.MONTH also counts 0 to 11, so the month is copied without any shift.
			date.setMois(calendrier.get(Calendar.MONTH));
			date.setJour(calendrier.get(Calendar.DAY_OF_MONTH));
			date.setHeure(calendrier.get(Calendar.HOUR_OF_DAY));
			date.setMinute(calendrier.get(Calendar.MINUTE));
			// Set last, so only a fully read date is marked as entered and is therefore output
			// again by valueOf.
			date.setChecked(true);
		}
		return date;
	}
}

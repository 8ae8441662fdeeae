package com.normetec.prismcentral.beans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Le bulletin de viabilité hivernale d'un centre : date de rédaction, situation, camions engagés et
 * état de chaque secteur par type de réseau.
 */
public class BulletinVH implements Serializable {

	/**
	 * Changing this value stops earlier serialized BulletinVH instances from being read back.
	 */
	private static final long serialVersionUID = 378280995604534520L;

	/** Date de rédaction (jj/mm/aaaa). */
	private String date;
	/** Heure de rédaction (hh:mm). */
	private String heure;
	/** Date de rédaction en ms. */
	private long datetime;
	/** Nom du centre. */
	private String nomCT;
	private int numSituation;
	private int nbCamion;
	private int nbCamionDATI;
	private String redacteur;
	/**
	 * Null until set. The held list itself is returned.
	 */
	private List<TypeAxeVH> typesAxe;

	/**
	 * Un nouveau bulletin est daté de maintenant.
	 */
	public BulletinVH() {
		// One Date feeds datetime, date and heure, so all three describe the same instant, in the
		// default time zone. HH is the 24-hour clock, so 2 pm gives "14:00". dd and MM are always
		// two digits.
		Date maintenant = new Date();
		this.datetime = maintenant.getTime();
		this.date = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(maintenant);
		this.heure = new SimpleDateFormat("HH:mm", Locale.FRANCE).format(maintenant);
	}

	public String getDate() {
		return date;
	}

	/**
	 * Setters do not keep date, heure and datetime in step. Setting one leaves the other two
	 * unchanged.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getHeure() {
		return heure;
	}

	public void setHeure(String heure) {
		this.heure = heure;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getNomCT() {
		return nomCT;
	}

	public void setNomCT(String nomCT) {
		this.nomCT = nomCT;
	}

	public int getNumSituation() {
		return numSituation;
	}

	public void setNumSituation(int numSituation) {
		this.numSituation = numSituation;
	}

	public int getNbCamion() {
		return nbCamion;
	}

	public void setNbCamion(int nbCamion) {
		this.nbCamion = nbCamion;
	}

	public int getNbCamionDATI() {
		return nbCamionDATI;
	}

	public void setNbCamionDATI(int nbCamionDATI) {
		this.nbCamionDATI = nbCamionDATI;
	}

	public String getRedacteur() {
		return redacteur;
	}

	public void setRedacteur(String redacteur) {
		this.redacteur = redacteur;
	}

	public List<TypeAxeVH> getTypesAxe() {
		return typesAxe;
	}

	public void setTypesAxe(List<TypeAxeVH> typesAxe) {
		this.typesAxe = typesAxe;
	}
}

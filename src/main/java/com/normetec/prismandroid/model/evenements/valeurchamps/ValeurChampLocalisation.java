/*
 * Holds the location of an event under the field name: road and axis, start and end PR bounds,
 * departments, direction, GPS positions, a traced line, a tunnel point and address texts. Integer
 * parts start at -1, meaning not entered, and object and array fields start null. Every setter
 * assigns the reference directly, so arrays and positions passed in stay shared with the caller.
 * toString prints only the road, axis, PR range, commune and tunnel point.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

import com.normetec.prismandroid.model.Position;

/**
 * La localisation d'un événement : voie, axe, PR et abscisses de début et de fin (-1 si vides),
 * départements (null, vide ou « -1 » si aucun), sens, positions GPS et tracé (x = longitudes, y =
 * latitudes), point de tunnel (-1 si aucun).
 */
public class ValeurChampLocalisation extends ValeurChamp {

	private static final long serialVersionUID = -2334886370650334557L;

	/** Libellé de la voie. */
	private String voie;
	private String axe;
	private String commune;
	private String complementLocalisation;
	/**
	 * The start bound is a PR number plus an abscissa beyond it. toString shows the pair as
	 * "pr+abs", so 12 and 350 print as "12+350", and both unset print as "-1+-1".
	 */
	private int prDebut = -1;
	private int absPrDebut = -1;
	/**
	 * The end bound uses the same pair convention and the same -1 default as the start.
	 */
	private int prFin = -1;
	private int absPrFin = -1;
	/**
	 * Per the class comment, null, empty or "-1" all mean no department, so readers must test all
	 * three.
	 */
	private String deptDebut;
	private String deptFin;
	/** -1 inconnu, 0 PR décroissants, 1 PR croissants. */
	private int sensPr = -1;
	/** Libellé du sens. */
	private String direction;
	private Position positionDebut;
	private Position positionFin;
	/**
	 * x[i] and y[i] form one point, longitude then latitude. Convert reads index 0 of both as the
	 * event coordinates but checks only the length of x, so y must be at least as long as x.
	 */
	private float[] x;
	private float[] y;
	/**
	 * A tunnel point id, where -1 means none, matching the -1 id of the "no point" entry in
	 * PointParticulier.
	 */
	private int pointParticulier = -1;
	private boolean localisationParGps;
	/**
	 * Defaults to false, like localisationParGps.
	 */
	private boolean accrochage;
	private String adresseDebut;
	private String adresseFin;
	private String trafic;
	private String categorie;

	public ValeurChampLocalisation(String nom) {
		super(nom);
	}

	public String getVoie() {
		return voie;
	}

	public void setVoie(String voie) {
		this.voie = voie;
	}

	public String getAxe() {
		return axe;
	}

	public void setAxe(String axe) {
		this.axe = axe;
	}

	public String getCommune() {
		return commune;
	}

	public void setCommune(String commune) {
		this.commune = commune;
	}

	public String getComplementLocalisation() {
		return complementLocalisation;
	}

	public void setComplementLocalisation(String complementLocalisation) {
		this.complementLocalisation = complementLocalisation;
	}

	public int getPrDebut() {
		return prDebut;
	}

	public void setPrDebut(int prDebut) {
		this.prDebut = prDebut;
	}

	public int getAbsPrDebut() {
		return absPrDebut;
	}

	public void setAbsPrDebut(int absPrDebut) {
		this.absPrDebut = absPrDebut;
	}

	public int getPrFin() {
		return prFin;
	}

	public void setPrFin(int prFin) {
		this.prFin = prFin;
	}

	public int getAbsPrFin() {
		return absPrFin;
	}

	public void setAbsPrFin(int absPrFin) {
		this.absPrFin = absPrFin;
	}

	public String getDeptDebut() {
		return deptDebut;
	}

	public void setDeptDebut(String deptDebut) {
		this.deptDebut = deptDebut;
	}

	public String getDeptFin() {
		return deptFin;
	}

	public void setDeptFin(String deptFin) {
		this.deptFin = deptFin;
	}

	public int getSensPr() {
		return sensPr;
	}

	public void setSensPr(int sensPr) {
		this.sensPr = sensPr;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public Position getPositionDebut() {
		return positionDebut;
	}

	public void setPositionDebut(Position positionDebut) {
		this.positionDebut = positionDebut;
	}

	public Position getPositionFin() {
		return positionFin;
	}

	public void setPositionFin(Position positionFin) {
		this.positionFin = positionFin;
	}

	public float[] getX() {
		return x;
	}

	public void setX(float[] x) {
		this.x = x;
	}

	public float[] getY() {
		return y;
	}

	public void setY(float[] y) {
		this.y = y;
	}

	public int getPointParticulier() {
		return pointParticulier;
	}

	public void setPointParticulier(int pointParticulier) {
		this.pointParticulier = pointParticulier;
	}

	public boolean getLocalisationParGps() {
		return localisationParGps;
	}

	public void setLocalisationParGps(boolean localisationParGps) {
		this.localisationParGps = localisationParGps;
	}

	public boolean isAccrochage() {
		return accrochage;
	}

	public void setAccrochage(boolean accrochage) {
		this.accrochage = accrochage;
	}

	public String getAdresseDebut() {
		return adresseDebut;
	}

	public void setAdresseDebut(String adresseDebut) {
		this.adresseDebut = adresseDebut;
	}

	public String getAdresseFin() {
		return adresseFin;
	}

	public void setAdresseFin(String adresseFin) {
		this.adresseFin = adresseFin;
	}

	public String getTrafic() {
		return trafic;
	}

	public void setTrafic(String trafic) {
		this.trafic = trafic;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	@Override
	public String toString() {
		// With prDebut 12, absPrDebut 350 and the end unset, the PR part prints as "pr=12+350 ->
		// -1+-1".
		return "ValeurChampLocalisation [voie=" + voie + ", axe=" + axe + ", pr=" + prDebut + "+" + absPrDebut + " -> " + prFin
				+ "+" + absPrFin + ", commune=" + commune + ", pointParticulier=" + pointParticulier + "]";
	}
}

/*
 * Holds the figures for one road section, including its ids and name, its frequencies, the patrols
 * that passed, coordinate series, start and end references with offsets, and its organisational
 * labels. Values come in through one of two constructors and go out through getters, and setters
 * can change any field afterwards. Dates are kept as epoch milliseconds, with -1 meaning no date,
 * and are turned back into Date objects on each read. Some values are derived rather than stored:
 * the patrol count comes from the id array, and the two combined references are built from their
 * parts.
 */
package com.normetec.prismbirtbean;

import java.util.Date;
import java.util.Vector;

public class SyntheseTableauBordStatistiqueSchemaRoutierBean 
{
	protected String dateHeurePassage;
	protected int frequence;
	protected int nbPatrouilles;
	protected String idTroncon;
	protected String nomTroncon;
	protected int frequenceMin;
	protected int pourcentage;
	protected String[] idPatrouilles;
	/**
	 * The constructor and the setters keep the caller's Vector reference rather than a copy, so
	 * any change the caller makes later is seen through getXs and getYs.
	 */
	protected Vector<double[]> xs;
	protected Vector<double[]> ys;	
	protected String prDebut;	
	protected String absPrDebut;
	protected String prFin;	
	protected String absPrFin;
	protected String nomCircuit;
	/**
	 * Epoch milliseconds, where -1 stands for "no date": the constructor maps a null Date to -1,
	 * and the getter maps -1 back to null.
	 */
	protected long dateDernierPassage;
	protected long dateMaj;
	protected String delegation;
	protected String centre;
	protected String niveauExploitation;
	protected int longueur;
	protected int distanceCumulee;
	
	/**
	 * Delegates to the full constructor with distanceCumulee set to -1, so getDistanceCumulee
	 * returns -1 for objects built this way.
	 */
	public SyntheseTableauBordStatistiqueSchemaRoutierBean(String idTroncon, String nomTroncon, int frequence, int frequenceMin, String[] idPatrouilles, Date dateDernierPassage, Date dateMaj, Vector<double[]> xs, Vector<double[]> ys, String prDebut, String absPrDebut, String prFin, String absPrFin, String nomCircuit, String delegation, String centre, String niveauExploitation, int longueur)
	{
		this(idTroncon, nomTroncon, frequence, frequenceMin, idPatrouilles, dateDernierPassage, dateMaj, xs, ys, prDebut, absPrDebut, prFin, absPrFin, nomCircuit, delegation, centre, niveauExploitation, longueur, -1);
	}
		
	/**
	 * dateHeurePassage, nbPatrouilles and pourcentage are not set here, so they keep the Java
	 * defaults of null, 0 and 0 until their setters are called.
	 */
	public SyntheseTableauBordStatistiqueSchemaRoutierBean(String idTroncon, String nomTroncon, int frequence, int frequenceMin, String[] idPatrouilles, Date dateDernierPassage, Date dateMaj, Vector<double[]> xs, Vector<double[]> ys, String prDebut, String absPrDebut, String prFin, String absPrFin, String nomCircuit, String delegation, String centre, String niveauExploitation, int longueur, int distanceCumulee)
	{
		this.idTroncon=idTroncon;
		this.nomTroncon=nomTroncon;
		this.frequenceMin=frequenceMin;
		this.frequence=frequence;
		this.idPatrouilles=idPatrouilles;

		this.xs=xs;
		this.ys=ys;
		this.prDebut=prDebut;
		this.absPrDebut=absPrDebut;
		this.prFin=prFin;
		this.absPrFin=absPrFin;
		this.nomCircuit=nomCircuit;
		// Storing the Date as a primitive long means later changes to the caller's Date object do
		// not reach this bean.
		this.dateDernierPassage=dateDernierPassage!=null?dateDernierPassage.getTime():-1;
		this.dateMaj=dateMaj!=null?dateMaj.getTime():-1;

		this.delegation=delegation;
		this.centre=centre;
		this.niveauExploitation=niveauExploitation;
		this.longueur=longueur;
		
		this.distanceCumulee=distanceCumulee;
	}
	
	public String getIdTroncon() {
		return idTroncon;
	}
	public void setIdTroncon(String idTroncon) {
		this.idTroncon = idTroncon;
	}
	public String getNomTroncon() {
		return nomTroncon;
	}
	public void setNomTroncon(String nomTroncon) {
		this.nomTroncon = nomTroncon;
	}
	public int getFrequence() {
		return frequence;
	}
	public void setFrequence(int frequence) {
		this.frequence = frequence;
	}
	public int getFrequenceMin() {
		return frequenceMin;
	}
	public void setFrequenceMin(int frequence) {
		this.frequenceMin = frequence;
	}
	public String getDateHeurePassage() {
		return dateHeurePassage;
	}
	public void setDateHeurePassage(String dateHeurePassage) {
		this.dateHeurePassage = dateHeurePassage;
	}
	public int getPourcentage() {
		return pourcentage;
	}
	public void setPourcentage(int pourcentage) {
		this.pourcentage = pourcentage;
	}
	public String[] getIdPatrouilles() {
		return idPatrouilles;
	}
	public void setIdPatrouilles(String[] idPatrouilles) {
		this.idPatrouilles = idPatrouilles;
	}
	public Vector<double[]> getXs() {
		return xs;
	}
	public void setXs(Vector<double[]> xs) {
		this.xs = xs;
	}
	public Vector<double[]> getYs() {
		return ys;
	}
	public void setYs(Vector<double[]> ys) {
		this.ys = ys;
	}
	public int getNbPatrouilles() 
	{
		// The count is the length of idPatrouilles, not the value passed to setNbPatrouilles. For
		// example, {"P1","P2"} gives 2, and a null array gives 0.
		return idPatrouilles!=null?idPatrouilles.length:0;
	}
	public void setNbPatrouilles(int nbPatrouilles)
	{
		this.nbPatrouilles=nbPatrouilles;
	}
	public String getNomCircuit()
	{
		return nomCircuit;
	}
	public void setNomCircuit(String nomCircuit)
	{
		this.nomCircuit=nomCircuit;
	}
	public String getPrDebut()
	{
		return prDebut;
	}
	public void setPrDebut(String prDebut)
	{
		this.prDebut=prDebut;
	}
	public String getAbsPrDebut()
	{
		return absPrDebut;
	}
	public void setAbsPrDebut(String absPrDebut)
	{
		this.absPrDebut=absPrDebut;
	}
	public String getPrFin()
	{
		return prFin;
	}
	public void setPrFin(String prFin)
	{
		this.prFin=prFin;
	}
	public String getAbsPrFin()
	{
		return absPrFin;
	}
	public void setAbsPrFin(String absPrFin)
	{
		this.absPrFin=absPrFin;
	}
	public String getCentre() {
		return centre;
	}
	public void setCentre(String centre) {
		this.centre = centre;
	}
	public String getDelegation() {
		return delegation;
	}
	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}

	public String getPrAbsDebut() {
		// Joins the reference and its offset with "+", so "12" and "350" give "12+350". A null
		// part prints as "null", as in "12+null".
		return prDebut+"+"+absPrDebut;
	}

	public String getPrAbsFin() {
		return prFin+"+"+absPrFin;
	}

	public Date getDateMaj() {
		// Builds a new Date on every call, so callers cannot change the stored value through the
		// returned object.
		return dateMaj!=-1?new Date(dateMaj) :null;
	}

	/**
	 * Takes raw epoch milliseconds, and passing -1 makes getDateMaj return null.
	 */
	public void setDateMaj(long dateMaj) {
		this.dateMaj=dateMaj;
	}
	
	/**
	 * Uses the same convention as setDateMaj, where -1 clears the date and makes
	 * getDateDernierPassage return null.
	 */
	public void setDateDernierPassage(long dernierPassage)
	{
		this.dateDernierPassage=dernierPassage;
	}
	
	public Date getDateDernierPassage()
	{
		return dateDernierPassage!=-1?new Date(dateDernierPassage):null;
	}

	public String getNiveauExploitation() {
		return niveauExploitation;
	}

	public void setNiveauExploitation(String niveauExploitation) {
		this.niveauExploitation = niveauExploitation;
	}

	public int getLongueur() {
		return longueur;
	}

	public void setLongueur(int longueur) {
		this.longueur = longueur;
	}

	/**
	 * Returns -1 when the object was built with the shorter constructor and setDistanceCumulee has
	 * not been called since.
	 */
	public int getDistanceCumulee() {
		return distanceCumulee;
	}

	public void setDistanceCumulee(int distanceCumulee) {
		this.distanceCumulee = distanceCumulee;
	}

	
}

/*
 * Models one event as a serializable record: its identity (situation, reference, version),
 * timestamps, a numeric state with an error text, the field values held in a ValeurNature, photo
 * file names, status flags and an attached MainCourante. Apart from the constructor, which takes
 * the values, everything is filled in afterwards through plain setters with no checks between
 * fields. getLocalisation and toString read through the ValeurNature and tolerate it being null,
 * so an event whose values could not be read still prints and simply reports no location.
 */
package com.normetec.prismandroid.model.evenements;

import com.normetec.prismandroid.model.MainCourante;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un événement (ou relevé, ou intervention) : ses valeurs, son état, ses photos et ses indicateurs.
 */
public class Evenement implements Serializable {

	/**
	 * Changing this identifier makes events serialized with the current one fail to deserialize.
	 */
	private static final long serialVersionUID = 1042602940505578422L;

	/** Identifiant du groupe d'événements liés. */
	private String idSituation;
	/** Identifiant de l'événement. */
	private String idReference;
	/** Version : 1 ou moins à la création. */
	private int numVersion;
	/**
	 * Creation time in milliseconds; Visite.accept turns it into a yyyyMMdd day with new Date(...)
	 * to decide which day's list the event belongs to.
	 */
	private long dateCreation;
	private long dateMaj;
	private long dateFin;
	/** 1 non localisé, 2 localisé, 3 en erreur. */
	private int etat;
	private String erreur;
	/**
	 * May be null, as the constructor allows; getLocalisation and toString check for that, and any
	 * other caller of getValeurNature has to as well.
	 */
	private ValeurNature valeurNature;
	/** Noms des fichiers photo. */
	private List<String> photos = new ArrayList<String>();
	private String codeUtilisateur;
	/** Identifiant affiché. */
	private String codeEvenement;
	private boolean lu;
	private boolean programme;
	private boolean previsionnel;
	private boolean publie;
	private boolean traite;
	private boolean termine;
	private int urgence;
	/** 2 : signalement d'un usager. */
	private int type;
	private int idCreateur;
	private MainCourante mainCourante;

	/**
	 * @param valeurNature
	 *            valeurs de l'événement (null si elles n'ont pas pu être lues)
	 */
	public Evenement(ValeurNature valeurNature) {
		// Only the values are set; every other field keeps its Java default (0, false, null) until
		// a setter runs, so numVersion starts at 0, which counts as a creation version.
		this.valeurNature = valeurNature;
	}

	/**
	 * @return la localisation de l'événement, null s'il n'en a pas
	 */
	public ValeurChampLocalisation getLocalisation() {
		// ValeurNature.getLocalisation walks the values in insertion order and returns the first
		// ValeurChampLocalisation, so with two location fields only the first one counts.
		return valeurNature != null ? valeurNature.getLocalisation() : null;
	}

	public String getIdSituation() {
		return idSituation;
	}

	public void setIdSituation(String idSituation) {
		this.idSituation = idSituation;
	}

	public String getIdReference() {
		return idReference;
	}

	public void setIdReference(String idReference) {
		this.idReference = idReference;
	}

	public int getNumVersion() {
		return numVersion;
	}

	public void setNumVersion(int numVersion) {
		this.numVersion = numVersion;
	}

	public long getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(long dateCreation) {
		this.dateCreation = dateCreation;
	}

	public long getDateMaj() {
		return dateMaj;
	}

	public void setDateMaj(long dateMaj) {
		this.dateMaj = dateMaj;
	}

	public long getDateFin() {
		return dateFin;
	}

	public void setDateFin(long dateFin) {
		this.dateFin = dateFin;
	}

	public int getEtat() {
		return etat;
	}

	public void setEtat(int etat) {
		this.etat = etat;
	}

	public String getErreur() {
		return erreur;
	}

	public void setErreur(String erreur) {
		this.erreur = erreur;
	}

	public ValeurNature getValeurNature() {
		return valeurNature;
	}

	public void setValeurNature(ValeurNature valeurNature) {
		this.valeurNature = valeurNature;
	}

	/**
	 * Returns the live list, so adding a name here changes this event directly.
	 */
	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public String getCodeUtilisateur() {
		return codeUtilisateur;
	}

	public void setCodeUtilisateur(String codeUtilisateur) {
		this.codeUtilisateur = codeUtilisateur;
	}

	public String getCodeEvenement() {
		return codeEvenement;
	}

	public void setCodeEvenement(String codeEvenement) {
		this.codeEvenement = codeEvenement;
	}

	public boolean isLu() {
		return lu;
	}

	public void setLu(boolean lu) {
		this.lu = lu;
	}

	public boolean isProgramme() {
		return programme;
	}

	public void setProgramme(boolean programme) {
		this.programme = programme;
	}

	public boolean isPrevisionnel() {
		return previsionnel;
	}

	public void setPrevisionnel(boolean previsionnel) {
		this.previsionnel = previsionnel;
	}

	public boolean isPublie() {
		return publie;
	}

	public void setPublie(boolean publie) {
		this.publie = publie;
	}

	public boolean isTraite() {
		return traite;
	}

	public void setTraite(boolean traite) {
		this.traite = traite;
	}

	public boolean isTermine() {
		return termine;
	}

	public void setTermine(boolean termine) {
		this.termine = termine;
	}

	public int getUrgence() {
		return urgence;
	}

	public void setUrgence(int urgence) {
		this.urgence = urgence;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIdCreateur() {
		return idCreateur;
	}

	public void setIdCreateur(int idCreateur) {
		this.idCreateur = idCreateur;
	}

	public MainCourante getMainCourante() {
		return mainCourante;
	}

	public void setMainCourante(MainCourante mainCourante) {
		this.mainCourante = mainCourante;
	}

	@Override
	public String toString() {
		// The nature code comes from valeurNature and prints as null when the values are missing;
		// for example, a fresh event with ids A1 and S1 and null values prints Evenement
		// [idReference=A1, idSituation=S1, nature=null, version=0, etat=0].
		return "Evenement [idReference=" + idReference + ", idSituation=" + idSituation + ", nature="
				+ (valeurNature != null ? valeurNature.getCode() : null) + ", version=" + numVersion + ", etat=" + etat + "]";
	}
}

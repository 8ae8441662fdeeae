/*
 * Defines a location field: its settings (type, allowed voies, departements, accrochages,
 * characteristics, whether the direction is shown) and one ValeurChampLocalisation holding the
 * entered location. Most accessors only forward to that value, so setValeurChamp swaps at once
 * what all the location getters and setters see. The text form keeps only the axis: valueOf writes
 * the axe alone and parseValeur builds a fresh value holding only that axe, so a round trip
 * through text drops PRs, positions, addresses and everything else.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Champ de localisation : sa définition (type « ponctuel » ou linéaire, voies, départements,
 * accrochages, caractéristiques) et sa valeur, dont il donne accès aux parties.
 */
public class ChampLocalisation extends ChampAbstrait {

	private static final long serialVersionUID = -1102498406066546186L;

	/** Type d'une localisation sans point de fin. */
	public static final String TYPE_PONCTUEL = "ponctuel";

	private ValeurChampLocalisation valeur;
	/**
	 * A new field counts as a point location until setType is given another type.
	 */
	private String type = TYPE_PONCTUEL;
	/**
	 * Left null by default; getVoies then falls back to the default voie.
	 */
	private List<Voie> voies;
	/**
	 * These lists start empty rather than null, but the setters store whatever they get, null
	 * included.
	 */
	private List<String> departements = new ArrayList<String>();
	private List<String> accrochages = new ArrayList<String>();
	private String caracteristiques;
	private boolean affichageSens;

	public ChampLocalisation(String nom) {
		super(nom);
		// Starts with a value of the same name so the forwarding accessors never meet null before
		// setValeurChamp is called.
		valeur = new ValeurChampLocalisation(nom);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return les voies du champ, ou la seule voie par défaut s'il n'en définit aucune
	 */
	public List<Voie> getVoies() {
		if (voies == null || voies.isEmpty()) {
			// Collections.singletonList is immutable, so in this fallback case the list returned
			// cannot be added to; otherwise the stored list itself is returned.
			return Collections.singletonList(ConstantesPrismCommun.VOIE_DEFAUT);
		}
		return voies;
	}

	public void setVoies(List<Voie> voies) {
		this.voies = voies;
	}

	public List<String> getDepartements() {
		return departements;
	}

	public void setDepartements(List<String> departements) {
		this.departements = departements;
	}

	public List<String> getAccrochages() {
		return accrochages;
	}

	public void setAccrochages(List<String> accrochages) {
		this.accrochages = accrochages;
	}

	public String getCaracteristiques() {
		return caracteristiques;
	}

	public void setCaracteristiques(String caracteristiques) {
		this.caracteristiques = caracteristiques;
	}

	public boolean isAffichageSens() {
		return affichageSens;
	}

	public void setAffichageSens(boolean affichageSens) {
		this.affichageSens = affichageSens;
	}

	/**
	 * From here down, each accessor reads or writes the current valeur object, not a copy, so a
	 * call to setValeurChamp changes what all of them return.
	 */
	public String getVoie() {
		return valeur.getVoie();
	}

	public void setVoie(String voie) {
		valeur.setVoie(voie);
	}

	public String getAxe() {
		return valeur.getAxe();
	}

	public void setAxe(String axe) {
		valeur.setAxe(axe);
	}

	public String getCommune() {
		return valeur.getCommune();
	}

	public void setCommune(String commune) {
		valeur.setCommune(commune);
	}

	public String getComplementLocalisation() {
		return valeur.getComplementLocalisation();
	}

	public void setComplementLocalisation(String complementLocalisation) {
		valeur.setComplementLocalisation(complementLocalisation);
	}

	public int getPrDebut() {
		return valeur.getPrDebut();
	}

	public void setPrDebut(int prDebut) {
		valeur.setPrDebut(prDebut);
	}

	public int getAbsPrDebut() {
		return valeur.getAbsPrDebut();
	}

	public void setAbsPrDebut(int absPrDebut) {
		valeur.setAbsPrDebut(absPrDebut);
	}

	public int getPrFin() {
		return valeur.getPrFin();
	}

	public void setPrFin(int prFin) {
		valeur.setPrFin(prFin);
	}

	public int getAbsPrFin() {
		return valeur.getAbsPrFin();
	}

	public void setAbsPrFin(int absPrFin) {
		valeur.setAbsPrFin(absPrFin);
	}

	public String getDeptDebut() {
		return valeur.getDeptDebut();
	}

	public void setDeptDebut(String deptDebut) {
		valeur.setDeptDebut(deptDebut);
	}

	public String getDeptFin() {
		return valeur.getDeptFin();
	}

	public void setDeptFin(String deptFin) {
		valeur.setDeptFin(deptFin);
	}

	public int getSensPr() {
		return valeur.getSensPr();
	}

	public void setSensPr(int sensPr) {
		valeur.setSensPr(sensPr);
	}

	public String getDirection() {
		return valeur.getDirection();
	}

	public void setDirection(String direction) {
		valeur.setDirection(direction);
	}

	public Position getPositionDebut() {
		return valeur.getPositionDebut();
	}

	public void setPositionDebut(Position positionDebut) {
		valeur.setPositionDebut(positionDebut);
	}

	public Position getPositionFin() {
		return valeur.getPositionFin();
	}

	public void setPositionFin(Position positionFin) {
		valeur.setPositionFin(positionFin);
	}

	public float[] getX() {
		return valeur.getX();
	}

	public void setX(float[] x) {
		valeur.setX(x);
	}

	public float[] getY() {
		return valeur.getY();
	}

	public void setY(float[] y) {
		valeur.setY(y);
	}

	public int getPointParticulier() {
		return valeur.getPointParticulier();
	}

	public void setPointParticulier(int pointParticulier) {
		valeur.setPointParticulier(pointParticulier);
	}

	/**
	 * Delegates to the value's own flag, which tells whether the location came from GPS rather
	 * than from manual entry through this field.
	 */
	public boolean getLocalisationParGps() {
		return valeur.getLocalisationParGps();
	}

	public void setLocalisationParGps(boolean localisationParGps) {
		valeur.setLocalisationParGps(localisationParGps);
	}

	public boolean isAccrochage() {
		return valeur.isAccrochage();
	}

	public void setAccrochage(boolean accrochage) {
		valeur.setAccrochage(accrochage);
	}

	public String getAdresseDebut() {
		return valeur.getAdresseDebut();
	}

	public void setAdresseDebut(String adresseDebut) {
		valeur.setAdresseDebut(adresseDebut);
	}

	public String getAdresseFin() {
		return valeur.getAdresseFin();
	}

	public void setAdresseFin(String adresseFin) {
		valeur.setAdresseFin(adresseFin);
	}

	/**
	 * Trafic and categorie have only getters here, so they can change only through the value
	 * object itself.
	 */
	public String getTrafic() {
		return valeur.getTrafic();
	}

	public String getCategorie() {
		return valeur.getCategorie();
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
		// A value of another kind makes the cast throw before the assignment, leaving the current
		// location in place.
		this.valeur = (ValeurChampLocalisation) valeurChamp;
	}

	/**
	 * La forme texte d'une localisation est son axe.
	 */
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
		// Only the axe is written: a value with axe A7 and PR 12 becomes the single pair {nom,
		// A7}, and a null axe gives {nom, null}.
		listeValeurs.add(valueOf(nom, ((ValeurChampLocalisation) valeur).getAxe()));
		return listeValeurs;
	}

	@Override
	public ValeurChamp parseValeur(String valeurTexte) {
		// A new object rather than the field's own value, so parsing never alters the location
		// being edited.
		ValeurChampLocalisation valeurChampLocalisation = new ValeurChampLocalisation(nom);
		// Every part other than the axe keeps the defaults of a new ValeurChampLocalisation, so
		// the PRs, positions and addresses do not survive the text form.
		valeurChampLocalisation.setAxe(valeurTexte);
		return valeurChampLocalisation;
	}
}

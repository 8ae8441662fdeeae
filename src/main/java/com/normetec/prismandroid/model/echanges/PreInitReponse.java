/*
 * Gathers, in one serializable object, the reference data a tablet receives from the server, from
 * users and vehicles to configuration, natures, image lists and profiles. Each field is a plain
 * getter and setter pair with no copying or validation, so the lists, maps and arrays handed out
 * are the very objects stored. Because null means unchanged in an update, a consumer has to merge
 * the response field by field and cannot read a null field as an empty one.
 */
package com.normetec.prismandroid.model.echanges;

import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismcentral.beans.Profil;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Données de référence de la tablette, conservées dans preinit.ser. Dans une mise à jour, un champ null
 * veut dire « inchangé ».
 */
public class PreInitReponse implements Serializable {

	/**
	 * The object is kept in preinit.ser, so changing this identifier makes an existing file fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 3958616501868390190L;

	/** Date des données, 0 ou moins si la réponse n'en donne pas. */
	private long derniereMiseAJour;
	private List<Utilisateur> utilisateurs;
	private List<Vehicule> vehicules;
	private String libelleZone;
	/**
	 * Raw image bytes, returned as the same array by getLogo; writing into it changes the stored
	 * logo.
	 */
	private byte[] logo;
	private List<ModuleMetier> modulesMetiers;
	/**
	 * Values are typed Object, so each reader has to cast an entry to whatever its key holds.
	 */
	private Map<String, Object> donneesMetiers;
	private List<Delegation> delegations;
	/** Configuration de l'application (clés mce.*). */
	private Map<String, String> configuration;
	private List<NatureOuRaccourci> natures;
	/** Images des listes à images : nom de la liste, puis valeur. */
	private Map<String, Map<String, byte[]>> choixImageImage;
	private List<Profil> profils;
	/** Les tronçons de viabilité hivernale ont changé. */
	private boolean tronconsVHUpdated;

	public long getDerniereMiseAJour() {
		return derniereMiseAJour;
	}

	/**
	 * A primitive cannot be null, so a date of 0 or less is how this field says it was not given.
	 */
	public void setDerniereMiseAJour(long derniereMiseAJour) {
		this.derniereMiseAJour = derniereMiseAJour;
	}

	public List<Utilisateur> getUtilisateurs() {
		return utilisateurs;
	}

	public void setUtilisateurs(List<Utilisateur> utilisateurs) {
		this.utilisateurs = utilisateurs;
	}

	public List<Vehicule> getVehicules() {
		return vehicules;
	}

	public void setVehicules(List<Vehicule> vehicules) {
		this.vehicules = vehicules;
	}

	public String getLibelleZone() {
		return libelleZone;
	}

	public void setLibelleZone(String libelleZone) {
		this.libelleZone = libelleZone;
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	public List<ModuleMetier> getModulesMetiers() {
		return modulesMetiers;
	}

	public void setModulesMetiers(List<ModuleMetier> modulesMetiers) {
		this.modulesMetiers = modulesMetiers;
	}

	public Map<String, Object> getDonneesMetiers() {
		return donneesMetiers;
	}

	public void setDonneesMetiers(Map<String, Object> donneesMetiers) {
		this.donneesMetiers = donneesMetiers;
	}

	public List<Delegation> getDelegations() {
		return delegations;
	}

	public void setDelegations(List<Delegation> delegations) {
		this.delegations = delegations;
	}

	public Map<String, String> getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Map<String, String> configuration) {
		this.configuration = configuration;
	}

	public List<NatureOuRaccourci> getNatures() {
		return natures;
	}

	public void setNatures(List<NatureOuRaccourci> natures) {
		this.natures = natures;
	}

	/**
	 * In an update this may be null, which means the stored images stay as they are rather than
	 * being cleared.
	 */
	public Map<String, Map<String, byte[]>> getChoixImageImage() {
		return choixImageImage;
	}

	public void setChoixImageImage(Map<String, Map<String, byte[]>> choixImageImage) {
		this.choixImageImage = choixImageImage;
	}

	public List<Profil> getProfils() {
		return profils;
	}

	public void setProfils(List<Profil> profils) {
		this.profils = profils;
	}

	/**
	 * Unlike the object fields, this flag has no null state; a response that never sets it reports
	 * the tronçons as unchanged.
	 */
	public boolean isTronconsVHUpdated() {
		return tronconsVHUpdated;
	}

	public void setTronconsVHUpdated(boolean tronconsVHUpdated) {
		this.tronconsVHUpdated = tronconsVHUpdated;
	}
}

/*
 * Road segment record for winter service that extends Troncon. It holds the condition known to the
 * server, the condition and weather observations entered on the device, and a modified flag. A
 * copy edited elsewhere is folded back into the original through updateBarreauVH. That method
 * copies only the entered fields and the flag, so the identity, the server status and the update
 * date stay those of the original.
 */
package com.normetec.prismcentral.beans;

import com.normetec.prismandroid.model.Troncon;

import java.util.Date;

/**
 * Un barreau (tronçon) du réseau de viabilité hivernale : sa condition de circulation (CCH) connue du
 * serveur et celle saisie, et les observations du patrouilleur.
 */
public class BarreauVH extends Troncon {

	private static final long serialVersionUID = 4268256759678860049L;

	/** Groupe de barreaux. */
	private String idGroupe;
	private String tronconID;
	private String libelle;
	/**
	 * Last update date; updateBarreauVH never changes it.
	 */
	private Date majDate;
	/** CCH connue du serveur : NR, C1 à C4. */
	private String status;
	/**
	 * cch and cch2 are entered values kept apart from status; updateBarreauVH overwrites them but
	 * never touches status.
	 */
	private String cch;
	private String cch2;
	private String meteo;
	private String temperature;
	private String vent;
	private String etatChaussee;
	private String equipements;
	private String traitement;
	/**
	 * Internal comment, copied by updateBarreauVH alongside the public one.
	 */
	private String commentaireInterne;
	/** Commentaire public. */
	private String commentaire;
	/** Modifié sur la tablette. */
	private boolean misAJour;

	public String getIdGroupe() {
		return idGroupe;
	}

	public void setIdGroupe(String idGroupe) {
		this.idGroupe = idGroupe;
	}

	public String getTronconID() {
		return tronconID;
	}

	public void setTronconID(String tronconID) {
		this.tronconID = tronconID;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public Date getMajDate() {
		return majDate;
	}

	public void setMajDate(Date majDate) {
		this.majDate = majDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCch() {
		return cch;
	}

	public void setCch(String cch) {
		this.cch = cch;
	}

	public String getCch2() {
		return cch2;
	}

	public void setCch2(String cch2) {
		this.cch2 = cch2;
	}

	public String getMeteo() {
		return meteo;
	}

	public void setMeteo(String meteo) {
		this.meteo = meteo;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getVent() {
		return vent;
	}

	public void setVent(String vent) {
		this.vent = vent;
	}

	public String getEtatChaussee() {
		return etatChaussee;
	}

	public void setEtatChaussee(String etatChaussee) {
		this.etatChaussee = etatChaussee;
	}

	public String getEquipements() {
		return equipements;
	}

	public void setEquipements(String equipements) {
		this.equipements = equipements;
	}

	public String getTraitement() {
		return traitement;
	}

	public void setTraitement(String traitement) {
		this.traitement = traitement;
	}

	public String getCommentaireInterne() {
		return commentaireInterne;
	}

	public void setCommentaireInterne(String commentaireInterne) {
		this.commentaireInterne = commentaireInterne;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public void setMisAJour(boolean misAJour) {
		this.misAJour = misAJour;
	}

	/**
	 * The accessor is named estMisAJour rather than isMisAJour, so bean tools that look for an is
	 * or get accessor may not see this property.
	 */
	public boolean estMisAJour() {
		return misAJour;
	}

	/**
	 * Reprend les saisies d'une copie modifiée de ce barreau.
	 * 
	 * @param autre
	 *            copie modifiée
	 */
	public void updateBarreauVH(BarreauVH autre) {
		// Assignments go field by field and take autre's references as they are. A null autre
		// throws NullPointerException on this first read, before any field has been changed.
		this.cch = autre.cch;
		this.cch2 = autre.cch2;
		this.meteo = autre.meteo;
		this.temperature = autre.temperature;
		this.vent = autre.vent;
		this.etatChaussee = autre.etatChaussee;
		this.equipements = autre.equipements;
		this.traitement = autre.traitement;
		this.commentaireInterne = autre.commentaireInterne;
		this.commentaire = autre.commentaire;
		// misAJour is copied too, so the flag follows the copy: if the edited copy was not marked,
		// this one becomes unmarked.
		this.misAJour = autre.misAJour;
	}
}

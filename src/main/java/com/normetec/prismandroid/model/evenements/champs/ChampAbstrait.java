/*
 * Supplies what every form field shares: a fixed name, a label, a mandatory flag, a restriction
 * list, and a no-argument valueOf that forwards to the subclass's valueOf(ValeurChamp) with the
 * current value. Subclasses own the value itself and decide its text form, its parsing and the
 * view the factory builds for it.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionAbstrait;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base des champs : nom, libellé, caractère obligatoire et restrictions.
 */
public abstract class ChampAbstrait implements Champ, Serializable {

	private static final long serialVersionUID = -2165871590813596530L;

	/**
	 * Protected so subclasses can label the pairs they output and the values they create with the
	 * field's own name, as ChampDateHeure and ChampLocalisation do.
	 */
	protected String nom;
	private String libelle;
	private boolean obligatoire;
	/**
	 * Starts empty, and getRestrictions returns this list itself, so callers add restrictions
	 * straight into it.
	 */
	private List<RestrictionAbstrait> restrictions = new ArrayList<RestrictionAbstrait>();

	public ChampAbstrait(String nom) {
		this.nom = nom;
	}

	@Override
	public String getNom() {
		return nom;
	}

	@Override
	public String getLibelle() {
		return libelle;
	}

	@Override
	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	@Override
	public boolean estObligatoire() {
		return obligatoire;
	}

	public void setObligatoire(boolean obligatoire) {
		this.obligatoire = obligatoire;
	}

	@Override
	public List<RestrictionAbstrait> getRestrictions() {
		return restrictions;
	}

	@Override
	public List<String[]> valueOf() {
		// Uses whatever value setValeurChamp last stored, so the text always reflects the current
		// value.
		return valueOf(getValeurChamp());
	}

	/**
	 * @return le couple {nom, valeur}
	 */
	protected String[] valueOf(String nom, String valeur) {
		return new String[] { nom, valeur };
	}

	@Override
	public abstract ValeurChamp getValeurChamp();

	@Override
	public abstract void setValeurChamp(ValeurChamp valeurChamp);

	@Override
	public abstract List<String[]> valueOf(ValeurChamp valeurChamp);

	@Override
	public abstract ValeurChamp parseValeur(String valeurTexte);

	@Override
	public abstract Object getView(IComposantFactory composantFactory);
}

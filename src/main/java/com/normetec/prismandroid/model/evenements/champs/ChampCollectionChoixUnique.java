/*
 * Base for single-choice fields over a list of strings: the list holds the choices, and the
 * field's value object holds the selected index. Reading the selection and exporting name/value
 * pairs both go through that one value object. Replacing it with setValeurChamp therefore changes
 * what every getter returns.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;

import java.util.ArrayList;
import java.util.List;

public abstract class ChampCollectionChoixUnique extends ChampAbstrait {

	private static final long serialVersionUID = -6611382794706899697L;
	
	protected List<String> valeurs;
	protected ValeurChampCollectionChoixUnique valeur;
	
	public ChampCollectionChoixUnique(String nom) {
		super(nom);
		valeur = new ValeurChampCollectionChoixUnique(nom);
	}

	public List<String> getValeurs() {
		return valeurs;
	}

	public void setValeurs(List<String> valeurs) {
		this.valeurs = valeurs;
	}

	/**
	 * Bounds-checks the stored index: with choices ["a","b","c"], index 1 gives "b", while -1 or 3
	 * give null.
	 */
	public String getValeurSelectionnee() {
		
		int indexSelectionnee = valeur.getIndexSelectionnee();
		
		
		if (indexSelectionnee < 0 || indexSelectionnee >= valeurs.size()) {
			return null;
		} else {
			return valeurs.get(indexSelectionnee);
		}
	}
	
	public int getIndexSelectionnee() {
		return valeur.getIndexSelectionnee();
	}
	
	public void setIndexSelectionnee(int index) {
		valeur.setIndexSelectionnee(index);
	}
	
	@Override
	public ValeurChamp getValeurChamp() {
		return valeur;
	}
	
	@Override
	public void setValeurChamp(ValeurChamp valeurChamp) {
		// The cast throws ClassCastException if given any other kind of value.
		this.valeur = (ValeurChampCollectionChoixUnique)valeurChamp;
	}
	
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
	
		ValeurChampCollectionChoixUnique valeurChampCollection = (ValeurChampCollectionChoixUnique) valeur;
	
		// As in getValeurSelectionnee, a negative index means no selection and adds no value.
		int indexSelectionnee = valeurChampCollection.getIndexSelectionnee();
		if (indexSelectionnee >= 0) {
			listeValeurs.add(valueOf(nom, valeurs.get(indexSelectionnee)));
		}
			
		return listeValeurs;
	}
}

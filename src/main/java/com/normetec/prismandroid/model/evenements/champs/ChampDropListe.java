package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;

import java.util.ArrayList;
import java.util.List;

public class ChampDropListe extends ChampCollectionChoixUnique {

	private static final long serialVersionUID = 7778798111932092130L;
	private String valeursSystemes;
	
	// -1 si pas d'autre choix possible, sinon l'indice de l'autre choix dans les valeurs
	private int indiceAutreChoix = -1;

	public ChampDropListe(String nom) {
		super(nom);
		
	}
	
	@Override
	public Object getView(IComposantFactory composantFactory) {
		return composantFactory.createView(this);
	}
	
	/**
	 * With system values or a selected "other" entry, the free text stored in the value object is
	 * returned instead of a list entry.
	 */
	@Override
	public String getValeurSelectionnee() {

		int indexSelectionnee = valeur.getIndexSelectionnee();

		// Si la liste ne contient pas de valeurs systême (mise à jour automatique selon certain critère)
		// et qu'il n'est pas possible de ajouter un "autre" code
		// alors on a une liste de valeurs statiques et l'index cliquée à forcément une valeur dans la liste statique
		// sinon si "autre" choix possible alors on retourne le code saisie par l'utilisateur
		
		if (getValeursSystemes() == null && (indiceAutreChoix == -1 || indiceAutreChoix != indexSelectionnee)) {
			if (indexSelectionnee < 0 || indexSelectionnee >= valeurs.size()) {
				return null;
			} else {
				return valeurs.get(indexSelectionnee);
			}
		} else {
			return valeur.getValeur();
		}
	}

	public boolean estAutreChoix() {
		return indiceAutreChoix != -1;
	}
	
	public int getIndiceAutreChoix() {
		return indiceAutreChoix;
	}

	public void setIndiceAutreChoix(int indiceAutreChoix) {
		this.indiceAutreChoix = indiceAutreChoix;
	}

	public void setValeur(String valeur) {
		this.valeur.setValeur(valeur);
	}

	public String getValeur() {
		return this.valeur.getValeur();
	}
	
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
	
		ValeurChampCollectionChoixUnique valeurChampCollection = (ValeurChampCollectionChoixUnique) valeur;

		// With no "other" entry, indiceAutreChoix is -1, so an unselected index of -1 also takes
		// this branch and sends the stored text.
		if (valeurChampCollection.getIndexSelectionnee() == indiceAutreChoix) {
			listeValeurs.add(valueOf(nom, valeurChampCollection.getValeur()));
		} else {
			if (getValeursSystemes() == null && valeurChampCollection.getIndexSelectionnee() >= 0) {
			// Indexes valeurs without an upper bounds check; an index past the end of the list throws.
			listeValeurs.add(valueOf(nom, valeurs.get(valeurChampCollection.getIndexSelectionnee())));
			} else {
				listeValeurs.add(valueOf(nom, valeurChampCollection.getValeur()));
			}
		}

		return listeValeurs;
	}
	
	@Override
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampCollectionChoixUnique valeurChampCollection = new ValeurChampCollectionChoixUnique(nom);
		valeurChampCollection.setValeur(valeurTexte);

		// Matching is exact and case-sensitive; a duplicate entry resolves to its first index.
		int trouver = getValeurs().indexOf(valeurTexte);
		if (trouver != -1) {
			valeurChampCollection.setIndexSelectionnee(trouver);
		} else {
			// Valeur absente de la liste -> indice de l'autre choix (-1 si aucun)
			valeurChampCollection.setIndexSelectionnee(getIndiceAutreChoix());
		}
		return valeurChampCollection;
	}

	public String getValeursSystemes() {
		return valeursSystemes;
	}

	public void setValeursSystemes(String valeursSystemes) {
		this.valeursSystemes = valeursSystemes;
	}

}

package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;

/**
 * Champ texte rempli avec l'attribut d'une couche de la carte à l'endroit du premier point GPS.
 */
public class ChampCoucheBox extends ChampTexte {

	private static final long serialVersionUID = 2706390497547391520L;

	/** Nom de la couche (table). */
	private String nomCouche;
	/** Indice de la colonne lue dans la couche. */
	private int champCouche;

	public ChampCoucheBox(String nom) {
		super(nom);
	}

	public String getNomCouche() {
		return nomCouche;
	}

	public void setNomCouche(String nomCouche) {
		this.nomCouche = nomCouche;
	}

	public int getChampCouche() {
		return champCouche;
	}

	public void setChampCouche(int champCouche) {
		this.champCouche = champCouche;
	}

	public String getValeur() {
		// The value must be a non-null ValeurChampTexte. Otherwise this throws ClassCastException
		// or NullPointerException, and so does setValeur.
		return ((ValeurChampTexte) getValeurChamp()).getValeur();
	}

	public void setValeur(String valeur) {
		((ValeurChampTexte) getValeurChamp()).setValeur(valeur);
	}

	@Override
	public Object getView(IComposantFactory composantFactory) {
		// Overridden so the most specific createView overload, the one for ChampCoucheBox, is
		// chosen over the plain text one.
		return composantFactory.createView(this);
	}
}

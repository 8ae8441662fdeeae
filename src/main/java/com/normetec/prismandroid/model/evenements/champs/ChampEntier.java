/*
 * Describes a whole-number field with a range, a step and an optional checkbox, wrapping the value
 * object that stores the number and its checked flag. parseValeur builds a new value object from
 * text, and valueOf converts one back into a name/value pair only when it is checked.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampEntier;

import java.util.ArrayList;
import java.util.List;

public class ChampEntier extends ChampAbstrait {

	private static final long serialVersionUID = 692630123514755339L;
	
	private ValeurChampEntier valeur;
	private int valeurMin;
	private int valeurMax;
	private int pas;
	private boolean checkbox;

	/**
	 * This constructor leaves pas at 0, while the one-argument constructor uses the range 0 to 50
	 * with step 1.
	 */
	public ChampEntier(String nom, int valeurMin, int valeurMax, boolean checkbox) {
		super(nom);
		valeur = new ValeurChampEntier(nom);
		this.valeurMin = valeurMin;
		this.valeurMax = valeurMax;
		this.checkbox = checkbox;
	}
	
	public ChampEntier(String nom) {
		super(nom);
		valeur = new ValeurChampEntier(nom);
		this.valeurMin = 0;
		this.valeurMax = 50;
		this.pas = 1;
	}

	/**
	 * Returns the stored number even when unchecked, unlike ChampDecimal.getValeur, which gives 0
	 * then.
	 */
	public int getValeur() {
		return valeur.getValeur();
	}

	public void setValeur(int valeur) {
		this.valeur.setValeur(valeur);
	}
	
	public boolean isChecked() {
		return valeur.isChecked();
	}
	
	public void setChecked(boolean checked) {
		valeur.setChecked(checked);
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
		this.valeur = (ValeurChampEntier)valeurChamp;
	}
	
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
	
		ValeurChampEntier valeurChampEntier = (ValeurChampEntier) valeur;
		
		// A checked 7 yields one pair with the text "7"; an unchecked value yields an empty list.
		if(valeurChampEntier.isChecked()) listeValeurs.add(valueOf(nom, String.valueOf(valeurChampEntier.getValeur())));
			
		return listeValeurs;
	}

	public int getValeurMin() {
		return valeurMin;
	}

	public void setValeurMin(int valeurMin) {
		this.valeurMin = valeurMin;
	}

	public int getValeurMax() {
		return valeurMax;
	}

	public void setValeurMax(int valeurMax) {
		this.valeurMax = valeurMax;
	}
	

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}
	
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampEntier valeurChampEntier = new ValeurChampEntier(nom);
		
		try {
			valeurChampEntier.setValeur(Integer.parseInt(valeurTexte));
			valeurChampEntier.setChecked(true);
		} catch (NumberFormatException e) {
			// Integer.parseInt also throws NumberFormatException for null, so null text, like
			// "3.5" or "x", gives an unchecked value at valeurMin.
			valeurChampEntier.setValeur(getValeurMin());
			valeurChampEntier.setChecked(false);
		}
		return valeurChampEntier;
	}

	public int getPas() {
		return pas;
	}

	public void setPas(int pas) {
		this.pas = pas;
	}	
}

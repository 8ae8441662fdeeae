/*
 * Describes a decimal field with a range, a step and an optional checkbox, wrapping the value
 * object that stores the number and whether it is checked. parseValeur turns text into a fresh
 * value object, and valueOf turns a value object back into name/value pairs, emitting one only
 * when it is checked. The step also fixes how many decimals are shown, through nbDecimal.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChampDecimal extends ChampAbstrait {

	private static final long serialVersionUID = 692630123514755339L;
	
	private ValeurChampDecimal valeur;
	private double valeurMin;
	private double valeurMax;
	private double pas;
	private boolean checkbox;
	/**
	 * Starts at 1 and is changed only by setPas.
	 */
	private int nbDecimal = 1;

	public ChampDecimal(String nom) {
		super(nom);
		valeur = new ValeurChampDecimal(nom);
		this.valeurMin = 0;
		this.valeurMax = 50;
		this.pas = 1;
	}
	
	/**
	 * Unlike the one-argument constructor, this leaves pas at 0 and nbDecimal at 1.
	 */
	public ChampDecimal(String nom, double valeurMin, double valeurMax, boolean checkbox) {
		super(nom);
		valeur = new ValeurChampDecimal(nom);
		this.valeurMin = valeurMin;
		this.valeurMax = valeurMax;
		this.checkbox = checkbox;
	}

	public double getValeur() {
		// An unchecked field reads as 0, whatever number is stored.
		if(valeur.isChecked()) return valeur.getValeur();
		else return 0;
	}

	public void setValeur(double valeur) {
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
		this.valeur = (ValeurChampDecimal)valeurChamp;
	}
	
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
	
		ValeurChampDecimal valeurChampDecimal = (ValeurChampDecimal) valeur;
		
		// A checked 2.5 gives one pair with the text "2.5"; an unchecked value gives an empty
		// list.
		if(valeurChampDecimal.isChecked()) listeValeurs.add(valueOf(nom, String.valueOf(valeurChampDecimal.getValeur())));
			
		return listeValeurs;
	}

	public double getValeurMin() {
		return valeurMin;
	}

	public void setValeurMin(double valeurMin) {
		this.valeurMin = valeurMin;
	}

	public double getValeurMax() {
		return valeurMax;
	}

	public void setValeurMax(double valeurMax) {
		this.valeurMax = valeurMax;
	}

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}	
	
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampDecimal valeurChampDecimal = new ValeurChampDecimal(nom);
		
		try {
			valeurChampDecimal.setValeur(Double.parseDouble(valeurTexte));
			valeurChampDecimal.setChecked(true);
		} catch (NumberFormatException e) {
			// Unparseable text such as "abc" yields an unchecked value set to valeurMin, which
			// valueOf then skips.
			valeurChampDecimal.setValeur(getValeurMin());
			valeurChampDecimal.setChecked(false);
		}
		return valeurChampDecimal;
	}

	public double getPas() {
		return pas;
	}

	public void setPas(double pas) {

		this.pas = pas;

		// trouver le nombre de chiffres après la virgule dans le pas
		try {
			// BigDecimal.valueOf goes through Double.toString, so 0.25 has scale 2 and nbDecimal
			// becomes 2, while 1 has the text "1.0" and gives 1.
			BigDecimal bigDecimal = BigDecimal.valueOf(pas);
			int scale = bigDecimal.scale();

			// A scale of 0 or less leaves nbDecimal as it was, as does any exception from valueOf,
			// such as for NaN.
			if (scale > 0) {
				nbDecimal = scale;
			}
		} catch (Exception e) {

		}

	}	
	
	public int getNbDecimal() {
		return nbDecimal;
	}
}

/*
 * Holds a double that starts at 0.0 and a checked flag that starts false. Both are stored exactly
 * as set, with no validation.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Un nombre décimal, pris en compte s'il est coché.
 */
public class ValeurChampDecimal extends ValeurChamp {

	private static final long serialVersionUID = -104675474432270654L;

	private double valeur;
	private boolean checked;

	public ValeurChampDecimal(String nom) {
		super(nom);
	}

	public double getValeur() {
		return valeur;
	}

	public void setValeur(double valeur) {
		this.valeur = valeur;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

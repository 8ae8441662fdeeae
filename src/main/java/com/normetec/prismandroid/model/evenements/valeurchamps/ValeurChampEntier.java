/*
 * Holds an int that starts at 0 and a checked flag that starts false. Both are stored exactly as
 * set, with no validation.
 */
package com.normetec.prismandroid.model.evenements.valeurchamps;

/**
 * Un nombre entier, pris en compte s'il est coché.
 */
public class ValeurChampEntier extends ValeurChamp {

	private static final long serialVersionUID = 4376790611778156904L;

	private int valeur;
	private boolean checked;

	public ValeurChampEntier(String nom) {
		super(nom);
	}

	public int getValeur() {
		return valeur;
	}

	public void setValeur(int valeur) {
		this.valeur = valeur;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

/*
 * Models a free-text field whose string is held in a ValeurChampTexte named after the field. The
 * text is stored and read back unchanged, with no trimming or conversion. The view comes from the
 * ChampTexte overload of IComposantFactory.createView. type and style are plain settings for
 * callers, and nothing in this class acts on them.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;

import java.util.ArrayList;
import java.util.List;

/**
 * Champ texte libre ; le type « decimal » demande une saisie numérique.
 */
public class ChampTexte extends ChampAbstrait {

	private static final long serialVersionUID = -7591446012939290386L;

	private ValeurChampTexte valeur;
	private String type;
	private int style;

	public ChampTexte(String nom) {
		super(nom);
		valeur = new ValeurChampTexte(nom);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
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
		// The cast throws ClassCastException for a value of another ValeurChamp subtype.
		this.valeur = (ValeurChampTexte) valeurChamp;
	}

	/**
	 * Un texte absent ne donne aucun couple.
	 */
	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
		String texte = ((ValeurChampTexte) valeur).getValeur();
		// An empty string is not null and still yields one pair; only null yields an empty list.
		if (texte != null) {
			listeValeurs.add(valueOf(nom, texte));
		}
		return listeValeurs;
	}

	@Override
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampTexte valeurChampTexte = new ValeurChampTexte(nom);
		// Null text stays null, so passing the parsed value to valueOf gives an empty list again.
		valeurChampTexte.setValeur(valeurTexte);
		return valeurChampTexte;
	}
}

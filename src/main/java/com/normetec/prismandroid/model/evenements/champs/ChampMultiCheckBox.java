/*
 * Models a multi-checkbox field whose selection lives in a ValeurChampMultiCheckBox created under
 * the field name. valueOf joins the selected values with ";" into a single name/text pair, and
 * parseValeur splits such text back into a new value object. For example, ["A","B"] becomes "A;B",
 * which parses back to ["A","B"]. The view is built by passing this to
 * IComposantFactory.createView, and the static type selects the overload. The valeurs list is kept
 * apart from the selection and is not read by valueOf or parseValeur.
 */
package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampMultiCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Champ liste à cases : plusieurs valeurs cochées, écrites séparées par « ; ».
 */
public class ChampMultiCheckBox extends ChampAbstrait {

	private static final long serialVersionUID = 1583650722151207961L;

	private static final String SEPARATEUR = ";";

	private ValeurChampMultiCheckBox valeur;
	private List<String> valeurs;

	public ChampMultiCheckBox(String nom) {
		super(nom);
		// The empty selection made here means getValeurChamp returns a usable value before any
		// setValeurChamp call.
		valeur = new ValeurChampMultiCheckBox(nom);
	}

	public List<String> getValeurs() {
		return valeurs;
	}

	public void setValeurs(List<String> valeurs) {
		this.valeurs = valeurs;
	}

	@Override
	public Object getView(IComposantFactory composantFactory) {
		// The static type of this picks createView(ChampMultiCheckBox), so ChampOneDrive overrides
		// this method to reach its own overload.
		return composantFactory.createView(this);
	}

	@Override
	public ValeurChamp getValeurChamp() {
		return valeur;
	}

	@Override
	public void setValeurChamp(ValeurChamp valeurChamp) {
		// The cast throws ClassCastException for any other ValeurChamp subtype.
		this.valeur = (ValeurChampMultiCheckBox) valeurChamp;
	}

	@Override
	public List<String[]> valueOf(ValeurChamp valeur) {
		List<String[]> listeValeurs = new ArrayList<String[]>();
		// This casts the parameter, not the field. An empty selection joins to "", so the list
		// always holds exactly one pair.
		listeValeurs.add(valueOf(nom, String.join(SEPARATEUR, ((ValeurChampMultiCheckBox) valeur).getValeursSelectionnee())));
		return listeValeurs;
	}

	/**
	 * Les éléments vides du texte sont ignorés.
	 */
	@Override
	public ValeurChamp parseValeur(String valeurTexte) {
		ValeurChampMultiCheckBox valeurChamp = new ValeurChampMultiCheckBox(nom);
		// Null text yields an empty selection rather than null.
		if (valeurTexte != null) {
			// split drops trailing empty pieces but keeps leading and doubled ones, so ";a;;b"
			// gives ["", "a", "", "b"], and the check below keeps only [a, b].
			for (String element : valeurTexte.split(SEPARATEUR)) {
				if (!element.isEmpty()) {
					// This adds into the live list returned by the getter, which starts as an
					// empty ArrayList.
					valeurChamp.getValeursSelectionnee().add(element);
				}
			}
		}
		return valeurChamp;
	}
}

package com.normetec.prismandroid.model.evenements;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Les valeurs d'un événement : le code de sa nature et la valeur de chaque champ, rangée sous le nom
 * du champ.
 */
public class ValeurNature implements Serializable {

	private static final long serialVersionUID = -1899434693932767131L;

	private String code;
	/**
	 * LinkedHashMap keeps insertion order, so getLocalisation returns the first localisation value
	 * added.
	 */
	private Map<String, ValeurChamp> valeurs = new LinkedHashMap<String, ValeurChamp>();

	public ValeurNature(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public Map<String, ValeurChamp> getValeurs() {
		return valeurs;
	}

	/**
	 * Range une valeur sous le nom de son champ.
	 */
	public void ajouterValeurChamp(ValeurChamp valeur) {
		// A second value with the same name replaces the first and keeps its original position. A
		// null value throws NullPointerException.
		valeurs.put(valeur.getNom(), valeur);
	}

	/**
	 * @return la valeur du champ de ce nom, null si absente
	 */
	public ValeurChamp getValeurChamp(String nom) {
		return valeurs.get(nom);
	}

	/**
	 * @return la description choisie, null si absente
	 */
	public ValeurChampCollectionChoixUnique getDescription() {
		ValeurChamp valeur = valeurs.get(Nature.NOM_DESCRIPTION);
		// A value of another type under the description name reads as absent.
		return valeur instanceof ValeurChampCollectionChoixUnique ? (ValeurChampCollectionChoixUnique) valeur : null;
	}

	/**
	 * @return la localisation, null si absente
	 */
	public ValeurChampLocalisation getLocalisation() {
		for (ValeurChamp valeur : valeurs.values()) {
			if (valeur instanceof ValeurChampLocalisation) {
				return (ValeurChampLocalisation) valeur;
			}
		}
		return null;
	}
}

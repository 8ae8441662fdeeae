package com.normetec.prismandroid.model.evenements.champs;

import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionAbstrait;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;

import java.util.List;

/**
 * Un champ du formulaire d'une nature : sa définition et la valeur saisie.
 */
public interface Champ {

	/**
	 * This is the key under which ValeurNature stores the field's value. Nature.chargerValeurs
	 * matches on it.
	 */
	String getNom();

	String getLibelle();

	void setLibelle(String libelle);

	boolean estObligatoire();

	/**
	 * @return les restrictions d'affichage et de saisie du champ
	 */
	List<RestrictionAbstrait> getRestrictions();

	ValeurChamp getValeurChamp();

	void setValeurChamp(ValeurChamp valeurChamp);

	/**
	 * @return la valeur du champ en couples {nom, valeur texte}
	 */
	List<String[]> valueOf();

	/**
	 * @return la valeur donnée en couples {nom, valeur texte}
	 */
	List<String[]> valueOf(ValeurChamp valeurChamp);

	/**
	 * Lit une valeur de ce champ depuis son texte (celui que valueOf produit).
	 */
	ValeurChamp parseValeur(String valeurTexte);

	/**
	 * @return le composant graphique du champ, construit par la fabrique
	 */
	Object getView(IComposantFactory composantFactory);
}

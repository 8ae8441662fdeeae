package com.normetec.prismandroid.model.evenements.champs;

/**
 * Fabrique des composants graphiques des champs : une méthode par type de champ.
 */
public interface IComposantFactory {

	/**
	 * Overloads are chosen at compile time from the static type. Each field class must therefore
	 * call createView(this) in its own getView.
	 */
	Object createView(ChampDecimal champ);

	Object createView(ChampEntier champ);

	Object createView(ChampDropListe champ);

	Object createView(ChampChoixImage champ);

	Object createView(ChampTexte champ);

	Object createView(ChampDateHeure champ);

	Object createView(ChampMultiCheckBox champ);

	Object createView(ChampCoucheBox champ);

	Object createView(ChampOneDrive champ);

	Object createView(ChampLocalisation champ);
}

package com.normetec.prismandroid.model.evenements.champs;

/**
 * Liste de choix présentée avec l'image de chaque valeur.
 */
public class ChampChoixImage extends ChampDropListe {

	private static final long serialVersionUID = -8862283418493716233L;

	public ChampChoixImage(String nom) {
		super(nom);
		// Comme une liste déroulante, le choix montre d'abord la première image (indice 0 : aucun choix)
		setIndexSelectionnee(0);
	}

	@Override
	public Object getView(IComposantFactory composantFactory) {
		// Overridden so overload resolution passes a ChampChoixImage and the factory builds the
		// image view, not the drop-list one.
		return composantFactory.createView(this);
	}
}

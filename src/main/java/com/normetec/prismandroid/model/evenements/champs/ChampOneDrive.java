package com.normetec.prismandroid.model.evenements.champs;

/**
 * Choix de fichiers d'un dossier du cloud : les noms des fichiers choisis, séparés par « ; ».
 */
public class ChampOneDrive extends ChampMultiCheckBox {

	private static final long serialVersionUID = -5350100652000936571L;

	public ChampOneDrive(String nom) {
		super(nom);
	}

	@Override
	public Object getView(IComposantFactory composantFactory) {
		// This override makes overload resolution pick createView(ChampOneDrive) rather than the
		// ChampMultiCheckBox overload.
		return composantFactory.createView(this);
	}
}

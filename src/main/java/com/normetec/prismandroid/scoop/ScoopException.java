package com.normetec.prismandroid.scoop;

/**
 * Erreur de correspondance entre un élément SCOOP et les données PRISM.
 */
public class ScoopException extends Exception {

	private static final long serialVersionUID = 3017720480823119357L;

	/**
	 * Tells callers whether the SCOOP id has no mapping, the mapped or configured item is missing
	 * from PRISM data, or the form cannot open.
	 */
	public enum ScoopError {
		/** L'identifiant SCOOP n'a pas de correspondance dans PRISM. */
		aucuneCorrespondance,
		/** La correspondance désigne un élément absent des données PRISM. */
		elementPrismInconnu,
		/** La fiche de l'événement ne peut pas être ouverte. */
		ouvertureFicheEvenementImpossible
	}

	private final ScoopError scoopError;

	/**
	 * The message carries the SCOOP id or configuration key involved.
	 */
	public ScoopException(ScoopError scoopError, String message) {
		super(message);
		this.scoopError = scoopError;
	}

	public ScoopError getScoopError() {
		return scoopError;
	}
}

package com.normetec.prismandroid.service.identification;

/**
 * Donne le controleur d'identification (instance unique). Sa creation lie le service de
 * localisation : ne l'appeler qu'une fois le contexte de l'application cree.
 */
public class IdentificationControleurFactory {
	/**
	 * Vrai pendant le chargement des donnees de pre-init. Le code le reaffecte : il doit rester
	 * non final (le verrou du chargement est un objet fixe de IdentificationControleur).
	 */
	public static Boolean PREINIT_ENCOURS = Boolean.FALSE;

	private static IIdentificationControleur instance;

	/**
	 * Synchronized so that the first calls from the UI and from background threads all get the
	 * same single instance.
	 */
	public static synchronized IIdentificationControleur getInstance() {
		if (instance == null) {
			instance = new IdentificationControleur();
		}
		return instance;
	}
}

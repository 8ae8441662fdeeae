package com.normetec.prismandroid.service.identification;

/**
 * Resultat d'une tentative d'identification.
 */
public enum ETAT_IDENTIFICATION {
	/** utilisateur identifie, main courante ouverte */
	IDENTIFICATION_OK,
	/** utilisateur ou vehicule absent */
	IDENTIFICATION_ERREUR,
	/** mot de passe refuse */
	IDENTIFICATION_INVALIDE
}

package com.normetec.prismandroid.service.synchro;

/**
 * Etat des échanges avec le serveur central.
 */
public enum EtatSynchro {
	/** Envoi en cours. */
	ENVOI,
	/** Réception en cours. */
	RECEPTION,
	/** Dernier échange réussi. */
	OK,
	/** Pas encore d'échange, ou serveur injoignable au dernier essai. */
	ERREUR
}

package com.normetec.prismandroid.service.synchro;

import com.normetec.prismandroid.model.evenements.Evenement;

/**
 * Synchronisation des événements et des barreaux avec le serveur central.
 */
public interface ISynchroControleur {

	/**
	 * Après une identification : lance la synchronisation périodique si elle ne tourne pas.
	 */
	void applicationDemarre();

	/**
	 * Met en attente d'envoi un événement saisi sur la tablette.
	 */
	void recevoirEvenement(Evenement evenement);

	/**
	 * Current state of the exchanges with the central server, as listed in EtatSynchro.
	 */
	EtatSynchro getEtatSynchro();
}

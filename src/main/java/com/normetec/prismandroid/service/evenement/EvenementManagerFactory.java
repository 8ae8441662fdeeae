package com.normetec.prismandroid.service.evenement;

import android.content.Context;

/**
 * Fabrique du gestionnaire d'événements : une seule façade pour toute l'application, créée sur le
 * contexte de l'application.
 */
public class EvenementManagerFactory {

	private static IEvenementManager instance;

	/**
	 * Only the first caller's context counts, and later contexts are ignored.
	 */
	public static synchronized IEvenementManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared facade does not hold on to an
			// activity.
			instance = new EvenementManagerFacade(context.getApplicationContext());
		}
		return instance;
	}
}

package com.normetec.prismandroid.vue.vh;

import android.content.Context;

import com.normetec.prismandroid.service.barreau.IBarreauManager;

/**
 * Fabrique du gestionnaire de barreaux (singleton, sur le contexte de l'application).
 */
public class BarreauManagerFactory {

	private static IBarreauManager instance;

	public static synchronized IBarreauManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton never holds on to an activity.
			instance = new BarreauManageur(context.getApplicationContext());
		}
		return instance;
	}
}

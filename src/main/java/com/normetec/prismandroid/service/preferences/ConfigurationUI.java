package com.normetec.prismandroid.service.preferences;

import android.content.res.Resources;

import com.normetec.prismandroid.PrismApplication;

/**
 * Tailles des textes et composants de l'interface, selon la taille de l'ecran (tablette a partir
 * de 600 dp de petit cote).
 */
public class ConfigurationUI {
	private static ConfigurationUI instance;

	public static synchronized ConfigurationUI instanceOf() {
		if (instance == null) {
			instance = new ConfigurationUI();
		}
		return instance;
	}

	private boolean estTablette() {
		// smallestScreenWidthDp does not change with rotation, so a device keeps the same sizes in
		// both orientations.
		return ressources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	private Resources ressources() {
		return PrismApplication.getContext().getResources();
	}

	/**
	 * Taille des textes des formulaires, en sp.
	 */
	public int getTailleFont() {
		return estTablette() ? 22 : 18;
	}

	/**
	 * Taille des textes de l'ecran de connexion, en sp.
	 */
	public int getTailleFontConnexion() {
		return estTablette() ? 26 : 20;
	}

	/**
	 * Hauteur des listes de l'ecran de connexion, en pixels.
	 */
	public int getHauteurComposantConnexion() {
		// Converts dp to pixels. For example, 48 dp at density 2.0 gives 96 px. The cast truncates
		// rather than rounds.
		return (int) ((estTablette() ? 64 : 48) * ressources().getDisplayMetrics().density);
	}
}

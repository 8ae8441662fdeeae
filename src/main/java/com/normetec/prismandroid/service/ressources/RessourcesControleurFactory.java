package com.normetec.prismandroid.service.ressources;

import android.graphics.Bitmap;

/**
 * Donne le controleur des ressources locales (instance unique, creee au premier appel : il a
 * besoin du contexte de l'application).
 */
public class RessourcesControleurFactory {
	private static IRessourcesControleur<Bitmap> instance;

	public static synchronized IRessourcesControleur<Bitmap> getInstance() {
		// Created on the first call, once the application context exists. The method is
		// synchronized so only one instance is ever built.
		if (instance == null) {
			instance = new RessourcesControleur();
		}
		return instance;
	}
}

/*
 * Lazily creates one ConfigurationControleur on the first getInstance() call and returns that same
 * object afterwards; synchronized, so concurrent first calls create only one.
 */
package com.normetec.prismandroid.service.preferences;

import android.app.Activity;

/**
 * Donne la configuration de l'application (instance unique).
 */
public class ConfigurationControleurFactory {
	private static IConfigurationControleur<Activity> instance;

	public static synchronized IConfigurationControleur<Activity> getInstance() {
		if (instance == null) {
			instance = new ConfigurationControleur();
		}
		return instance;
	}
}

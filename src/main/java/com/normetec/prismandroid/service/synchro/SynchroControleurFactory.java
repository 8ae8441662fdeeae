/*
 * Lazily creates one shared SynchroControleur on first request; synchronization makes concurrent
 * first calls build only one.
 */
package com.normetec.prismandroid.service.synchro;

/**
 * Fabrique du contrôleur de synchronisation (singleton).
 */
public class SynchroControleurFactory {

	private static ISynchroControleur instance;

	public static synchronized ISynchroControleur getInstance() {
		if (instance == null) {
			instance = new SynchroControleur();
		}
		return instance;
	}
}

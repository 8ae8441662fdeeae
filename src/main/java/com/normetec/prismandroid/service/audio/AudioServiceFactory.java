/*
 * Lazily builds one AudioServiceImpl under the class lock, so concurrent first calls share it.
 */
package com.normetec.prismandroid.service.audio;

/**
 * Fabrique du service audio (singleton).
 */
public class AudioServiceFactory {

	private static IAudioService instance;

	public static synchronized IAudioService getInstance() {
		if (instance == null) {
			instance = new AudioServiceImpl();
		}
		return instance;
	}
}

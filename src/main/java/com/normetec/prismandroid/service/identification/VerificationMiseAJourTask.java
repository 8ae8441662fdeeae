package com.normetec.prismandroid.service.identification;

import android.util.Log;

import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.util.AndroidUtils;

/**
 * Pendant la session Scoop, recharge periodiquement les donnees de pre-init depuis le serveur,
 * puis renvoie a l'application vehicule les types d'evenements metiers.
 */
public class VerificationMiseAJourTask extends Thread {
	private static final String LOGCAT_TAG = "VerificationMiseAJour";
	/** delai entre deux verifications */
	static final long INTERVALLE_MS = 15 * 60 * 1000;

	private volatile boolean arrete = false;

	public VerificationMiseAJourTask() {
		super("VerificationMiseAJourTask");
		// Daemon thread, so it never keeps the process alive on its own.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!arrete) {
			try {
				// The sleep comes first, so the first reload happens 15 minutes after start, not
				// at start.
				Thread.sleep(INTERVALLE_MS);
				if (!arrete && AndroidUtils.estConnecte()) {
					IdentificationControleurFactory.getInstance().lancementScoop();
					if (ScoopService.getInstance() != null) {
						ScoopService.getInstance().initialiseMetierEvents();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt from stopper() ends the thread at once, even mid-sleep.
				return;
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "Erreur de mise a jour des donnees", e);
			}
		}
	}

	public void stopper() {
		// The flag is set before the interrupt, so a thread between its sleep and its check also
		// stops.
		arrete = true;
		interrupt();
	}
}

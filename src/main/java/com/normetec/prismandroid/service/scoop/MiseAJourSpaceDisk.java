/*
 * Background thread that, on each round, sums the sizes of all files under the configured storage
 * directory and compares the total, in whole megabytes, with the saturation threshold. It pushes
 * the resulting saturated and blocked flags to both the identification controller and the SCOOP
 * connection. The configuration is reread every round, so changes apply at the next check.
 * stopper() sets the flag and interrupts the sleep; any other exception ends the loop for good.
 */
package com.normetec.prismandroid.service.scoop;

import android.content.Context;
import android.util.Log;

import com.normetec.prismandroid.scoop.ScoopConnection;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.io.File;

/**
 * Surveille la taille du répertoire de stockage toutes les getIntervalleVerificationSpaceDisk()
 * secondes : au-delà de getTailleSaturationRepertoire() Mo il est saturé, et la saisie est alors
 * bloquée quand la configuration le permet. L'état est envoyé à SCOOP.
 */
public class MiseAJourSpaceDisk extends Thread {

	private static final String LOGCAT_TAG = "MiseAJourSpaceDisk";

	private final ScoopConnection scoop;

	private volatile boolean stop = false;

	public MiseAJourSpaceDisk(Context context, ScoopConnection scoop) {
		super("MiseAJourSpaceDisk");
		this.scoop = scoop;
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				String repertoire = ConfigurationControleurFactory.getInstance().getCheminRepertoireStockage();
				// Integer division truncates: 1,572,864 bytes gives 1 Mo.
				long tailleMo = taille(new File(repertoire)) / (1024 * 1024);
				boolean sature = tailleMo >= ConfigurationControleurFactory.getInstance().getTailleSaturationRepertoire();
				boolean bloque = sature && PrismUtils.peutEtreBloque();
				Log.d(LOGCAT_TAG, repertoire + " : " + tailleMo + " Mo, satur\u00e9 " + sature + ", bloqu\u00e9 " + bloque);
				IdentificationControleurFactory.getInstance().setBlocagePrism(bloque);
				scoop.setSaturationStatus(sature, bloque);
				// max(1, …) keeps the wait at 1 s or more when the configured interval is 0 or
				// negative.
				Thread.sleep(Math.max(1, ConfigurationControleurFactory.getInstance().getIntervalleVerificationSpaceDisk()) * 1000L);
			} catch (InterruptedException e) {
				// stopper()
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "Erreur de v\u00e9rification de l'espace disque", e);
				stop = true;
			}
		}
	}

	public void stopper() {
		stop = true;
		interrupt();
	}

	private static long taille(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long taille = 0;
		// listFiles() returns null for a missing or unreadable directory, which then counts as 0
		// bytes.
		File[] fichiers = f.listFiles();
		if (fichiers != null) {
			for (File fichier : fichiers) {
				taille += taille(fichier);
			}
		}
		return taille;
	}
}

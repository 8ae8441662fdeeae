/*
 * Collects crash context and sends stack-trace files to the tracking server. register must run
 * first: it fills the shared fields of G, which DefaultExceptionHandler needs to write .stacktrace
 * files and envoyerStackTraces needs to find and send them. submitLogs then reads each file on its
 * own thread (version line, user line, then the trace) and posts it as a URL-encoded form. It
 * uploads the logs afterwards when PrismLogs is initialised.
 */
package com.normetec.prismandroid.stacktraces;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.service.MyHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Enregistre le gestionnaire de plantages et envoie les rapports (.stacktrace) et les logs au
 * serveur de suivi.
 */
public class ExceptionHandler {
	private static final String TAG = "ExceptionHandler";

	/**
	 * Renseigne G et installe DefaultExceptionHandler devant le gestionnaire en place.
	 */
	public static void register(Context context) {
		// DefaultExceptionHandler.logException and envoyerStackTraces both return early while this
		// is null, so no trace is written or sent before register runs.
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		G.APP_PACKAGE = context.getPackageName();
		G.PHONE_MODEL = Build.MODEL;
		G.ANDROID_VERSION = Build.VERSION.RELEASE;
		// If the package lookup fails, APP_VERSION keeps its earlier value ("unknown" on a first
		// call) and the handler is still installed.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			G.APP_VERSION = pi.versionName;
		} catch (Exception e) {
			Log.e(TAG, "Version de l'application inconnue", e);
		}
		Thread.UncaughtExceptionHandler actuel = Thread.getDefaultUncaughtExceptionHandler();
		// Wrapping is skipped when our handler is already the default, so calling register again
		// does not chain it to itself and write each trace twice.
		if (!(actuel instanceof DefaultExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(actuel));
		}
	}

	/**
	 * En tache de fond : envoie chaque rapport de plantage (supprime une fois envoye), puis les
	 * fichiers de logs s'ils sont ouverts.
	 */
	public static void submitLogs() {
		new Thread() {
			@Override
			public void run() {
				envoyerStackTraces();
				if (PrismLogs.initialised()) {
					PrismLogs.uploadLogs2();
				}
			}
		}.start();
	}

	private static void envoyerStackTraces() {
		if (G.FILES_PATH == null) {
			return;
		}
		File[] fichiers = new File(G.FILES_PATH).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		});
		// listFiles gives null rather than an empty array when the directory cannot be listed.
		if (fichiers == null) {
			return;
		}
		for (File fichier : fichiers) {
			try {
				BufferedReader input = new BufferedReader(new FileReader(fichier));
				// The first two lines are the ones logException writes: application version, then
				// the user.
				String version = input.readLine();
				String utilisateur = input.readLine();
				StringBuilder trace = new StringBuilder();
				String ligne;
				while ((ligne = input.readLine()) != null) {
					trace.append(ligne).append(System.getProperty("line.separator"));
				}
				input.close();

				HttpPost post = new HttpPost(PrismLogs.getURLStacktraces());
				List<NameValuePair> champs = new ArrayList<NameValuePair>();
				champs.add(new BasicNameValuePair("package_name", G.APP_PACKAGE));
				champs.add(new BasicNameValuePair("package_version", version));
				champs.add(new BasicNameValuePair("phone_model", G.PHONE_MODEL));
				champs.add(new BasicNameValuePair("android_version", G.ANDROID_VERSION));
				champs.add(new BasicNameValuePair("utilisateur", utilisateur));
				champs.add(new BasicNameValuePair("stacktrace", trace.toString()));
				post.setEntity(new UrlEncodedFormEntity(champs, "UTF-8"));
				EntityUtils.consume(new MyHttpClient().execute(post).getEntity());
				// The file is deleted only after the post has returned, so a failed send leaves it
				// for the next submitLogs.
				fichier.delete();
			} catch (Exception e) {
				// A failure on one file is logged and the loop goes on with the next.
				Log.e(TAG, "Envoi de " + fichier.getName() + " impossible", e);
			}
		}
	}
}

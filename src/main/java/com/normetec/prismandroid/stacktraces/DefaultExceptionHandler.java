package com.normetec.prismandroid.stacktraces;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Gestionnaire des exceptions non capturees : ecrit la trace dans un fichier .stacktrace (envoye
 * plus tard par ExceptionHandler.submitLogs) puis passe la main au gestionnaire precedent.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "DefaultExceptionHandler";

	/** Utilisateur connecte, sous la forme "Nom (CODE)" */
	public static String utilisateur = "";

	private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		defaultExceptionHandler = pDefaultExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		logException(e);
		// After the trace is written, the previous handler still runs. It is null when none was
		// installed.
		if (defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(t, e);
		}
	}

	/**
	 * Ecrit la trace d'une exception, fatale ou non, dans un fichier .stacktrace : version de
	 * l'application, utilisateur, puis la trace.
	 */
	public static void logException(Throwable e) {
		// Before ExceptionHandler.register there is no directory to write into, so the trace only
		// goes to logcat.
		if (G.FILES_PATH == null) {
			Log.e(TAG, "Trace non ecrite : ExceptionHandler non enregistre", e);
			return;
		}
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// A random suffix from 0 to 99998 keeps two traces of the same millisecond apart.
		String nom = System.currentTimeMillis() + "-" + new Random().nextInt(99999) + ".stacktrace";
		try {
			BufferedWriter bos = new BufferedWriter(new FileWriter(new File(G.FILES_PATH, nom)));
			// ExceptionHandler reads the lines back in this order: version, then user, then the
			// trace.
			bos.write(G.APP_VERSION + "\n");
			bos.write(utilisateur + "\n");
			bos.write(trace.toString());
			bos.flush();
			bos.close();
		} catch (Exception ebos) {
			Log.e(TAG, "Impossible d'ecrire la trace", ebos);
		}
	}
}

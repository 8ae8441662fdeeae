/*
 * Appends log messages to text files in one directory, rolls to a new file once the current one
 * exceeds MAX_SIZE, and posts those files to a monitoring URL. init must run before log has any
 * effect, because only init sets activated, and it also creates dir, so dir is non-null whenever
 * log writes. The dir object doubles as the lock for both writing and listing files to send. The
 * shared currentFile is cleared on each roll and before sending, so later messages start a fresh
 * file. Other helpers log startup details, telephony state and airplane mode through log.
 */
package com.normetec.prismandroid.logs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.normetec.prismandroid.service.MyHttpClient;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.stacktraces.DefaultExceptionHandler;
import com.normetec.prismandroid.stacktraces.ExceptionHandler;
import com.normetec.prismandroid.stacktraces.G;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Classe de gestion des logs : ecriture dans des fichiers et envoi au serveur.
 */
public class PrismLogs {
	private static final String TAG = "PrismLogs";
	/**
	 * 512000 bytes; the size is checked after writing, so a file can exceed it by one entry.
	 */
	private static final long MAX_SIZE = 1024 * 500;
	private static boolean activated;
	private static File dir;
	/**
	 * Null means the next log call creates a new file named with that call's time.
	 */
	private static File currentFile;
	private static String imei;
	private static String zoneRoutiere;

	public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss-SSS", Locale.FRANCE);

	public static void log(final String message) {
		log(message, null);
	}

	public static void log(final String message, final Throwable exception) {
		if (activated) {
			// Computed on every call but only used when a new file is created, so each file name
			// carries the time of its first entry.
			String date = date();

			// écritures synchronisées sur le répertoire de logs
			synchronized (dir) {
				// LOG SYSTEME
				Log.d(TAG, message);

				if (currentFile == null) {
					// The ".logs.txt" suffix is what uploadLogs2 filters on; because init sets
					// imei to an empty string, names begin with a hyphen.
					currentFile = new File(dir, imei + "-" + zoneRoutiere + "-"+ date + ".logs.txt");
				}

				FileWriter fileWriter;
				try {
					// Append mode, so each call adds to the current file rather than replacing it.
					fileWriter = new FileWriter(currentFile, true);
					//Ecriture de l'entete dans le fichier de log
					fileWriter.write(G.ANDROID_VERSION + "\n");
					fileWriter.write(G.PHONE_MODEL + "\n");
					fileWriter.write(ConfigurationControleurFactory.getInstance().getZoneRoutiere() + "\n");
					fileWriter.write(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "\n");
					fileWriter.write("Date de l'exception : " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n");
										
					fileWriter.append(message).append("\n");
					// With an exception, its simple class name is written, then the full stack
					// trace.
					if (exception != null) {
						StringWriter stringWriter = new StringWriter();
						exception.printStackTrace(new PrintWriter(stringWriter));
						fileWriter.write(exception.getClass().getSimpleName() + "\n");
						fileWriter.append(stringWriter.toString());
					}
					fileWriter.flush();
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					DefaultExceptionHandler.logException(e);
				}

				// Example: a 510000-byte file that receives a 3000-byte entry reaches 513000 >
				// 512000, so the next call opens a new file.
				if (currentFile.length() > MAX_SIZE) {
					currentFile = null;
				}
			}
		}
	}

	private static String date() {
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	public static String getDir() {
		// Fails before init, since dir is still null.
		return dir.getAbsolutePath();
	}

	public static void init(final String directory, final String zoneRoutiere, final boolean logOn) {
		// Only the first init creates the directory and resets state; later calls only update the
		// zone and activation flag.
		if (dir == null) {
			dir = new File(directory);
			dir.mkdirs();
			currentFile = null;
			TelephonyManager tel = (TelephonyManager) PrismUtils.getPrismContext().getSystemService(Context.TELEPHONY_SERVICE);
			imei = "";
			PrismUtils.deleteOldFiles(directory, 15);
		}
		// The new zone only appears in names of files created after this call.
		PrismLogs.zoneRoutiere=zoneRoutiere;
		PrismLogs.activated = logOn;
	}

	public static boolean initialised() {
		return dir != null;
	}

	/**
	 * Délègue l'envoi des logs à ExceptionHandler.
	 */
	public static void uploadLogs() {
		ExceptionHandler.submitLogs();
	}

	public static void uploadLogs2() {

		Log.d(TAG, "Looking for logs in: " + dir.getAbsolutePath());

		final String[] contents;

		// Listing and clearing currentFile under the write lock keeps log calls from interleaving.
		// The next entry goes to a new file, whose name is not in the list.
		synchronized (dir) {
			contents = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Files already renamed with ".sended" no longer match, so they are not sent
					// again.
					return filename.endsWith(".logs.txt");
				}
			});

			currentFile = null;
		}

		// File.list returns null on an I/O error, which is treated like an empty directory.
		if (contents == null || contents.length == 0) {
			return;
		}

		Log.d(TAG, "Found " + contents.length + " log file(s)");

		// envoi de toutes les traces
		for (int i = 0; i < contents.length; i++) {
			try {
				File file = new File(dir, contents[i]);

				StringBuilder contentsToDelete = new StringBuilder();
				String line = null;

				// Reads the whole file into memory, rejoining lines with the platform line
				// separator.
				BufferedReader br = new BufferedReader(new FileReader(file));

				while ((line = br.readLine()) != null) {
					contentsToDelete.append(line).append(System.getProperty("line.separator"));
				}

				br.close();

				HttpClient client = new MyHttpClient();
				HttpPost post = new HttpPost(getURLLogs());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sent as URL-encoded form fields "log" and "name", encoded in UTF-8.
				nameValuePairs.add(new BasicNameValuePair("log", contentsToDelete.toString()));
				nameValuePairs.add(new BasicNameValuePair("name", file.getName()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				client.execute(post);
				// une fois envoyé, on renomme le fichier
				file.renameTo(new File(dir, file.getName() + ".sended"));
				Log.d(TAG, "logfile sended : " + file.getName());
			} catch (Exception e) {
				// on ne peut pas grand chose de plus qu'afficher l'erreur
				e.printStackTrace();
			}
		}
	}

	/**
	 * POST target used by uploadLogs2.
	 */
	public static String getURLLogs() {
		return PrismUtils.getString("mce.config.monitoring.logs.url",
				"https://monitoring.example/logs.php");
	}

	public static String getURLStacktraces() {
		return PrismUtils.getString("mce.config.monitoring.stacktraces.url",
				"https://monitoring.example/stacktraces.php");
	}

	public static void logStartupInformation() {
		log("onCreate de PrismAndroidActivity... type de tablette=" + Build.MODEL + " version android" + Build.VERSION.RELEASE);

		// récupération de la version de prism présente dans le mainfest de l'activité
		PackageManager manager = PrismUtils.getPrismContext().getPackageManager();
		PackageInfo info;
		try {
			// A missing package is only printed, so the version line is skipped.
			info = manager.getPackageInfo(PrismUtils.getPrismContext().getPackageName(), 0);
			log("Version de l'application : " + info.versionName + "code=" + info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void logTelephonyStatus() {
		try {
			TelephonyManager tm = (TelephonyManager) PrismUtils.getPrismContext().getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager cm = (ConnectivityManager) PrismUtils.getPrismContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If this returns null or any telephony call throws, the catch below logs a fixed
			// message instead.
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			String state = networkInfo.getDetailedState().name();
			String type = networkTypeName(tm.getNetworkType());
			String operator = tm.getNetworkOperatorName();
			String country = tm.getNetworkCountryIso();
			String simState = simStateName(tm.getSimState());
			String extraInfo = networkInfo.getExtraInfo();
			String failReason = networkInfo.getReason();

			StringBuffer sb = new StringBuffer();
			sb.append("Etat actuel du réseau : state=").append(state);
			sb.append(", type=").append(type);
			sb.append(", operatorName=").append(operator);
			sb.append(", country=").append(country);
			sb.append(", simstate=").append(simState);
			sb.append(", extraInfo=").append(extraInfo);
			sb.append(", failReason=").append(failReason);

			log(sb.toString());

		} catch (Exception e) {
			log("impossible de tracer l'état de la 3G");
		}
	}

	/**
	 * traduction de networkType
	 * 
	 * @param networkType
	 * @return
	 */
	private static String networkTypeName(final int networkType) {
		// UMTS and the HSPA family map to "3G" and LTE to "4G"; any type not listed gives
		// "OTHER?!".
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "UNKNOWN";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "OTHER?!";
		}
	}

	/**
	 * traduction de SimState
	 * 
	 * @param simState
	 * @return
	 */
	private static String simStateName(final int simState) {
		// Unlisted SIM states map to "OTHER".
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return "SIM_STATE_UNKNOWN";
		case TelephonyManager.SIM_STATE_ABSENT:
			return "SIM_STATE_ABSENT";
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return "SIM_STATE_PUK_REQUIRED";
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return "SIM_STATE_PIN_REQUIRED";
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return "SIM_STATE_NETWORK_LOCKED";
		case TelephonyManager.SIM_STATE_READY:
			return "SIM_STATE_READY";
		default:
			return "OTHER";
		}
	}

	public static void logAirplane(final Context ctx) {
		// When airplane mode is on, the state is logged, reported as an exception and then
		// switched off through AirplaneModeManager.
		if (AirplaneModeManager.isAirplaneModeOn(ctx)) {
			log("ATTENTION : MODE AVION ACTIVE !");
			DefaultExceptionHandler.logException(new AirplaneModeManager.AirplaneModeActivatedException());
			AirplaneModeManager.desactivateAirPlaneMode(ctx);
		} else {
			log("Mode avion d\ufffdsactiv\ufffd...ok");
		}
	}
}

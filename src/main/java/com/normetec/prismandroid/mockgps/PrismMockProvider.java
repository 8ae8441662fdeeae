/*
 * Simulates a GPS fix from a GPX file. afficherChoixPosition parses the configured file through
 * lirePoints and lists the points in a dialog. The chosen point goes to choisir. On its first
 * call, choisir registers the Android test location provider and starts a timer that republishes
 * the current position every second. Later choices only swap the shared position array, which the
 * timer thread reads on its next tick.
 */
package com.normetec.prismandroid.mockgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GPS de démonstration : propose les points (wpt, trkpt) du fichier GPX getGpxFilePath() et
 * publie chaque seconde le point choisi dans le fournisseur de test {@link #PROVIDER}, comme
 * ExternalGpsProvider pour le GPS bluetooth.
 */
public class PrismMockProvider {

	public static final String PROVIDER = "prismMockProvider";

	private static final String LOGCAT_TAG = "PrismMockProvider";

	/**
	 * Created lazily under the getInstance lock.
	 */
	private static PrismMockProvider instance;

	/** Point publié : {longitude, latitude}. */
	private volatile double[] position;

	/**
	 * Null until the first choice; once created it marks the test provider as already set up.
	 */
	private Timer timer;

	public static synchronized PrismMockProvider getInstance() {
		if (instance == null) {
			instance = new PrismMockProvider();
		}
		return instance;
	}

	private PrismMockProvider() {
	}

	/**
	 * Affiche la liste des points du fichier GPX ; le point choisi devient la position simulée.
	 */
	public void afficherChoixPosition(final Activity activity) {
		final List<double[]> points = new ArrayList<double[]>();
		final List<String> libelles = new ArrayList<String>();
		String fichier = ConfigurationControleurFactory.getInstance().getGpxFilePath();
		try {
			// Any failure, such as a missing file or a malformed point, is only logged; points
			// read before the error stay in the lists and are still offered.
			lirePoints(new FileInputStream(fichier), points, libelles);
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Fichier GPX illisible : " + fichier, e);
		}
		if (points.isEmpty()) {
			Toast.makeText(activity, "Aucune position dans " + fichier, Toast.LENGTH_LONG).show();
			return;
		}
		// Labels and points are filled together, so the clicked index picks the matching point.
		new AlertDialog.Builder(activity).setItems(libelles.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				choisir(activity, points.get(which));
			}
		}).show();
	}

	/**
	 * Lit les points du GPX : {longitude, latitude} et leur nom (ou leurs coordonnées).
	 */
	static void lirePoints(InputStream gpx, List<double[]> points, List<String> libelles) throws Exception {
		// The finally closes the stream whether parsing ends normally or throws.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(gpx, null);
			// le nom d'un point est dans sa balise ; celui d'une trace (trk) n'est pas celui du point d'avant
			boolean dansPoint = false;
			for (int evenement = parser.getEventType(); evenement != XmlPullParser.END_DOCUMENT; evenement = parser.next()) {
				String balise = parser.getName();
				// Checked before the START_TAG filter so that leaving a point resets the flag,
				// although end tags are otherwise skipped.
				if (evenement == XmlPullParser.END_TAG && ("wpt".equals(balise) || "trkpt".equals(balise))) {
					dansPoint = false;
				}
				if (evenement != XmlPullParser.START_TAG) {
					continue;
				}
				if ("wpt".equals(balise) || "trkpt".equals(balise)) {
					dansPoint = true;
					// A missing lat or lon attribute makes parseDouble throw, which ends the whole
					// parse.
					double lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
					double lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
					// Longitude comes first: lat="45.1" lon="5.7" gives {5.7, 45.1} and the
					// default label "45.1, 5.7", until a name tag inside the point replaces it.
					points.add(new double[] { lon, lat });
					libelles.add(lat + ", " + lon);
				} else if ("name".equals(balise) && dansPoint) {
					// Only the label of the last point added is replaced, which is the point still
					// open.
					libelles.set(libelles.size() - 1, parser.nextText());
				}
			}
		} finally {
			gpx.close();
		}
	}

	private synchronized void choisir(Context context, double[] point) {
		position = point;
		if (timer == null) {
			final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			// Checked first so that a provider left from an earlier run is reused rather than
			// added again.
			if (locationManager.getProvider(PROVIDER) == null) {
				locationManager.addTestProvider(PROVIDER, false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
			}
			locationManager.setTestProviderEnabled(PROVIDER, true);
			timer = new Timer("PrismMockProvider");
			// A delay of 0 publishes the chosen point at once, then again every 1000 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					Location location = new Location(PROVIDER);
					// Reads the volatile field on each tick, so a new choice is published within a
					// second.
					location.setLongitude(position[0]);
					location.setLatitude(position[1]);
					location.setTime(System.currentTimeMillis());
					location.setAccuracy(10);
					// The location manager rejects a test location unless time, elapsed realtime
					// and accuracy are all set.
					location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
					locationManager.setTestProviderLocation(PROVIDER, location);
				}
			}, 0, 1000);
		}
	}
}

/*
 * Bound service that starts one background reader per configured Bluetooth device (salt spreader
 * and/or thermo-probe) and merges every received text line into a single shared DonneesSaleuse.
 * start() looks up each configured address among bonded devices and launches a GestionBtTask for
 * it. Each task reads bytes, cuts them into lines on CR or LF and publishes them. onProgressUpdate
 * then parses the line with lireLigne, stamps its time and forwards the data to the bound
 * localisation service. The volatile stop flag is the shared switch: start() clears it, stop()
 * sets it and closes every socket, and the read loops exit on it.
 */
package com.normetec.prismandroid.service.saleuse;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service de la saleuse et de la thermosonde bluetooth (port série) : chaque appareil configuré
 * envoie des lignes texte (CR ou LF) lues dans une seule DonneesSaleuse, transmise au service de
 * localisation. Le format de trame des appareils n'est pas connu : une ligne nomme les champs de
 * DonneesSaleuse, "champ=valeur" séparés par des ";" (par exemple
 * "debitSel=15;largeurTravail=6;temperatureSol=-1.5"). Les champs absents gardent leur valeur,
 * -1000 tant qu'ils sont inconnus.
 */
public class SaleuseService extends Service {

	public static final String LOGCAT_TAG = "SaleuseService";

	/**
	 * Service record UUID that each RFCOMM socket in doInBackground connects to.
	 */
	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final IBinder mBinder = new SaleuseBinder();

	/**
	 * Flag indiquant l'état d'activité des tâches. Si ce boolean vaut false, le service fonctionne.
	 */
	private volatile boolean stop = true;
	/**
	 * Tasks launched by the current start(); stop() empties it, so a later start() begins with a
	 * fresh list.
	 */
	private final List<GestionBtTask> taches = new ArrayList<GestionBtTask>();
	/**
	 * One object for all devices: fields a line omits keep their earlier values, so it holds the
	 * latest values from both devices combined.
	 */
	private final DonneesSaleuse derniere = new DonneesSaleuse();
	private long dateDernierDonnee = -1;

	private LocalisationService.LocalisationBinder localisation;

	public class SaleuseBinder extends Binder {

		/**
		 * Returns the live field rather than a copy, so callers see later updates made by
		 * onProgressUpdate.
		 */
		public DonneesSaleuse getDerniereDonnee() {
			return derniere;
		}

		/** Date (ms) de la dernière ligne reçue, -1 sans donnée. */
		public long getDateDerniereDonnee() {
			return dateDernierDonnee;
		}

		public void stop() {
			SaleuseService.this.stop();
		}

		public boolean start() {
			return SaleuseService.this.start();
		}

		public boolean isRunning() {
			return !stop;
		}
	}

	private final ServiceConnection connLocalisation = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Null until the bind made in onCreate completes; lines received before then are
			// stored in derniere but not forwarded.
			localisation = (LocalisationService.LocalisationBinder) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			localisation = null;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOGCAT_TAG, "onCreate");
		// Runs before start() so fields that no line has set yet hold their unknown value.
		derniere.init();
		bindService(new Intent(this, LocalisationService.class), connLocalisation, Context.BIND_AUTO_CREATE);
		start();
	}

	@Override
	public void onDestroy() {
		stop();
		unbindService(connLocalisation);
		super.onDestroy();
	}

	/**
	 * Démarre la lecture de la saleuse et/ou de la thermosonde utilisées.
	 * 
	 * @return false si un appareil utilisé n'est pas appairé
	 */
	@SuppressLint("MissingPermission")
	public synchronized boolean start() {
		// When already running, the configuration is not reread, so changed addresses apply only
		// after a stop and a new start.
		if (!stop) {
			return true;
		}
		IConfigurationControleur<?> configuration = ConfigurationControleurFactory.getInstance();
		List<String> adresses = new ArrayList<String>();
		if (configuration.isSaleuseUtilisee()) {
			Log.d(LOGCAT_TAG, "Saleuse " + configuration.getModeleSaleuse() + " : " + configuration.getSaleuseBtAdress());
			adresses.add(configuration.getSaleuseBtAdress());
		}
		if (configuration.isThermosondeUtilisee()) {
			Log.d(LOGCAT_TAG, "Thermosonde " + configuration.getModeleThermosonde() + " : " + configuration.getThermosondeBtAdress());
			adresses.add(configuration.getThermosondeBtAdress());
		}
		boolean ok = true;
		// Cleared before the tasks launch because each task loops only while stop is false; with
		// no device configured, the service counts as running with no task and returns true.
		stop = false;
		for (String adresse : adresses) {
			BluetoothDevice device = null;
			// Only bonded devices are candidates; an address missing from the list makes the
			// result false while the other device still starts.
			for (BluetoothDevice candidat : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
				if (candidat.getAddress().equals(adresse)) {
					device = candidat;
				}
			}
			if (device == null) {
				Log.e(LOGCAT_TAG, "Appareil bluetooth " + adresse + " non appair\u00e9. V\u00e9rifier les pr\u00e9f\u00e9rences...");
				ok = false;
			} else {
				GestionBtTask tache = new GestionBtTask(device);
				taches.add(tache);
				tache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		return ok;
	}

	private synchronized void stop() {
		// Set before the sockets close, so a read aborted by close() sees stop afterwards and the
		// task leaves its loop instead of reconnecting.
		stop = true;
		for (GestionBtTask tache : taches) {
			tache.fermer();
		}
		taches.clear();
	}

	/**
	 * Porte dans les données les valeurs "champ=valeur" de la ligne ; un champ inconnu est ignoré.
	 * 
	 * @throws NumberFormatException pour une valeur non numérique
	 */
	static void lireLigne(String ligne, DonneesSaleuse d) {
		// Example: "debitSel=15;note;largeurTravail=6" sets debitSel to 15 and largeurTravail to
		// 6, and skips "note", which has no '='.
		for (String element : ligne.split(";")) {
			int i = element.indexOf('=');
			if (i < 0) {
				continue;
			}
			String champ = element.substring(0, i).trim();
			// Parsed before the field name is checked, so a non-numeric value throws even for an
			// unknown field, and setters already applied earlier in the same line keep their
			// values.
			float valeur = Float.parseFloat(element.substring(i + 1).trim());
			switch (champ) {
			case "debitSel":
				d.setDebitSel(valeur);
				break;
			case "debitSaumure":
				d.setDebitSaumure(valeur);
				break;
			case "embrayageSaleuse":
				d.setEmbrayageSaleuse(valeur);
				break;
			case "embrayageSaumure":
				d.setEmbrayageSaumure(valeur);
				break;
			case "largeurTravail":
				d.setLargeurTravail(valeur);
				break;
			case "lameBaissee":
				d.setLameBaissee(valeur);
				break;
			case "temperature":
				d.setTemperature(valeur);
				break;
			case "temperatureAir":
				d.setTemperatureAir(valeur);
				break;
			case "temperatureSol":
				d.setTemperatureSol(valeur);
				break;
			case "tauxHumidite":
				d.setTauxHumidite(valeur);
				break;
			case "temperaturePointRose":
				d.setTemperaturePointRose(valeur);
				break;
			default:
				Log.v(LOGCAT_TAG, "Champ inconnu : " + champ);
			}
		}
	}

	/**
	 * Lecture d'un appareil : reconnexion toutes les 5 s tant que le service tourne, une ligne
	 * reçue par publication.
	 */
	private class GestionBtTask extends AsyncTask<Void, String, Void> {

		private final BluetoothDevice device;
		private BluetoothSocket socket;

		GestionBtTask(BluetoothDevice device) {
			this.device = device;
		}

		void fermer() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				Log.w(LOGCAT_TAG, "Erreur lors de la fermeture de la socket bluetooth : " + e.getMessage());
			}
		}

		@SuppressLint("MissingPermission")
		@Override
		protected Void doInBackground(Void... arg0) {
			int tentative = 0;
			while (!stop) {
				try {
					// The first attempt connects at once; each later attempt waits 5 s, whether
					// after a failed connect or after the end of the stream.
					if (tentative++ != 0) {
						Thread.sleep(5 * 1000);
					}
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
					socket.connect();
					Log.d(LOGCAT_TAG, "Appareil " + device.getAddress() + " connect\u00e9, tentative " + tentative);
					InputStream is = socket.getInputStream();
					StringBuilder ligne = new StringBuilder();
					int b;
					// Bytes are read one at a time and cast straight to char, so each byte becomes
					// one character.
					while (!stop && (b = is.read()) != -1) {
						if (b == '\n' || b == '\r') {
							// Empty segments are dropped, so a CRLF pair yields one line, not an
							// extra empty one.
							if (ligne.length() > 0) {
								publishProgress(ligne.toString());
								ligne = new StringBuilder();
							}
						} else {
							ligne.append((char) b);
						}
					}
				} catch (IOException e) {
					// A failed connect, a lost link or a socket closed by stop() ends up here; the
					// outer loop tries again while stop is still false.
					Log.e(LOGCAT_TAG, "Erreur de communication avec le periph\u00e9rique bluetooth : " + e.getMessage());
				} catch (InterruptedException e) {
					return null;
				} finally {
					// Runs after every attempt, including a normal end of stream, so each retry
					// opens a fresh socket.
					fermer();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... lignes) {
			try {
				// AsyncTask runs this on the main thread, so derniere is updated and forwarded
				// there; on a parse error the line is logged and the timestamp is left unchanged.
				lireLigne(lignes[0], derniere);
				dateDernierDonnee = System.currentTimeMillis();
				if (localisation != null) {
					localisation.onDonneeSaleuseReceived(derniere);
				}
			} catch (RuntimeException e) {
				Log.e(LOGCAT_TAG, "Ligne de la saleuse illisible : " + lignes[0], e);
			}
		}
	}
}

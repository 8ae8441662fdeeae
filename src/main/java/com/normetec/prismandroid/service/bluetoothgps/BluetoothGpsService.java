/*
 * Android bound service that connects to the paired Bluetooth GPS whose MAC address is saved in
 * the configuration and reads its NMEA sentences. A background AsyncTask reconnects until stopped,
 * copies every received byte to a trace file, splits the input into lines, parses each into a
 * Position and publishes it; on the UI thread the position and its arrival time are stored and
 * passed to each listener. Clients drive it through GpsBinder, and the stop flag together with
 * btTask tells whether a read loop is running or still winding down.
 */
package com.normetec.prismandroid.service.bluetoothgps;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.gps.ExternalGpsListener;
import com.normetec.prismandroid.service.gps.parser.ExternalGpsParserFactory;
import com.normetec.prismandroid.service.gps.parser.IExternalGpsParser;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothGpsService extends Service {

	public static final String LOGCAT_TAG = "GpsService";

	/**
	 * One binder is shared by all clients; onDestroy casts it back to stop the loop.
	 */
	private final IBinder mBinder = new GpsBinder();

	/**
	 * Created in onCreate; as a set, a listener registered twice is notified once.
	 */
	private Set<ExternalGpsListener> listeners;

	/**
	 * UUID of the serial port profile (SPP); the reflective fallback on channel 1 is used when the
	 * service record cannot be reached.
	 */
	final private static String UUID_SPP = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * Only assigned when a bonded device matches the saved address; start does not clear it first.
	 */
	private BluetoothDevice device = null;
	/**
	 * Replaced on every connection attempt and fallback; closed by the loop and by GpsBinder.stop.
	 */
	private BluetoothSocket socket = null;

	/**
	 * Flag indiquant l'état d'activité de la tâche asynchrone. Si ce boolean vaut false, le service fonctionne.
	 */
	private boolean stop;
	/**
	 * Non-null from start until onPostExecute, so a second task cannot be launched while one is
	 * winding down.
	 */
	private AsyncTask<Void, Position, Void> btTask;
	private IExternalGpsParser parser;
	private Position derniere;
	private long dateDernierDonnee;

	/**
	 * Extension de binder pour la publication de services.
	 * 
	 */
	public class GpsBinder extends Binder {

		public void registerForGpsUpdate(ExternalGpsListener listener) {
			listeners.add(listener);
		}

		public void unregister(ExternalGpsListener listener) {
			listeners.remove(listener);
		}

		public Position getDerniereDonnee() {
			return derniere;
		}

		public long getDateDerniereDonnee() {
			return dateDernierDonnee;
		}

		public void stop() {
			// The flag is set before closing so the loop, woken by the closed socket, exits
			// instead of reconnecting; a socket never created ends in the caught exception.
			stop = true;
			try {
				socket.close();
			} catch (Exception e) {
				Log.w(LOGCAT_TAG, "Erreur lors de la fermeture de la socket bluetooth : " + e.getMessage());
			}
		}

		public boolean start() {
			return BluetoothGpsService.this.start();
		}

		public boolean isRunning() {
			return !stop;
		}
	}

	/**
	 * Retourne le binder publié aux clients.
	 * 
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(LOGCAT_TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.i(LOGCAT_TAG, "onCreate : " + BluetoothGpsService.this.toString());
		super.onCreate();
		// start only acts when stop is true, so the flag must be set before calling it.
		stop = true;
		listeners = new HashSet<ExternalGpsListener>();
		start();
	}

	@Override
	public void onDestroy() {
		Log.i(LOGCAT_TAG, "onDestroy : " + BluetoothGpsService.this.toString());
		((GpsBinder) mBinder).stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOGCAT_TAG, "Received start id " + startId + ": " + intent);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	/**
	 * Returns false only when the device is not found, a previous task still exists or no parser
	 * is available; it returns true when already running, when the Bluetooth GPS is not enabled,
	 * and when no address is saved, after a toast.
	 */
	public synchronized boolean start() {
		if (stop) {
			if (ConfigurationControleurFactory.getInstance().isGpsBluetoothUtilise()) {
				String sauvegardeDernierGps = ConfigurationControleurFactory.getInstance().getGpsBtAdress();
				if (sauvegardeDernierGps != null) {
					Log.d(LOGCAT_TAG, "Lancement du service de gps. Adaptateur BT : " + sauvegardeDernierGps);
					Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
					// Lookup the device via it's mac address
					for (BluetoothDevice candidat : pairedDevices) {
						Log.d(LOGCAT_TAG, candidat.getAddress() + " => " + candidat.getName());
						if (candidat.getAddress().equals(sauvegardeDernierGps)) {
							device = candidat;
							Log.d(LOGCAT_TAG, "Device bond state : " + device.getBondState());
							break;
						}
					}
					if (device != null) {
						// btTask still set while stop is true means the previous loop has not
						// reached onPostExecute yet.
						if (btTask != null) {
							Log.e(LOGCAT_TAG, "stop=true mais le service n'est pas arret\ufffd ! Bug dans l'application");
							return false;
						}
						btTask = new GestionBtTask();
						stop = false;
						parser = ExternalGpsParserFactory.parserForGps("NMEA");
						if (parser != null) {
							btTask.execute();
						} else {
							Log.e(LOGCAT_TAG, "Impossible de trouver un parser pour ce type de saleuse.");
							return false;
						}
					} else {
						Log.e(LOGCAT_TAG, "Impossible de trouver l'adaptateur bluetooth. V\ufffdrifier les pr\ufffdf\ufffdrence...");
						return false;
					}

				} else {
					Toast.makeText(PrismUtils.getPrismContext(), "Impossible de configurer le GPS bluetooth. V\ufffdrifiez qu'il est connect\ufffd",
							Toast.LENGTH_LONG).show();
				}
				return true;
			} else {
				return true;
			}
		} else {
			Log.d(LOGCAT_TAG, "start : d\ufffdj\ufffd demarr\ufffd !");
			return true;
		}
	}

	private class GestionBtTask extends AsyncTask<Void, Position, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(LOGCAT_TAG, "onPreExecute");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.d(LOGCAT_TAG, "doInBackground");
			BufferedOutputStream bosDump = null;
			try {
				// One trace file per run, named from the storage directory and the current time in
				// milliseconds; if it cannot be opened the loop still runs and each write error is
				// only logged.
				bosDump = new BufferedOutputStream(new FileOutputStream(RessourcesControleurFactory.getInstance().getCheminRepertoireStockage()
						+ System.currentTimeMillis() + "-trace-gps.txt"));
			} catch (FileNotFoundException e1) {
				Log.wtf(LOGCAT_TAG, "Erreur ouverture fichier", e1);
			}
			int tentative = 0;
			while (!stop) {
				try {
					// Every attempt after the first waits 5 seconds (5 × 1000 ms).
					if (tentative != 0) {
						// pause entre deux tentatives de connexion
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
						}
					}
					tentative++;
					socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(UUID_SPP));

					try {
						socket.connect();
						Log.e("", "Connected");
					} catch (IOException e) {
						Log.e("", e.getMessage());
						try {
							Log.e("", "trying fallback...");
							// If the fallback also fails the error is only logged; the stream
							// access that follows then fails with an IOException, handled below,
							// and the loop retries.
							socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(device, 1);
							socket.connect();
							Log.e("", "Connected");
						} catch (Exception e2) {
							Log.e("", "Couldn't establish Bluetooth connection!");
						}
					}
					Log.d(LOGCAT_TAG, "Adaptateur connect\ufffd ! Tentative n\ufffd" + tentative);
					InputStream is = socket.getInputStream();
					int b;
					char found = 0x04;
					StringBuffer lineBuffer = new StringBuffer();
					// Reads one byte at a time; end of stream leaves this loop, the socket is
					// closed in finally and, unless stopped, a new attempt starts.
					while ((b = is.read()) != -1) {
						if (stop) {
							// la tache a ete arrete par un tiers. On doit se barrer sans dévorer la fin des possibles traces
							break;
						}
						try {
							bosDump.write(b);
						} catch (Exception e) {
							Log.wtf(LOGCAT_TAG, "Erreur d'\ufffdcriture dans la trace", e);
						}
						found = (char) b;
						// Both CR and LF end a line, so a CRLF pair parses the sentence on CR and
						// finds an empty buffer on LF, which is only logged.
						if (found == '\n' || found == '\r') {
							try {
								bosDump.flush();
							} catch (Exception e) {
								Log.wtf(LOGCAT_TAG, "Erreur d'\ufffdcriture dans la trace", e);
							}
							if (lineBuffer.length() > 0) {
								try {
									Log.d(LOGCAT_TAG, "le gps dit : " + lineBuffer.toString());
									// A RuntimeException from the parser drops that sentence; the
									// buffer is reset either way.
									Position pos = parser.parse(lineBuffer.toString());
									publishProgress(pos);
								} catch (RuntimeException e) {
									Log.e(LOGCAT_TAG,
											"Exception durant le parse de la donn\ufffde saleuse. V\ufffdrifier le mod\ufffdle de la saleuse dans les pr\ufffdf\ufffdrences ?", e);
								}
								lineBuffer = new StringBuffer();
							} else {
								Log.v(LOGCAT_TAG, "ligne vide re\ufffdu de la saleuse");
							}
						} else {
							lineBuffer.append(found);
						}
					}
				} catch (IOException e) {
					Log.e(LOGCAT_TAG, "Erreur de communication avec le periph\ufffdrique bluetooth : " + e.getMessage());
				} finally {
					try {
						socket.close();
					} catch (Exception e) {
						Log.w(LOGCAT_TAG, "Erreur lors de la fermeture de la socket bluetooth : " + e.getMessage());
					}
				}
			}
			if (bosDump != null) {
				try {
					bosDump.close();
				} catch (IOException e) {
					Log.wtf(LOGCAT_TAG, "Impossible de fermer la trace", e);
				}
			}
			// Once stopped, getDerniereDonnee returns null and the date is -1.
			derniere = null;
			dateDernierDonnee = -1;
			Log.d(LOGCAT_TAG, "Fin de la boucle du service saleuse");
			return null;
		}

		@Override
		protected void onProgressUpdate(Position... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread; the timestamp is the arrival time on the device, not a time
			// taken from the sentence.
			derniere = values[0];
			dateDernierDonnee = System.currentTimeMillis();
			for (ExternalGpsListener elem : listeners) {
				elem.onLocationReceived(derniere);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(LOGCAT_TAG, "le service s'est termin\ufffd");
			// Clearing btTask lets start launch a new task after a stop.
			btTask = null;
		}
	}
}

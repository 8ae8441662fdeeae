package scoopstub;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.neogls.scooptablette.beans.ScoopEvent;
import com.neogls.scooptablette.beans.ScoopSensorData;
import com.neogls.scooptablette.beans.VehiclePosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the companion vehicle app (SCOOP), another app on the device that PRISM binds with
 * the action com.neogls.scoop.SCOOP_METIER_SERVICE and talks to through a Messenger. It keeps the
 * replyTo of MSG_REGISTER, answers the user, companions, vehicle, circuit, activity and event-list
 * requests at once from its own state (on its own thread, since PRISM waits for them on the main
 * thread), keeps the last message of each kind PRISM sends, and sends the notifications its
 * methods are asked for. The "what" codes are those of ScoopConnectionImpl.
 */
public class ScoopMetierStubService extends Service {

	public static final String ACTION = "com.neogls.scoop.SCOOP_METIER_SERVICE";

	// état du véhicule
	public long utilisateurId;
	public String utilisateurNom;
	public String utilisateurPrenom;
	public long vehiculeId;
	public String vehiculeNom;
	public String vehiculeImmatriculation;
	public long circuitId;
	public String circuitNom;
	public int activite;
	public ArrayList<Integer> accompagnateurs = new ArrayList<Integer>();
	public ArrayList<ScoopEvent> evenements = new ArrayList<ScoopEvent>();

	/** Dernier message reçu de PRISM, par code (une copie). */
	public final Map<Integer, Message> recus = new HashMap<Integer, Message>();

	private Messenger client;

	private HandlerThread thread;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("ScoopMetierStub");
		thread.start();
		messenger = new Messenger(new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				recevoir(msg);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		thread.quit();
		super.onDestroy();
	}

	private void recevoir(Message msg) {
		synchronized (recus) {
			recus.put(msg.what, Message.obtain(msg));
			recus.notifyAll();
		}
		Bundle reponse = new Bundle();
		switch (msg.what) {
		case 1: // REGISTER
			client = msg.replyTo;
			envoyer(7, 2, 0, null); // SCOOP_PROTOCOL_VERSION
			return;
		case 2: // UNREGISTER
			client = null;
			return;
		case 11: // ACTIVITY_REQUEST
			repondre(msg, 12, activite, null);
			return;
		case 21: // USER_REQUEST
			repondre(msg, 22, 0, utilisateur());
			return;
		case 23: // COMPANIONS_REQUEST
			reponse.putIntegerArrayList("companions", new ArrayList<Integer>(accompagnateurs));
			repondre(msg, 24, 0, reponse);
			return;
		case 31: // CIRCUIT_REQUEST
			repondre(msg, 32, 0, circuit());
			return;
		case 44: // EVENT_LIST_REQUEST
			reponse.putParcelableArrayList("events", new ArrayList<ScoopEvent>(evenements));
			repondre(msg, 45, 0, reponse);
			return;
		case 81: // VEHICLE_REQUEST
			repondre(msg, 82, 0, vehicule());
			return;
		default:
			// notifications de PRISM : gardées dans recus
		}
	}

	/**
	 * Attend un message de PRISM de ce code, au plus delaiMs.
	 * 
	 * @return une copie du dernier message de ce code, null s'il n'est pas venu
	 */
	public Message attendre(int what, long delaiMs) throws InterruptedException {
		long fin = System.currentTimeMillis() + delaiMs;
		synchronized (recus) {
			while (!recus.containsKey(what) && System.currentTimeMillis() < fin) {
				recus.wait(Math.max(1, fin - System.currentTimeMillis()));
			}
			return recus.get(what);
		}
	}

	private Bundle utilisateur() {
		Bundle b = new Bundle();
		b.putLong("id", utilisateurId);
		b.putString("nom", utilisateurNom);
		b.putString("prenom", utilisateurPrenom);
		return b;
	}

	private Bundle vehicule() {
		Bundle b = new Bundle();
		b.putLong("id", vehiculeId);
		b.putString("nom", vehiculeNom);
		b.putString("immatriculation", vehiculeImmatriculation);
		return b;
	}

	private Bundle circuit() {
		Bundle b = new Bundle();
		b.putLong("id", circuitId);
		b.putString("nom", circuitNom);
		return b;
	}

	private void repondre(Message demande, int what, int arg1, Bundle donnees) {
		Message m = Message.obtain(null, what, arg1, 0);
		if (donnees != null) {
			m.setData(donnees);
		}
		try {
			demande.replyTo.send(m);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Envoie une notification au client enregistré.
	 * 
	 * @return false si aucun client n'est enregistré
	 */
	public boolean envoyer(int what, int arg1, int arg2, Bundle donnees) {
		if (client == null) {
			return false;
		}
		Message m = Message.obtain(null, what, arg1, arg2);
		if (donnees != null) {
			m.setData(donnees);
		}
		try {
			client.send(m);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	public boolean notifierActivite(int activiteId) {
		activite = activiteId;
		return envoyer(10, activiteId, 0, null);
	}

	public boolean notifierUtilisateur() {
		return envoyer(20, 0, 0, utilisateur());
	}

	public boolean notifierVehicule() {
		return envoyer(80, 0, 0, vehicule());
	}

	public boolean notifierCircuit() {
		return envoyer(30, 0, 0, circuit());
	}

	public boolean notifierPosition(double lat, double lon, float vitesse, double cap) {
		VehiclePosition position = new VehiclePosition();
		position.setLat(lat);
		position.setLon(lon);
		position.setSpeed(vitesse);
		position.setHeading(cap);
		Bundle b = new Bundle();
		b.putParcelable("vehiclePosition", position);
		return envoyer(6, 0, 0, b);
	}

	public boolean notifierEvenement(ScoopEvent evenement, boolean ouvrirFiche) {
		evenements.add(evenement);
		Bundle b = new Bundle();
		b.putParcelable("scoopEvent", evenement);
		return envoyer(40, ouvrirFiche ? 1 : 0, 0, b);
	}

	public boolean notifierCreation(String code, double lat, double lon, boolean ouvrirFiche) {
		Bundle b = new Bundle();
		b.putString("code", code);
		b.putDouble("lat", lat);
		b.putDouble("lon", lon);
		return envoyer(66, ouvrirFiche ? 1 : 0, 0, b);
	}

	public boolean notifierCapteur(String item, float valeur) {
		ScoopSensorData donnee = new ScoopSensorData();
		donnee.setItem(item);
		donnee.setValue(valeur);
		Bundle b = new Bundle();
		b.putParcelable("sensor", donnee);
		return envoyer(71, 0, 0, b);
	}

	public boolean notifierDebutPause(String cause) {
		Bundle b = new Bundle();
		b.putString("cause", cause);
		return envoyer(50, 0, 0, b);
	}

	public boolean notifierFinPause() {
		return envoyer(51, 0, 0, null);
	}
}

package com.normetec.prismandroid.service.localisation;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.model.MainCourante;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.PositionFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.neogls.prismandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service de localisation : suit la position sur le fournisseur configuré et tient le journal de
 * la main courante en cours (positions, activités, pauses, commentaires, CCH, lame, salage,
 * fauchage, zones validées, paramètres). Le journal est envoyé au serveur par lots toutes les
 * {@link #INTERVALLE_ENVOI_MS} ms ; un lot non reçu est renvoyé au tour suivant.
 */
public class LocalisationService extends Service {

	private static final String LOGCAT_TAG = "LocalisationService";

	private static final String NOTIFICATION_CHANEL_NAME = "default-localisation";
	private static final int NOTIFICATION_ID = 5651;

	/** Un point plus vieux que ce délai (ms) ne compte plus comme GPS connecté. */
	private static final long DELAI_GPS_CONNECTE_MS = 10000;
	/** Intervalle minimal (ms) entre deux positions du journal. */
	private static final long INTERVALLE_POSITION_MS = 5000;
	/**
	 * The send loop checks this only after each 5 s sleep, so a send really happens every 30 to
	 * about 35 s.
	 */
	static final long INTERVALLE_ENVOI_MS = 30000;

	/**
	 * Shared "unknown" value for the blade state and for manual salting.
	 */
	private static final int INCONNU = -1000;

	/**
	 * Une ligne du journal de la main courante. x/y (longitude/latitude) ne servent qu'aux
	 * positions.
	 */
	public static class EntreeJournal implements Serializable {
		private static final long serialVersionUID = 5032211938720716113L;
		public long date;
		public String type;
		public String valeur;
		public float x;
		public float y;

		@Override
		public String toString() {
			return date + " " + type + " " + valeur;
		}
	}

	/**
	 * Envoi au serveur d'un lot du journal de la main courante.
	 */
	public static class JournalRequete implements Serializable {
		private static final long serialVersionUID = -1748810226532940937L;
		public MainCourante mainCourante;
		public List<EntreeJournal> entrees;
	}

	private final IBinder binder = new LocalisationBinder();

	/** Journal en attente d'envoi. */
	final List<EntreeJournal> journal = new ArrayList<EntreeJournal>();

	private LocationManager locationManager;
	private Position dernierePosition;
	private long dateDernierePosition;
	private long dateDernierePositionJournal;
	private long dateDernierEnvoiSaleuse;

	private boolean arretVolontaire;
	private String cch = "NR";
	private boolean forceCch;
	private boolean salageManuelActive;
	private int etatLame = INCONNU;
	private int etatSalageManuel = INCONNU;
	private boolean deneigementScoop;
	private boolean salageScoop;
	private boolean etatActiviteSuivi;
	private DonneesSaleuse donneesSaleuse;

	private Thread envoi;
	private volatile boolean stop;
	/** Vrai une fois le fournisseur de positions écouté ; sinon il est redemandé. */
	private volatile boolean ecoute;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			nouvellePosition(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Binder du service : journal de la main courante et états de la journée.
	 */
	public class LocalisationBinder extends Binder {

		public void nouvelleActivite() {
			ajout("activite", descriptionActivite());
		}

		public void changementModuleMetier(boolean nouvelleActivite, boolean finMission) {
			changementModuleMetier(nouvelleActivite, finMission, false);
		}

		public void changementModuleMetier(boolean nouvelleActivite, boolean finMission, boolean fermetureMainCourante) {
			if (finMission) {
				ajout("finMission", descriptionActivite());
			}
			if (nouvelleActivite) {
				ajout("activite", descriptionActivite());
			}
			if (fermetureMainCourante) {
				ajout("finService", descriptionActivite());
				envoyerJournalEnFond();
			}
		}

		public void pausePatrouille() {
			ajout("pause", descriptionActivite());
		}

		public void reprisePatrouille() {
			ajout("reprise", descriptionActivite());
		}

		public void finMission() {
			ajout("finMission", descriptionActivite());
		}

		public void finDeService() {
			ajout("finService", descriptionActivite());
			envoyerJournalEnFond();
		}

		public void ajoutParametres(Map<String, String> parametres) {
			ajout("parametres", String.valueOf(parametres));
		}

		public void ajoutCommentaire(String commentaire) {
			ajoutCommentaire(commentaire, System.currentTimeMillis());
		}

		public void ajoutCommentaire(String commentaire, long date) {
			ajout("commentaire", commentaire, date);
		}

		public Position getDernierePosition() {
			return dernierePosition;
		}

		public boolean isGpsConnecte() {
			// Example: with the last fix 12 s old, this returns false even though a last position
			// exists.
			return dernierePosition != null && System.currentTimeMillis() - dateDernierePosition < DELAI_GPS_CONNECTE_MS;
		}

		/**
		 * Position venue d'ailleurs que du fournisseur (application SCOOP).
		 */
		public void changeLocation(Location location) {
			nouvellePosition(location);
		}

		public void setArretVolontaire(boolean arret) {
			// Only a change adds a debutArret or finArret line; setting the same value twice adds
			// nothing.
			if (arret != arretVolontaire) {
				ajout(arret ? "debutArret" : "finArret", null);
			}
			arretVolontaire = arret;
		}

		public boolean getArretVolontaire() {
			return arretVolontaire;
		}

		/**
		 * @param nouveauCch null, "NR" ou "C1" à "C4" ; null revient à "NR"
		 */
		public void setCch(String nouveauCch, boolean forcee) {
			cch = nouveauCch == null ? "NR" : nouveauCch;
			forceCch = forcee;
			// A line is added on every call, even when the value is unchanged.
			ajout("cch", cch + (forcee ? " (forc\u00e9)" : ""));
		}

		public String getCch() {
			return cch;
		}

		public boolean getForceCch() {
			return forceCch;
		}

		public void activationSalageManuelle(boolean active) {
			salageManuelActive = active;
		}

		/** 0 relevée, 1 baissée, -1000 inconnue. */
		public int getEtatLame() {
			return etatLame;
		}

		public void changerPositionLame(boolean baissee) {
			etatLame = baissee ? 1 : 0;
			ajout("lame", String.valueOf(etatLame));
		}

		public void changerPositionLameNonDefinie() {
			etatLame = INCONNU;
			ajout("lame", String.valueOf(etatLame));
		}

		/** 0 arrêté, 1000 en cours, -1000 inconnu. */
		public int getEtatSalageManuel() {
			return etatSalageManuel;
		}

		public void changerEtatSalageManuel(int debit) {
			etatSalageManuel = debit;
			ajout("salage", String.valueOf(debit) + (salageManuelActive ? " (manuel)" : ""));
		}

		public void changerEtatSalageManuelNonDefini() {
			etatSalageManuel = INCONNU;
			ajout("salage", String.valueOf(etatSalageManuel));
		}

		public void setDeneigementScoop(boolean deneigement) {
			deneigementScoop = deneigement;
		}

		public boolean isDeneigementScoop() {
			return deneigementScoop;
		}

		public void setSalageScoop(boolean salage) {
			salageScoop = salage;
		}

		public boolean isSalageScoop() {
			return salageScoop;
		}

		/**
		 * Données de la saleuse, notées au journal au plus une fois par
		 * getIntervalleSecondeEnvoiInfoSaleuse() secondes.
		 */
		public void onDonneeSaleuseReceived(DonneesSaleuse donnees) {
			// The latest data is always kept, even when no journal line is written.
			donneesSaleuse = donnees;
			long maintenant = System.currentTimeMillis();
			// The interval is in seconds. Example: 60 gives at most one "saleuse" line per 60000
			// ms. Since the date starts at 0, the first data after start or after
			// reinitDonneeSaleuse is always noted.
			if (maintenant - dateDernierEnvoiSaleuse >= ConfigurationControleurFactory.getInstance().getIntervalleSecondeEnvoiInfoSaleuse() * 1000) {
				dateDernierEnvoiSaleuse = maintenant;
				ajout("saleuse", String.valueOf(donnees));
			}
		}

		public void reinitDonneeSaleuse(DonneesSaleuse donnees) {
			donneesSaleuse = donnees;
			dateDernierEnvoiSaleuse = 0;
		}

		/** Activité de suivi (fauchage) en cours ou non. */
		public void changerEtatActiviteSuivi(boolean enCours) {
			etatActiviteSuivi = enCours;
			ajout("fauchage", String.valueOf(enCours));
		}

		public boolean getEtatActiviteSuivi() {
			return etatActiviteSuivi;
		}

		public void ajoutZoneValidee(ZoneSensible zone, long date) {
			// zone must not be null.
			ajout("zoneValidee", zone.getId() + " " + zone.getDescription(), date);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOGCAT_TAG, "onCreate");
		stop = false;
		envoi = new Thread("LocalisationServiceEnvoi") {
			@Override
			public void run() {
				long dernierEnvoi = System.currentTimeMillis();
				while (!stop) {
					try {
						// onDestroy interrupts this sleep; the loop then sees stop and ends.
						Thread.sleep(INTERVALLE_POSITION_MS);
					} catch (InterruptedException e) {
						// onDestroy
					}
					// This retries every 5 s until a provider can be listened to.
					if (!ecoute) {
						// fournisseur ajouté après le démarrage (GPS de démonstration)
						ecouterPositions();
					}
					// After onDestroy, the final send comes from onDestroy itself, not from this
					// loop.
					if (!stop && System.currentTimeMillis() - dernierEnvoi >= INTERVALLE_ENVOI_MS) {
						dernierEnvoi = System.currentTimeMillis();
						envoyerJournal(IdentificationControleurFactory.getInstance().getMainCourrante());
					}
				}
			}
		};
		envoi.start();
		ecouterPositions();
	}

	@SuppressLint("MissingPermission")
	private void ecouterPositions() {
		// Keeps a retry from the send thread from registering a listener after onDestroy.
		if (stop) {
			return;
		}
		String provider = ConfigurationControleurFactory.getInstance().getLocalisationProvider();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Callbacks run on the main looper, at most once a second with no minimum distance.
			// The journal then thins these fixes to one every 5 s.
			locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
			// Set only on success, so a failure here is retried by the send thread.
			ecoute = true;
			Log.d(LOGCAT_TAG, "Ecoute des positions sur " + provider);
		} catch (RuntimeException e) {
			// fournisseur absent (GPS bluetooth pas encore ajouté) ou permission refusée
			Log.e(LOGCAT_TAG, "Impossible d'\u00e9couter le fournisseur " + provider, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Service démarré (et pas seulement lié) : il reste au premier plan pour suivre la position
		// hors de l'application.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANEL_NAME, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			notificationManager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANEL_NAME);
			builder.setContentTitle(getText(R.string.app_is_running));
			builder.setSmallIcon(R.drawable.ico);
			builder.setOngoing(true);
			try {
				// If the system refuses foreground start, the service keeps running without it.
				startForeground(NOTIFICATION_ID, builder.build());
			} catch (RuntimeException e) {
				Log.e(LOGCAT_TAG, "Service de localisation hors premier plan", e);
			}
		}
		// START_STICKY: the system restarts the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.d(LOGCAT_TAG, "onDestroy");
		stop = true;
		envoi.interrupt();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		// Runs after stop and removeUpdates, so the lines still pending get one last send.
		envoyerJournalEnFond();
		super.onDestroy();
	}

	private void nouvellePosition(Location location) {
		Position position = PositionFactory.positionDepuisLocation(location);
		dernierePosition = position;
		dateDernierePosition = System.currentTimeMillis();
		// dateDernierePositionJournal starts at 0, so the first fix is always logged. Example:
		// fixes every 1 s give one position line every 5 s.
		if (dateDernierePosition - dateDernierePositionJournal >= INTERVALLE_POSITION_MS) {
			dateDernierePositionJournal = dateDernierePosition;
			// The line is dated with the position's own date, not the time it was received.
			EntreeJournal entree = entree("position", position.getVitesse() + ";" + position.getCap(), position.getDate());
			entree.x = position.getX();
			entree.y = position.getY();
		}
	}

	private String descriptionActivite() {
		MainCourante mc = IdentificationControleurFactory.getInstance().getMainCourrante();
		if (mc == null) {
			return null;
		}
		// Example: "module=X;circuit=3;patrouille=7".
		return "module=" + mc.getCodeModuleMetier() + ";circuit=" + mc.getIdCircuit() + ";patrouille=" + mc.getIdPatrouille();
	}

	private void ajout(String type, String valeur) {
		ajout(type, valeur, System.currentTimeMillis());
	}

	private void ajout(String type, String valeur, long date) {
		EntreeJournal entree = entree(type, valeur, date);
		Log.d(LOGCAT_TAG, "journal : " + entree);
	}

	private EntreeJournal entree(String type, String valeur, long date) {
		EntreeJournal entree = new EntreeJournal();
		entree.date = date;
		entree.type = type;
		entree.valeur = valeur;
		synchronized (journal) {
			journal.add(entree);
		}
		return entree;
	}

	/**
	 * Envoi sur un autre thread, avec la main courante en cours à l'appel (elle est effacée juste
	 * après une fin de service).
	 */
	private void envoyerJournalEnFond() {
		// Read on the caller's thread before the thread starts, because the main courante is
		// cleared just after a fin de service.
		final MainCourante mc = IdentificationControleurFactory.getInstance().getMainCourrante();
		new Thread("LocalisationServiceEnvoiFinal") {
			@Override
			public void run() {
				envoyerJournal(mc);
			}
		}.start();
	}

	/**
	 * Envoie le journal en attente avec la main courante ; sans main courante ou sans
	 * réponse du serveur, il reste en attente.
	 */
	private void envoyerJournal(MainCourante mc) {
		JournalRequete requete = new JournalRequete();
		synchronized (journal) {
			// With no main courante or no pending line, nothing is sent and the journal is left as
			// it is.
			if (mc == null || journal.isEmpty()) {
				return;
			}
			requete.mainCourante = mc;
			// A copy is taken under the lock, so the HTTP call runs unlocked and new lines can
			// still be added.
			requete.entrees = new ArrayList<EntreeJournal>(journal);
		}
		// A null response counts as not received; the lines stay pending and go out again on the
		// next round.
		if (new HttpCommunication().envoyer(requete) != null) {
			synchronized (journal) {
				// EntreeJournal does not override equals, so only the very objects that were sent
				// are removed; lines added during the send stay.
				journal.removeAll(requete.entrees);
			}
			Log.d(LOGCAT_TAG, requete.entrees.size() + " lignes du journal envoy\u00e9es");
		}
	}
}

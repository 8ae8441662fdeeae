/*
 * Bridges the Scoop link with the PRISM application. It turns Scoop callbacks (user, vehicle,
 * circuit, activity, position, sensors and events) into PRISM model objects through Convert and
 * drives the identification controller and a bound LocalisationService with them. onCreate
 * publishes the static instance, and onStartCommand then opens the ScoopConnectionImpl and starts
 * the background tasks; every callback and public method uses the connection, so it must run
 * first. The state shared between callbacks is moduleMetierCourant, which gates position and event
 * handling, the binder kept in localisationService, which is bound lazily and can still be null,
 * and the salting data gathered across sensor updates.
 */
package com.normetec.prismandroid.service.scoop;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import symelin.localisation.LocalisationTempsReel;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.echanges.MainCouranteRequete;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.scoop.Convert;
import com.normetec.prismandroid.scoop.ScoopConnection;
import com.normetec.prismandroid.scoop.ScoopConnectionImpl;
import com.normetec.prismandroid.scoop.ScoopException;
import com.normetec.prismandroid.scoop.ScoopListener;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.identification.ETAT_IDENTIFICATION;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.identification.VerificationMiseAJourTask;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;
import com.normetec.prismandroid.vue.MiseAJourLocalisationTempReel;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.normetec.prismandroid.vue.vh.BarreauVHActivity;
import com.neogls.prismandroid.R;
import com.neogls.scooptablette.beans.DayBookElement;
import com.neogls.scooptablette.beans.MetierLocalisation;
import com.neogls.scooptablette.beans.ScoopCircuit;
import com.neogls.scooptablette.beans.ScoopEvent;
import com.neogls.scooptablette.beans.ScoopSensorData;
import com.neogls.scooptablette.beans.ScoopUser;
import com.neogls.scooptablette.beans.ScoopVehicle;
import com.neogls.scooptablette.beans.VehiclePosition;

import gls.localisation.pr.LocalisantPr;
import gls.outils.GLS;
import gls.outils.GLSDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Receives the ScoopListener callbacks because onStartCommand passes this service to
 * ScoopConnectionImpl as both the context and the listener.
 */
public class ScoopService extends Service implements ScoopListener {

	private static final String LOGCAT_TAG = "ScoopService";

	private static final String NOTIFICATION_CHANEL_NAME = "default-scoop";
	private static final int NOTIFICATION_ID = 5650;

	/**
	 * Set in onCreate and reset to null in onDestroy, so getInstance returns null whenever no
	 * service object is alive; other classes must check for that.
	 */
	static ScoopService instance = null;

	private ScoopConnectionImpl scoop;

	private DonneesSaleuse donneesSaleuse;
	/**
	 * The event type reference compared case-insensitively in onEventCreated. It stays empty until
	 * onStartCommand reloads it from ScoopUtils on each start.
	 */
	private String REFID_ARRET_EN_PROTECTION = "";
	/**
	 * Started together with the connection it is given. A restart of onStartCommand or onDestroy
	 * stops it, so only one runs per connection.
	 */
	private MiseAJourSpaceDisk verificationSpacedisk;

	private MiseAJourLocalisationScoop miseAJourLocalisationScoop;

	/**
	 * Last position received from Scoop. It is only stored while a business module is current, so
	 * it can be older than the latest callback.
	 */
	private VehiclePosition vehiclePosition;

	/**
	 * Binder delivered by connLocalisation. It is null until onServiceConnected fires and again
	 * after a disconnect, so every use checks for null first.
	 */
	private LocalisationService.LocalisationBinder localisationService;

	private VerificationMiseAJourTask verificationMiseAjour;

	/**
	 * Runnable started on its own thread in onStartCommand. onVehiclePositionUpdate reads its
	 * nearby sensitive zone to fill the shadow zone values.
	 */
	private MiseAJourLocalisationTempReel majLocalisationTempsReel;

	/**
	 * Module of the current activity, or null when Scoop reports no known activity. Only
	 * onActivityChanged updates it, after its transitions have read the previous value.
	 */
	private ModuleMetier moduleMetierCourant = null;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOGCAT_TAG, "onStartCommand");
		// onStartCommand can run many times (START_STICKY restarts, repeated startService), so the
		// previous connection and checker tasks are shut down before new ones replace them.
		if (scoop != null) {
			scoop.disconnect();
		}
		if (verificationSpacedisk != null) {
			verificationSpacedisk.stopper();
		}
		if (verificationMiseAjour != null) {
			verificationMiseAjour.stopper();
		}
		// Reloaded before connecting so that events arriving on the new connection are compared
		// with the current reference.
		REFID_ARRET_EN_PROTECTION = ScoopUtils.getRfidArretEnProtection();
		scoop = new ScoopConnectionImpl(this, this);
		scoop.connect();
		// The disk space checker receives the new connection, so it must be created after the
		// connection is.
		verificationSpacedisk = new MiseAJourSpaceDisk(this, this.scoop);
		verificationSpacedisk.start();
		verificationMiseAjour = new VerificationMiseAJourTask();
		verificationMiseAjour.start();

		// Demarrage de la Maj Localisation temps réel
		majLocalisationTempsReel = new MiseAJourLocalisationTempReel(this);
		Thread maj = new Thread(majLocalisationTempsReel);
		maj.start();

		// From Android O a started background service has to go to the foreground. A silent,
		// badge-less, minimum-importance channel keeps the ongoing notification discreet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(LOGCAT_TAG, "create notification");
			NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
			// Without a NotificationManager the service returns before startForeground and keeps
			// running as an ordinary started service.
			if (notificationManager == null) {
				Log.d(LOGCAT_TAG, "Unable to create notification, exiting");
				return START_STICKY;
			}
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANEL_NAME, NOTIFICATION_CHANEL_NAME, NotificationManager.IMPORTANCE_MIN);
			notificationChannel.setSound(null, null);
			notificationChannel.setShowBadge(false);
			notificationManager.createNotificationChannel(notificationChannel);
			Notification.Builder builder = new Notification.Builder(getBaseContext().getApplicationContext(), NOTIFICATION_CHANEL_NAME);
			builder.setContentTitle(getBaseContext().getApplicationContext().getText(R.string.app_is_running));
			builder.setSmallIcon(R.drawable.ico);
			builder.setOngoing(true);
			// Registering a channel whose id already exists updates its display name instead of
			// adding a second channel, so the channel ends up labelled with the app name.
			NotificationChannel channel1 = new NotificationChannel(NOTIFICATION_CHANEL_NAME, getBaseContext().getString(R.string.app_name),
					NotificationManager.IMPORTANCE_MIN);
			notificationManager.createNotificationChannel(channel1);
			builder.setChannelId(NOTIFICATION_CHANEL_NAME);
			startForeground(NOTIFICATION_ID, builder.build());
		}
		// START_STICKY asks the system to recreate the service after it is killed. This method
		// then runs again and rebuilds the connection; the intent is never read.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.d(LOGCAT_TAG, "Create ScoopService");
	}

	@Override
	public void onDestroy() {
		// Shuts down the connection and both checker tasks created by onStartCommand, then clears
		// the static instance so that getInstance callers stop using this object.
		super.onDestroy();
		Log.d(LOGCAT_TAG, "onDestroy");
		scoop.disconnect();
		verificationMiseAjour.stopper();
		verificationSpacedisk.stopper();
		instance = null;
	}

	public VehiclePosition getVehiclePosition() {
		return vehiclePosition;
	}

	public static ScoopService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOGCAT_TAG, "onBind");
		// Returns null, so the service cannot be bound and is only used through startService and
		// getInstance.
		return null;
	}

	@Override
	public void onVehiclePositionUpdate(VehiclePosition vehiclePosition) {
		Log.d(LOGCAT_TAG, "onVehiclePositionUpdate : " + vehiclePosition);
		// With no current module, the service clears the shadow zone (false/-1 on both sides) and
		// sends an empty localisation. The position is neither stored nor forwarded.
		if (moduleMetierCourant == null) {
			scoop.setShadowZone(false, -1, false, -1);
			MetierLocalisation location = new MetierLocalisation();
			scoop.setLocalisation(location);
			return;
		}
		this.vehiclePosition = vehiclePosition;

		Location locationTest = new Location("ScoopService");
		locationTest.setLongitude(vehiclePosition.getLon());
		locationTest.setLatitude(vehiclePosition.getLat());
		locationTest.setSpeed(vehiclePosition.getSpeed());
		locationTest.setTime(System.currentTimeMillis());

		// Binding is asynchronous, so the first updates after the binding request still find the
		// binder null and take the error branch below.
		if (localisationService == null) {
			connectLocalisationService();
		}
		// The position goes to the localisation service only when a main courante exists as well
		// as a binder.
		if (localisationService != null && IdentificationControleurFactory.getInstance().getMainCourrante() != null) {
			localisationService.changeLocation(locationTest);
		} else {
			Log.e(LOGCAT_TAG, "ERREUR impossible a changer la position localisationService null " + locationTest);
			PrismLogs.log("ERREUR message impossible a changer la position localisationService null " + locationTest);
		}

		// PRISM stores longitude as X and latitude as Y, both narrowed to float, with the tablet
		// clock as the date.
		Position position = new Position();
		position.setX((float) vehiclePosition.getLon());
		position.setY((float) vehiclePosition.getLat());
		position.setDate(System.currentTimeMillis());
		position.setVitesse(vehiclePosition.getSpeed());
		position.setCap((float) vehiclePosition.getHeading());

		Log.d(LOGCAT_TAG, "miseAJourLocalisation : " + position);

		if (PrismUtils.estGestionZoneSensible()) {
			// ajout zone sensible dans la trame
			ZoneSensibleAProximite zoneSensibleAProximite = majLocalisationTempsReel.getZoneSensibleAProximite();

			boolean shadowFront = false;
			boolean shadowRear = false;
			int shadowFrontDist = -1;
			int shadowRearDist = -1;

			// Zone values are used only when the speed is above -1 and a zone is known; otherwise
			// both flags stay false and both distances -1. For vg with estDedans=true and
			// distanceFin=120 the front becomes (true, 120); outside the zone, distanceDebut is
			// used instead. The vd entry fills the rear values the same way.
			if (vehiclePosition.getSpeed() > -1 && zoneSensibleAProximite != null) {
				if (zoneSensibleAProximite.vg != null) {
					shadowFront = zoneSensibleAProximite.vg.estDedans;
					if (zoneSensibleAProximite.vg.estDedans) {
						shadowFrontDist = zoneSensibleAProximite.vg.distanceFin;
					} else {
						shadowFrontDist = zoneSensibleAProximite.vg.distanceDebut;
					}
				}

				if (zoneSensibleAProximite.vd != null) {
					shadowRear = zoneSensibleAProximite.vd.estDedans;
					if (zoneSensibleAProximite.vd.estDedans) {
						shadowRearDist = zoneSensibleAProximite.vd.distanceFin;
					} else {
						shadowRearDist = zoneSensibleAProximite.vd.distanceDebut;
					}
				}

			}

			Log.d(LOGCAT_TAG, "setShadowZone : " + shadowFront + " " + shadowFrontDist + " " + shadowRear + " " + shadowRearDist);
			scoop.setShadowZone(shadowFront, shadowFrontDist, shadowRear, shadowRearDist);
		}
		Log.d(LOGCAT_TAG, "metierLocalisation");
		// envoi de la localisation au métier
		LocalisationTempsReel localisationTempsReel = LocalisationTempsReel.getInstance();
		// Fields left null in LocalisationTempsReel are not copied, so the Scoop side keeps the
		// MetierLocalisation defaults for them.
		MetierLocalisation location = new MetierLocalisation();
		if (localisationTempsReel.getCommune() != null) {
			location.setCommune(localisationTempsReel.getCommune());
		}
		if (localisationTempsReel.getAxe() != null) {
			location.setAxe(localisationTempsReel.getAxe());
		}
		LocalisantPr pr = localisationTempsReel.getPrCourant();
		if (pr != null) {
			// Builds the text "(department)pr+distance". For department 38, pr 12 and distance 350
			// this gives "(38)12+350". The department part is skipped when it is absent or -1, and
			// nothing is set at all when pr is -1.
			String str = "";
			if (pr.aDepartement() && pr.getDepartement() != -1) {
				str = "(" + pr.getDepartement() + ")";
			}
			if (pr.getPr() != -1) {
				str += pr.getPr();
				str += "+" + pr.getDistancePr();
				location.setPr(str);
			}
		}

		// "(?)" is not sent. Any other value has its parentheses removed, so "(1)" is sent as "1".
		if (!"(?)".equals(localisationTempsReel.getSensPr())) {
			location.setSens(localisationTempsReel.getSensPr().replace("(", "").replace(")", ""));
		}
		Log.d(LOGCAT_TAG, "metierLocalisation : " + location.getCommune() + " - " + location.getAxe() + " - " + location.getPr() + " - " + location.getSens());
		scoop.setLocalisation(location);
	}

	@Override
	public void onActivityChanged(int activiteId) {
		// Same handling as a Scoop-side change, without the regain-of-focus shortcut.
		onActivityChanged(activiteId, false);
	}

	@Override
	public void onActivityChanged(int activiteId, boolean prismRegainFocus) {
		long t0 = GregorianCalendar.getInstance().getTimeInMillis();
		// Records the code of the outgoing module in the main courante before any transition.
		if (moduleMetierCourant != null && IdentificationControleurFactory.getInstance().getMainCourrante() != null) {
			IdentificationControleurFactory.getInstance().getMainCourrante().setCodeModuleMetier(moduleMetierCourant.getCode());
		}
		Log.d(LOGCAT_TAG, "onActivityChanged,current from prism: " + (moduleMetierCourant != null ? moduleMetierCourant.getLibelle() : "-1") + " now from scoop " + activiteId + " -- " + prismRegainFocus);
		Log.d(LOGCAT_TAG, "[onActivityChanged]Code MM actual: " + (IdentificationControleurFactory.getInstance().getMainCourrante() != null ? IdentificationControleurFactory.getInstance().getMainCourrante().getCodeModuleMetier() : "null"));
		// Convert returns null for an activity id that has no PRISM module. That disables the
		// Scoop day book and leads to the "no module" branch below.
		ModuleMetier moduleMetier = Convert.fromScoop(activiteId);
		scoop.setActivityDayBookEnabled(moduleMetier == null ? false : true);
		Log.d(LOGCAT_TAG, "onActivityChanged, moduleMetier : " + moduleMetier);
		scoop.initialisationEventTypesByModuleMetier(activiteId);
		ScoopUser scoopUser = scoop.getCurrentUser();
		List<Utilisateur> scoopAccomapganteur = getAccompagnateurs(scoop.getCurrentCompanions());
		ScoopVehicle scoopVehicle = scoop.getCurrentVehicle();
		// Scoop's circuit is not read here; it stays null and is only logged. The circuit used is
		// PRISM's default circuit fetched below, which stays null if ScoopUtils throws.
		ScoopCircuit scoopCircuit = null;

		Log.d(LOGCAT_TAG, "onActivityChanged, scoopUser : " + scoopUser);
		Log.d(LOGCAT_TAG, "onCircuitChanged, companions : " + (scoopAccomapganteur == null ? "null" : scoopAccomapganteur.size()));
		Log.d(LOGCAT_TAG, "onActivityChanged, scoopVehicle : " + scoopVehicle);
		Log.d(LOGCAT_TAG, "onActivityChanged, scoopCircuit : " + scoopCircuit);

		Utilisateur utilisateur = Convert.fromScoop(scoopUser);
		Log.d(LOGCAT_TAG, "onActivityChanged, utilisateur : " + utilisateur);
		Vehicule vehicule = Convert.fromScoop(scoopVehicle);
		Log.d(LOGCAT_TAG, "onActivityChanged, vehicule : " + vehicule);
		Circuit circuit = null;
		try {
			circuit = ScoopUtils.instanceOf().getCircuitDefaut();
		} catch (ScoopException e1) {
			e1.printStackTrace();
		}
		Log.d(LOGCAT_TAG, "onActivityChanged, circuit : " + circuit);

		// Read before any transition, because finIntervention, finMission and the module choice
		// below can change the controller's patrol state.
		boolean aPatrouilleAReprendreEnCours = IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours();
		Log.d(LOGCAT_TAG, "onActivityChanged, aPatrouilleAReprendreEnCours: " + aPatrouilleAReprendreEnCours);

		// Once identified, or when PRISM only regains focus, no new login is attempted. Otherwise
		// essaiConnexionPrism logs in, or ends the service when the module is null.
		if (prismRegainFocus || PrismUtils.estDejaIdentifie()) {
			Log.d(LOGCAT_TAG, "onActivityChanged, Déjà identifé à PRISM");
			// interventionEnPatrouillage only compares module codes and changes no state.
			boolean passageEnIntervention = interventionEnPatrouillage(moduleMetier, moduleMetierCourant);
			if (passageEnIntervention) {
				interventionEnPatrouillage(moduleMetierCourant, moduleMetier);
			}
		} else {
			Log.d(LOGCAT_TAG,"onActivityChanged, IdentificationControleur depuis onActivityChanged");
			essaiConnexionPrism(moduleMetier, utilisateur, scoopAccomapganteur,
					vehicule, circuit);
		}

		if (moduleMetier != null) {
			//Si le module métier demandé est l'intervention et si on est pas déjà sur la patrouille choisi
			boolean passageEnIntervention = estPassageEnIntervention(moduleMetier, moduleMetierCourant);
			Log.d(LOGCAT_TAG,"onActivityChanged, moduleMetierCourant: " + (moduleMetierCourant !=null ? moduleMetierCourant.getLibelle() +  "(" +moduleMetierCourant.getCode() + ")" : "null")
					+ " --> intervention: " + passageEnIntervention);
			// Leaving an intervention for anything other than a patrol-to-intervention switch: if
			// a patrol is waiting, only the intervention is closed so the patrol resumes.
			// Otherwise the mission ends and a new activity starts, unless PRISM is only regaining
			// focus.
			if (estModuleMetierIntervention(moduleMetierCourant) && !passageEnIntervention) {
				Log.d(LOGCAT_TAG, "onActivityChanged, estModuleMetierIntervention(moduleMetierCourant) && !passageEnIntervention");
				//Si une patrouille est en cours, on se contente de mettre fin à l'intervention
				if (aPatrouilleAReprendreEnCours) {
					Log.d(LOGCAT_TAG, "onActivityChanged, aUnePatrouilleEnCours");
					IdentificationControleurFactory.getInstance().finIntervention();
				} else {
					Log.d(LOGCAT_TAG, "onActivityChanged, not aUnePatrouilleEnCours");
					Log.d(LOGCAT_TAG, "onActivityChanged: Choix du module métier: " + moduleMetier.getLibelle());
					if (!prismRegainFocus) {
						IdentificationControleurFactory.getInstance().finMission();
						IdentificationControleurFactory.getInstance().choisirModuleMetier(moduleMetier);
						IdentificationControleurFactory.getInstance().choisirCircuit(circuit);
						IdentificationControleurFactory.getInstance().nouvelleActivite();
					}
				}
			} else {
				// Ordinary change: the previous mission is ended if one exists, then the module
				// and circuit are chosen, and nouvelleActivite comes last once both are set. A
				// patrol-to-intervention switch skips this block because estPassageEnIntervention
				// already started it.
				if (!passageEnIntervention) {
					Log.d(LOGCAT_TAG,"[onActivityChanged]Choix du module métier: " + moduleMetier.getLibelle());
					if (!prismRegainFocus) {
						if (moduleMetierCourant != null) {
							Log.d(LOGCAT_TAG, "[onActivityChanged]finMission");
							IdentificationControleurFactory.getInstance().finMission();
						}
						Log.d(LOGCAT_TAG,"[onActivityChanged]choisirModuleMetier");
						IdentificationControleurFactory.getInstance().choisirModuleMetier(
								moduleMetier);
						Log.d(LOGCAT_TAG,"[onActivityChanged]choisirCircuit");
						IdentificationControleurFactory.getInstance().choisirCircuit(circuit);
						Log.d(LOGCAT_TAG,
								"[onActivityChanged]nouvelleActivite");
						IdentificationControleurFactory.getInstance()
								.nouvelleActivite();
					}
				}
			}
			// Entering the intervention module adds a departure comment and stores the current
			// time under "dateDeclenchementIntervention". Any other module resets the intervention
			// data.
			if (estModuleMetierIntervention(moduleMetier)) {
				notifyEventIntervention(getApplicationContext().getString(R.string.departintervention),
						GregorianCalendar.getInstance(), "dateDeclenchementIntervention");
			}else{
				PrismUtils.razIntervention();
			}
			// Updated only after the transitions above, which all need the previous module.
			moduleMetierCourant = moduleMetier;
			Log.d(LOGCAT_TAG, "onActivityChanged: sendMetierEventsList");
			// Sends Scoop the event list for the new module code; -1 is sent in the branch where
			// there is no module.
			scoop.sendMetierEventsList(moduleMetier.getCode());
		} else {
			Log.d(LOGCAT_TAG, "onActivityChanged: Aucun module métier");
			if (moduleMetierCourant != null) {
				// A failing finMission is only logged, so the current module is still cleared and
				// the event list is still reset.
				try {
					IdentificationControleurFactory.getInstance().finMission();
				} catch (Exception e) {
					Log.d(LOGCAT_TAG, "onActivityChanged: Fin de mission en erreur");
				}
			}
			moduleMetierCourant = moduleMetier;
			scoop.sendMetierEventsList(-1);
		}
		
		// Every activity change resets the localisation service's salting state: fresh sensor
		// data, salting and blade flags false, and CCH "NR". The local variable shadows the field,
		// so the field keeps its accumulated values.
		if (localisationService != null) {
			DonneesSaleuse donneesSaleuse = new DonneesSaleuse();
			donneesSaleuse.init();
			localisationService.setDeneigementScoop(false);
			localisationService.setSalageScoop(false);
			localisationService.setCch("NR", true);
			localisationService.reinitDonneeSaleuse(donneesSaleuse);
		}
		long t1 = GregorianCalendar.getInstance().getTimeInMillis();
		Log.d(LOGCAT_TAG, "onActivityChanged total: " + (t1 - t0) + "ms");
	}

	/**
	 * Chargement des accompagnateurs
	 */
	private List<Utilisateur> getAccompagnateurs(List<Integer> scoopCompanions) {
		List<Utilisateur> accompagnateursPRISM = null;

		if(scoopCompanions != null) {
			accompagnateursPRISM = new ArrayList<>(scoopCompanions.size());

			for (Integer utilisateurId : scoopCompanions) {
				try {
					Utilisateur accompagnateurPrism = ScoopUtils.instanceOf().getUtilisateur(utilisateurId);
					accompagnateursPRISM.add(accompagnateurPrism);
				} catch (ScoopException e1) {
					if (e1.getScoopError().equals(ScoopException.ScoopError.aucuneCorrespondance)) {
						// Un accompagnateur a un identifiant qui n'existe pas dans PRISM
						Log.e(LOGCAT_TAG, "Aucune correspondance Utilisateur pour " + utilisateurId);
					} else if (e1.getScoopError().equals(ScoopException.ScoopError.elementPrismInconnu)) {
						// La base PRISM est mal paramétrée car un accompagnateur référencé par un element scoop est inconnu...
						Log.e(LOGCAT_TAG, "Element PrismInconnu");
					}
				}
			}
		}
		return accompagnateursPRISM;
	}

	/**
	 * True only when all four modules are known and the requested code equals the intervention
	 * code while the current code equals the patrol code.
	 */
	private boolean interventionEnPatrouillage(ModuleMetier moduleMetier, ModuleMetier moduleMetierCourant) {
		ModuleMetier moduleMetierIntervention = MetierCommun.getModuleMetierIntervention(IdentificationControleurFactory.getInstance().getModulesMetier());
		ModuleMetier moduleMetierPatrouillage = MetierCommun.getModuleMetierPatrouillage(IdentificationControleurFactory.getInstance().getModulesMetier());
		return moduleMetierIntervention != null && moduleMetier != null && moduleMetier.getCode() == moduleMetierIntervention.getCode()
				&& moduleMetierCourant != null && moduleMetierPatrouillage != null && moduleMetierCourant.getCode() == moduleMetierPatrouillage.getCode();
	}

	@Override
	public void onUserChanged(ScoopUser scoopUser) {
		Utilisateur utilisateur = Convert.fromScoop(scoopUser);
		Log.d(LOGCAT_TAG, "onUserChanged, utilisateur : " + utilisateur);
		// A null user ends the PRISM service, like a logout on the Scoop side.
		if (utilisateur == null) {
			IdentificationControleurFactory.getInstance().finDeService();
		} else {
			// The profile is set before the login attempt so that identification uses this user's
			// profile.
			IdentificationControleurFactory.getInstance().setProfilPourScoop(
					utilisateur.getIdProfil());
			ScoopCircuit scoopCircuit = scoop.getCurrentCircuit();
			ScoopVehicle scoopVehicle = scoop.getCurrentVehicle();
			List<Utilisateur> scoopAccomapganteur = getAccompagnateurs(scoop.getCurrentCompanions());
			int activityId = scoop.getCurrentActivity();

			Log.d(LOGCAT_TAG, "onUserChanged, scoopUser : " + scoopUser);
			Log.d(LOGCAT_TAG, "onCircuitChanged, companions : " + (scoopAccomapganteur == null ? "null" : scoopAccomapganteur.size()));
			Log.d(LOGCAT_TAG, "onUserChanged, scoopVehicle : " + scoopVehicle);
			Log.d(LOGCAT_TAG, "onUserChanged, activityId : " + activityId);

			Circuit circuit = Convert.fromScoop(scoopCircuit);
			Log.d(LOGCAT_TAG, "onUserChanged, circuit : " + circuit);
			Vehicule vehicule = Convert.fromScoop(scoopVehicle);
			Log.d(LOGCAT_TAG, "onUserChanged, vehicule : " + vehicule);
			ModuleMetier moduleMetier = Convert.fromScoop(activityId);
			Log.d(LOGCAT_TAG, "onUserChanged, moduleMetier : " + moduleMetier);

			Log.d(LOGCAT_TAG, "IdentificationControleur depuis onUserChanged");

			essaiConnexionPrism(moduleMetier, utilisateur, scoopAccomapganteur, vehicule, circuit);
		}
	}

	@Override
	public void onCircuitChanged(ScoopCircuit scoopCircuit) {
		// Unlike user and vehicle changes, a circuit change while already identified only changes
		// the circuit and does not log in again.
		Log.d(LOGCAT_TAG, "CircuitChanged, now " + scoopCircuit);
		Circuit circuit = Convert.fromScoop(scoopCircuit);
		Log.d(LOGCAT_TAG, "onCircuitChanged, circuit : " + circuit);
		ScoopUser scoopUser = scoop.getCurrentUser();
		List<Utilisateur> scoopAccomapganteur = getAccompagnateurs(scoop.getCurrentCompanions());
		ScoopVehicle scoopVehicle = scoop.getCurrentVehicle();
		int activityId = scoop.getCurrentActivity();

		Log.d(LOGCAT_TAG, "onCircuitChanged, scoopUser : " + scoopUser);
		Log.d(LOGCAT_TAG, "onCircuitChanged, companions : " + (scoopAccomapganteur == null ? "null" : scoopAccomapganteur.size()));
		Log.d(LOGCAT_TAG, "onCircuitChanged, scoopVehicle : " + scoopVehicle);
		Log.d(LOGCAT_TAG, "onCircuitChanged, activityId : " + activityId);

		Utilisateur utilisateur = Convert.fromScoop(scoopUser);
		Log.d(LOGCAT_TAG, "onCircuitChanged, utilisateur : " + utilisateur);
		Vehicule vehicule = Convert.fromScoop(scoopVehicle);
		Log.d(LOGCAT_TAG, "onCircuitChanged, vehicule : " + vehicule);
		ModuleMetier moduleMetier = Convert.fromScoop(activityId);
		Log.d(LOGCAT_TAG, "onCircuitChanged, moduleMetier : " + moduleMetier
				+ (moduleMetier != null ? ("-- " + moduleMetier.getNom()) : ""));

		if (PrismUtils.estDejaIdentifie()) {
			Log.d(LOGCAT_TAG, "IdentificationControleur estDejaIdentifie");
			Circuit circuitDef = null;
			try {
				circuitDef = ScoopUtils.instanceOf().getCircuitDefaut();
			} catch (ScoopException e1) {
				e1.printStackTrace();
			}
			
			// A missing circuit is replaced by the default only while a module is current.
			if (circuit == null && this.moduleMetierCourant != null) {
				Log.d(LOGCAT_TAG, "onCircuitChanged, circuitDefaut : " + circuitDef);
				circuit = circuitDef;
			}
			// changementModuleMetier is called with all four flags false before the circuit is
			// chosen.
			IdentificationControleurFactory.getInstance()
					.changementModuleMetier(moduleMetier, false, false, false,
							false);
			IdentificationControleurFactory.getInstance().choisirCircuit(
					circuit);
			//si modification volontaire du circuit
			if (circuit!=null && circuit!=circuitDef)
			{
				Log.d(LOGCAT_TAG, "onCircuitChanged, ajout du commentaire de sélection : " + circuit);
				//ajout d'un commentaire
				long now =  System.currentTimeMillis();
				ajoutCommentaire("Sélection du circuit:" + circuit.getNom(),now);
			}
		} else {
			Log.d(LOGCAT_TAG, "IdentificationControleur depuis onCircuitChanged");
			essaiConnexionPrism(moduleMetier, utilisateur, scoopAccomapganteur, vehicule, circuit);
		}
	}

	@Override
	public void onVehicleChanged(ScoopVehicle scoopVehicle) {
		Log.d(LOGCAT_TAG, "onVehiculeChanged, now " + scoopVehicle);
		Vehicule vehicule = Convert.fromScoop(scoopVehicle);
		Log.d(LOGCAT_TAG, "onVehicleChanged, vehicule : " + vehicule);
		// Without braces the if covers only the try, so the default vehicle is fetched only when
		// Convert returns null.
		if (vehicule == null)
			try {
				vehicule = ScoopUtils.instanceOf().getVehiculeDefaut();
			} catch (ScoopException e) {
				e.printStackTrace();
			}
		ScoopUser scoopUser = scoop.getCurrentUser();
		List<Utilisateur> scoopAccomapganteur = getAccompagnateurs(scoop.getCurrentCompanions());
		ScoopCircuit scoopCircuit = scoop.getCurrentCircuit();
		int activityId = scoop.getCurrentActivity();

		Log.d(LOGCAT_TAG, "onVehicleChanged, scoopUser : " + scoopUser);
		Log.d(LOGCAT_TAG, "onVehicleChanged, scoopAccomapganteur : " + (scoopAccomapganteur == null ? "null" : scoopAccomapganteur.size()));
		Log.d(LOGCAT_TAG, "onVehicleChanged, scoopCircuit : " + scoopCircuit);
		Log.d(LOGCAT_TAG, "onVehicleChanged, activityId : " + activityId);

		Utilisateur utilisateur = Convert.fromScoop(scoopUser);
		Log.d(LOGCAT_TAG, "onVehicleChanged, utilisateur : " + utilisateur);
		Circuit circuit = Convert.fromScoop(scoopCircuit);
		Log.d(LOGCAT_TAG, "onVehicleChanged, vehicule : " + vehicule);
		ModuleMetier moduleMetier = Convert.fromScoop(activityId);
		Log.d(LOGCAT_TAG, "onVehicleChanged, moduleMetier : " + moduleMetier);

		Log.d(LOGCAT_TAG, "IdentificationControleur depuis onVehicleChanged");

		// A vehicle change always goes through a login attempt, even when PRISM is already
		// identified.
		essaiConnexionPrism(moduleMetier, utilisateur, scoopAccomapganteur, vehicule, circuit);
	}

	@Override
	public void onApplicationMustExit() {
		// ScoopUtils prepares the exit before the connection is closed.
		ScoopUtils.instanceOf().prepareExit();
		Log.d(LOGCAT_TAG, "onApplicationMustExit service disconnect");
		scoop.disconnect();
	}

	@Override
	public void onEventCreated(ScoopEvent event, boolean ouvrirFiche) {
		Log.d(LOGCAT_TAG, "onEventCreated event récupéré : " + event.getTabletId() + " -- type: " + event.getEventType() + " -- terminsaison:" + event.isTermination());
		// Events received while no module is current are ignored completely.
		if(moduleMetierCourant==null ){

			return;
		}

		Evenement evenement = null;
		if(event.getTabletId() != null) {
			// A PRISM event is only built when the Scoop event has a tablet id. The last argument
			// is true for intervention events other than the protection stop.
			evenement = ScoopUtils.instanceOf().receptionEvenement(event, moduleMetierCourant.getCode(), estModuleMetierIntervention(moduleMetierCourant) && !event.getEventType().equalsIgnoreCase(REFID_ARRET_EN_PROTECTION)); 
		} 

		// During an intervention, the start of a protection stop records arrival on site. Its
		// termination records departure and end of intervention at the same instant, then clears
		// the trigger date.
		if (estModuleMetierIntervention(moduleMetierCourant) && event.getEventType().equalsIgnoreCase(REFID_ARRET_EN_PROTECTION)){

			Calendar c = GregorianCalendar.getInstance();
			if (!event.isTermination()){
				notifyEventIntervention(getApplicationContext().getString(R.string.arriveeSurSite), c, "dateArriveeSite");
			} else {
				notifyEventIntervention(getApplicationContext().getString(R.string.departDuSite), c, "dateDepartSite");
				notifyEventIntervention(getApplicationContext().getString(R.string.finIntervention), c, "dateFinIntervention");
				PrismUtils.razIntervention("dateDeclenchementIntervention");
			}
		}
		Log.d(LOGCAT_TAG, "estModuleMetierIntervention: " + estModuleMetierIntervention(moduleMetierCourant));
		// Other events created during an intervention update the dates of the intervention in
		// progress.
		if (estModuleMetierIntervention(moduleMetierCourant) &&  evenement!=null && !event.getEventType().equalsIgnoreCase(REFID_ARRET_EN_PROTECTION)) {
			Log.d(LOGCAT_TAG, "onEventCreated en intervention mise à jour des dates : ");
			PrismUtils.miseAJourEvenementInterventionEnCours(evenement);
		}

		if (evenement != null) {
			Log.d(LOGCAT_TAG, "onEventCreated evenement retourné : " + evenement.getIdReference());
			Log.d(LOGCAT_TAG, "openMetierApp : " + ouvrirFiche);
			// The event is either opened in its form for editing or pushed back to Scoop as a
			// business event, never both.
			if (ouvrirFiche) {
				Log.d(LOGCAT_TAG, "onEventCreated evenement a ouvrir par fiche evenement : " + evenement.getIdReference());
				ActionUtils.modificationEvenement(PrismApplication.getContext(),
						evenement);
			} else {
				getScoopConnection().addorUpdateMetierEvent(Convert.toScoopMetierEvent(evenement));
			}
		} else {
			Log.d(LOGCAT_TAG, "onEventCreated evenement non retourné");
		}
	}

	/**
	 * Stores the time of the calendar in the controller's intervention actions under the given
	 * key, updates agent parameters, adds the label as a comment and updates the intervention
	 * event in progress. With a calendar given, the label gets " - " and the formatted date; with
	 * null, the stored trigger date is tried and then the current time is used.
	 */
	private void notifyEventIntervention(String libelle, Calendar c, String action){
		long time = System.currentTimeMillis();
		if(c==null) {
			if (action.equals("dateDeclenchementIntervention") && PrismUtils.getParametresActionInterventions().containsKey("dateDeclenchementIntervention")) {
				String str = (String) PrismUtils.getParametresActionInterventions().get("dateDeclenchementIntervention");
				if (!GLS.estVide(str)) {
					GLS.getDate();
					GLS.getDate();
					c = GLSDate.toDate(str, GLSDate.formatDate);
				}
			}
			if(c==null) {
				c = GregorianCalendar.getInstance();
				c.setTimeInMillis(time);
			}
		} else {
			libelle+=" - " + PrismUtils.toString(c);
		}
		IdentificationControleurFactory.getInstance().getActionsInterventions().put(action, c.getTimeInMillis());
		GLS.getDate();
		GLS.getDate();
		PrismUtils.miseAJourParametresInterventionAgents(action, GLSDate.toDate(GLSDate.toDate(c.getTimeInMillis())));
		// The comment is timestamped with the call time, not with the calendar passed in.
		ajoutCommentaire(libelle, time);
		PrismUtils.modifierEvenementInterventionEnCours(action,c.getTimeInMillis(),null,false);
	}

	/**
	 * If the binder is not connected yet, binding is requested but the comment is only logged as
	 * an error, because binding completes later.
	 */
	private void ajoutCommentaire(String libelle, long time) {
		if (localisationService == null) {
			connectLocalisationService();
		}

		if (localisationService != null) {
			localisationService.ajoutCommentaire(libelle, time);
		} else {
			Log.e(LOGCAT_TAG, "ERREUR message impossible a integrer localisationService null" + libelle);
			PrismLogs.log("ERREUR message imossible a integrer localisationService null" + libelle);
		}
	}

	@Override
	public void onPauseBegin(String log) {
		if (localisationService != null) {
			localisationService.setArretVolontaire(true);
			if (log == null) {
				log = "Pause";
			}
			localisationService.ajoutCommentaire(log);
		} else {
			Log.e(LOGCAT_TAG, "ERREUR message impossible a integrer localisationService null");
			PrismLogs.log("ERREUR message imossible a integrer localisationService null");
		}
	}

	@Override
	public void onPauseEnd() {
		if (localisationService != null) {
			localisationService.setArretVolontaire(false);
		} else {
			Log.e(LOGCAT_TAG, "ERREUR message impossible a integrer localisationService null");
			PrismLogs.log("ERREUR message imossible a integrer localisationService null");
		}
	}

	@Override
	public void onMetierEventEditionAsked(String idEvenemenPrism) {
		// Without overlay permission, Scoop is only asked to request it and the form is not opened
		// in this call.
		if(!scoop.canDrawOverlays()){
			scoop.setOVerlayPermissionRequest();
		} else {
			try {
				ScoopUtils.instanceOf().ficheEvenement(idEvenemenPrism);
			} catch (ScoopException exp) {
				// Only failures to open the form are logged; other ScoopException kinds are
				// swallowed.
				if(exp.getScoopError() == ScoopException.ScoopError.ouvertureFicheEvenementImpossible){
					Log.e(LOGCAT_TAG, "onMetierEventEditionAsked exception evenement (" + idEvenemenPrism + ") : " + exp.getMessage());
				}
			}
		} 
	}

	@Override
	public void onMetierEventCancellationRequested(String idEvenemenPrism) {
		Evenement evenement = ScoopUtils.instanceOf().getEvenementFromId(this,idEvenemenPrism);
		if (evenement != null) {
			// The event is closed only when a user is logged in and that user's profile may close
			// it; otherwise nothing happens.
			if (IdentificationControleurFactory.getInstance().getUtilisateur() != null) {
				if (ProfilUtils.peutCloturerEvenement(evenement)) {
					PrismUtils.terminerEvenement(evenement);
				}
			}
		} else {
			Log.e(LOGCAT_TAG,"onMetierEventCancellationRequested impossible evenement (" + idEvenemenPrism+ ") non trouvé");
		}
	}

	@Override
	public void onMetierEventPositionEdited(String idEvenemenPrism,double lon, double lat) {
		Evenement evenement = ScoopUtils.instanceOf().getEvenementFromId(this,idEvenemenPrism);
		if (evenement != null) {
			// The new coordinates are narrowed to float and passed latitude first, then the whole
			// event list is sent again so Scoop shows the saved position.
			ScoopUtils.instanceOf().localiseEtSauvegarde(evenement,(float) lat, (float) lon);
			if (getInstance() != null) {
				((ScoopService) ScoopService.getInstance()).getScoopConnection().sendMetierEventsList();
			}
		} else {
			Log.e(LOGCAT_TAG, "onMetierEventPositionEdited impossible evenement (" + idEvenemenPrism + ") non trouvé");
		}
	}

	@Override
	public void onSensorDataUpdate(ScoopSensorData scoopSensorData) {

		// Sensor state persists across calls. Each update changes only the item it names, then the
		// whole set is pushed to the localisation service.
		if (donneesSaleuse == null) {
			donneesSaleuse = new DonneesSaleuse();
			donneesSaleuse.init();
			Log.d(LOGCAT_TAG, "init donneesSaleuse");
		}
		Log.d(LOGCAT_TAG, "onSensorDataUpdate : " + scoopSensorData.getItem() + " (" + scoopSensorData.getValue() + ")");

		Log.d(LOGCAT_TAG, "onDonneesSaleuseReceived before : " + donneesSaleuse);

		if ("HW_SALTING_S".equals(scoopSensorData.getItem())) {
			// The value is cast to int: 0 means unknown, above 1 means salting off (clutch and
			// flow 0), and any other value, 1 or negative, means salting on with a flow of 1000.
			if ((int) scoopSensorData.getValue() == 0) {
				donneesSaleuse.setEmbrayageSaleuse(DonneesSaleuse.INCONNU);
				donneesSaleuse.setDebitSel(DonneesSaleuse.INCONNU);
				if (localisationService != null) {
					localisationService.changerEtatSalageManuelNonDefini(); //init etat
				}
			}else if ((int) scoopSensorData.getValue() > 1) {
				donneesSaleuse.setEmbrayageSaleuse(0);
				donneesSaleuse.setDebitSel(0);
				if (localisationService != null) {
					localisationService.changerEtatSalageManuel(0);
					localisationService.setSalageScoop(false);
				}
			} else {
				donneesSaleuse.setEmbrayageSaleuse(1);
				donneesSaleuse.setDebitSel(1000);
				if (localisationService != null) {
					localisationService.changerEtatSalageManuel(1000);
					localisationService.setSalageScoop(true);
				}
			}
		} else if ("HW_SNOWBLADE_S".equals(scoopSensorData.getItem())) {
			// For 0, the blade becomes unknown only when the service is bound and Scoop is not
			// already reporting snow clearing. Above 1 the blade is up, otherwise it is down.
			if ((int) scoopSensorData.getValue() == 0) {
				if (localisationService != null
						&& !localisationService.isDeneigementScoop()) {
					donneesSaleuse.setLameBaissee(DonneesSaleuse.INCONNU);
					localisationService.changerPositionLameNonDefinie(); //init etat
				}
			} else if ((int) scoopSensorData.getValue() > 1) {
				donneesSaleuse.setLameBaissee(0);
				if (localisationService != null) {
					localisationService.changerPositionLame(false); //OFF
					localisationService.setDeneigementScoop(false);
				}
			} else {
				donneesSaleuse.setLameBaissee(1);
				if (localisationService != null) {
					localisationService.changerPositionLame(true); //ON
					localisationService.setDeneigementScoop(true);
				}
			}
		} else if ("LARGEUR_EPANDAGE".equals(scoopSensorData.getItem())) {
			// A width of 0 or -1 is unknown; any other width is kept only while Scoop reports
			// salting, so an update received before salting starts is recorded as unknown.
			if(scoopSensorData.getValue()==0f || scoopSensorData.getValue()==-1){
				donneesSaleuse.setLargeurTravail(DonneesSaleuse.INCONNU);
			}else if (localisationService != null && localisationService.isSalageScoop()) {
				donneesSaleuse.setLargeurTravail(scoopSensorData.getValue());
			} else {
				donneesSaleuse.setLargeurTravail(DonneesSaleuse.INCONNU);
			}
		} else if ("GRAMMAGE_SEL".equals(scoopSensorData.getItem())) {
			// A reading of 0.7 is cast to 0 and treated as empty. An empty reading becomes -1
			// while salting and unknown otherwise, and a real dose is kept only while salting.
			if((int)scoopSensorData.getValue()==0 || (int)scoopSensorData.getValue()==-1){
				if(localisationService != null && localisationService.isSalageScoop()){
					donneesSaleuse.setDebitSel(-1);
				}else{
					donneesSaleuse.setDebitSel(DonneesSaleuse.INCONNU);
				}
			}else if (localisationService != null && localisationService.isSalageScoop()) {
				donneesSaleuse.setDebitSel((int) scoopSensorData.getValue());
			} else {
				donneesSaleuse.setDebitSel(DonneesSaleuse.INCONNU);
			}
		} else if ("DOSAGE_SAUMURE".equals(scoopSensorData.getItem())) {
			// Same rule as salt dosage, except that an empty brine reading is always unknown.
			if((int)scoopSensorData.getValue()==0 || (int)scoopSensorData.getValue()==-1){
				donneesSaleuse.setDebitSaumure(DonneesSaleuse.INCONNU);
			}else if (localisationService != null && localisationService.isSalageScoop()) {
				donneesSaleuse
				.setDebitSaumure((int) scoopSensorData.getValue());
			} else {
				donneesSaleuse.setDebitSaumure(DonneesSaleuse.INCONNU);
			}
		}

		// Without a binder the updated values are only kept in the field and are sent with the
		// next update.
		if (localisationService != null) {
			localisationService.onDonneeSaleuseReceived(donneesSaleuse);
		}
	}

	public ScoopConnection getScoopConnection() {
		// Null until onStartCommand has run.
		return scoop;
	}

	public void initialiseMetierEvents() {
		Log.d(LOGCAT_TAG, "initialiseMetierEvents");
		scoop.initialisationEventTypes();
	}

	@Override
	public void onMetierEventCreateFromScoop(String codeReference, double longitude, double latitude,boolean creationMassive) {
		try {
			// Creation failures are swallowed, so Scoop gets no error back.
			ScoopUtils.instanceOf().evenementCreate(codeReference, longitude, latitude, creationMassive, estModuleMetierIntervention(moduleMetierCourant));
		} catch (ScoopException e) {

		}

	}

	private void connectLocalisationService() {
		try {
			Intent i = new Intent(getApplicationContext(), LocalisationService.class);
			// Uses the application context, so the binding is not tied to this service's own
			// context. The result arrives asynchronously through connLocalisation, and each call
			// made while a binding is pending issues another bindService.
			boolean ret = getApplicationContext().bindService(i, connLocalisation, Context.BIND_AUTO_CREATE);
			if (!ret) {
				Log.e(LOGCAT_TAG, "Impossible de bind le service.");
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service.", e);
		}
	}

	/**
	 * Updates the binder field. After a disconnect the field is null, and only methods that call
	 * connectLocalisationService request a new binding.
	 */
	final ServiceConnection connLocalisation = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			localisationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			localisationService = (LocalisationService.LocalisationBinder) binder;
		}
	};

	private void essaiConnexionPrism(ModuleMetier moduleMetier,
			Utilisateur utilisateur, List<Utilisateur> scoopAccomapganteur,
			Vehicule vehicule, Circuit circuit) {
		// Without a module, the Scoop session cannot map to a PRISM activity, so the PRISM service
		// is ended instead of logging in.
		if (moduleMetier != null) {
			// Missing user, vehicle and circuit are filled with PRISM defaults. A ScoopException
			// leaves the value null and the login is still attempted.
			if (utilisateur == null)
				try {
					utilisateur = ScoopUtils.instanceOf()
							.getUtilisateurDefaut();
					Log.d(LOGCAT_TAG, "essaiConnexionPrism, utilisateurDefaut : "
							+ utilisateur);
				} catch (ScoopException e) {
					e.printStackTrace();
				}
			if (vehicule == null)
				try {
					vehicule = ScoopUtils.instanceOf().getVehiculeDefaut();
					Log.d(LOGCAT_TAG, "essaiConnexionPrism, vehiculeDefaut : "
							+ vehicule);
				} catch (ScoopException e) {
					e.printStackTrace();
				}
			if (circuit == null)
				try {
					circuit = ScoopUtils.instanceOf().getCircuitDefaut();
					Log.d(LOGCAT_TAG, "essaiConnexionPrism, circuitDefaut : "
							+ circuit);
				} catch (ScoopException e) {
					e.printStackTrace();
				}

			// Scoop logins use an empty password.
			ETAT_IDENTIFICATION etatIdentification = IdentificationControleurFactory
					.getInstance().ScoopSeConnecter(
							utilisateur,
							"", // mot de passe
							scoopAccomapganteur, vehicule, moduleMetier,
							circuit);
			Log.d(LOGCAT_TAG, "etatIdentification : " + etatIdentification);
			// The main activity is refreshed only when identification succeeds and that activity
			// exists.
			if (etatIdentification == ETAT_IDENTIFICATION.IDENTIFICATION_OK && PrismAndroidActivity.getInstance() != null) {
				PrismAndroidActivity.getInstance().refresh();
			}
		} else {
			Log.d(LOGCAT_TAG, "fin de Service");
			IdentificationControleurFactory.getInstance().finDeService();
		}
	}

	@Override
	public void onCCHChanged(int CCH) {
		try {
			if (localisationService != null) {
				// -1 clears the CCH; any other number n is sent as "Cn", so 3 becomes "C3", with a
				// matching comment.
				if (CCH != -1) {
					localisationService.setCch("C" + CCH, true);
					localisationService.ajoutCommentaire(getResources().getString(R.string.selectionCCH) + "C" + CCH);
					Log.d(LOGCAT_TAG, "onCCHChanged: " + getResources().getString(R.string.selectionCCH) + "C" + CCH);
				} else {
					localisationService.setCch(null, true);
					localisationService.ajoutCommentaire("Déselection CCH");
				}
			}
		} catch (Exception e) {
			Log.d(LOGCAT_TAG, "onCCHChanged: " + e);
		}
	}

	/**
	 * Static and not side-effect free: when it returns true it has already flagged patrol
	 * parameter entry and started the intervention in the controller. moduleMetier must not be
	 * null once an intervention module exists.
	 */
	public static boolean estPassageEnIntervention(ModuleMetier moduleMetier,
			ModuleMetier moduleMetierCourant) {
		ModuleMetier moduleMetierIntervention = MetierCommun
				.getModuleMetierIntervention(IdentificationControleurFactory
						.getInstance().getModulesMetier());
		ModuleMetier moduleMetierPatrouillage = MetierCommun
				.getModuleMetierPatrouillage(IdentificationControleurFactory
						.getInstance().getModulesMetier());
		// The patrol module is checked for null here, like the intervention module.
		boolean passageEnIntervention = moduleMetierIntervention != null
				&& moduleMetier.getCode() == moduleMetierIntervention.getCode()
				&& moduleMetierCourant != null
				&& moduleMetierPatrouillage != null
				&& moduleMetierCourant.getCode() == moduleMetierPatrouillage
				.getCode();
		if (passageEnIntervention) {
			IdentificationControleurFactory.getInstance()
					.setSaisieParametresPatrouilleChangementModule(true);
			IdentificationControleurFactory.getInstance().departIntervention(
					moduleMetier);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * False when either module is null, otherwise compares codes only.
	 */
	public static boolean estModuleMetierIntervention(ModuleMetier moduleMetier) {
		ModuleMetier moduleMetierIntervention = MetierCommun
				.getModuleMetierIntervention(IdentificationControleurFactory
						.getInstance().getModulesMetier());
		return (moduleMetierIntervention != null && moduleMetier != null && moduleMetier
				.getCode() == moduleMetierIntervention.getCode());
	}

	@Override
	public void onDayBookAsked() {
		Log.d(LOGCAT_TAG, "onDayBookAsked");
		//Chargement de la Main Courante
		new AsyncTask<Void, Void, MainCouranteReponse>() {

			@Override
			protected MainCouranteReponse doInBackground(Void... params) {
				MainCouranteRequete mainCouranteRequete = new MainCouranteRequete();
				mainCouranteRequete.setMc(IdentificationControleurFactory.getInstance().getMainCourrante());

				HttpCommunication httpCommunication = new HttpCommunication();
				MainCouranteReponse mainCouranteReponse = httpCommunication.chargerMainCouranteHTML(mainCouranteRequete);

				// When the HTTP call returns null, the sample list is built, but the method still
				// returns null, so onPostExecute passes null to Convert.
				if(mainCouranteReponse == null){
					mainCouranteReponse = new MainCouranteReponse();
					List<MainCouranteReponse.EntreeDeMainCourante> demoMc = new ArrayList<MainCouranteReponse.EntreeDeMainCourante>();
					MainCouranteReponse.EntreeDeMainCourante emc = mainCouranteReponse.new EntreeDeMainCourante();
					emc.date = System.currentTimeMillis() - 1000*3600;
					emc.valeur = "";
					demoMc.add(emc);
					emc = mainCouranteReponse.new EntreeDeMainCourante();
					emc.date = System.currentTimeMillis();
					emc.valeur = "";
					demoMc.add(emc);
					mainCouranteReponse.setValeurs(demoMc);
					mainCouranteReponse = null;
				}
				return mainCouranteReponse;
			};

			@Override
			protected void onPostExecute(MainCouranteReponse mainCouranteReponse) {
				ArrayList<DayBookElement> arrayList = Convert.convertMainCouranteRepsone(mainCouranteReponse);
				//Envoi de la Main Courante vers Scoop
				scoop.setDayBook(arrayList);
			};
		}
		.execute();
	}

	/**
	 * Forwards directly to the connection, so it needs onStartCommand to have run.
	 */
	public void setSaturationStatus(boolean satable, boolean haveN) {
		scoop.setSaturationStatus(satable, haveN);
	}

	//Gestion de la position de la lame
	public void setDeneigementScoop(boolean deneigementScoop) {
		// Ignored while the localisation service is not bound.
		if (localisationService != null) {
			localisationService.setDeneigementScoop(deneigementScoop);
		}
	}

	public void setSalageScoop(boolean salageScoop) {
		if (localisationService != null) {
			localisationService.setSalageScoop(salageScoop);
		}
	}

	@Override
	public void onKeepAlive(int keepAlive) {
	}

	public ModuleMetier getModuleMetierCourant() {
		return moduleMetierCourant;
	}

	@Override
	public void onBarreauVHEditAsked() {
		Intent lancerBarreau = new Intent(getApplicationContext(), BarreauVHActivity.class);
		// Starting an activity from a service context requires a new task.
		lancerBarreau.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(lancerBarreau);
	}

}

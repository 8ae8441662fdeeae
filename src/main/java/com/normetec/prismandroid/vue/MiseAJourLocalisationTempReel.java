/*
 * Runs a background polling loop for real-time location. On each pass it reads the last position
 * from the bound localisation service and builds a location label. It also raises shadow-zone and
 * mowing-zone alerts, finds the nearest patrol waypoint, and in vehicle mode updates and logs
 * road-segment status and pushes it to the Scoop connection. It then reports speed and passes the
 * label to the changerLocalisation hook. run() binds the service and loops until stop() sets the
 * flag and unbinds. The binder field is set by ServiceConnection callbacks and read by the loop,
 * and the static alert ids are shared by every instance.
 */
package com.normetec.prismandroid.vue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import symelin.localisation.LocalisationTempsReel;

import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAvecDistance;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;
import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;
import com.neogls.scooptablette.beans.MetierBarreauVH;

import gls.outils.GLS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mise à jour de la localisation en temps réel.
 *
 */
public class MiseAJourLocalisationTempReel implements Runnable {

	public static final String LOGCAT_TAG = "MAJLocTempReel";
	/**
	 * Pause in milliseconds between two passes of the loop in run().
	 */
	protected static final int INTERVALLE_MISEAJOUR_LOCALISATION = 3000;
	/**
	 * Zone alerts are handled only below this speed: a position at 4.9 is processed, one at 5.0
	 * leaves the alert state untouched.
	 */
	public static final float MIN_VITESSE_ALERTE = 5.0F;
	protected IBarreauManager barreauManageur;
	/**
	 * Id of the zone last alerted for the vd side of zsProximite. It is static, so it is shared
	 * across instances, and stop() or leaving every zone resets it to null.
	 */
	protected static String zVdAlerte;
	protected static String zVgAlerte;
	protected boolean stop;
	/**
	 * Troncon id remembered by afficheMessageBarreauModifie between calls.
	 */
	protected String idBarreauModifie = null;
	/**
	 * Last non-null segment returned by miseAJourBarreau, used to avoid repeating the "no
	 * modification" comment.
	 */
	protected BarreauVH dernierBarreauModifie = null;
	protected Map<String, Integer> mapColorCCH = new HashMap<>();
	protected ZoneSensibleAProximite zsProximite;
	protected ZoneSensibleAvecDistance pointPassageProche;
	/**
	 * Loaded lazily on the first pass where automatic waypoint validation is on, then reused until
	 * initialiserValidationPointPassageAuto clears it.
	 */
	protected List<ZoneSensible> pointsPassageTournee;

	protected Context context;

	/**
	 * Does not bind the service; binding happens only when run() starts.
	 */
	public MiseAJourLocalisationTempReel(Context context) {
		Log.d(LOGCAT_TAG, "Lancement");
		this.context = context;
		this.mapColorCCH.put("C0", R.color.vh_c0);
		this.mapColorCCH.put("C1", R.color.vh_c1);
		this.mapColorCCH.put("C2", R.color.vh_c2);
		this.mapColorCCH.put("C3", R.color.vh_c3);
		this.mapColorCCH.put("C4", R.color.vh_c4);
		this.mapColorCCH.put("NR", R.color.gris_clair);
		initialiserValidationPointPassageAuto();
		this.stop = false;
	}

	/**
	 * Validates the waypoint found by the last getLocalisation pass; does nothing while none was
	 * found.
	 */
	public void validationPointPassage() {
		this.validationPointPassage(this.pointPassageProche);
	}
	
	/**
	 * Records the zone only in the identification controller, without touching the localisation
	 * service or the map.
	 */
	public void ajouterPointPassageValide(ZoneSensible zoneSensible) {
		IdentificationControleurFactory.getInstance().miseAJourZoneSensibleValideesPatrouille(zoneSensible);
	}

	/**
	 * Expects the service to be bound. One timestamp is shared by the service, the controller and
	 * the road map so they all record the same validation time.
	 */
	public void validationPointPassage(ZoneSensible z) {
		if (z != null) {
			long date = System.currentTimeMillis();
			this.serviceLocalisation.ajoutZoneValidee(z, date);
			Map<String, Long> mapDateValidationZS = new HashMap<String, Long>();
			mapDateValidationZS.put(z.getId(), date);
			IdentificationControleurFactory.getInstance().miseAJourZonesSensiblesValidees(mapDateValidationZS);
			PrismAndroidActivity.getInstance().miseAjourPointPassagePatrouille();
			if (PrismAndroidActivity.getInstance().getMap() != null) {
				PrismAndroidActivity.getInstance().getMap().updateSchemaRoutier(mapDateValidationZS);
			}
		}
	}

	/**
	 * Unwraps the zone from its distance holder before delegating.
	 */
	public void validationPointPassage(ZoneSensibleAvecDistance z) {
		if (z != null) {
			this.validationPointPassage(z.z);
		}
	}

	/**
	 * Returns " (label)" built from the last known position, or an empty string if anything
	 * throws.
	 */
	protected String getLocalisationPointPassage() {
		String pointPassageLibelle = "";
		try {
			LocalisationTempsReel l = LocalisationTempsReel.getInstance();
			String plocalisation = "";
			Position position = l.getDernierePosition();
			if (position != null) {
				plocalisation = position.toString();
			}
			// With no position, an empty string is passed as the label's default.
			String strLocalisation = l.getLibelleLocalisation(plocalisation);
			pointPassageLibelle = " (" + strLocalisation + ")";
		} catch (Exception e) {
			// ne rien faire ici, le point de passage ne s'affiche juste pas
		}
		return pointPassageLibelle;
	}

	public void afficherZonePointPassageProche() {
	}

	public LocalisationService.LocalisationBinder getServiceLocalisation() {
		return serviceLocalisation;
	}

	/**
	 * The loop notices the flag only after its current sleep, up to 3 s later. Clearing the static
	 * alert ids makes the next start alert again for zones already signalled.
	 */
	public void stop() {
		stop = true;
		zVgAlerte = null;
		zVdAlerte = null;
		if (serviceLocalisation != null) {
			try {
				// Unbinding a connection that is not registered throws IllegalArgumentException,
				// which is only logged here.
				context.getApplicationContext().unbindService(
						connLocalisation);
			} catch (IllegalArgumentException e) {
				Log.wtf(LOGCAT_TAG,
						"Erreur service non connecté alors que non null !!!");
			}
		}
	};

	/**
	 * Returns true when a segment message should be shown. If b is updated, its troncon id is
	 * remembered. If b is the remembered troncon and no longer updated, the id is cleared. If b is
	 * null while an id is remembered, the id is also cleared. Example: T1 updated gives true, T1
	 * unchanged next gives true and clears, then false.
	 */
	protected boolean afficheMessageBarreauModifie(BarreauVH b) {
		if (b != null) {
			if (b.estMisAJour()) {
				idBarreauModifie = b.getTronconID();
				return true;
			} else if (idBarreauModifie != null
					&& GLS.egal(b.getTronconID(), idBarreauModifie)) {
				idBarreauModifie = null;
				return true;
			}
		} else if (idBarreauModifie != null) {
			idBarreauModifie = null;
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		// Resetting the flag lets the same instance be run again after stop().
		this.stop = false;
		// Binding is asynchronous, so the first passes may see a null service and only sleep.
		this.connectLocalisationService();
		while (!stop) {
			// Positions are processed only when this returns false; when true, an automatic stop
			// may be triggered instead.
			boolean gpsDesactive = PrismUtils.isLocationPowerSaveModeInactive();
			
			Log.d(LOGCAT_TAG, "GPS-DESACTIVE-" + gpsDesactive + " - " + serviceLocalisation);
			if (serviceLocalisation != null) {
				if(gpsDesactive == false){ 
					PrismUtils.testGpsReactive(serviceLocalisation);
					
					Position position = serviceLocalisation.getDernierePosition();
					if (position != null) {
						StringBuffer sb = new StringBuffer();
						// Timestamps used for the debug timing suffix appended below.
						long avantLoc = System.currentTimeMillis();
						try {
							if (PrismUtils.peutAfficherLocalisationTempsReel()) {
								sb.append(getLocalisation(position));
							} else {
								sb.append("");
							}
						} catch (Exception e) {
							Log.e(LOGCAT_TAG,
									"erreur affichage localisation temps réel", e);
						}
						long avantBarreaux = System.currentTimeMillis();
						BarreauVH br = null;
						try {
							// Indicateur barreau dans tableau de bord véhicule
		
							if (PrismUtils.estEnVH()
									&& ConfigurationControleurFactory.getInstance()
											.isBarreauxEnable()) {
		
								Log.d(LOGCAT_TAG, "Mise à jour temps reel des barreaux  -> "+ position.toString());
								// Null when no CCH is set or the position has not changed.
								br = miseAJourBarreau(position);
								if (br != null) {
									// For an "NR" status the comment is added only if the last
									// segment was null, had another id, or had a CCH other than
									// "NR". The same NR segment seen twice is therefore logged
									// once.
									if (GLS.egal(br.getStatus(), "NR")) {
										if (dernierBarreauModifie == null
												|| !GLS.egal(
														dernierBarreauModifie.getId(),
														br.getId())
												|| !GLS.egal(
														dernierBarreauModifie
																.getCch(), "NR")) {
											String msg = PrismUtils.getLibelleBarreau(br)+ context.getString(R.string.barreau_no_modif);
											serviceLocalisation
													.ajoutCommentaire(msg);
										}
									} else if (br.estMisAJour()) {
										// An updated segment is logged as its label, an arrow and
										// its new status.
										String msg = PrismUtils.getLibelleBarreau(br)+ " --> " + br.getStatus();
										serviceLocalisation.ajoutCommentaire(msg);
									}
									dernierBarreauModifie = br;
								}
								// Enregistrement dans scoop
								if(ScoopService.getInstance() != null){
									if(ScoopService.getInstance().getScoopConnection() != null){
										// A separate lookup sends the current segment's label to
										// Scoop, or an empty string when there is none.
										BarreauVH barreau = getBarreauVH(position);
										ScoopService.getInstance().getScoopConnection().setBarreauVH(new MetierBarreauVH(barreau != null ? barreau.getLibelle() : ""));
									}
								}
							}
						} catch (Exception e) {
							Log.e(LOGCAT_TAG, "erreur chargement barreaux", e);
						}
						long apresBarreaux = System.currentTimeMillis();
						if (ConfigurationControleurFactory.getInstance().getDebug()) {
							// Durations are shown in seconds, e.g. 120 ms gives "#l0.12s".
							String strLocalisation = "#l"+ (avantBarreaux - avantLoc) / 1000.0 +"s";
							String strBarreaux = "#b"+  (apresBarreaux - avantBarreaux) / 1000.0 + "s#";
							sb.append(strLocalisation + strBarreaux);
						}
						try {
							// Throwable is caught so a failure in the subclass hook cannot end the
							// loop.
							changerLocalisation(sb.toString(), br);
						} catch (Throwable e) {
							Log.e(LOGCAT_TAG, "ERR CHANGEMENT LOCALISATION", e);
						}
					}
					// Gestion de la vitesse
					if (position != null && PrismAndroidActivity.getInstance() != null) {
						// Speed is truncated to an int, e.g. 12.7 becomes 12.
						PrismAndroidActivity.getInstance().notifyActionPermanente(IActionPermanente.ACTION_TYPE.SPEED, new Float(position.getVitesse()).intValue());
					}
				}
				else if (serviceLocalisation.getArretVolontaire() == false
						&& (ScoopService.getInstance() == null || ScoopService.getInstance()
								.getScoopConnection() == null)) {
					// Stops tracking automatically unless the user stopped it on purpose or a
					// Scoop connection exists.
					PrismUtils.arretAutomatique(serviceLocalisation);
				}
			}
			try {
				// An interrupt only prints the trace; the loop ends solely through the stop flag.
				Thread.sleep(INTERVALLE_MISEAJOUR_LOCALISATION);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private BarreauVH getBarreauVH(Position po) {
		// Shares the lazily created manager with miseAJourBarreau.
		if(barreauManageur == null){
			barreauManageur = BarreauManagerFactory.getInstance(PrismUtils.getPrismContext());
		}
		return barreauManageur.getBarreauVH(po);
	}

	/**
	 * Empty hook for subclasses; receives the label with any debug suffix, and br may be null.
	 */
	protected void changerLocalisation(String localisation, BarreauVH br) {
		
	}

	public BarreauVH getDernierBarreauModifie() {
		return dernierBarreauModifie;
	}

	protected void initialiserValidationPointPassageAuto() {
		pointPassageProche = null;
		pointsPassageTournee = null;
	}

	/**
	 * These callbacks set or clear the binder that run(), stop() and getLocalisation test before
	 * use.
	 */
	final ServiceConnection connLocalisation = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			serviceLocalisation = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			serviceLocalisation = (LocalisationService.LocalisationBinder) arg1;
		}
	};

	/**
	 * Le binder du service de localisation.
	 */
	protected LocalisationService.LocalisationBinder serviceLocalisation;

	/**
	 * Synchronized so segment updates do not overlap. Nothing is updated when no CCH is set or
	 * LocalisationTempsReel reports the same position as before; forceCch is passed through to the
	 * manager.
	 */
	protected synchronized BarreauVH miseAJourBarreau(Position pos) {
		if(barreauManageur == null){
			barreauManageur = BarreauManagerFactory.getInstance(PrismUtils.getPrismContext());
		}
		BarreauVH barreau = null;
		String cch = serviceLocalisation.getCch();
		boolean forceCch = serviceLocalisation.getForceCch();
		if (cch != null) {
			boolean estMemePosition = LocalisationTempsReel.getInstance().estMemePosition();
			if (!estMemePosition) {
				barreau = barreauManageur.miseAJour(pos, cch, forceCch);
			}
		}
		return barreau;
	}

	protected void connectLocalisationService() {
		Intent i = new Intent(this.context.getApplicationContext(),
				LocalisationService.class);
		// The application context keeps the binding independent of any activity. A failed bind is
		// only logged, and the loop keeps sleeping with a null service.
		if (!this.context.getApplicationContext().bindService(i, connLocalisation,
				Context.BIND_AUTO_CREATE)) {
			Log.e("MAJLocTempReel", "Impossible de bind le service localisation.");
		}
	}

	public String getLibelleLocalisation() {
		// Falls back to the "no localisation" string as the default label.
		LocalisationTempsReel l = LocalisationTempsReel.getInstance();
		String retour = l
				.getLibelleLocalisation(PrismUtils.getString(R.string.nolocalisation));
		return retour;
	}

	/**
	 * Renvoie le libellé de localisation et gère les alertes de zones sensibles.
	 */
	protected String getLocalisation(Position position) {
		// Stays empty when the service is not bound.
		StringBuffer retour = new StringBuffer();
		if (serviceLocalisation != null) {
			try {
				LocalisationTempsReel l = LocalisationTempsReel.getInstance();
				// The position must be fed in before the label is read so the label matches it.
				l.miseAJourLocalisation(position);
				String strLocalisation = l.getLibelleLocalisation(PrismUtils
						.getString(R.string.nolocalisation));
				retour.append(strLocalisation);
				if (PrismUtils.estGestionZoneOmbre()) {
					// Gestion des zones d'ombre
					zsProximite = l.miseAJourZoneOmbre(position);
					// Above the threshold nothing is alerted or cleared, so alert ids survive
					// while moving fast.
					if (position.getVitesse() < MIN_VITESSE_ALERTE) {
						if (zsProximite != null && zsProximite.estDedans()) {
							// Alerts when a side is inside a zone whose id differs from the one
							// last alerted on that side. Example: vd inside Z1 already alerted, vg
							// inside Z2 with zVgAlerte null: an alert is shown.
							if ((zsProximite.estVdDedans() && (zVdAlerte == null || !GLS
									.egal(zsProximite.vd.z.getId(), zVdAlerte)))
									|| (zsProximite.estVgDedans() && (zVgAlerte == null || !GLS
											.egal(zsProximite.vg.z.getId(),
													zVgAlerte)))) {
								// Both sides are recorded at once, null for an absent side.
								zVdAlerte = zsProximite.vd != null ? zsProximite.vd.z
										.getId() : null;
								zVgAlerte = zsProximite.vg != null ? zsProximite.vg.z
										.getId() : null;
								if (PrismAndroidActivity.getInstance() != null) {
									PrismAndroidActivity
											.getInstance()
											.afficherAlerteZoneOmbre(zsProximite);
								} else {
									Log.e(LOGCAT_TAG, "ACT NULL MAJ TPS REEL getLoc");
								}
							}
						} else {
							// Leaving every zone clears both ids so re-entering the same zone
							// alerts again.
							zVdAlerte = null;
							zVgAlerte = null;
						}
					}
				}
				
				if(PrismUtils.validationPointPassageAuto()){
					// Calcul des points de passage proches
					if(pointsPassageTournee == null){
						pointsPassageTournee = PrismUtils.getPointsPassageTournee();
					}
					if(!GLS.estVide(pointsPassageTournee)){
						// Already validated zones and the threshold are passed in. With an empty
						// list, pointPassageProche keeps its previous value.
						pointPassageProche = PrismUtils.getZonesSensiblesProches(position, pointsPassageTournee, IdentificationControleurFactory.getInstance().getZonesSensiblesValideesPatrouilles(), PrismUtils.getSeuilValidationPointPassage());
					}
					
				}
				
				if (PrismUtils.estGestionZoneSensibleFauchage()) {
					// Mowing zones reuse the same logic and the same static ids, and overwrite
					// zsProximite. When both checks are on, this block decides what
					// getZoneSensibleAProximite returns.
					zsProximite = l.miseAJourZoneOmbre(position,ConstantesPrismCommun.LIST_CODE_ZONE_SENSIBLE_FAUCHAGE, 
							IdentificationControleurFactory.getInstance().getCircuit().getId());
					if (position.getVitesse() < MIN_VITESSE_ALERTE) {
						if (zsProximite != null && zsProximite.estDedans()) {
							if ((zsProximite.estVdDedans() && (zVdAlerte == null || !GLS .egal(zsProximite.vd.z.getId(), zVdAlerte)))
									|| (zsProximite.estVgDedans() && (zVgAlerte == null || !GLS .egal(zsProximite.vg.z.getId(),zVgAlerte)))) {
								zVdAlerte = zsProximite.vd != null ? zsProximite.vd.z .getId() : null;
								zVgAlerte = zsProximite.vg != null ? zsProximite.vg.z .getId() : null;
								if (PrismAndroidActivity.getInstance() != null) {
									PrismAndroidActivity .getInstance()
											.afficherAlerteZoneOmbre(zsProximite);
								} else {
									Log.e(LOGCAT_TAG, "ACT NULL MAJ TPS REEL getLoc");
								}
							}
						} else {
							zVdAlerte = null;
							zVgAlerte = null;
						}
					}
				}
			} catch (Exception e) {
				// Any failure is logged, and the label gathered so far is still returned.
				Log.e(LOGCAT_TAG, "", e);
			}
		}
		return retour.toString();
	}

	public ZoneSensibleAvecDistance getPointPassageProche() {
		return pointPassageProche;
	}

	/**
	 * Returns the result of the last zone check run, which may be the mowing one.
	 */
	public ZoneSensibleAProximite getZoneSensibleAProximite() {
		return zsProximite;
	}
}

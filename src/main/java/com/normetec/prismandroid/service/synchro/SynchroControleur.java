/*
 * Keeps one background thread that runs a synchronisation round every minute. A round sends the
 * queued events in one request that also asks for events changed since the stored server date, and
 * saves the answer locally. If barreaux are enabled, it then requests barreaux changed since their
 * own stored date. recevoirEvenement fills the queue from other threads under the queue's own
 * lock, while synchroniser and applicationDemarre share the controller's lock. The dates and the
 * last centre are kept in the default SharedPreferences, so progress survives restarts.
 */
package com.normetec.prismandroid.service.synchro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.evenement.IEvenementManager;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;
import com.normetec.prismcentral.beans.BarreauVH;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Synchronisation périodique avec le serveur central : envoie les événements saisis, reçoit ceux
 * modifiés depuis DATE_DERNIER_RECEPTION_EVENEMENT pour la zone, la délégation et le centre, puis
 * (barreaux activés) envoie les barreaux modifiés et reçoit ceux modifiés depuis
 * DATE_DERNIER_RECEPTION_BARREAUX. Un changement de centre (CENTRE_UTILISE_PRECEDEMENT) refait
 * une réception complète.
 */
public class SynchroControleur implements ISynchroControleur {

	private static final String LOGCAT_TAG = "SynchroControleur";

	/**
	 * Pause between the end of one round and the start of the next, so rounds on this thread never
	 * overlap.
	 */
	static final long INTERVALLE_SYNCHRO_MS = 60000;

	static final String DATE_DERNIER_RECEPTION_EVENEMENT = "DATE_DERNIER_RECEPTION_EVENEMENT";
	static final String DATE_DERNIER_RECEPTION_BARREAUX = "DATE_DERNIER_RECEPTION_BARREAUX";
	static final String CENTRE_UTILISE_PRECEDEMENT = "CENTRE_UTILISE_PRECEDEMENT";

	/**
	 * Envoi des événements saisis et demande de ceux modifiés depuis une date (-1 = tous).
	 */
	public static class EvenementsRequete implements Serializable {
		private static final long serialVersionUID = 2918437706331290874L;
		public List<Evenement> evenements;
		public long depuis;
		public String zoneRoutiere;
		public String delegation;
		public String centre;
	}

	/**
	 * Evénements modifiés depuis la date demandée, et la date du serveur.
	 */
	public static class EvenementsReponse implements Serializable {
		private static final long serialVersionUID = -4485150203785409021L;
		public List<Evenement> evenements;
		public long dateServeur;
	}

	/**
	 * Envoi des barreaux saisis et demande de ceux modifiés depuis une date (-1 = tous).
	 */
	public static class BarreauxVHRequete implements Serializable {
		private static final long serialVersionUID = 6020178310923355610L;
		public List<BarreauVH> barreaux;
		public boolean terminer;
		public boolean imprimer;
		public long depuis;
		public String zoneRoutiere;
		public String centre;
	}

	/**
	 * Barreaux modifiés depuis la date demandée, et la date du serveur.
	 */
	public static class BarreauxVHReponse implements Serializable {
		private static final long serialVersionUID = 3305818512957437812L;
		public List<BarreauVH> barreaux;
		public long dateServeur;
	}

	private final List<Evenement> aEnvoyer = new ArrayList<Evenement>();

	/**
	 * Starts at ERREUR until a round completes; it is read from other threads without locking,
	 * hence volatile.
	 */
	private volatile EtatSynchro etat = EtatSynchro.ERREUR;

	private Thread thread;

	SynchroControleur() {
	}

	@Override
	public synchronized void applicationDemarre() {
		// A thread is created only when none exists or the previous one has ended; because this
		// method shares the lock with synchroniser, the call waits for any round in progress.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread("Synchro") {
				@Override
				public void run() {
					// The thread ends when interrupted, whether seen at this check or during the
					// sleep.
					while (!isInterrupted()) {
						synchroniser();
						try {
							Thread.sleep(INTERVALLE_SYNCHRO_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			thread.start();
		}
	}

	@Override
	public void recevoirEvenement(Evenement evenement) {
		synchronized (aEnvoyer) {
			// seule la dernière version d'un événement part
			for (Iterator<Evenement> it = aEnvoyer.iterator(); it.hasNext();) {
				if (it.next().getIdReference().equals(evenement.getIdReference())) {
					it.remove();
				}
			}
			aEnvoyer.add(evenement);
		}
	}

	@Override
	public EtatSynchro getEtatSynchro() {
		return etat;
	}

	/**
	 * Un tour de synchronisation ; l'état passe à ERREUR dès qu'un échange échoue, les
	 * événements non envoyés restent en attente.
	 */
	synchronized void synchroniser() {
		Context context = PrismUtils.getPrismContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		IConfigurationControleur<?> configuration = ConfigurationControleurFactory.getInstance();
		// A null centre is compared as "", which matches the stored default, so no reset happens
		// until a centre is set.
		String centre = configuration.getCentre() == null ? "" : configuration.getCentre();
		if (!centre.equals(preferences.getString(CENTRE_UTILISE_PRECEDEMENT, ""))) {
			// A new centre restarts both receptions from -1 and clears the local barreau base; the
			// event reception then also takes the full-download path below.
			preferences.edit().putLong(DATE_DERNIER_RECEPTION_EVENEMENT, -1).putLong(DATE_DERNIER_RECEPTION_BARREAUX, -1)
					.putString(CENTRE_UTILISE_PRECEDEMENT, centre).commit();
			BarreauManagerFactory.getInstance(context).resetBD();
		}
		HttpCommunication http = new HttpCommunication();

		etat = EtatSynchro.ENVOI;
		EvenementsRequete requete = new EvenementsRequete();
		synchronized (aEnvoyer) {
			// Snapshot taken under the queue lock, so recevoirEvenement can keep adding while the
			// request is being sent.
			requete.evenements = new ArrayList<Evenement>(aEnvoyer);
		}
		requete.depuis = preferences.getLong(DATE_DERNIER_RECEPTION_EVENEMENT, -1);
		requete.zoneRoutiere = configuration.getZoneRoutiere();
		requete.delegation = configuration.getDelegation();
		requete.centre = centre;
		EvenementsReponse reponse = (EvenementsReponse) http.envoyer(requete);
		// A null answer counts as failure: the queue and the stored date stay unchanged, so the
		// same events and the same range are tried again next round.
		if (reponse == null) {
			etat = EtatSynchro.ERREUR;
			return;
		}
		synchronized (aEnvoyer) {
			// Removes only what this request carried; events queued after the snapshot stay,
			// unless equal to one that was sent.
			aEnvoyer.removeAll(requete.evenements);
		}
		etat = EtatSynchro.RECEPTION;
		IEvenementManager evenements = EvenementManagerFactory.getInstance(context);
		if (reponse.evenements != null) {
			for (Evenement evenement : reponse.evenements) {
				evenements.sauvegarderEvenement(evenement, true);
			}
		}
		// Only after a full reception, for example on the first round or after a change of centre.
		if (requete.depuis == -1) {
			evenements.supprimerEvenementsNonLocalises();
		}
		// The server's date, not the device clock, bounds the next request, so the next range is
		// measured on the server's clock.
		preferences.edit().putLong(DATE_DERNIER_RECEPTION_EVENEMENT, reponse.dateServeur).commit();
		IdentificationControleurFactory.getInstance().setDejaSynchronise(true);
		Log.d(LOGCAT_TAG, requete.evenements.size() + " \u00e9v\u00e9nements envoy\u00e9s, "
				+ (reponse.evenements == null ? 0 : reponse.evenements.size()) + " re\u00e7us");

		if (configuration.isBarreauxEnable()) {
			IBarreauManager barreaux = BarreauManagerFactory.getInstance(context);
			etat = EtatSynchro.ENVOI;
			List<BarreauVH> modifies = new ArrayList<BarreauVH>();
			for (BarreauVH b : barreaux.getBarreauxVH()) {
				if (b.estMisAJour()) {
					modifies.add(b);
				}
			}
			if (!modifies.isEmpty()) {
				// Updated barreaux go to sauvegarderBarreauVH; the request below carries an empty
				// barreau list.
				barreaux.sauvegarderBarreauVH(modifies, false, false);
			}
			etat = EtatSynchro.RECEPTION;
			BarreauxVHRequete requeteBarreaux = new BarreauxVHRequete();
			requeteBarreaux.barreaux = new ArrayList<BarreauVH>();
			requeteBarreaux.depuis = preferences.getLong(DATE_DERNIER_RECEPTION_BARREAUX, -1);
			requeteBarreaux.zoneRoutiere = configuration.getZoneRoutiere();
			requeteBarreaux.centre = centre;
			BarreauxVHReponse reponseBarreaux = (BarreauxVHReponse) http.envoyer(requeteBarreaux);
			// The event date is already committed, so a failure here repeats only the barreau
			// request next round.
			if (reponseBarreaux == null) {
				etat = EtatSynchro.ERREUR;
				return;
			}
			if (reponseBarreaux.barreaux != null) {
				for (BarreauVH b : reponseBarreaux.barreaux) {
					barreaux.updateBarreauVH(b);
				}
			}
			preferences.edit().putLong(DATE_DERNIER_RECEPTION_BARREAUX, reponseBarreaux.dateServeur).commit();
		}
		// Reached only when every exchange in the round got an answer.
		etat = EtatSynchro.OK;
	}
}

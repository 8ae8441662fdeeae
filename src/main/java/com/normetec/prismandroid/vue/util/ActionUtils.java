package com.normetec.prismandroid.vue.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.neogls.prismandroid.R;
import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Visite;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.onedrive.OneDriveUtils;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.MiseAJourLocalisationTempReelActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.SaisieParametres;
import com.normetec.prismandroid.vue.evenements.ActionEnCours;
import com.normetec.prismcentral.beans.ListeDestinataireMail;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;

import gls.outils.GLS;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Actions partagées par les écrans : captures GPS, création et modification d'événements,
 * validation des points de passage, rapport de visite, actions différées.
 */
public final class ActionUtils {

	private static final String LOGCAT_TAG = "ActionUtils";

	private ActionUtils() {
	}

	/**
	 * Enregistre la position parmi les captures GPS de la session, dans la limite du maximum.
	 */
	public static void captureGPS(Activity a, Position p, View v) {
		// A missing position only shows a message, but the capture label below is still refreshed.
		if (p == null) {
			AfficheMessage.affiche(a, v, a.getString(R.string.aucunePositionGps));
		} else if (PrismUtils.getNbPositionsGPSCapturees() < PrismUtils.getMaxCapturesGPS()) {
			// The key is the capture time to the millisecond, so keys sort in capture order; two
			// captures in the same millisecond share a key and the second replaces the first.
			String cle = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.FRANCE).format(new Date());
			IdentificationControleurFactory.getInstance().getCapturesGPS().put(cle, p);
			AfficheMessage.affiche(a, v, a.getString(R.string.captureGpsEnregistree));
		} else {
			AfficheMessage.affiche(a, v, a.getString(R.string.captureGpsMax));
		}
		// The main screen's capture counter is refreshed in every branch, including after a
		// refused capture.
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().miseAJourLibelleCaptureGPS();
		}
	}

	public static void creationEvenement(Activity a, String codeNature) {
		creationEvenement(a, codeNature, null);
	}

	/**
	 * Ouvre la saisie d'un événement de cette nature, rattaché à la situation donnée (null = une
	 * nouvelle).
	 */
	public static void creationEvenement(Activity a, String codeNature, String idSituation) {
		// A null here comes from an unknown nature code and ends in the "nature not found" message
		// before any rights check.
		Nature n = DeepCopy.copy(IdentificationControleurFactory.getInstance().natureForCode(codeNature));
		if (n == null) {
			AfficheMessage.affiche(a, null, a.getString(R.string.erreurnatureintrouvable));
		} else if (!ProfilUtils.peutCreerEvenement(n)) {
			AfficheMessage.affiche(a, null, a.getString(R.string.creationEvenementInterdite));
		} else {
			Intent intent = PrismUtils.getIntentCreationEvenement(a, false).putExtra("nature", n);
			if (idSituation != null) {
				intent.putExtra("idSituation", idSituation);
			}
			a.startActivity(intent);
		}
	}

	public static void modificationEvenement(Context c, Evenement e) {
		modificationEvenement(c, e, null, false);
	}

	/**
	 * Ouvre la saisie de l'événement avec ses valeurs ; repositionnement force une nouvelle
	 * localisation GPS.
	 */
	public static void modificationEvenement(Context c, Evenement e, View ancre, boolean repositionnement) {
		if (e == null) {
			AfficheMessage.affiche(c, ancre, c.getString(R.string.aucuneIntervention));
			return;
		}
		// Once e is checked, its nature value is expected to be present.
		Nature n = DeepCopy.copy(IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode()));
		if (n == null) {
			AfficheMessage.affiche(c, ancre, c.getString(R.string.erreurnatureintrouvable));
		} else if (!ProfilUtils.peutModifierEvenement(e)) {
			AfficheMessage.affiche(c, ancre, c.getString(R.string.modificationEvenementInterdite));
		} else {
			// The form opens pre-filled with the event's current values.
			n.chargerValeurs(e.getValeurNature());
			Intent intent = PrismUtils.getIntentCreationEvenement(c, false).putExtra("EVENEMENT_MODIF_EXTRA", e)
					.putExtra("nature", n).putExtra("repositionnement", repositionnement);
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK; without it Android refuses the start.
			if (!(c instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			c.startActivity(intent);
		}
	}

	/**
	 * Valide le point de passage, l'écrit à la main courante et l'annonce.
	 */
	public static void validationPointPassageProche(Context c, MiseAJourLocalisationTempReelActivity m, ZoneSensible z, View bouton,
			String commentaire) {
		// The validation is recorded first, so it holds even when there is no location service to
		// log it.
		m.validationPointPassage(z);
		// For example "Passage sur la D12 - Pont" followed by the comment when one is given.
		String message = "Passage sur la " + z.getAxe() + " - " + z.getDescription() + (GLS.estVide(commentaire) ? "" : " " + commentaire);
		if (m.getServiceLocalisation() != null) {
			m.getServiceLocalisation().ajoutCommentaire(message);
		}
		AfficheMessage.affiche(c, bouton, message);
	}

	/**
	 * Écrit le rapport de la visite (un relevé par ligne, avec son code) puis propose son envoi aux
	 * destinataires des données métier "destinatairesRapportVisite".
	 * 
	 * @param idsReleves identifiants de référence des relevés choisis (un relevé pas encore
	 *            synchronisé n'a pas de code)
	 */
	public static void genereRapportVisite(Activity a, List<String> idsReleves, Visite visite, View bouton) {
		// The file name is stamped to the second, so two reports made in the same second write to
		// the same file.
		File rapport = new File(RessourcesControleurFactory.getInstance().getCheminRepertoireTemporaire(),
				"rapport_visite_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(new Date()) + ".txt");
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
		try (FileWriter ecriture = new FileWriter(rapport)) {
			ecriture.write(visite + "\n");
			// Every listed event is scanned; lines follow the listing order, not the order of
			// idsReleves.
			for (EvenementAvecDistance ead : EvenementManagerFactory.getInstance(a).listerEvenements(0)) {
				if (idsReleves.contains(ead.e.getIdReference())) {
					// Line breaks in the label become spaces, so each relevé stays on one line of
					// the report.
					ecriture.write(ead.e.getCodeEvenement() + " ; " + format.format(new Date(ead.e.getDateCreation())) + " ; "
							+ PrismUtils.getLibelleLocalisation(ead.e).replace('\n', ' ') + "\n");
				}
			}
		} catch (IOException e) {
			Log.e(LOGCAT_TAG, "Rapport de visite impossible", e);
			AfficheMessage.affiche(a, bouton, e.getMessage());
			// On a write failure nothing is offered for sending; a partly written file may remain.
			return;
		}
		// The report path is stored in the session parameters under the file list component before
		// recipients are asked.
		PrismUtils.getParametresActionInterventions().put(SaisieParametres.NOM_COMPOSANT_LISTE_FICHIERS, rapport.getPath());
		ListeDestinataireMail destinataires = (ListeDestinataireMail) IdentificationControleurFactory.getInstance().getDonneesMetiers()
				.get("destinatairesRapportVisite");
		if (destinataires != null && !GLS.estVide(destinataires.getDestinataires())) {
			// avec OneDrive configuré, le dossier OneDrive de la configuration offre ses fichiers à joindre
			PrismOneDriveFolder racine = null;
			// The OneDrive folder is looked up only when a client id is configured; any failure
			// leaves racine null and recipient entry continues without it.
			if (!GLS.estVide(ConfigurationControleurFactory.getInstance().getOneDriveClientID())) {
				try {
					racine = OneDriveUtils.getInstance().getFolder(PrismUtils.getString("mce.onedrive.drive", ""),
							PrismUtils.getString("mce.onedrive.dossier", "root"), 1, false);
				} catch (Exception e) {
					Log.e(LOGCAT_TAG, "Chargement du dossier OneDrive impossible", e);
				}
			}
			SaisieParametres.saisieListeDestinataireMailAvantEnvoi(destinataires, racine);
		} else {
			// Without configured recipients the mail client opens with no address, only the
			// attachment.
			PrismUtils.envoiMail(a, new String[0], new String[] { rapport.getPath() });
		}
	}

	/**
	 * Lance une action différée sur la cible, une seule à la fois : le message est montré tout de
	 * suite, l'action s'exécute après le délai.
	 */
	public static void lancer(Activity a, final ActionEnCours cible, final int actionId, String message, View vue, final String texte,
			int dureeToast, int delaiMs) {
		// Only one delayed action per target: a call made while one is pending is dropped without
		// any message.
		if (cible.aActionEnCours()) {
			return;
		}
		cible.setActionEnCours();
		// Toast.LENGTH_LONG maps to 3500 ms, any other value to 2000 ms.
		AfficheMessage.affiche(a, vue, message, dureeToast == android.widget.Toast.LENGTH_LONG ? 3500 : 2000);
		// The action runs on the main thread after delaiMs; the finally clears the flag even if
		// the action throws, otherwise the target would stay blocked for good.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			try {
				cible.action(actionId, texte);
			} finally {
				cible.setActionTerminee();
			}
		}, delaiMs);
	}
}

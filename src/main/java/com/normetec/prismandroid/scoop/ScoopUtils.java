/*
 * Matches identifiers received from SCOOP to the PRISM users, vehicles, business modules and
 * circuits held by the identification controller. It also resolves the configured defaults, picks
 * day or night colours from the SCOOP connection, and turns SCOOP requests into PRISM events.
 * Lookups scan the controller's lists in order, take the first match and throw ScoopException when
 * nothing matches. Events go through receptionEvenement or evenementCreate, then nouvelEvenement
 * when the event is new, then localiseEtSauvegarde, which asks the server for the PR location and
 * saves a new version. The class holds no state besides its singleton, so every instance method
 * reads the controller and configuration afresh.
 */
package com.normetec.prismandroid.scoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.scooptablette.beans.ScoopEvent;

import java.util.List;
import java.util.UUID;
import symelin.localisation.LayerUtil;

/**
 * Outils de la liaison SCOOP : correspondance des identifiants SCOOP avec les données PRISM
 * (utilisateur, véhicule et circuit par leur identifiant, activité par le code du module métier),
 * valeurs par défaut prises de la configuration du serveur ("mce.scoop.utilisateur.defaut" et
 * "mce.scoop.vehicule.defaut" : codes, "mce.scoop.circuit.defaut" : identifiant), couleurs jour /
 * nuit et événements venus de SCOOP.
 */
public class ScoopUtils {

	private static final String LOGCAT_TAG = "ScoopUtils";

	/**
	 * State written by localiseEtSauvegarde on every call, whether or not the server returned a
	 * PR.
	 */
	private static final int ETAT_LOCALISE = 2;

	private static ScoopUtils instance;

	/**
	 * Lazy singleton; synchronized so that two threads calling it first still share one instance.
	 */
	public static synchronized ScoopUtils instanceOf() {
		if (instance == null) {
			instance = new ScoopUtils();
		}
		return instance;
	}

	/**
	 * @return le type d'événement SCOOP de l'arrêt en protection (configuration
	 *         "mce.scoop.arretprotection")
	 */
	public static String getRfidArretEnProtection() {
		// Gives an empty string, not null, when the key is absent, so callers can compare with
		// equals directly.
		return PrismUtils.getString("mce.scoop.arretprotection", "");
	}

	public static boolean estInterfaceScoopActivee() {
		return ConfigurationControleurFactory.getInstance().isScoopActive();
	}

	/**
	 * Both the service and its connection must exist; getInstance is called twice, so the service
	 * is read again for the second test.
	 */
	public static boolean estConnecte() {
		return ScoopService.getInstance() != null && ScoopService.getInstance().getScoopConnection() != null;
	}

	/**
	 * @return le mode jour de SCOOP, vrai sans liaison
	 */
	public static boolean isDayLight() {
		// The short-circuit keeps getScoopConnection from being called without a link; with no
		// link the display stays in day colours, black text on white.
		return !estConnecte() || ScoopService.getInstance().getScoopConnection().isDayLight();
	}

	public static int getColorText() {
		return isDayLight() ? Color.BLACK : Color.WHITE;
	}

	public static int getBackgroundColor() {
		return isDayLight() ? Color.WHITE : Color.BLACK;
	}

	public static void setTitleScoop(TextView title) {
		title.setTextColor(getColorText());
		title.setBackgroundColor(getBackgroundColor());
	}

	public static void setTextViewScoop(TextView textView) {
		textView.setTextColor(getColorText());
	}

	public static void setButtonScoop(Button button) {
		button.setTextColor(getColorText());
		// Buttons use grey rather than the plain background: light grey by day, dark grey by
		// night.
		button.setBackgroundColor(isDayLight() ? Color.LTGRAY : Color.DKGRAY);
	}

	public static void setCheckBoxColors(CheckBox checkBox) {
		checkBox.setTextColor(getColorText());
		checkBox.setBackgroundColor(getBackgroundColor());
	}

	private static IIdentificationControleur ident() {
		return IdentificationControleurFactory.getInstance();
	}

	/**
	 * @return le module métier dont le code est l'activité SCOOP
	 */
	public ModuleMetier getModuleMetier(int activityId) throws ScoopException {
		// Matching is by module code against the activity number, e.g. activity 12 returns the
		// first module whose getCode() is 12; a null list or no match throws aucuneCorrespondance.
		List<ModuleMetier> modules = ident().getModulesMetier();
		if (modules != null) {
			for (ModuleMetier module : modules) {
				if (module.getCode() == activityId) {
					return module;
				}
			}
		}
		throw new ScoopException(ScoopException.ScoopError.aucuneCorrespondance, "Activit\u00e9 SCOOP " + activityId);
	}

	public Utilisateur getUtilisateur(long scoopId) throws ScoopException {
		List<Utilisateur> utilisateurs = ident().getUtilisateurs();
		if (utilisateurs != null) {
			for (Utilisateur utilisateur : utilisateurs) {
				// SCOOP user ids are compared with the PRISM user id, not its code; the default
				// user below is found by code instead.
				if (utilisateur.getId() == scoopId) {
					return utilisateur;
				}
			}
		}
		throw new ScoopException(ScoopException.ScoopError.aucuneCorrespondance, "Utilisateur SCOOP " + scoopId);
	}

	public Vehicule getVehicule(long scoopId) throws ScoopException {
		List<Vehicule> vehicules = ident().getVehicules();
		if (vehicules != null) {
			for (Vehicule vehicule : vehicules) {
				if (vehicule.getId() == scoopId) {
					return vehicule;
				}
			}
		}
		throw new ScoopException(ScoopException.ScoopError.aucuneCorrespondance, "V\u00e9hicule SCOOP " + scoopId);
	}

	/**
	 * @return le circuit de cet identifiant parmi ceux des modules métier
	 */
	public Circuit getCircuit(long scoopId) throws ScoopException {
		// Circuit ids are strings, so the SCOOP number is turned into text first: 42 becomes "42".
		Circuit circuit = circuit(String.valueOf(scoopId));
		if (circuit == null) {
			throw new ScoopException(ScoopException.ScoopError.aucuneCorrespondance, "Circuit SCOOP " + scoopId);
		}
		return circuit;
	}

	/**
	 * Searches every module's circuits in list order and returns the first with an equal id, so a
	 * circuit listed under two modules resolves to the one in the earlier module; null when none
	 * matches.
	 */
	private Circuit circuit(String id) {
		List<ModuleMetier> modules = ident().getModulesMetier();
		if (modules != null) {
			for (ModuleMetier module : modules) {
				if (module.getCircuits() != null) {
					for (Circuit circuit : module.getCircuits()) {
						if (id.equals(circuit.getId())) {
							return circuit;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return le circuit par défaut configuré, sinon "aucun circuit"
	 */
	public Circuit getCircuitDefaut() throws ScoopException {
		// An absent key is not an error and means no default circuit; a configured id that matches
		// no circuit is reported as elementPrismInconnu.
		String id = PrismUtils.getString("mce.scoop.circuit.defaut", null);
		if (id == null) {
			return MetierCommun.getAucunCircuit();
		}
		Circuit circuit = circuit(id);
		if (circuit == null) {
			throw new ScoopException(ScoopException.ScoopError.elementPrismInconnu, "Circuit par d\u00e9faut " + id);
		}
		return circuit;
	}

	public Vehicule getVehiculeDefaut() throws ScoopException {
		// A missing key throws from defaut before the list is read; the configured value is
		// compared with vehicle codes, not ids.
		String code = defaut("mce.scoop.vehicule.defaut");
		List<Vehicule> vehicules = ident().getVehicules();
		if (vehicules != null) {
			for (Vehicule vehicule : vehicules) {
				if (code.equals(vehicule.getCode())) {
					return vehicule;
				}
			}
		}
		throw new ScoopException(ScoopException.ScoopError.elementPrismInconnu, "V\u00e9hicule par d\u00e9faut " + code);
	}

	public Utilisateur getUtilisateurDefaut() throws ScoopException {
		String code = defaut("mce.scoop.utilisateur.defaut");
		// The lookup by code goes through the controller; a null answer is reported as
		// elementPrismInconnu.
		Utilisateur utilisateur = ident().getUtilisateur(code);
		if (utilisateur == null) {
			throw new ScoopException(ScoopException.ScoopError.elementPrismInconnu, "Utilisateur par d\u00e9faut " + code);
		}
		return utilisateur;
	}

	/**
	 * Shared by the vehicle and user defaults: a missing key is reported as aucuneCorrespondance,
	 * distinct from a configured code with no PRISM element.
	 */
	private String defaut(String cle) throws ScoopException {
		String code = PrismUtils.getString(cle, null);
		if (code == null) {
			throw new ScoopException(ScoopException.ScoopError.aucuneCorrespondance, "Pas de valeur pour " + cle);
		}
		return code;
	}

	/**
	 * Fin de service demandée par SCOOP : la journée est close et les services de l'application
	 * sont arrêtés.
	 */
	public void prepareExit() {
		Context context = PrismApplication.getContext();
		// A failing finDeService is only logged, so the location and SCOOP services are stopped in
		// any case.
		try {
			ident().finDeService();
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Fin de service impossible", e);
		}
		context.stopService(new Intent(context, LocalisationService.class));
		context.stopService(new Intent(context, ScoopService.class));
	}

	/**
	 * Un événement créé ou mis à jour dans SCOOP : l'événement PRISM de même identifiant
	 * (getTabletId) est repris, sinon créé de la nature getEventType à la position de SCOOP ; une
	 * fin (isTermination) le termine.
	 * 
	 * @return l'événement, null si la nature est inconnue
	 */
	public Evenement receptionEvenement(ScoopEvent scoopEvent, int codeMM, boolean intervention) {
		Context context = PrismApplication.getContext();
		// The tablet id ties a SCOOP event to an existing PRISM event; with a null id the lookup
		// returns null and a new event is built, whose id nouvelEvenement then draws at random.
		Evenement evenement = getEvenementFromId(context, scoopEvent.getTabletId());
		if (evenement == null) {
			// A SCOOP date of zero or less is replaced by the current time.
			evenement = nouvelEvenement(scoopEvent.getEventType(), scoopEvent.getTabletId(),
					scoopEvent.getDate() > 0 ? scoopEvent.getDate() : System.currentTimeMillis());
			if (evenement == null) {
				Log.e(LOGCAT_TAG, "Nature inconnue " + scoopEvent.getEventType() + " (module " + codeMM + ")");
				return null;
			}
		}
		// A termination is handled before localisation, so this method terminates the event
		// without moving it or giving it a new version.
		if (scoopEvent.isTermination()) {
			PrismUtils.terminerEvenement(evenement);
			return evenement;
		}
		// SCOOP sends doubles; the model stores floats, longitude as x and latitude as y.
		localiseEtSauvegarde(evenement, (float) scoopEvent.getLon(), (float) scoopEvent.getLat());
		// Only when the caller passes intervention is the event also handed to
		// miseAJourEvenementInterventionEnCours.
		if (intervention) {
			PrismUtils.miseAJourEvenementInterventionEnCours(evenement);
		}
		return evenement;
	}

	public Evenement nouvelEvenement(String codeNature, String idReference, long date) {
		// A null nature means the code is unknown, and callers then log or throw; the nature goes
		// through DeepCopy.copy before its fields' values are read.
		Nature nature = DeepCopy.copy(ident().natureForCode(codeNature));
		if (nature == null) {
			return null;
		}
		ValeurNature valeurNature = new ValeurNature(nature.getCode());
		// One field value per field of the nature, in the nature's order.
		for (Champ champ : nature.getChamps()) {
			valeurNature.ajouterValeurChamp(champ.getValeurChamp());
		}
		// Makes sure a localisation field exists, since localiseEtSauvegarde writes into the
		// event's localisation without a null check.
		if (valeurNature.getLocalisation() == null) {
			valeurNature.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
		}
		Evenement evenement = new Evenement(valeurNature);
		// Without a SCOOP id a random UUID is used; the situation id takes the same value and the
		// version starts at 0, so the first save gives version 1.
		evenement.setIdReference(idReference != null ? idReference : UUID.randomUUID().toString());
		evenement.setIdSituation(evenement.getIdReference());
		evenement.setNumVersion(0);
		evenement.setDateCreation(date);
		// With no identified user the creator code stays null.
		evenement.setCodeUtilisateur(ident().getUtilisateur() != null ? ident().getUtilisateur().getCode() : null);
		evenement.setMainCourante(ident().getMainCourrante());
		return evenement;
	}

	/**
	 * Ouvre la fiche de l'événement.
	 */
	public void ficheEvenement(String idReference) throws ScoopException {
		Context context = PrismApplication.getContext();
		Evenement evenement = getEvenementFromId(context, idReference);
		if (evenement == null) {
			throw new ScoopException(ScoopException.ScoopError.ouvertureFicheEvenementImpossible, "Ev\u00e9nement inconnu " + idReference);
		}
		ActionUtils.modificationEvenement(context, evenement);
	}

	/**
	 * @return l'événement de la base locale de cet idReference, null s'il n'y est pas
	 */
	public Evenement getEvenementFromId(Context context, String idReference) {
		// A null id returns null without querying the database.
		if (idReference == null) {
			return null;
		}
		List<EvenementAvecDistance> liste = EvenementManagerFactory.getInstance(context).listerEvenements(0, new String[] { "id_reference" },
				new String[] { idReference }, new String[] { "=" });
		// Only the first row is kept when several events share the id.
		return liste.isEmpty() ? null : liste.get(0).e;
	}

	/**
	 * Place l'événement au point (x longitude, y latitude), localisé par le serveur (voie de la
	 * nature, axe, PR, commune), et l'enregistre comme une saisie (nouvelle version, envoyée au
	 * serveur et à SCOOP).
	 */
	public void localiseEtSauvegarde(Evenement evenement, float x, float y) {
		ValeurChampLocalisation localisation = evenement.getLocalisation();
		Position position = new Position();
		position.setX(x);
		position.setY(y);
		position.setDate(System.currentTimeMillis());
		// The localisation holds arrays of points; it is reset to this single point, replacing any
		// earlier geometry.
		localisation.setX(new float[] { x });
		localisation.setY(new float[] { y });
		localisation.setPositionDebut(position);
		Nature nature = ident().natureForCode(evenement.getValeurNature().getCode());
		// An existing road type is kept; otherwise the first road of the nature's localisation is
		// used.
		if (localisation.getVoie() == null && nature != null && nature.getLocalisation() != null) {
			localisation.setVoie(nature.getLocalisation().getVoies().get(0).getLibelle());
		}
		// Blocks the calling thread until the server answers or HttpCommunication gives up after
		// 75 seconds; a null result leaves the axis, PR and commune as they were.
		HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().localisationPr(x, y, localisation.getVoie());
		// PR fields are only overwritten on an "ok" answer whose PR is not the layer's no-PR
		// value.
		if (retour != null && "ok".equals(retour.retour) && !LayerUtil.getAucunPr().equals(retour.pr)) {
			localisation.setAxe(retour.axe);
			localisation.setPrDebut(Integer.parseInt(retour.pr));
			localisation.setAbsPrDebut(Integer.parseInt(retour.abscissepr));
			localisation.setDeptDebut(retour.departementpr);
			localisation.setCommune(retour.commune);
		}
		// State, version and update date change even when the server gave no PR, so an unlocated
		// point is still saved as a new version.
		evenement.setEtat(ETAT_LOCALISE);
		evenement.setNumVersion(evenement.getNumVersion() + 1);
		evenement.setDateMaj(System.currentTimeMillis());
		EvenementManagerFactory.getInstance(PrismApplication.getContext()).sauvegarderEvenement(evenement, false);
	}

	/**
	 * Création d'un événement demandée par SCOOP à la position donnée : la fiche de création est
	 * ouverte, ou l'événement est créé et enregistré directement.
	 */
	public void evenementCreate(String codeNature, double lon, double lat, boolean ouvrirFiche, boolean intervention) throws ScoopException {
		if (ouvrirFiche) {
			// When the form is requested nothing is created here: the creation screen opens for
			// the nature and the user completes it, and with no current activity
			// ouvertureFicheEvenementImpossible is thrown.
			Activity activity = PrismApplication.getActivity(PrismApplication.getContext());
			if (activity == null) {
				throw new ScoopException(ScoopException.ScoopError.ouvertureFicheEvenementImpossible, "Pas d'\u00e9cran pour " + codeNature);
			}
			ActionUtils.creationEvenement(activity, codeNature);
			return;
		}
		// Direct creation uses a random id and the current time, then follows the same
		// localise-and-save path as received events; an unknown nature throws elementPrismInconnu.
		Evenement evenement = nouvelEvenement(codeNature, null, System.currentTimeMillis());
		if (evenement == null) {
			throw new ScoopException(ScoopException.ScoopError.elementPrismInconnu, "Nature inconnue " + codeNature);
		}
		localiseEtSauvegarde(evenement, (float) lon, (float) lat);
		if (intervention) {
			PrismUtils.miseAJourEvenementInterventionEnCours(evenement);
		}
	}
}

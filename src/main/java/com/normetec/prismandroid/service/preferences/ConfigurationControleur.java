/*
 * Answers every application setting from two sources. Device settings come only from the default
 * shared preferences. Business settings come first from the configuration map loaded with the
 * pre-init data and, failing that, from the preferences. All getters go through valeur, and texte,
 * booleen, entier and liste turn its raw string, or its absence, into the typed value or the given
 * default. Writes go through set and only reach the preferences when save commits them.
 */
package com.normetec.prismandroid.service.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.mockgps.PrismMockProvider;
import com.normetec.prismandroid.service.bluetoothgps.ExternalGpsProvider;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.PrismPreferencesActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Configuration de l'application. Les reglages de l'appareil (serveur, zone, delegation, centre,
 * peripheriques, stockage...) sont lus dans les preferences par defaut ; les reglages metier
 * (listes, affichages, seuils) dans la configuration envoyee par le serveur quand elle est
 * chargee, a defaut dans les preferences. La cle est le nom de la propriete (getDelegation :
 * "delegation").
 */
class ConfigurationControleur implements IConfigurationControleur<Activity> {
	/** valeurs donnees par set, en attente de save */
	private SharedPreferences.Editor modifications;

	/**
	 * Looked up on each call from the application context.
	 */
	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(PrismApplication.getContext());
	}

	/**
	 * Valeur brute d'un reglage : configuration du serveur (si reglage metier et donnees
	 * chargees), sinon preference ; null si absente.
	 */
	private String valeur(String cle, boolean metier) {
		// The server map is consulted only for business settings and only once pre-init data is
		// loaded. A missing key or a null value there falls back to the preferences, while an
		// empty string is returned as is.
		if (metier && IdentificationControleurFactory.getInstance().aDonneesPreinit()) {
			Map<String, String> configuration = IdentificationControleurFactory.getInstance().getConfigurationMap();
			if (configuration != null && configuration.get(cle) != null) {
				return configuration.get(cle);
			}
		}
		// getAll accepts any stored type. String.valueOf turns, for example, a stored Boolean true
		// into "true" and an Integer 31 into "31".
		Object valeur = preferences().getAll().get(cle);
		return valeur == null ? null : String.valueOf(valeur);
	}

	private String texte(String cle, String defaut, boolean metier) {
		// The default applies only when no value exists, so an empty stored string is returned
		// rather than the default.
		String valeur = valeur(cle, metier);
		return valeur == null ? defaut : valeur;
	}

	private boolean booleen(String cle, boolean defaut, boolean metier) {
		return MetierCommun.getBoolean(valeur(cle, metier), defaut);
	}

	/**
	 * Always uses the business lookup. " 45 " gives 45. A missing value makes trim throw, and
	 * "4.5" or "abc" fail to parse; in each of these cases the default is returned.
	 */
	private int entier(String cle, int defaut) {
		try {
			return Integer.parseInt(valeur(cle, true).trim());
		} catch (Exception e) {
			return defaut;
		}
	}

	/**
	 * Business list, taken from the server map first and split by MetierCommun.getListe.
	 */
	private String[] liste(String cle) {
		return MetierCommun.getListe(valeur(cle, true)).toArray(new String[0]);
	}

	@Override
	public void afficherConfiguration(Activity context, int requestCode) {
		// The result comes back to the caller's onActivityResult under requestCode.
		context.startActivityForResult(new Intent(context, PrismPreferencesActivity.class), requestCode);
	}

	/**
	 * Au premier lancement, ouvre l'ecran de configuration (ferme aussitot si la preference
	 * "fermetureAuto" le demande) et le note pour les lancements suivants.
	 */
	@Override
	public boolean afficherConfigurationPremierLancement(int requestCode) {
		// Returns false on every launch after the first.
		if (preferences().getBoolean(CONFIGURATION_INITIALISEE_KEY, false)) {
			return false;
		}
		// The flag is stored, asynchronously through apply, before the screen opens. The screen
		// therefore opens only once, even if the user leaves it without saving.
		preferences().edit().putBoolean(CONFIGURATION_INITIALISEE_KEY, true).apply();
		// Read from the preferences only, never from the server map.
		PrismPreferencesActivity.FERMETURE_AUTO_PREMIER_DEMARRAGE = booleen(FERMETURE_AUTO, false, false);
		afficherConfiguration(PrismApplication.getActivity(PrismApplication.getContext()), requestCode);
		return true;
	}

	@Override
	public synchronized void set(String cle, String valeur) {
		if (modifications == null) {
			modifications = preferences().edit();
		}
		modifications.putString(cle, valeur);
	}

	@Override
	public synchronized void save() {
		if (modifications != null) {
			// commit writes synchronously. Dropping the editor makes the next set start a new
			// batch, and a save with nothing pending does nothing.
			modifications.commit();
			modifications = null;
		}
	}

	// ---------------------------------------------------------------- reglages de l'appareil

	@Override
	public String getTheme() {
		return texte("theme", "", false);
	}

	@Override
	public String getDelegation() {
		return texte("delegation", "", false);
	}

	@Override
	public String getZoneRoutiere() {
		return texte("zoneRoutiere", "", false);
	}

	@Override
	public String getVehicule() {
		return texte(CLE_PREF_VEHICULE, "", false);
	}

	@Override
	public boolean getAffichagePreferencePremierDemarrage() {
		// True until the first-launch screen has set the initialisation flag.
		return !booleen(CONFIGURATION_INITIALISEE_KEY, false, false);
	}

	@Override
	public String getServeurUrl() {
		return texte("serveur", "", false);
	}

	@Override
	public String getSsoUrl() {
		return texte("ssoUrl", "", false);
	}

	@Override
	public String getUtilisateur() {
		return texte("utilisateur", "", false);
	}

	@Override
	public String getMotDePasseConfiguration() {
		return texte("motDePasseConfiguration", "", false);
	}

	@Override
	public String getMotDePasseReinitServeurDefaut() {
		return texte("motDePasseReinitServeurDefaut", "", false);
	}

	@Override
	public String getNomCarto() {
		return texte("nomCarto", "", false);
	}

	@Override
	public String getCentre() {
		return texte("centre", "", false);
	}

	@Override
	public String getCheminCarto() {
		return texte("cheminCarto", "", false);
	}

	@Override
	public String getCheminPhoto() {
		// The default follows the storage directory, for example "<storage>/photos/" when nothing
		// is stored.
		return texte("cheminPhoto", getCheminRepertoireStockage() + "photos" + File.separator, false);
	}

	@Override
	public int getZoneUtm() {
		// Unlike its neighbours, this setting goes through entier, so zoneUtm is taken from the
		// server map first once pre-init data is loaded. The default is 31.
		return entier("zoneUtm", 31);
	}

	@Override
	public String getGpsBtAdress() {
		return texte("gpsBtAdress", "", false);
	}

	@Override
	public String getGpxFilePath() {
		return texte("gpxFilePath", getCheminRepertoireStockage() + "demo.gpx", false);
	}

	@Override
	public boolean getDebug() {
		return booleen("debug", false, false);
	}

	@Override
	public String getSaleuseBtAdress() {
		return texte("saleuseBtAdress", "", false);
	}

	@Override
	public String getThermosondeBtAdress() {
		return texte("thermosondeBtAdress", "", false);
	}

	@Override
	public String getModeleSaleuse() {
		return texte("modeleSaleuse", "", false);
	}

	@Override
	public String getModeleThermosonde() {
		return texte("modeleThermosonde", "", false);
	}

	@Override
	public boolean isDemoGpsMode() {
		return booleen("demoGpsMode", false, false);
	}

	@Override
	public boolean isGpsBluetoothUtilise() {
		return booleen("gpsBluetoothUtilise", false, false);
	}

	@Override
	public boolean isSaleuseUtilisee() {
		return booleen("saleuseUtilisee", false, false);
	}

	@Override
	public boolean isThermosondeUtilisee() {
		return booleen("thermosondeUtilisee", false, false);
	}

	@Override
	public boolean isHorsConnexion() {
		return booleen("horsConnexion", false, false);
	}

	@Override
	public boolean isScoopActive() {
		return booleen("scoopActive", false, false);
	}

	@Override
	public String getScoopVersion() {
		return texte("scoopVersion", "", false);
	}

	/**
	 * Repertoire de stockage, toujours termine par un separateur ; par defaut le repertoire
	 * "prism" des fichiers externes de l'application.
	 */
	@Override
	public String getCheminRepertoireStockage() {
		// Falls back to internal files when external storage is unavailable and
		// getExternalFilesDir returns null.
		Context context = PrismApplication.getContext();
		File externe = context.getExternalFilesDir(null);
		String defaut = new File(externe != null ? externe : context.getFilesDir(), "prism").getAbsolutePath();
		String chemin = texte("cheminRepertoireStockage", "", false);
		// A blank or spaces-only value selects the default. "/data/x " becomes "/data/x/" after
		// trimming and adding the separator.
		chemin = chemin.trim().isEmpty() ? defaut : chemin.trim();
		return chemin.endsWith(File.separator) ? chemin : chemin + File.separator;
	}

	/**
	 * GPS Bluetooth, positions simulees en demonstration, sinon le GPS de l'appareil.
	 */
	@Override
	public String getLocalisationProvider() {
		// The Bluetooth GPS takes precedence over demonstration mode when both are enabled.
		// LocalisationService listens on the provider returned here.
		if (isGpsBluetoothUtilise()) {
			return ExternalGpsProvider.BLUETOOTH_GPS_PROVIDER;
		}
		return isDemoGpsMode() ? PrismMockProvider.PROVIDER : LocationManager.GPS_PROVIDER;
	}

	// ---------------------------------------------------------------- reglages metier

	@Override
	public String[] getAppelRecu() {
		// List settings in this section return an empty or filled array built from the business
		// value, never a default list.
		return liste("appelRecu");
	}

	@Override
	public String[] getObjetAppel() {
		return liste("objetAppel");
	}

	@Override
	public String[] getObjetAppelDeclenchementIntervention() {
		return liste("objetAppelDeclenchementIntervention");
	}

	@Override
	public String[] getProvenanceInformation() {
		return liste("provenanceInformation");
	}

	@Override
	public String[] getServiceContacte() {
		return liste("serviceContacte");
	}

	@Override
	public String[] getCommentaireIntervention() {
		return liste("commentaireIntervention");
	}

	@Override
	public String[] getActionsIntervention() {
		return liste("actionsIntervention");
	}

	@Override
	public String[] getActionsVH() {
		return liste("actionsVH");
	}

	@Override
	public String[] getActionsMenuPrism() {
		return liste("actionsMenuPrism");
	}

	@Override
	public String[] getActionsLogin() {
		return liste("actionsLogin");
	}

	/**
	 * Returns the list itself instead of an array.
	 */
	@Override
	public List<String> getCoucheLocalisationTempsReel() {
		return MetierCommun.getListe(valeur("coucheLocalisationTempsReel", true));
	}

	@Override
	public boolean isCartoPLOGenerated() {
		return booleen("cartoPLOGenerated", false, true);
	}

	@Override
	public int getTailleSaturationRepertoire() {
		return entier("tailleSaturationRepertoire", 500);
	}

	@Override
	public boolean isSsoEnabled() {
		return booleen("ssoEnabled", false, true);
	}

	@Override
	public boolean isSQLiteBassinOrageEnabled() {
		return booleen("SQLiteBassinOrageEnabled", false, true);
	}

	@Override
	public boolean isSQLiteSchemaRoutierEnabled() {
		return booleen("SQLiteSchemaRoutierEnabled", false, true);
	}

	@Override
	public boolean isSQLiteBarreauVHEnabled() {
		return booleen("SQLiteBarreauVHEnabled", false, true);
	}

	@Override
	public boolean isFinInterventionAutomatique() {
		return booleen("finInterventionAutomatique", false, true);
	}

	@Override
	public boolean isAfficheVoirPlus() {
		// Display flags from here default to true when neither source defines them, unlike most
		// flags in this class.
		return booleen("afficheVoirPlus", true, true);
	}

	@Override
	public boolean isAfficheCommentaire() {
		return booleen("afficheCommentaire", true, true);
	}

	@Override
	public boolean isAfficheIdEvenement() {
		return booleen("afficheIdEvenement", false, true);
	}

	@Override
	public boolean isAffichePause() {
		return booleen("affichePause", true, true);
	}

	@Override
	public boolean isAfficheDepartIntervention() {
		return booleen("afficheDepartIntervention", true, true);
	}

	@Override
	public boolean isAfficheLocalisationTempsReel() {
		return booleen("afficheLocalisationTempsReel", true, true);
	}

	@Override
	public boolean isAfficheAlerte() {
		return booleen("afficheAlerte", true, true);
	}

	@Override
	public boolean isChangementCircuitNouvellePatrouille() {
		return booleen("changementCircuitNouvellePatrouille", true, true);
	}

	@Override
	public boolean isRazC1() {
		return booleen("razC1", false, true);
	}

	@Override
	public String getServeurWMSPrism() {
		return texte("serveurWMSPrism", "", true);
	}

	@Override
	public String getServeurWMSPrismMap() {
		return texte("serveurWMSPrismMap", "", true);
	}

	@Override
	public boolean isNagivationAutorisee() {
		return booleen("nagivationAutorisee", true, true);
	}

	@Override
	public boolean isGestionDirections() {
		return booleen("gestionDirections", false, true);
	}

	@Override
	public boolean aSchemaRoutierWMS() {
		return booleen("schemaRoutierWMS", false, true);
	}

	@Override
	public boolean aListeAlignementGauche() {
		return booleen("listeAlignementGauche", false, true);
	}

	@Override
	public boolean isRotationCartoAutorisee() {
		return booleen("rotationCartoAutorisee", true, true);
	}

	@Override
	public boolean majSansMdp() {
		return booleen("majSansMdp", false, true);
	}

	@Override
	public boolean isAlertSonoreEvenementProcheActive() {
		return booleen("alertSonoreEvenementProcheActive", true, true);
	}

	@Override
	public int getSeuilAlerteEvenementProches() {
		// The proximity thresholds and the voluntary-stop threshold are whole numbers. Any value
		// that does not parse falls back to 200, 300 or 1000.
		return entier("seuilAlerteEvenementProches", 200);
	}

	@Override
	public int getSeuilFinArretVolontaire() {
		return entier("seuilFinArretVolontaire", 300);
	}

	@Override
	public boolean isArretVolontaireSelection() {
		return booleen("arretVolontaireSelection", false, true);
	}

	@Override
	public int getSeuilAffichageEvenementProches() {
		return entier("seuilAffichageEvenementProches", 1000);
	}

	@Override
	public boolean estAffichageSurUneColonneEvenement() {
		return booleen("affichageSurUneColonneEvenement", false, true);
	}

	@Override
	public boolean isAssociationEvenementAutorisee() {
		return booleen("associationEvenementAutorisee", true, true);
	}

	@Override
	public boolean isAfficheAppel() {
		return booleen("afficheAppel", true, true);
	}

	@Override
	public boolean estServerWMSBase() {
		return booleen("serverWMSBase", false, true);
	}

	@Override
	public boolean isGestionAstreinte() {
		return booleen("gestionAstreinte", false, true);
	}

	@Override
	public boolean isForceMiseAJourWIFI() {
		return booleen("forceMiseAJourWIFI", false, true);
	}

	@Override
	public boolean isDisplayMapTab() {
		return booleen("displayMapTab", true, true);
	}

	@Override
	public boolean isDisplayNavigateurTab() {
		return booleen("displayNavigateurTab", false, true);
	}

	@Override
	public boolean isClotureEvenementAutorisee() {
		return booleen("clotureEvenementAutorisee", true, true);
	}

	@Override
	public boolean estEquipementDeFonction() {
		return booleen("equipementDeFonction", false, true);
	}

	@Override
	public boolean estLocalisationSpatialiteActivee() {
		return booleen("localisationSpatialiteActivee", false, true);
	}

	@Override
	public boolean estVerificationLocalisationSansPR() {
		return booleen("verificationLocalisationSansPR", false, true);
	}

	@Override
	public int getIntervalleVerificationSpaceDisk() {
		return entier("intervalleVerificationSpaceDisk", 60);
	}

	@Override
	public long getIntervalleSecondeEnvoiInfoSaleuse() {
		// The int is widened to long. LocalisationService multiplies it by 1000 and logs sprayer
		// data at most once per interval, every 30 s by default.
		return entier("intervalleSecondeEnvoiInfoSaleuse", 30);
	}

	@Override
	public int getOneDriveValidityDelay() {
		// Seconds. OneDriveUtils multiplies it by 1000 to set each folder's expiry, so the default
		// keeps a folder for one hour.
		return entier("oneDriveValidityDelay", 3600);
	}

	@Override
	public String getOneDriveClientID() {
		// The four OneDrive identifiers are business settings, so the server map overrides the
		// preferences. OneDriveUtils uses them for the token request and for the Graph addresses.
		return texte("oneDriveClientID", "", true);
	}

	@Override
	public String getOneDriveClientSecret() {
		return texte("oneDriveClientSecret", "", true);
	}

	@Override
	public String getOneDriveSiteID() {
		return texte("oneDriveSiteID", "", true);
	}

	@Override
	public String getOneDriveAuthorityID() {
		return texte("oneDriveAuthorityID", "", true);
	}

	@Override
	public boolean isLocalisationAutomatique() {
		return booleen("localisationAutomatique", true, true);
	}

	@Override
	public boolean isServerWMSAvailable() {
		return booleen("serverWMSAvailable", false, true);
	}

	@Override
	public boolean isFiltreParCentre() {
		return booleen("filtreParCentre", false, true);
	}

	@Override
	public boolean isBarreauxEnable() {
		return booleen("barreauxEnable", false, true);
	}

	@Override
	public int getEnvoiBarreauOption() {
		// Default 0 when the value is absent or does not parse.
		return entier("envoiBarreauOption", 0);
	}

	@Override
	public boolean isPhotoAvecDate() {
		return booleen("photoAvecDate", false, true);
	}

	@Override
	public boolean isGestionZoneSensible() {
		return booleen("gestionZoneSensible", false, true);
	}

	@Override
	public boolean isGestionZoneFauchage() {
		return booleen("gestionZoneFauchage", false, true);
	}

	@Override
	public boolean isSaisieVHAvance() {
		return booleen("saisieVHAvance", false, true);
	}

	@Override
	public boolean isRechercheAvailable() {
		// The last business flag, defaulting to true like the display flags.
		return booleen("rechercheAvailable", true, true);
	}

}

package com.normetec.prismandroid.vue.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Direction;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.RaccourciNature;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;
import com.normetec.prismandroid.model.tunnel.Tunnel;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFacade;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAvecDistance;
import com.normetec.prismandroid.vue.ActionInterventionActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.evenements.NatureAdapter;
import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismcentral.beans.Astreinte;
import com.normetec.prismcentral.beans.BarreauVH;
import com.normetec.prismcentral.beans.BulletinVH;

import gls.outils.GLS;
import gls.outils.GLSDate;

import symelin.localisation.LocalisationTempsReel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Fonctions utilitaires de l'application : contexte, dialogues, configuration, session,
 * interventions, points de passage et captures GPS.
 */
public final class PrismUtils {

	private static final String LOGCAT_TAG = "PrismUtils";

	/** Couleur de fond des lignes paires des listes. */
	public static final int COULEUR_LIGNE_PAIRE = 0xFFF2F2F2;
	/** Couleur de fond des lignes impaires des listes. */
	public static final int COULEUR_LIGNE_IMPAIRE = 0xFFDCDCDC;
	/** Autorité du FileProvider déclaré dans le manifeste. */
	public static final String PROVIDER = "com.normetec.prismandroid.cd34.rec.fileprovider";

	/** Vitesse (m/s) au delà de laquelle la saisie est bloquée quand elle n'est pas permise en roulant. */
	private static final float VITESSE_BLOCAGE = 3.0F;
	/** Nombre d'interventions proposées dans la liste des interventions récentes. */
	private static final int NB_INTERVENTIONS_RECENTES = 50;
	/** Distance (m) d'une intervention dite proche. */
	private static final int DISTANCE_INTERVENTION_PROCHE = 500;

	/** Paramètres de patrouille et d'intervention saisis pendant la session. */
	private static final Map<String, String> parametresActionInterventions = new HashMap<String, String>();
	/** Vrai quand un arrêt automatique (GPS coupé) a été noté et pas encore levé. */
	private static boolean arretAutomatiqueEnCours = false;

	private PrismUtils() {
	}

	private static IIdentificationControleur ident() {
		return IdentificationControleurFactory.getInstance();
	}

	private static IConfigurationControleur<Activity> config() {
		return ConfigurationControleurFactory.getInstance();
	}

	// ------------------------------------------------------------------ A. Contexte / UI

	/**
	 * Le contexte de l'application pour les dialogues et les services : l'activité principale
	 * quand elle existe, sinon le contexte de l'application.
	 */
	public static Context getPrismContext() {
		// Dialogs need an activity context, so the main activity is preferred and the application
		// context is only a fallback.
		if (PrismAndroidActivity.getInstance() != null) {
			return PrismAndroidActivity.getInstance();
		}
		return PrismApplication.getContext();
	}

	/**
	 * L'activité au premier plan, sinon l'activité principale.
	 */
	public static Activity getPrismActivity() {
		return PrismApplication.getActivity(PrismApplication.getContext());
	}

	public static String getString(int resId) {
		return getPrismContext().getString(resId);
	}

	/**
	 * Valeur de la configuration du serveur, ou la valeur par défaut.
	 */
	public static String getString(String cle, String defaut) {
		// A missing key or unreadable configuration gives the default; an empty value is returned
		// as it is.
		String valeur = getConfig(cle);
		return valeur == null ? defaut : valeur;
	}

	private static String getConfig(String cle) {
		try {
			Map<String, String> map = ident().getConfigurationMap();
			return map == null ? null : map.get(cle);
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Configuration illisible : " + cle, e);
			return null;
		}
	}

	private static void surUI(Runnable r) {
		// Runs at once on the main thread; from another thread it is posted and the call returns
		// before the work is done.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static boolean peutAfficher(Context c) {
		// Contexts other than activities are always allowed; a finishing activity can no longer
		// host a window.
		return !(c instanceof Activity) || !((Activity) c).isFinishing();
	}

	public static void afficherDialog(AlertDialog.Builder builder) {
		afficherDialog(builder.getContext(), builder);
	}

	public static void afficherDialog(Context c, AlertDialog.Builder builder) {
		afficherDialog(c, builder, 0, 0);
	}

	public static void afficherDialog(final Context c, final AlertDialog.Builder builder, final int hauteurBouton, final int tailleTexte) {
		surUI(new Runnable() {
			@Override
			public void run() {
				if (peutAfficher(c)) {
					AlertDialog d = builder.create();
					// The buttons exist only once the dialog is shown, so sizing must come after
					// show().
					d.show();
					dimensionner(d, hauteurBouton, tailleTexte, 0, 0);
				}
			}
		});
	}

	public static void afficherDialog(Context c, AlertDialog dialog, int hauteurBouton) {
		afficherDialog(c, dialog, hauteurBouton, 0, 0, 0);
	}

	public static void afficherDialog(Context c, AlertDialog dialog, int hauteurBouton, int tailleTexte) {
		afficherDialog(c, dialog, hauteurBouton, tailleTexte, 0, 0);
	}

	/**
	 * Affiche le dialogue sur le fil de l'interface puis règle la hauteur et la taille du texte de
	 * ses boutons (0 = inchangé) ; la seconde paire s'applique au bouton neutre.
	 */
	public static void afficherDialog(final Context c, final AlertDialog dialog, final int hauteurBouton, final int tailleTexte,
			final int hauteurBoutonNeutre, final int tailleTexteNeutre) {
		surUI(new Runnable() {
			@Override
			public void run() {
				if (peutAfficher(c)) {
					dialog.show();
					dimensionner(dialog, hauteurBouton, tailleTexte, hauteurBoutonNeutre, tailleTexteNeutre);
				}
			}
		});
	}

	private static void dimensionner(AlertDialog d, int hauteur, int taille, int hauteurNeutre, int tailleNeutre) {
		int[] boutons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int b : boutons) {
			Button bouton = d.getButton(b);
			// The neutral pair applies only when its height is positive; otherwise the neutral
			// button takes the general pair, e.g. (60, 18, 0, 22) gives it 60 and 18.
			boolean neutre = b == AlertDialog.BUTTON_NEUTRAL && hauteurNeutre > 0;
			int h = neutre ? hauteurNeutre : hauteur;
			int t = neutre ? tailleNeutre : taille;
			if (bouton != null && h > 0) {
				bouton.setMinimumHeight(h);
			}
			if (bouton != null && t > 0) {
				bouton.setTextSize(TypedValue.COMPLEX_UNIT_SP, t);
			}
		}
		TextView message = d.findViewById(android.R.id.message);
		// The message text follows the general text size, never the neutral one.
		if (message != null && taille > 0) {
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, taille);
		}
	}

	public static boolean estEnPaysage() {
		return getPrismContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void passerActiviteInvisible(Activity activity) {
		// The main activity's task is sent back when it exists, so the whole application leaves
		// the screen.
		Activity principale = PrismAndroidActivity.getInstance();
		(principale != null ? principale : activity).moveTaskToBack(true);
	}

	public static void gotoOnglet(String tag) {
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().getTabHost().setCurrentTabByTag(tag);
		}
	}

	/**
	 * Supprime les fichiers du répertoire plus vieux que le nombre de jours donné.
	 */
	public static void deleteOldFiles(String repertoire, int jours) {
		File[] fichiers = new File(repertoire).listFiles();
		if (fichiers == null) {
			return;
		}
		// The long factors avoid int overflow: jours * 86 400 000 overflows an int from 25 days; 7
		// days gives 604 800 000 ms.
		long limite = System.currentTimeMillis() - jours * 24L * 3600L * 1000L;
		for (File f : fichiers) {
			// Directories are skipped and not walked; a failed deletion is only logged.
			if (f.isFile() && f.lastModified() < limite && !f.delete()) {
				Log.w(LOGCAT_TAG, "Suppression impossible : " + f);
			}
		}
	}

	public static String getApplicationVersion() {
		Context c = PrismApplication.getContext();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Le numéro de téléphone de la carte SIM, "" sans permission ou sans numéro.
	 */
	public static String getPhoneNumber() {
		Context c = PrismApplication.getContext();
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			String numero = tm == null ? null : tm.getLine1Number();
			return numero == null ? "" : numero;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Propose l'envoi des fichiers aux destinataires par le client de messagerie.
	 */
	public static void envoiMail(Context c, String[] destinataires, String[] fichiers) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, destinataires);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (fichiers != null) {
			for (String f : fichiers) {
				if (!GLS.estVide(f)) {
					// Empty paths are skipped; FileProvider accepts only files under the paths
					// declared for PROVIDER and throws IllegalArgumentException otherwise.
					uris.add(FileProvider.getUriForFile(c, PROVIDER, new File(f)));
				}
			}
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The read grant lets the mail application open the files; NEW_TASK because c may not be
		// an activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is a separate intent and needs NEW_TASK of its own.
		c.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static String getHeure(Calendar cal) {
		return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(cal.getTime());
	}

	public static String toString(Calendar cal) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(cal.getTime());
	}

	// ------------------------------------------------------------------ B. Configuration

	public static boolean getBooleanConfig(String cle, boolean defaut) {
		return MetierCommun.getBoolean(getConfig(cle), defaut);
	}

	public static boolean estClicLong(String cle) {
		return getBooleanConfig(cle, false);
	}

	private static int getIntConfig(String cle, int defaut) {
		try {
			String v = getConfig(cle);
			// The value is trimmed; " 12 " gives 12, "12a" gives the default.
			return GLS.estVide(v) ? defaut : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaut;
		}
	}

	public static boolean isConfirmationC4() {
		return getBooleanConfig("mce.vh.confirmationc4", false);
	}

	public static boolean isDebugMode() {
		return config().getDebug();
	}

	public static boolean estAlerteThermosondeActivee() {
		return config().isThermosondeUtilisee() && getBooleanConfig("mce.thermosonde.alerte", true);
	}

	public static boolean estSaleuseUtilisee() {
		return config().isSaleuseUtilisee();
	}

	public static boolean estEtatEvenementTraiteActive() {
		return getBooleanConfig("mce.evenement.traite", false);
	}

	public static boolean quitterAutoApresFinIntervention() {
		return config().isFinInterventionAutomatique();
	}

	public static boolean estInterventionRepositionnable() {
		return getBooleanConfig("mce.intervention.repositionnable", true);
	}

	public static boolean estRepositionnementInterventionAutomatique() {
		return getBooleanConfig("mce.intervention.repositionnement.auto", false);
	}

	public static boolean peutSaisirEnRoulant() {
		return getBooleanConfig("mce.saisie.enroulant", false);
	}

	public static boolean peutEtreBloque() {
		return getBooleanConfig("mce.saisie.blocage", true);
	}

	/**
	 * Vrai quand la saisie est bloquée : disque saturé, ou véhicule en mouvement sans saisie
	 * permise en roulant.
	 */
	public static boolean estBloque() {
		boolean bloque = ident().isBlocagePrism();
		// A storage block always wins; speed is checked only when entry while moving is not
		// allowed, and no known position never blocks.
		if (!bloque && !peutSaisirEnRoulant()) {
			Position p = getDernierePosition();
			// 3 m/s is about 10.8 km/h.
			bloque = p != null && p.getVitesse() > VITESSE_BLOCAGE;
		}
		return bloque;
	}

	public static boolean isLdap() {
		return getBooleanConfig("mce.ldap", false);
	}

	public static boolean isTypeLoginLocal() {
		return getBooleanConfig("mce.ldap.local", false);
	}

	public static boolean loginSansMotDepasse() {
		return getBooleanConfig("mce.login.sansmotdepasse", false);
	}

	public static boolean validationPointPassageAuto() {
		return getBooleanConfig("mce.pointpassage.validationauto", false);
	}

	public static boolean estGestionZoneOmbre() {
		return config().isGestionZoneSensible();
	}

	public static boolean estGestionZoneSensible() {
		return config().isGestionZoneSensible();
	}

	public static boolean estGestionZoneSensibleFauchage() {
		return config().isGestionZoneFauchage() && estModuleMetierFauchage() && ident().getCircuit() != null;
	}

	public static boolean peutAfficherLocalisationTempsReel() {
		return config().isAfficheLocalisationTempsReel();
	}

	public static boolean affichePointPassage() {
		return getBooleanConfig("mce.carte.pointpassage", true);
	}

	public static boolean afficheTraceGpsCarto() {
		return getBooleanConfig("mce.carte.tracegps", false);
	}

	public static boolean estFondCartoNiveauGris() {
		return getBooleanConfig("mce.carte.niveaugris", false);
	}

	/**
	 * Vrai quand les signalements de patrouille (module 0) s'affichent avec ceux du module choisi,
	 * pour un profil qui peut créer des événements.
	 */
	public static boolean signalementEvenementPatrouillageSiCreationAutorisee() {
		return getBooleanConfig("mce.signalement.patrouillage", false) && ProfilUtils.peutFaire(44);
	}

	/**
	 * Vrai quand le module en cours permet de basculer en intervention.
	 */
	public static boolean estMMBasculeIntervention() {
		// Never true while already in the intervention module.
		return !estEnIntervention() && getParametreModule("basculeIntervention", true);
	}

	/**
	 * Vrai quand le module en cours utilise les captures de positions GPS.
	 */
	public static boolean estMMCaptureGPS() {
		return getParametreModule("captureGps", false);
	}

	private static boolean getParametreModule(String cle, boolean defaut) {
		ModuleMetier mm = ident().getModuleMetier();
		MapDescription parametres = mm == null ? null : mm.getParametres();
		// No module or no parameters gives the default.
		return parametres == null ? defaut : parametres.getBoolean(cle, defaut);
	}

	public static boolean isAlerteSonoreMm(String nomModule) {
		return MetierCommun.estDedans(MetierCommun.getListe(getString("mce.alerte.sonore.modules", "")), nomModule);
	}

	public static boolean estUtilisateurLdap(Utilisateur utilisateur) {
		return utilisateur != null && isLdap();
	}

	/**
	 * Passe l'adresse du serveur enregistrée en https quand la configuration du serveur le demande.
	 */
	public static void verificationServeurUrlSSL(Context c) {
		String url = config().getServeurUrl();
		if (getBooleanConfig("mce.serveur.ssl", false) && url != null && url.startsWith("http://")) {
			config().set("serveur", "https://" + url.substring("http://".length()));
			config().save();
		}
	}

	public static int getVolumeSonoreAlerteEvenement(int maxVolume) {
		int pourcentage = getIntConfig("mce.alerte.evenement.volume", 100);
		// Integer percentage of maxVolume, clamped: max 15 at 33 % gives 4, since 4.95 is
		// truncated.
		return Math.max(0, Math.min(maxVolume, maxVolume * pourcentage / 100));
	}

	public static int getMaxCapturesGPS() {
		return getIntConfig("mce.capturegps.max", 10);
	}

	public static int getSeuilValidationPointPassage() {
		return getIntConfig("mce.pointpassage.seuil", 50);
	}

	/**
	 * Vrai quand l'économiseur de batterie coupe le GPS (écran éteint) : le suivi s'arrête alors.
	 */
	public static boolean isLocationPowerSaveModeInactive() {
		// The location power save mode exists only from Android 9, so earlier versions always
		// report false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		PowerManager pm = (PowerManager) PrismApplication.getContext().getSystemService(Context.POWER_SERVICE);
		// Only relevant with battery saver on and the screen off.
		if (pm == null || !pm.isPowerSaveMode() || pm.isInteractive()) {
			return false;
		}
		int mode = pm.getLocationPowerSaveMode();
		return mode == PowerManager.LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF
				|| mode == PowerManager.LOCATION_MODE_ALL_DISABLED_WHEN_SCREEN_OFF;
	}

	// ------------------------------------------------------------------ C. Cartographie

	public static boolean isCartoEnable() {
		return !GLS.estVide(config().getCheminCarto());
	}

	public static boolean estAncienneCarto() {
		return getBooleanConfig("mce.carte.ancienne", false);
	}

	public static String getCartoVectorielleVersion() {
		return getString("mce.carte.version", "1");
	}

	public static String getSQLSchemaRoutierVersion() {
		return getString("mce.schemaroutier.version", "1");
	}

	public static String getSQLBarreauVersion(Context c) {
		return getString("mce.barreau.version", "1");
	}

	public static int getEpsg() {
		return getIntConfig("mce.carte.epsg", 4326);
	}

	public static int getZoneUTM() {
		return config().getZoneUtm();
	}

	public static String getHemisphereUTM() {
		return getString("mce.carte.hemisphere", "N");
	}

	/**
	 * Le répertoire de stockage, sans séparateur final.
	 */
	public static String getCheminStockageSystem() {
		String chemin = config().getCheminRepertoireStockage();
		// Removes a single trailing separator: "a/b/" becomes "a/b".
		return chemin.endsWith(File.separator) ? chemin.substring(0, chemin.length() - 1) : chemin;
	}

	public static int getZoomLevel() {
		return getIntConfig("mce.carte.zoom", 16);
	}

	public static int getZoomPloLevel() {
		return getIntConfig("mce.carte.zoomplo", 18);
	}

	public static String getServeurWMSPrism() {
		return config().getServeurWMSPrism();
	}

	public static String getServeurWMSPrismMap() {
		return config().getServeurWMSPrismMap();
	}

	public static boolean estServerWMSAvailable() {
		return config().isServerWMSAvailable();
	}

	public static boolean estServerWMSBase() {
		return config().estServerWMSBase();
	}

	public static boolean aSchemaRoutierWMS() {
		return config().aSchemaRoutierWMS();
	}

	public static boolean isSQLBassinOrageEnable() {
		return config().isSQLiteBassinOrageEnabled();
	}

	public static boolean peutAfficherBarreauxVHCarto() {
		return estEnVH() && config().isBarreauxEnable();
	}

	/**
	 * Les axes de la liste retenus par le filtre de la configuration ("mce.carte.axes", vide =
	 * tous), triés.
	 */
	public static Collection<String> getAxesFiltres(List<String> axes) {
		List<String> filtre = MetierCommun.getListe(getString("mce.carte.axes", ""));
		TreeSet<String> retour = new TreeSet<String>();
		for (String axe : axes) {
			// An empty filter keeps every axe; the TreeSet sorts and drops duplicates.
			if (filtre.isEmpty() || filtre.contains(axe)) {
				retour.add(axe);
			}
		}
		return retour;
	}

	/**
	 * Les zones sensibles de l'axe donné.
	 */
	public static List<ZoneSensible> getPointsParticuliers(String axe) {
		List<ZoneSensible> retour = new ArrayList<ZoneSensible>();
		for (ZoneSensible z : getListeZonesSensibles(-1, -1)) {
			if (GLS.egal(axe, z.getAxe())) {
				retour.add(z);
			}
		}
		return retour;
	}

	@SuppressWarnings("unchecked")
	private static <T> T getDonneeMetier(String cle) {
		Map<String, Object> donnees = ident().getDonneesMetiers();
		// The cast is unchecked; a value of another type fails with ClassCastException at the
		// caller's assignment.
		return donnees == null ? null : (T) donnees.get(cle);
	}

	/**
	 * Les tunnels de la zone routière (données métier "tunnels").
	 */
	public static Tunnel[] getTunnels() {
		List<Tunnel> tunnels = getDonneeMetier("tunnels");
		return tunnels == null ? new Tunnel[0] : tunnels.toArray(new Tunnel[0]);
	}

	public static List<Tunnel> getTunnelsPourListe() {
		List<Tunnel> tunnels = getDonneeMetier("tunnels");
		// A copy, so the caller may change it without touching the stored data.
		return tunnels == null ? new ArrayList<Tunnel>() : new ArrayList<Tunnel>(tunnels);
	}

	/**
	 * Les sens de circulation de l'axe du champ (données métier "directions", par axe).
	 */
	public static Direction getDirection(ValeurChampLocalisation valeur) {
		Map<String, Direction> directions = getDonneeMetier("directions");
		return directions == null || valeur == null ? null : directions.get(valeur.getAxe());
	}

	/**
	 * Renseigne le trafic et la catégorie de l'axe du champ (données métier "caracteristiques" :
	 * axe vers {trafic, catégorie}).
	 */
	public static void remplirCaracteristiques(ValeurChampLocalisation valeur) {
		Map<String, String[]> caracteristiques = getDonneeMetier("caracteristiques");
		String[] c = caracteristiques == null ? null : caracteristiques.get(valeur.getAxe());
		// The array holds the traffic at 0 and the category at 1; an unknown axe gives empty
		// strings.
		valeur.setTrafic(c == null ? "" : c[0]);
		valeur.setCategorie(c == null ? "" : c[1]);
	}

	/**
	 * La voie proposée par défaut : celle du champ, sinon celle de la configuration.
	 */
	public static String getAffectationVoieDefaut(String voie) {
		return GLS.estVide(voie) ? getString("mce.localisation.voie.defaut", "") : voie;
	}

	/**
	 * Vrai quand le premier point du tracé est plus loin de la position de début que le seuil de la
	 * configuration (mètres).
	 */
	public static boolean estErreurDistanceLocalisationPointDebutLineaire(ChampLocalisation champ) {
		Position debut = champ.getPositionDebut();
		// Without a start position or any point there is no error to report.
		if (debut == null || champ.getX() == null || champ.getX().length == 0) {
			return false;
		}
		float[] distance = new float[1];
		// Only the first point of the trace is compared; the default threshold is 200 m.
		Location.distanceBetween(debut.getY(), debut.getX(), champ.getY()[0], champ.getX()[0], distance);
		return distance[0] > getIntConfig("mce.localisation.distance.max", 200);
	}

	public static String getLibelleBarreau(BarreauVH barreau) {
		return barreau.getLibelle() + " (" + barreau.getAxe() + ")";
	}

	/**
	 * Les zones sensibles (données métier "zonesSensibles") d'indice debut à fin exclu ; -1 = toute
	 * la liste.
	 */
	public static List<ZoneSensible> getListeZonesSensibles(int debut, int fin) {
		List<ZoneSensible> zones = getDonneeMetier("zonesSensibles");
		if (zones == null) {
			return new ArrayList<ZoneSensible>();
		}
		// Bounds are clamped: with 10 zones, (3, 20) gives 3 to 10, (-1, -1) all of them, (8, 5)
		// an empty list; the result is always a copy.
		int d = debut < 0 ? 0 : Math.min(debut, zones.size());
		int f = fin < 0 ? zones.size() : Math.min(fin, zones.size());
		return new ArrayList<ZoneSensible>(zones.subList(d, Math.max(d, f)));
	}

	public static int getCouleur(ZoneSensible zone) {
		// Every zone gets the same configured colour; an invalid colour string makes parseColor
		// throw.
		return Color.parseColor(getString("mce.zonesensible.couleur", "#FF8C00"));
	}

	// ------------------------------------------------------------------ D. Session / module / GPS

	public static boolean estDejaIdentifie() {
		return ident().getUtilisateur() != null;
	}

	/**
	 * Vrai quand un utilisateur est identifié sans module choisi (après une fin de mission).
	 */
	public static boolean estDejaIdentifiePourNouvelleMission() {
		return estDejaIdentifie() && ident().getModuleMetier() == null;
	}

	public static Utilisateur getUtilisateur(String code) {
		List<Utilisateur> utilisateurs = ident().getUtilisateurs();
		if (utilisateurs != null) {
			for (Utilisateur u : utilisateurs) {
				if (GLS.egal(u.getCode(), code)) {
					return u;
				}
			}
		}
		return null;
	}

	public static String getLibelleModuleMetier() {
		ModuleMetier mm = ident().getModuleMetier();
		return mm == null ? "" : mm.getLibelle();
	}

	private static boolean estModule(String nom) {
		ModuleMetier mm = ident().getModuleMetier();
		// Modules are compared by name, ignoring case.
		return mm != null && nom.equalsIgnoreCase(mm.getNom());
	}

	private static boolean estModule(ModuleMetier reference) {
		ModuleMetier mm = ident().getModuleMetier();
		// Modules are compared by code.
		return mm != null && reference != null && mm.getCode() == reference.getCode();
	}

	public static boolean estEnVH() {
		return estModule("patrouillagevh");
	}

	public static boolean estEnESH() {
		return estModule("esh");
	}

	public static boolean estEnIntervention() {
		return estModule(MetierCommun.getModuleMetierIntervention(ident().getModulesMetier()));
	}

	public static boolean estEnAstreinte() {
		return estModule(MetierCommun.getModuleMetierAstreinte(ident().getModulesMetier()));
	}

	public static boolean estModuleMetierFauchage() {
		return estModule("fauchage");
	}

	public static boolean estEnMM(int codeMM) {
		List<ModuleMetier> modules = ident().getModulesMetier();
		if (modules != null) {
			for (ModuleMetier mm : modules) {
				// The listed module must both carry the code and be the current one.
				if (mm.getCode() == codeMM && estModule(mm)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean aActionIntervention(String code) {
		return MetierCommun.estDedans(config().getActionsIntervention(), code);
	}

	public static boolean aActionVH(String code) {
		return MetierCommun.estDedans(config().getActionsVH(), code);
	}

	public static boolean aAucuneActionIntervention() {
		return GLS.estVide(config().getActionsIntervention());
	}

	/**
	 * Remet à zéro les données de la session : paramètres, captures GPS, intervention en cours.
	 */
	public static void raz(LocalisationService.LocalisationBinder service) {
		// razIntervention also clears the action dates held by the identification controller,
		// which the clear below does not touch.
		razIntervention();
		parametresActionInterventions.clear();
		supprimerCapturesPositionGPS();
		arretAutomatiqueEnCours = false;
	}

	/**
	 * Lève l'arrêt automatique noté quand le GPS avait été coupé.
	 */
	public static void testGpsReactive(LocalisationService.LocalisationBinder service) {
		// Only one resume comment per stop; without a service the flag stays set until a later
		// call has one.
		if (arretAutomatiqueEnCours && service != null) {
			arretAutomatiqueEnCours = false;
			service.ajoutCommentaire("Reprise après arrêt automatique (GPS réactivé)");
		}
	}

	/**
	 * Note une fois l'arrêt automatique quand le GPS est coupé par l'économiseur de batterie.
	 */
	public static void arretAutomatique(LocalisationService.LocalisationBinder service) {
		// At most one stop comment until the resume; without a service nothing is noted and a
		// later call tries again.
		if (!arretAutomatiqueEnCours && service != null) {
			arretAutomatiqueEnCours = true;
			service.ajoutCommentaire("Arrêt automatique (GPS désactivé)");
		}
	}

	/**
	 * La dernière position du service de localisation, sinon celle de la localisation en temps
	 * réel.
	 */
	public static Position getDernierePosition() {
		PrismAndroidActivity a = PrismAndroidActivity.getInstance();
		LocalisationService.LocalisationBinder service = a == null ? null : a.getMiseAJourLocalisationTempsReel().getServiceLocalisation();
		// Falls back to the real-time localisation when the main activity or its service is
		// absent.
		return service != null ? service.getDernierePosition() : LocalisationTempsReel.getInstance().getDernierePosition();
	}

	// ------------------------------------------------------------------ E. Paramètres

	/**
	 * Les paramètres saisis pendant la session (jamais null).
	 */
	public static Map<String, String> getParametresActionInterventions() {
		// The live map, not a copy: changes made by callers apply to the session.
		return parametresActionInterventions;
	}

	/**
	 * Les paramètres de patrouille du module en cours (ou de tous les modules) pour ce type de
	 * saisie (données métier "parametresPatrouille"), triés.
	 */
	private static List<ParametrePatrouille> getParametresPatrouille(ParametrePatrouille.TypeSaisie typeSaisie) {
		List<ParametrePatrouille> tous = getDonneeMetier("parametresPatrouille");
		List<ParametrePatrouille> retour = new ArrayList<ParametrePatrouille>();
		if (tous != null) {
			ModuleMetier mm = ident().getModuleMetier();
			for (ParametrePatrouille p : tous) {
				if (p.getTypeSaisie() == typeSaisie
						&& (p.getModule() == -1 || (mm != null && p.getModule() == mm.getCode()))) {
					retour.add(p);
				}
			}
		}
		return MetierCommun.trier(retour);
	}

	public static List<ParametrePatrouille> getParametresPatrouilleFinService() {
		return getParametresPatrouille(ParametrePatrouille.TypeSaisie.FIN_SERVICE);
	}

	public static List<ParametrePatrouille> getParametresPatrouillePriseService() {
		return getParametresPatrouille(ParametrePatrouille.TypeSaisie.PRISE_SERVICE);
	}

	public static List<ParametrePatrouille> getParametresPatrouilleLancementModule() {
		return getParametresPatrouille(ParametrePatrouille.TypeSaisie.LANCEMENT_MODULE);
	}

	public static List<ParametrePatrouille> getParametresPatrouilleOptionnels() {
		return getParametresPatrouille(ParametrePatrouille.TypeSaisie.OPTION_MODULE);
	}

	/**
	 * La définition du paramètre enfant nommé "parent-nomTypeChamp", null si inconnue.
	 */
	public static ParametrePatrouille getParametrePatrouilleDynamique(ParametrePatrouille parent, String nomTypeChamp) {
		List<ParametrePatrouille> tous = getDonneeMetier("parametresPatrouille");
		// For example parent "meteo" and type "vent" look for "meteo-vent".
		String nom = parent.getNom() + "-" + nomTypeChamp;
		if (tous != null) {
			for (ParametrePatrouille p : tous) {
				if (GLS.egal(nom, p.getNom())) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Les valeurs d'une liste de choix : celles de la liste donnée, complétées, quand la définition
	 * nomme une liste de la configuration ("liste=cle"), des valeurs de cette clé.
	 */
	public static List<String> getValeurs(String definition, List<String> liste) {
		List<String> retour = new ArrayList<String>();
		MapDescription md = MapDescription.parse(definition);
		if (md != null && md.containsKey("liste")) {
			if (liste != null) {
				for (String valeur : liste) {
					// l'élément « liste=cle » de la définition n'est pas une valeur
					if (!MapDescription.parse(valeur).containsKey("liste")) {
						retour.add(valeur);
					}
				}
			}
			// The configured value of the named key is split into values and appended after the
			// given ones.
			retour.addAll(MetierCommun.getListe(getString(md.getString("liste", ""), "")));
		} else if (liste != null) {
			retour.addAll(liste);
		}
		return retour;
	}

	/**
	 * La valeur texte d'un champ ("" s'il est vide).
	 */
	public static String getValeurChampTexte(Champ champ) {
		List<String[]> valeurs = champ.valueOf();
		// The value is the second element of the first pair.
		return valeurs == null || valeurs.isEmpty() || valeurs.get(0)[1] == null ? "" : valeurs.get(0)[1];
	}

	/**
	 * Enregistre la valeur d'un paramètre d'intervention pour la session et, pour un champ qui
	 * n'est pas propre à un agent, la recopie à chaque agent nommé ("agentN-nom" renseigné).
	 */
	public static void miseAJourParametresInterventionAgents(String nom, String valeur) {
		parametresActionInterventions.put(nom, valeur);
		// Agent fields are never spread again, so a copied value does not cascade.
		if (nom.startsWith("agent")) {
			return;
		}
		// The loop adds to the map, so it runs over a copy; agent1-nom set with nom "vehicule"
		// writes agent1-vehicule, and only agents with a non-empty name receive it.
		for (Map.Entry<String, String> e : new HashMap<String, String>(parametresActionInterventions).entrySet()) {
			if (e.getKey().matches("agent\\d+-nom") && !GLS.estVide(e.getValue())) {
				parametresActionInterventions.put(e.getKey().replace("-nom", "-" + nom), valeur);
			}
		}
	}

	public static void sauvegarderParametresPatrouille() {
		PrismAndroidActivity a = PrismAndroidActivity.getInstance();
		sauvegarderParametresPatrouille(a == null ? null : a.getMiseAJourLocalisationTempsReel().getServiceLocalisation());
	}

	/**
	 * Transmet les paramètres de la session à la main courante.
	 */
	public static void sauvegarderParametresPatrouille(LocalisationService.LocalisationBinder service) {
		if (service != null && !parametresActionInterventions.isEmpty()) {
			// A copy is sent, so later session changes do not alter what was passed.
			service.ajoutParametres(new HashMap<String, String>(parametresActionInterventions));
		}
	}

	// ------------------------------------------------------------------ F. Points de passage, captures

	/**
	 * Les points de passage du circuit en cours (données métier "pointsPassage", par circuit).
	 */
	public static List<ZoneSensible> getPointsPassageTournee() {
		Map<String, List<ZoneSensible>> points = getDonneeMetier("pointsPassage");
		Circuit circuit = ident().getCircuit();
		List<ZoneSensible> liste = points == null || circuit == null ? null : points.get(circuit.getId());
		// The stored list itself is returned when present, so changes to it reach the data;
		// otherwise a new empty list.
		return liste == null ? new ArrayList<ZoneSensible>() : liste;
	}

	public static boolean aPointsPassageTournee() {
		return !getPointsPassageTournee().isEmpty();
	}

	public static boolean aTroncons() {
		Circuit circuit = ident().getCircuit();
		return circuit != null && !GLS.estVide(circuit.getTroncons());
	}

	/**
	 * Le point non encore validé le plus proche de la position, à moins du seuil (mètres), null
	 * sinon.
	 */
	public static ZoneSensibleAvecDistance getZonesSensiblesProches(Position position, List<ZoneSensible> candidats,
			List<ZoneSensible> dejaValides, int seuilMetres) {
		ZoneSensibleAvecDistance proche = null;
		float[] distance = new float[1];
		List<String> valides = new ArrayList<String>();
		if (dejaValides != null) {
			for (ZoneSensible z : dejaValides) {
				valides.add(z.getId());
			}
		}
		for (ZoneSensible z : candidats) {
			// Zones already validated or without any point are skipped.
			if (valides.contains(z.getId()) || z.getX() == null || z.getX().length == 0) {
				continue;
			}
			for (int i = 0; i < z.getX().length; i++) {
				Location.distanceBetween(position.getY(), position.getX(), z.getY()[i], z.getX()[i], distance);
				// Every point of every zone is tested; the nearest one within the threshold wins,
				// and on a tie the first one found stays.
				if (distance[0] <= seuilMetres && (proche == null || distance[0] < proche.distanceDebut)) {
					proche = new ZoneSensibleAvecDistance();
					proche.z = z;
					proche.estDedans = true;
					// Both distances get the same value, truncated to whole metres.
					proche.distanceDebut = (int) distance[0];
					proche.distanceFin = (int) distance[0];
				}
			}
		}
		return proche;
	}

	public static void supprimerCapturesPositionGPS() {
		ident().getCapturesGPS().clear();
	}

	public static boolean aPositionsGPSCapturees() {
		return getNbPositionsGPSCapturees() > 0;
	}

	public static int getNbPositionsGPSCapturees() {
		return ident().getCapturesGPS().size();
	}

	// ------------------------------------------------------------------ G. Interventions, événements

	private static EvenementManagerFacade evenements() {
		return (EvenementManagerFacade) EvenementManagerFactory.getInstance(getPrismContext());
	}

	public static Evenement getInterventionEnCours() {
		return evenements().getEvenementEnCours();
	}

	public static boolean aInterventionEnCours() {
		return getInterventionEnCours() != null;
	}

	public static void effacerEvenementInterventionEnCours() {
		evenements().setEvenementEnCours(null);
	}

	public static void miseAJourEvenementInterventionEnCours(Evenement evenement) {
		evenements().setEvenementEnCours(evenement);
	}

	/**
	 * Les événements d'intervention récents, limités aux proches de la dernière position si
	 * demandé.
	 */
	private static List<Evenement> getInterventionsRecentes(boolean proches) {
		List<Evenement> retour = new ArrayList<Evenement>();
		Position p = getDernierePosition();
		// Within 500 m only when a position is known, else the 50 most recent; both are then
		// narrowed to open intervention events, so fewer may be offered.
		List<EvenementAvecDistance> liste = proches && p != null
				? evenements().listerEvenements(p, DISTANCE_INTERVENTION_PROCHE)
				: evenements().listerEvenements(NB_INTERVENTIONS_RECENTES);
		for (EvenementAvecDistance ead : liste) {
			if (!ead.e.isTermine() && estNatureIntervention(getNature(ead.e))) {
				retour.add(ead.e);
			}
		}
		return retour;
	}

	public static boolean aAuMoinsUneInterventionRecente() {
		return !getInterventionsRecentes(false).isEmpty();
	}

	/**
	 * Propose la liste des interventions récentes (ou proches) ; le choix devient l'intervention en
	 * cours de l'écran d'intervention.
	 */
	public static void afficherChoixInterventions(final Activity a, final boolean guidage, boolean proche, boolean b) {
		final List<Evenement> interventions = getInterventionsRecentes(proche);
		String[] libelles = new String[interventions.size()];
		for (int i = 0; i < libelles.length; i++) {
			libelles[i] = getLibelleLocalisation(interventions.get(i));
		}
		// When the screen is embedded in a parent activity, the dialog is built on the parent.
		AlertDialog.Builder builder = new AlertDialog.Builder(a.getParent() != null ? a.getParent() : a);
		builder.setItems(libelles, (dialog, which) -> {
			miseAJourEvenementInterventionEnCours(interventions.get(which));
			((ActionInterventionActivity) a).miseAjourInterventionEnCours(interventions.get(which), guidage, false);
		});
		afficherDialog(builder.getContext(), builder);
	}

	/**
	 * Écrit la date de l'action dans le champ du même nom de l'intervention en cours et
	 * l'enregistre.
	 */
	public static void modifierEvenementInterventionEnCours(String nomAction, long date, String info, boolean local) {
		Evenement e = getInterventionEnCours();
		if (e == null) {
			return;
		}
		Nature n = DeepCopy.copy(ident().natureForCode(e.getValeurNature().getCode()));
		if (n == null) {
			return;
		}
		n.chargerValeurs(e.getValeurNature());
		// Every field named like the action receives the date; with no match the event is still
		// saved with a new update date.
		for (Champ c : n.getChamps()) {
			if (GLS.egal(c.getNom(), nomAction)) {
				c.setValeurChamp(c.parseValeur(GLS.getDate().toDate(GLS.getDate().toDate(date))));
				e.getValeurNature().ajouterValeurChamp(c.getValeurChamp());
			}
		}
		e.setDateMaj(System.currentTimeMillis());
		evenements().sauvegarderEvenement(e, local);
	}

	/**
	 * Oublie l'intervention en cours et les dates de ses actions (aussi celles recopiées aux
	 * agents).
	 */
	public static void razIntervention() {
		effacerEvenementInterventionEnCours();
		// The keys are copied because razIntervention(action) removes them from that same map.
		for (String action : new ArrayList<String>(ident().getActionsInterventions().keySet())) {
			razIntervention(action);
		}
	}

	/**
	 * Oublie la date d'une action de l'intervention.
	 */
	public static void razIntervention(String cle) {
		ident().getActionsInterventions().remove(cle);
		// Removes the key and every key ending in "-" plus it, e.g. "arrivee" removes "arrivee"
		// and "agent2-arrivee".
		parametresActionInterventions.keySet().removeIf(k -> k.equals(cle) || k.endsWith("-" + cle));
	}

	/**
	 * Bascule sur le module d'intervention et reconstruit les onglets avec un nouvel écran
	 * d'intervention, qui repart du choix de la provenance.
	 */
	public static void departSurIntervention() {
		ModuleMetier intervention = MetierCommun.getModuleMetierIntervention(ident().getModulesMetier());
		if (intervention != null) {
			ident().departIntervention(intervention);
			// The switch comes first, then the reset, then the provenance flag is cleared so the
			// new screen asks for it again.
			razIntervention();
			ident().setProvenanceInformationSelectionnee(false);
			PrismAndroidActivity.getInstance().refreshNouvelEcranModule();
		}
	}

	/**
	 * Ouvre la navigation vers le premier point de l'événement.
	 */
	public static void guiderVers(Evenement e) {
		if (e == null || e.getLocalisation() == null || e.getLocalisation().getX() == null) {
			return;
		}
		// The destination is latitude then longitude of the first point, with an empty start
		// address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr="
				+ e.getLocalisation().getY()[0] + "," + e.getLocalisation().getX()[0]));
		getPrismActivity().startActivity(intent);
	}

	public static void traiterEvenement(Evenement e) {
		e.setTraite(true);
		evenements().sauvegarderEvenement(e, false);
	}

	public static void terminerEvenement(Evenement e) {
		e.setTermine(true);
		// The end date is set to now when the event is closed.
		e.setDateFin(System.currentTimeMillis());
		evenements().sauvegarderEvenement(e, false);
	}

	public static void depublieEvenement(Evenement e) {
		e.setPublie(false);
		evenements().sauvegarderEvenement(e, false);
	}

	public static Nature getNature(String code) {
		return ident().natureForCode(code);
	}

	public static Nature getNature(Evenement e) {
		return e == null || e.getValeurNature() == null ? null : getNature(e.getValeurNature().getCode());
	}

	/**
	 * Vrai quand la nature appartient au module d'intervention.
	 */
	public static boolean estNatureIntervention(Nature nature) {
		ModuleMetier intervention = MetierCommun.getModuleMetierIntervention(ident().getModulesMetier());
		return nature != null && intervention != null && nature.getCodeMM() == intervention.getCode();
	}

	public static Drawable getNatureImage(Evenement e, int largeur, int hauteur) {
		Nature n = getNature(e);
		Bitmap image = n == null ? null : RessourcesControleurFactory.getInstance().getNatureImage(n);
		if (image == null) {
			return null;
		}
		// Scaled to the exact size asked, without keeping the aspect ratio.
		return new BitmapDrawable(getPrismContext().getResources(), Bitmap.createScaledBitmap(image, largeur, hauteur, true));
	}

	/**
	 * Le libellé de l'événement : nature, axe et PR.
	 */
	public static String getLibelleLocalisation(Evenement e) {
		StringBuilder sb = new StringBuilder();
		Nature n = getNature(e);
		// An unknown nature shows its raw code.
		sb.append(n == null ? e.getValeurNature().getCode() : n.getLabel());
		ValeurChampLocalisation l = e.getLocalisation();
		if (l != null && !GLS.estVide(l.getAxe())) {
			sb.append('\n').append(l.getAxe());
			// -1 means no PR; otherwise for example "PR 12+350".
			if (l.getPrDebut() != -1) {
				sb.append(" PR ").append(l.getPrDebut()).append('+').append(l.getAbsPrDebut());
			}
		}
		return sb.toString();
	}

	public static Intent getIntentCreationEvenement(Context c, boolean deporte) {
		Intent intent = new Intent(c, CreerEvenementActivity.class);
		intent.putExtra("deporte", deporte);
		return intent;
	}

	/**
	 * Propose les natures puis ouvre la création d'un événement ; avec src, l'événement est associé
	 * à sa situation, à sa localisation.
	 */
	public static void ajouterEvenement(final Activity a, final Evenement src, NatureAdapter adapter, final boolean deporte) {
		final NatureAdapter liste = adapter != null ? adapter
				: new NatureAdapter(a, ident().getNatures(), config().isAfficheVoirPlus());
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		b.setAdapter(liste, (dialog, which) -> {
			NatureOuRaccourci choix = DeepCopy.copy((NatureOuRaccourci) liste.getItem(which));
			// A null item toggles the list between all natures and the short list, then reopens
			// the dialog with the same adapter.
			if (choix == null) {
				if (liste.isVoirTout()) {
					liste.masquerAutres();
				} else {
					liste.afficherTout();
				}
				ajouterEvenement(a, src, liste, deporte);
				return;
			}
			// A shortcut opens its nature and passes its description index.
			Nature nature = choix instanceof RaccourciNature ? ((RaccourciNature) choix).getNature() : (Nature) choix;
			if (!ProfilUtils.peutCreerEvenement(nature)) {
				AfficheMessage.affiche(a, null, a.getString(R.string.creationEvenementInterdite));
				return;
			}
			Intent intent = getIntentCreationEvenement(a, deporte).putExtra("nature", nature);
			if (choix instanceof RaccourciNature) {
				intent.putExtra("indexDescription", ((RaccourciNature) choix).getIndexDescription());
			}
			if (src != null) {
				// With a source, the new event starts at the source's location and is linked to
				// its situation.
				nature.getLocalisation().setValeurChamp(src.getValeurNature().getLocalisation());
				intent.putExtra("idSituation", src.getIdSituation());
			}
			a.startActivity(intent);
		});
		afficherDialog(a, b);
	}

	public static boolean aAstreinteEnCours() {
		return !GLS.estVide(getMesAstreintesEnCours());
	}

	/**
	 * Les astreintes de la zone (données métier "astreintes").
	 */
	public static List<Astreinte> getAstreintes() {
		List<Astreinte> astreintes = getDonneeMetier("astreintes");
		return astreintes == null ? new ArrayList<Astreinte>() : astreintes;
	}

	public static List<Astreinte> filtrerAstreintesParDelegationCentre(List<Astreinte> astreintes) {
		List<Astreinte> retour = new ArrayList<Astreinte>();
		for (Astreinte a : astreintes) {
			// An empty delegation or centre on an astreinte matches any configured value.
			if ((GLS.estVide(a.getDelegation()) || GLS.egal(a.getDelegation(), config().getDelegation()))
					&& (GLS.estVide(a.getCentre()) || GLS.egal(a.getCentre(), config().getCentre()))) {
				retour.add(a);
			}
		}
		return retour;
	}

	public static List<Astreinte> filtrerAstreintesParDate(List<Astreinte> astreintes) {
		List<Astreinte> retour = new ArrayList<Astreinte>();
		long maintenant = System.currentTimeMillis();
		for (Astreinte a : astreintes) {
			// Both ends are inclusive.
			if (a.getDateDebut() <= maintenant && maintenant <= a.getDateFin()) {
				retour.add(a);
			}
		}
		return retour;
	}

	/**
	 * Crée l'intervention d'astreinte au point (longitude, latitude) : de la nature du module
	 * astreinte, datée du déclenchement saisi, avec la provenance saisie ; elle est enregistrée
	 * comme une saisie et gardée parmi les astreintes en cours.
	 */
	public static void creationInterventionAstreinte(double longitude, double latitude) {
		ModuleMetier astreinte = MetierCommun.getModuleMetierAstreinte(ident().getModulesMetier());
		// Only the first nature of the astreinte module is used; with none, or no astreinte
		// module, nothing is created.
		for (NatureOuRaccourci n : ident().getNatures()) {
			if (astreinte != null && n instanceof Nature && n.getCodeMM() == astreinte.getCode()) {
				Calendar declenchement = GLSDate.toDate(parametresActionInterventions.get("dateDeclenchementIntervention"), GLSDate.formatDate);
				Evenement e = ScoopUtils.instanceOf().nouvelEvenement(n.getCode(), null,
						declenchement == null ? System.currentTimeMillis() : declenchement.getTimeInMillis());
				ValeurChampTexte provenance = new ValeurChampTexte("declenchementIntervention");
				provenance.setValeur(parametresActionInterventions.get("declenchementIntervention"));
				e.getValeurNature().ajouterValeurChamp(provenance);
				// Longitude and latitude are narrowed to float here.
				ScoopUtils.instanceOf().localiseEtSauvegarde(e, (float) longitude, (float) latitude);
				AstreinteEnCours a = new AstreinteEnCours();
				a.e = e;
				// A new list is built and set back, since getMesAstreintesEnCours may return a
				// fresh empty list that is not stored.
				List<AstreinteEnCours> astreintes = new ArrayList<AstreinteEnCours>(getMesAstreintesEnCours());
				astreintes.add(a);
				ident().setAstreintesEnCours(astreintes);
				return;
			}
		}
	}

	public static List<AstreinteEnCours> getMesAstreintesEnCours() {
		List<AstreinteEnCours> astreintes = ident().getAstreintesEnCours();
		return astreintes == null ? new ArrayList<AstreinteEnCours>() : astreintes;
	}

	/**
	 * Les relevés (nature "ano") de l'utilisateur connecté.
	 */
	public static List<EvenementAvecDistance> getMesRelevesEnCours() {
		List<EvenementAvecDistance> retour = new ArrayList<EvenementAvecDistance>();
		Utilisateur u = ident().getUtilisateur();
		for (EvenementAvecDistance ead : evenements().listerEvenements(0)) {
			// Without a logged-in user the list is empty.
			if (u != null && GLS.egal(ead.e.getCodeUtilisateur(), u.getCode())
					&& GLS.egal(ead.e.getValeurNature().getCode(), "ano")) {
				retour.add(ead);
			}
		}
		return retour;
	}

	private static File getFichierBulletin(String centre) {
		// One file per centre; its name carries the centre.
		return new File(getCheminStockageSystem(), "bulletinvh_" + centre + ".ser");
	}

	/**
	 * Le bulletin du centre donné par le serveur central ; sans réponse du serveur, le dernier
	 * bulletin enregistré du centre, un bulletin neuf sinon.
	 */
	public static BulletinVH getBulletinVH(String centre) {
		HttpCommunication.BulletinVHRequete requete = new HttpCommunication.BulletinVHRequete();
		requete.centre = centre;
		BulletinVH duServeur = (BulletinVH) new HttpCommunication().envoyer(requete);
		// The server answer wins and is not saved locally here.
		if (duServeur != null) {
			return duServeur;
		}
		File f = getFichierBulletin(centre);
		if (f.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
				return (BulletinVH) in.readObject();
			} catch (Exception e) {
				// An unreadable file is logged and a new bulletin is returned instead.
				Log.e(LOGCAT_TAG, "Lecture du bulletin impossible", e);
			}
		}
		BulletinVH bulletin = new BulletinVH();
		bulletin.setNomCT(centre);
		return bulletin;
	}

	/**
	 * Enregistre le bulletin sur la tablette et l'envoie au serveur central.
	 */
	public static void sauvegardeBulletinVH(BulletinVH bulletin) {
		// Saved locally first; a failed save does not stop the send below.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFichierBulletin(bulletin.getNomCT())))) {
			out.writeObject(bulletin);
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Enregistrement du bulletin impossible", e);
		}
		HttpCommunication.BulletinVHRequete requete = new HttpCommunication.BulletinVHRequete();
		requete.centre = bulletin.getNomCT();
		requete.bulletin = bulletin;
		// The server's answer is not checked.
		new HttpCommunication().envoyer(requete);
	}
}

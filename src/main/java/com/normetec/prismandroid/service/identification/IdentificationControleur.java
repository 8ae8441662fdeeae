/*
 * Holds the state of the signed-in crew: user, companions, vehicle, logbook (MainCourante),
 * business module, circuit, delegation and centre. It also holds the reference data received at
 * pre-init, which it loads from a private serialized file, refreshes from the server and writes
 * back when anything changed. The login methods check credentials (stored hash, LDAP bind, LDAP
 * through a servlet, or an offline hash fallback), end any previous service, then build a new
 * MainCourante with generated ids, device identifiers and a composite version string. Patrol,
 * intervention and mission transitions update the circuit and patrol id locally and forward the
 * event to the bound LocalisationService, re-binding on demand when the binder is missing.
 */
package com.normetec.prismandroid.service.identification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.normetec.prismandroid.Encryption;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.ActiviteEntretien;
import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.model.Centre;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.model.MainCourante;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.echanges.AuthentificationReponse;
import com.normetec.prismandroid.model.echanges.AuthentificationRequete;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.model.echanges.PreInitRequete;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.scoop.PauseListMaker;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.service.synchro.SynchroControleurFactory;
import com.normetec.prismandroid.stacktraces.DefaultExceptionHandler;
import com.normetec.prismandroid.vue.util.AndroidUtils;
import com.normetec.prismandroid.vue.util.LdapUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;
import com.normetec.prismandroid.vue.visu.VisuEvenementsActivity;
import com.normetec.prismcentral.beans.Profil;
import com.neogls.scooptablette.beans.PrismPause;

import gls.outils.GLS;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Gere les donnees de l'application PRISM
 */
class IdentificationControleur implements IIdentificationControleur {
	
	private static final String LOGCAT_TAG = IdentificationControleur.class.getName();

	/**
	 * Name of the file in the app's private storage that holds the serialized PreInitReponse;
	 * written by sauvegarderDataPreInit, read by chargerDataPreInit and preinitFileExist, deleted
	 * by initialiser.
	 */
	private static final String PREINIT_FILENAME = "preinit.ser";

	/**
	 * Static monitor held for the whole load-and-refresh sequence, so loads from any instance of
	 * this class run one at a time; aDonneesPreinit reports no data to a thread that holds it.
	 */
	private static final Object PREINIT_LOCK = new Object();
	
	
	/**
	 * The login methods set utilisateur, accompagnateur and mc, and finDeService sets them back to
	 * null; vehicule and autresvehicules are not cleared there.
	 */
	private Utilisateur utilisateur;
	private List<Utilisateur> accompagnateur;
	private List<Vehicule> autresvehicules;
	private Vehicule vehicule;
	/**
	 * Logbook of the current service; every login path creates a new one except the new-mission
	 * path, which reuses it, and choisirModuleMetier, choisirCircuit, pausePatrouille and
	 * reprisePatrouille write to it directly, so they need a logged-in session.
	 */
	private MainCourante mc;
	private Circuit circuit;
	
	private Delegation delegation;
	private Centre centre;
	
	private Profil profil;

	
	/**
	 * Reference data from the server; null until read from the file or fetched, and set back to
	 * null by initialiser so the next getter reloads it.
	 */
	private PreInitReponse dataPreInit;
	
	private ModuleMetier module;
	
	/**
	 * Code-to-Nature index built on the first natureForCode call; only entries that are Nature
	 * instances are indexed, and finDeService drops it so it is rebuilt from the current data.
	 */
	private Map<String, Nature> natures;
	
	/**
	 * Binder to LocalisationService set by the conn callbacks; it stays null until the
	 * asynchronous bind completes and goes back to null on disconnection.
	 */
	private LocalisationService.LocalisationBinder service = null;
	private boolean provenanceAppelSelectionnee = false;
	private boolean alerteZoneOmbreAffichee = false;
	private boolean tronconsVHUpdated = false;
	/**
	 * Indique si le formulaire d'événement a été modifié
	 */
	private boolean saisieEvenement = false;
	
	private boolean saisieParametresPatrouillePriseService = false;
	
	/**
	 * Indique si lors du changement de module metier, le controleur a fait 
	 * pousser un affichage de saisie de parametres patrouille
	 */
	private boolean saisieParametresPatrouilleChangementModule = false;
	
	private boolean blocagePrism = false;
	
	/**
	 * Zones passed during the current patrol, in call order with duplicates kept; null before
	 * initZoneSensibleValideesPatrouille and after clear.
	 */
	private List<ZoneSensible> pointsPassageValides;
	/**
	 * Validated zones keyed by zone id with a Long value; merged with putAll, so a later value for
	 * the same id replaces the earlier one.
	 */
	private Map<String, Long> mapZonesSensiblesValidees;
	/**
	 * All sensitive zones keyed by id, built once by getMapZonesSensibles and never rebuilt
	 * afterwards.
	 */
	private Map<String, ZoneSensible> mapZonesSensibles;
	
	/**
	 * Circuit and patrol id saved by pausePatrouille and consumed by reprisePatrouille;
	 * aUnePatrouilleEnCours tests the saved id.
	 */
	private Circuit dernierCircuitPatrouille;
	private String dernierePatrouille;
	
	/**
	 * Activité d'entretien en cours
	 */
	private ActiviteEntretien activiteEnCours;
	
	private AstreinteEnCours nouvelleAstreinte;
	
	//Stockage du profile en scoop
	private Profil profilPourScoop;
	
	/** Liste des astreintes en cours pour l'utilisateur* */
	private List<AstreinteEnCours> astreintesEnCours;	
	
	//gérerla connexion et la déconnexion au service
	final ServiceConnection conn = new ServiceConnection() {

		// After a disconnection the binder is dropped, so the next serviceConnecte call starts a
		// new bind.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant d\ufffdconnect\ufffd");
			service = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connect\ufffd !");
			// The binder is LocalisationService's own LocalisationBinder, so this cast holds when
			// binding to that in-process service.
			service = (LocalisationService.LocalisationBinder) binder;
		}
	};
	
	private boolean dejaSynchronise;
	
	/**
	 * Returned as the same mutable instance by getActionsInterventions, so callers fill it in
	 * place.
	 */
	private Map<String, Object> mapActionsIntervention;
	
	/**
	 * Liste des captures GPS issues du goupillage
	 */
	private TreeMap<String, Position> capturesGPS;

	/**
	 * The bind starts at construction so that the binder can already be present when a login or
	 * patrol method first needs it; capturesGPS is a TreeMap, so captures iterate in key order.
	 */
	public IdentificationControleur() {
		bindService();
		dejaSynchronise = false;
		mapActionsIntervention = new HashMap<String, Object>();
		capturesGPS = new TreeMap<>();
	}

	/**
	 * Reads the file first so the request can carry the stored update date, then merges the
	 * server's changes. Only when something changed is the result written back and each business
	 * module's image handed to the resources controller. The factory flag PREINIT_ENCOURS stays
	 * true for the whole sequence.
	 */
	private synchronized void chargerEtMiseAJourDataPreInit() {
		// on charge du disque si ce n'est pas déjà fait
		PrismLogs.log("Chargement des donn\ufffdes de pr\ufffd-init");
		Log.d(LOGCAT_TAG, "Chargement des donn\ufffdes de pr\ufffd-init");
		synchronized (PREINIT_LOCK) {
			IdentificationControleurFactory.PREINIT_ENCOURS = true;
			long start = System.currentTimeMillis();
			chargerDataPreInit();
			// True only when the server answered and at least one part replaced the stored data,
			// or when there was no stored data at all.
			boolean dataOntModifiees = miseAJourDataPreInit();
			if (dataOntModifiees) {
				PrismLogs.log("donn\ufffdes de pr\ufffd-init modifi\ufffdes. sauvegarde");
				sauvegarderDataPreInit();
				if(dataPreInit.getModulesMetiers()!=null){
					Log.d(LOGCAT_TAG, "Nombre de module m\ufffdtier : "+dataPreInit.getModulesMetiers().size());
					for(ModuleMetier moduleMetier : dataPreInit.getModulesMetiers()){
						if(moduleMetier.getImage()!=null){
							Log.d(LOGCAT_TAG, "Sauvegarde de l'image du module m\ufffdtier "+moduleMetier.getNom()+". Taille de l'image="+moduleMetier.getImage().length+"bytes");
							RessourcesControleurFactory.getInstance().saveModuleMetierImage(moduleMetier.getNom(), moduleMetier.getImage());
						}else{
							Log.d(LOGCAT_TAG, "Pas d'image dans le module m\ufffdtier "+moduleMetier.getNom());
						}
					}
				}else{
					Log.d(LOGCAT_TAG, "Pas de module m\ufffdtier envoy\ufffds par le serveur");
				}
				
			} else {
				Log.d(LOGCAT_TAG, "Aucun changement trouv\ufffd. Conservation des anciennes donn\ufffdes");
			}
			Log.d(LOGCAT_TAG,"Mise \ufffd jour des donn\ufffdes fait en "+ (System.currentTimeMillis() - start) + "ms");
			// Still null here only when the file was absent or unreadable and the server returned
			// nothing.
			if (dataPreInit != null) {
				PrismLogs.log("Chargement pr\ufffd-init en "+ (System.currentTimeMillis() - start) + "ms");
				PrismLogs.log("Date des donn\ufffdes de pr\ufffdinit : " +PrismLogs.dateFormat.format(new Date(dataPreInit.getDerniereMiseAJour())));
			} else {
				PrismLogs.log("ERREUR le chargement des donn\ufffdes de pr\ufffd-init a \ufffdchou\ufffd (voir les traces pr\ufffdc\ufffddentes)");
			}
			IdentificationControleurFactory.PREINIT_ENCOURS = false;
		}
	}

	/**
	 * Loads pre-init data on first use; returns null when neither the file nor the server provided
	 * any.
	 */
	@Override
	public synchronized List<Utilisateur> getUtilisateurs() {
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();
		if (dataPreInit == null)
			return null;
		return dataPreInit.getUtilisateurs();
	}
	
	/**
	 * Retourne la map des zones sensibles référencées par leur id
	 */
	@Override
	public Map<String, ZoneSensible> getMapZonesSensibles() {
		// Built from PrismUtils.getListeZonesSensibles(-1, -1); a null or empty list leaves an
		// empty map, which is kept, so zones that appear later are not added.
		if(mapZonesSensibles==null){
			mapZonesSensibles = new TreeMap<String, ZoneSensible>();
			List<ZoneSensible> liste = PrismUtils.getListeZonesSensibles(-1, -1);
			if(!GLS.estVide(liste)){
				for(ZoneSensible zone:liste){
					mapZonesSensibles.put(zone.getId(), zone);
				}
			}
		}
			
		return mapZonesSensibles;
	}
	

	/**
	 * Creates the list on first use and appends without checking whether the zone is already
	 * there.
	 */
	@Override
	public void miseAJourZoneSensibleValideesPatrouille(ZoneSensible pointApasse) {
		if (pointsPassageValides == null) {
			pointsPassageValides = new ArrayList<ZoneSensible>();
		}
		pointsPassageValides.add(pointApasse);
	}
	
	/**
	 * Initialise la liste des zones validées pendant 
	 * la patrouille
	 */
	@Override
	public void initZoneSensibleValideesPatrouille() {
		// Replaces the list with an empty one, dropping the zones of the previous patrol.
		pointsPassageValides =null;
		pointsPassageValides = new ArrayList<ZoneSensible>();
		
	}
	

	@Override
	public List<ZoneSensible> getZonesSensiblesValideesPatrouilles() {
		// May return null before initZoneSensibleValideesPatrouille and after clear.
		return pointsPassageValides;
	}
	
	@Override
	public void miseAJourZonesSensiblesValidees(Map<String, Long> pointsValides) {
		if (mapZonesSensiblesValidees == null) {
			mapZonesSensiblesValidees = new TreeMap<String, Long>();
		}
		// A null or empty argument only makes sure the map exists.
		if(pointsValides!=null && !pointsValides.isEmpty()){
			mapZonesSensiblesValidees.putAll(pointsValides);
		}
	}
	
	@Override
	public Map<String, Long> getMapZonesSensiblesValidees(){
		if(mapZonesSensiblesValidees==null){
			mapZonesSensiblesValidees = new TreeMap<String, Long>();
		}
		return mapZonesSensiblesValidees;
	}

	@Override
	public synchronized List<Vehicule> getVehicules() {
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();
		if (dataPreInit == null)
			return null;
		return dataPreInit.getVehicules();
	}

	@Override
	public void setActiviteEnCours(ActiviteEntretien activite){
		this.activiteEnCours = activite;
	}
	
	@Override
	public ActiviteEntretien getActiviteEnCours(){
		return activiteEnCours; 
	}

	@Override
	public boolean aModifieUnEvenement() {
		return saisieEvenement;
	}
	/**
	 * Permet d'enregistrer en mémoire si l'utilisateur a modifié un évenement ou non
	 */
	@Override
	public void setAModifieUnEvenement(boolean saisieEvenement) {
		this.saisieEvenement = saisieEvenement;
	}
	
	@Override
	public synchronized Map<String, Object>getDonneesMetiers(){
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();
		if (dataPreInit == null)
			return null;
		return dataPreInit.getDonneesMetiers();
	}
	
	@Override
	public TreeMap<String, Position> getCapturesGPS(){
		return capturesGPS;
	}
	
	@Override
	public synchronized List<Delegation> getDelegations(){
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();
		if (dataPreInit == null)
			return null;
		return dataPreInit.getDelegations();
	}


	/**
	 * A null module leaves both the current module and the logbook code unchanged.
	 */
	@Override
	public void choisirModuleMetier(ModuleMetier module) {
		if (module != null) {
			this.module = module;
			mc.setCodeModuleMetier(module.getCode());
		}
	}

	@Override
	public ModuleMetier getModuleMetier() {
		return module;
	}

	/**
	 * Because chargerEtMiseAJourDataPreInit holds PREINIT_LOCK while it works, code running inside
	 * that load sees false even once dataPreInit has been set.
	 */
	@Override
	public boolean aDonneesPreinit() {
		// Data counts as available only when loaded and the current thread does not hold the
		// monitor of the pre-init load lock.
		return dataPreInit != null && !(Thread.holdsLock(PREINIT_LOCK));

	}

	/**
	 * Unlike getUtilisateurs or getVehicules, this does not trigger a load, so it returns null
	 * until the data has been loaded by another call.
	 */
	@Override
	public synchronized List<ModuleMetier> getModulesMetier() {
		if (dataPreInit != null) {
			return dataPreInit.getModulesMetiers();
		} else
			return null;
	}
	
	/**
	 * Reads versionName from the package manager; any failure gives an empty string, which the
	 * login paths still use as the start of the version string.
	 */
	private String getApplicationVersion() {
		Context context = PrismUtils.getPrismContext();
	    PackageInfo info;
		try {
			PackageManager manager = context.getPackageManager();
			info = manager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e ) {
			return "";
		}
		return info.versionName;
	}
	
	/**
	 * Login without a credential check; it needs a non-null user and vehicle, and since the
	 * profile is looked up in dataPreInit, pre-init data must already be loaded. The previous
	 * service is ended first, so the service closes the old logbook before it is replaced.
	 */
	@Override
	public ETAT_IDENTIFICATION ScoopSeConnecter(Utilisateur utilisateur, Vehicule vehicule, 
			ModuleMetier moduleMetier, Circuit circuit) {
		
		if (utilisateur == null || vehicule == null) {
			return ETAT_IDENTIFICATION.IDENTIFICATION_ERREUR;
		}
		
		finDeService();
		
		
		this.utilisateur = utilisateur;
		this.vehicule = vehicule;
		this.profil = MetierCommun.getProfil(dataPreInit.getProfils(), this.utilisateur.getIdProfil());
		DefaultExceptionHandler.utilisateur = this.utilisateur.getNom() + " (" + this.utilisateur.getCode() + ")";
		this.module = null;
		this.circuit = circuit;

		long debutService = System.currentTimeMillis();
		mc = new MainCourante();
		// The patrol id and the logbook id are both generated from the user.
		mc.setIdPatrouille(MetierCommun.instanceOf().genereIdentifiantUniquePatrouille(this.utilisateur));
		mc.setCodeUtilisateur(this.utilisateur.getCode());
		mc.setCodeVehicule(vehicule.getCode());
		
		mc.setZoneRoutiere(ConfigurationControleurFactory.getInstance().getZoneRoutiere());
		mc.setDateDebut(debutService);
		mc.setId(MetierCommun.instanceOf().genereIdentifiantUniqueMainCourante(
				this.utilisateur));
		
		// A TelephonyManager read that throws skips the remaining device fields, and the login
		// goes on without them.
		TelephonyManager manager = (TelephonyManager) PrismUtils.getPrismContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mc.setImei(manager.getDeviceId());
			mc.setSim(manager.getSimSerialNumber());
			// The number is "N/A" only when all three permissions are denied; if any one is
			// granted, getLine1Number is read.
			if (ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				mc.setTelephone("N/A");
			} else{
				mc.setTelephone(manager.getLine1Number());
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG,"err_tel",e);
		}
		
		//gestion de la version a partir de la version de l'app et de la version de la sqlite
		String appVersion = getApplicationVersion();
		try {
			// Builds appVersion_cartoVersion_barreauVersion, for example "2.3" with carto "5" and
			// barreau "12" gives "2.3_5_12"; if either lookup throws, the concatenation is never
			// assigned and the logbook gets the app version alone.
			appVersion+="_"+PrismUtils.getCartoVectorielleVersion()+"_"+PrismUtils.getSQLBarreauVersion(PrismUtils.getPrismContext());
			mc.setAppVersion(appVersion);
		} catch (Exception e) {
			mc.setAppVersion(appVersion);
		}
		
		
		if(circuit!=null){
			mc.setIdCircuit(circuit.getId());
		}
		
		// module was set to null above, so a null moduleMetier leaves the session without a
		// module.
		choisirModuleMetier(moduleMetier);
		// Index of the user's delegation in getDelegations, which loads pre-init data if needed;
		// -1 when the user has no delegation or it is not in the list.
		int indexDelegation = this.utilisateur.getDelegation() == null ? -1
				: MetierCommun.getIndiceObjetListe(getDelegations(), utilisateur.getDelegation());
		if (indexDelegation != -1) {
			delegation = getDelegations().get(indexDelegation);

			int indexCentre = MetierCommun.getIndiceObjetListe(delegation.getCentres(),
					this.utilisateur.getCentre());

			if (indexCentre != -1) {
				centre = delegation.getCentres().get(indexCentre);
				Log.d(LOGCAT_TAG, "IDENTIFICATION OK : " + delegation.getNom() +" "+centre.getNom());
			}else{
				// An unknown centre gives a Centre named "" instead of null, so code reading the
				// centre name gets an empty string.
				centre = new Centre();
				centre.setNom("");
				Log.d(LOGCAT_TAG, "IDENTIFICATION OK : " + delegation.getNom());
			}

		} else {
			// Both delegation and centre are null when the user's delegation is unknown.
			delegation = null;
			centre = null;
			Log.d(LOGCAT_TAG, "IDENTIFICATION OK : sans utilisateur");
		}
		
		SynchroControleurFactory.getInstance().applicationDemarre();
		return ETAT_IDENTIFICATION.IDENTIFICATION_OK;
	}


	/**
	 * Same sequence as the other ScoopSeConnecter, adding the companions; since finDeService has
	 * set accompagnateur to null, a null list leaves it null.
	 */
	@Override
	public ETAT_IDENTIFICATION ScoopSeConnecter(Utilisateur utilisateur, String motDePasse, List<Utilisateur> accompagne,
			Vehicule vehicule, ModuleMetier moduleMetier, Circuit circuit) {
		
		if (utilisateur == null || vehicule == null) {
			return ETAT_IDENTIFICATION.IDENTIFICATION_ERREUR;
		}
		
		finDeService();
		
		
		this.utilisateur = utilisateur;
		this.vehicule = vehicule;
		if (accompagne != null) {
			this.accompagnateur = accompagne;
		}
		this.profil = MetierCommun.getProfil(dataPreInit.getProfils(), this.utilisateur.getIdProfil());
		DefaultExceptionHandler.utilisateur = this.utilisateur.getNom() + " (" + this.utilisateur.getCode() + ")";
		this.module = null;
		this.circuit = circuit;

		long debutService = System.currentTimeMillis();
		
		mc = new MainCourante();
		mc.setIdPatrouille(MetierCommun.instanceOf().genereIdentifiantUniquePatrouille(this.utilisateur));
		mc.setCodeUtilisateur(this.utilisateur.getCode());
		
		String codeAccompagne = "";
		if (accompagne != null && !accompagne.isEmpty()) {
			// The companions' names joined with ", ", for example users named A and B give "A, B";
			// an empty or null list gives "".
			codeAccompagne = accompagne.stream().map(Utilisateur::getNom).collect(Collectors.joining(", "));
		}
		
		Log.d(LOGCAT_TAG, "libelleAccompaganteur: " + codeAccompagne);
		mc.setCodeAccompagnateur(codeAccompagne);
		mc.setCodeVehicule(vehicule.getCode());
		
		mc.setZoneRoutiere(ConfigurationControleurFactory.getInstance().getZoneRoutiere());
		mc.setDateDebut(debutService);
		mc.setId(MetierCommun.instanceOf().genereIdentifiantUniqueMainCourante(
				this.utilisateur));
		
		TelephonyManager manager = (TelephonyManager) PrismUtils.getPrismContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			mc.setImei(manager.getDeviceId());
			mc.setSim(manager.getSimSerialNumber());
			if (ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PrismApplication.getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				mc.setTelephone("N/A");
			} else{
				mc.setTelephone(manager.getLine1Number());
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG,"err_tel",e);
		}
		
		//gestion de la version a partir de la version de l'app et de la version de la sqlite
		String appVersion = getApplicationVersion();
		try {
			appVersion+="_"+PrismUtils.getCartoVectorielleVersion()+"_"+PrismUtils.getSQLBarreauVersion(PrismUtils.getPrismContext());
			mc.setAppVersion(appVersion);
		} catch (Exception e) {
			mc.setAppVersion(appVersion);
		}
		
		
		if(circuit!=null){
			mc.setIdCircuit(circuit.getId());
		}
		
		choisirModuleMetier(moduleMetier);
		int indexDelegation = this.utilisateur.getDelegation() == null ? -1
				: MetierCommun.getIndiceObjetListe(getDelegations(), utilisateur.getDelegation());
		if (indexDelegation != -1) {
			delegation = getDelegations().get(indexDelegation);

			int indexCentre = MetierCommun.getIndiceObjetListe(delegation.getCentres(),
					this.utilisateur.getCentre());

			if (indexCentre != -1) {
				centre = delegation.getCentres().get(indexCentre);
				Log.d(LOGCAT_TAG, "IDENTIFICATION OK : " + delegation.getNom() +" "+centre.getNom());
			}else{
				centre = new Centre();
				centre.setNom("");
				Log.d(LOGCAT_TAG, "IDENTIFICATION OK : " + delegation.getNom());
			}

		} else {
			delegation = null;
			centre = null;
			Log.d(LOGCAT_TAG, "IDENTIFICATION OK : sans utilisateur");
		}
		
		
		SynchroControleurFactory.getInstance().applicationDemarre();
		return ETAT_IDENTIFICATION.IDENTIFICATION_OK;
	}

	/**
	 * Stores the hash of an accepted password on the cached user and rewrites the whole pre-init
	 * file, so a later offline LDAP login can compare against it; an unknown code does nothing.
	 */
	@Override
	public void majPasswordConnexionLdapOk(String code, String passeword) {

		Utilisateur utilisateur = PrismUtils.getUtilisateur(code);
		if (utilisateur != null) {
			utilisateur.setPasswordHash(MetierCommun.instanceOf().hashPassword(passeword));
			sauvegarderDataPreInit();
		}
	}

	/**
	 * The credential check is skipped when login without password is configured or when the user
	 * is already identified for a new mission; any failed check returns IDENTIFICATION_INVALIDE
	 * without touching the session.
	 */
	@Override
	public ETAT_IDENTIFICATION seConnecter(Utilisateur utilisateur, String motDePasse, Vehicule vehicule,
			String libelleAccompagne, List<Utilisateur> accompagne, List<Vehicule> autresvehicules) {
		if (!PrismUtils.loginSansMotDepasse() && !PrismUtils.estDejaIdentifiePourNouvelleMission()) {
			boolean identifie = false;
			if (PrismUtils.isLdap()) {
				Log.d(LOGCAT_TAG, "Ldap connection mode on");
				// With a network connection, LDAP is checked directly (local login type) or
				// through the authentication servlet; without one, only the cached hash is
				// compared.
				if (AndroidUtils.estConnecte()) {
					boolean horsConnexion = false;
					if(PrismUtils.isTypeLoginLocal()){
						Log.d(LOGCAT_TAG, "Ldap connection mode on local : mode connecté");
						identifie = LdapUtils.connection(utilisateur.getCode(), motDePasse);
					}else{
						Log.d(LOGCAT_TAG, "Ldap connection mode on servlet : mode connecté");
						HttpCommunication comServlet = new HttpCommunication();
						AuthentificationRequete auth = new AuthentificationRequete();
						auth.setLogin(utilisateur.getCode());
						try {
							// The password is encrypted before being sent; if encryption throws,
							// the request is sent without it.
							auth.setHashMdp(Encryption.encrypt(motDePasse));
						} catch (Exception e) {
							Log.e("ERR D/C PASS", "", e);
						}
						AuthentificationReponse reponse =null;
						try{
							reponse =comServlet.authentification(auth);
						}catch (Throwable e) {
							Log.e(LOGCAT_TAG, "ERR AUTHENTIFICATION SERVEUR", e);
						}
						// A null response, from an exception or no answer, falls back to the
						// cached hash, and horsConnexion then keeps the cache from being refreshed
						// with a password the server never checked.
						if(reponse!=null){
							identifie =reponse.isOk();
							
						}else{
							//cas ou la servlet peut pas repondre
							identifie =getConnexionLdapHorsConnexion(utilisateur, motDePasse);
							horsConnexion = true;
						}
						
					}
					if (identifie && !horsConnexion) {
						Log.d(LOGCAT_TAG, "Ldap connection mode on : stock jeton mdp");
						majPasswordConnexionLdapOk(utilisateur.getCode(), motDePasse);
					}
				} else {
					identifie = getConnexionLdapHorsConnexion(utilisateur, motDePasse);
				}
			} else {
				// Non-LDAP login compares the stored hash with the hash of the typed password.
				identifie = utilisateur.getPasswordHash()
						.equals(MetierCommun.instanceOf().hashPassword(motDePasse));
			}
			if (!identifie) {
	
				return ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE;
			}
		}
		
		//En cours de PRISM identification avec un autre utilisateur
		//Pas de finDeService
		if (PrismUtils.estDejaIdentifiePourNouvelleMission()){
			this.utilisateur = utilisateur;
			this.vehicule = vehicule;
			this.accompagnateur = accompagne;
			this.autresvehicules=autresvehicules;
			this.profil = MetierCommun.getProfil(dataPreInit.getProfils(), this.utilisateur.getIdProfil());
			DefaultExceptionHandler.utilisateur = this.utilisateur.getNom() + " (" + this.utilisateur.getCode() + ")";			
			this.module = null;
			this.circuit = null;
			
			mc.setCodeAccompagnateur(libelleAccompagne);
			mc.setCodeUtilisateur(this.utilisateur.getCode());
			mc.setCodeVehicule(vehicule.getCode());
		}else{
			
			// Ends the previous service before the session fields and the logbook are replaced.
			finDeService();
			
			this.utilisateur = utilisateur;
			this.vehicule = vehicule;
			this.accompagnateur = accompagne;
			this.autresvehicules=autresvehicules;
			this.profil = MetierCommun.getProfil(dataPreInit.getProfils(), this.utilisateur.getIdProfil());
			DefaultExceptionHandler.utilisateur = this.utilisateur.getNom() + " (" + this.utilisateur.getCode() + ")";			
			this.module = null;
			this.circuit = null;
			
			// The start date is set one second before now, for example a login at 10000 ms records
			// 9000.
			long debutService = System.currentTimeMillis() - 1000;
			
			mc = new MainCourante();
			mc.setIdPatrouille(MetierCommun.instanceOf().genereIdentifiantUniquePatrouille(this.utilisateur));
			mc.setCodeAccompagnateur(libelleAccompagne);
			mc.setCodeUtilisateur(this.utilisateur.getCode());
			mc.setCodeVehicule(vehicule.getCode());
			
			mc.setZoneRoutiere(ConfigurationControleurFactory.getInstance().getZoneRoutiere());
			mc.setDateDebut(debutService);
			mc.setId(MetierCommun.instanceOf().genereIdentifiantUniqueMainCourante(
					this.utilisateur));
			
			TelephonyManager manager = (TelephonyManager) PrismUtils.getPrismContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Separate try blocks, so a failure reading the IMEI still lets the SIM serial be
			// read.
			try {
				mc.setImei(manager.getDeviceId());
			} catch (Exception e) {
				Log.e(LOGCAT_TAG,"err_imei",e);
			}
			try {
				mc.setSim(manager.getSimSerialNumber());
			} catch (Exception e) {
				Log.e(LOGCAT_TAG,"err_sim",e);
			}
			mc.setTelephone(PrismUtils.getPhoneNumber());
			
			//gestion de la version a partir de la version de l'app et de la version de la sqlite
			String appVersion = getApplicationVersion();
			try {
				appVersion+="_"+PrismUtils.getCartoVectorielleVersion()+"_"+PrismUtils.getSQLBarreauVersion(PrismUtils.getPrismContext());
				mc.setAppVersion(appVersion);
			} catch (Exception e) {
				mc.setAppVersion(appVersion);
			}
		}
		SynchroControleurFactory.getInstance().applicationDemarre();
		return ETAT_IDENTIFICATION.IDENTIFICATION_OK;
	}

	/**
	 * An empty stored hash, or one equal to the fixed constant, counts as a user who never logged
	 * in and is refused; otherwise the hash of the typed password must match the stored one.
	 */
	private boolean getConnexionLdapHorsConnexion(Utilisateur utilisateur, String motDePasse) {
		boolean identifie;
		Log.d(LOGCAT_TAG, "Ldap connection mode off ");
		Log.d(LOGCAT_TAG, "Ldap connection mode off ");
		if (GLS.estVide(utilisateur.getPasswordHash()) || utilisateur.getPasswordHash()
				.equals("0a4ecbee0a1a8a297ab79a436d82e2ffb57f7b38")) {
			Log.d(LOGCAT_TAG, "Ldap connection mode off : utilisateur jamais connecté");
			identifie = false;

		} else {
			Log.d(LOGCAT_TAG, "Ldap connection mode off : utilisateur deja connecté");
			identifie = utilisateur.getPasswordHash()
					.equals(MetierCommun.instanceOf().hashPassword(motDePasse));
		}
		return identifie;
	}

	@Override
	public Utilisateur getUtilisateur() {
		return utilisateur;
	}

	@Override
	public Delegation getDelegation() {
		return delegation;
	}

	@Override
	public Centre getCentre() {
		return centre;
	}

	@Override
	public List<Utilisateur> getAccompagnateur() {
		return accompagnateur;
	}
	
	@Override
	public List<Vehicule> getAutresVehicules() {
		return autresvehicules;
	}

	@Override
	public Vehicule getVehicule() {
		return vehicule;
	}

	@Override
	public MainCourante getMainCourrante() {
		return mc;
		
	}
	
	/**
	 * Null when no module is chosen.
	 */
	@Override
	public List<Circuit> getCircuits() {
		if(module==null){
			return null;
		}
		return module.getCircuits();
	}
	
	/**
	 * The change test compares references, so passing the same instance again does not notify the
	 * service; a null circuit clears the circuit id on the logbook.
	 */
	@Override
	public void choisirCircuit(Circuit circuit) {
		boolean isChangementCircuit = this.circuit!=circuit;
		this.circuit = circuit;
		mc.setIdCircuit(circuit!=null?circuit.getId():null);
		if(isChangementCircuit){
			changementCircuit();
		}
	}

	/**
	 * Notifies the service first, then saves the circuit and patrol id for reprisePatrouille and
	 * switches the logbook to the no-circuit circuit with a new patrol id; the local changes
	 * happen even when the service cannot be reached.
	 */
	@Override
	public void pausePatrouille() {
		if (serviceConnecte()) {
			try {
				service.pausePatrouille();
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR PAUSE PATROUILLE - SERVICE NULL?", e);
			}
		} else {
			Log.e(LOGCAT_TAG, "ERR PAUSE PATROUILLE - SERVICE NULL");
		}
		dernierCircuitPatrouille = circuit;
		dernierePatrouille = mc.getIdPatrouille();
		
		circuit = MetierCommun.getAucunCircuit();
		mc.setIdCircuit(circuit.getId());
		mc.setIdPatrouille(MetierCommun.instanceOf().genereIdentifiantUniquePatrouille(IdentificationControleurFactory.getInstance().getUtilisateur()));
		
	}
	
	public void effacerDernierePatrouilleEffectuee(){
		dernierCircuitPatrouille = null;
		dernierePatrouille = null;
	}

	/**
	 * Restores the saved circuit and patrol id, or falls back to the no-circuit circuit and a new
	 * id. Both saved values are consumed, so a second call without a pause in between gets the
	 * fallbacks. The logbook is updated before the service is notified.
	 */
	@Override
	public void reprisePatrouille() {
		
		if (dernierCircuitPatrouille != null) {
			circuit = dernierCircuitPatrouille;
			dernierCircuitPatrouille = null;
			mc.setIdCircuit(circuit.getId());
		} else {
			circuit = MetierCommun.getAucunCircuit();
			mc.setIdCircuit(circuit.getId());
		}

		if (dernierePatrouille != null) {
			mc.setIdPatrouille(dernierePatrouille);
			dernierePatrouille = null;
		}else{
			mc.setIdPatrouille(MetierCommun.instanceOf().genereIdentifiantUniquePatrouille(IdentificationControleurFactory.getInstance().getUtilisateur()));
		}
		
		if (serviceConnecte()) {
			try {
				service.reprisePatrouille();
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR REPRISE PATROUILLE - SERVICE NULL", e);
			}

		} else {
			Log.e(LOGCAT_TAG, "ERR REPRISE PATROUILLE - SERVICE NULL");
		}
	}
	
	/**
	 * Outside an intervention, pauses the patrol, switches module and starts a new activity;
	 * inside one, only the service is told of a module change and newModule is not applied.
	 */
	@Override
	public void departIntervention(ModuleMetier newModule) {
		if(!PrismUtils.estEnIntervention()){
			pausePatrouille();
			choisirModuleMetier(newModule);
			nouvelleActivite();
			
		}else{
			changementModuleMetier(false,false);
		}
	}
	
	/**
	 * The order matters: finMission clears the module and circuit, the new module is then set, and
	 * reprisePatrouille restores the circuit and patrol id saved by the pause.
	 */
	@Override
	public void finIntervention(ModuleMetier newModule){
		finMission();
		choisirModuleMetier(newModule);
		reprisePatrouille();
		PrismUtils.razIntervention();
	}
	
	@Override
	public void finIntervention() {
		// Ends the intervention by switching back to the patrolling module found among the loaded
		// modules.
		finIntervention(MetierCommun.getModuleMetierPatrouillage(IdentificationControleurFactory.getInstance().getModulesMetier()));
	}
	
	/**
	 * The service is told of a module change with finMission true, then the patrolling module is
	 * set locally; unlike finIntervention, no patrol is resumed.
	 */
	@Override
	public void finInterventionScoop() {
		changementModuleMetier(false,true);
		choisirModuleMetier(MetierCommun.getModuleMetierPatrouillage(IdentificationControleurFactory.getInstance().getModulesMetier()));
		PrismUtils.razIntervention();
	}

	/**
	 * Notifies the service, then clears the circuit, current activity and change-of-module flag,
	 * resets PrismUtils state with the current binder (possibly null), empties the viewable call
	 * history and drops the module.
	 */
	@Override
	public void finMission() {
		if (serviceConnecte()) {
			try {
				service.finMission();
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR FIN MISSION - SERVICE NULL", e);
			}
		} else {
			Log.e(LOGCAT_TAG, "ERR FIN MISSION - SERVICE NULL");
		}
		
		circuit = null;
		activiteEnCours = null;
		
		saisieParametresPatrouilleChangementModule = false;
		
		PrismUtils.raz(service);
		//Suppression de l'historique d'appels visionnables
		VisuEvenementsActivity.clear();
		
		effacerModuleMetier();
		
	}

	@Override
	public Circuit getCircuit() {
		return circuit;
	}

	/**
	 * Wipes stored events, deletes the pre-init file and nulls the data, so the next getter
	 * fetches everything again with update date -1.
	 */
	@Override
	public void initialiser() {
		initialiserEvenement();
		Log.d(LOGCAT_TAG, "initialiser()");
		// on supprime le fichier des dernières données de pré-init
		try {
			boolean suppresionOK = PrismUtils.getPrismContext().deleteFile(
					PREINIT_FILENAME);
			Log.d(LOGCAT_TAG,
					"Suppression des anciennes donn\ufffdes : " + suppresionOK);
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Erreur suppression preinit", e);
		}
		dataPreInit = null;
	}

	/**
	 * initialise les événements
	 */
	@Override
	public void initialiserEvenement() {
		// BD
		try {
			EvenementManagerFactory.getInstance(PrismUtils.getPrismContext()).supprimerEvenements();
		} catch (Throwable e) {
			Log.e(LOGCAT_TAG, "erreur_suppr_evts",e);
		}
		// Preference :
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrismUtils
				.getPrismContext());
		SharedPreferences.Editor editor = preferences.edit();
		// le dernier evenement est reinitialise a -1
		editor.putLong("DATE_DERNIER_RECEPTION_EVENEMENT", -1);
		editor.putLong("DATE_DERNIER_RECEPTION_BARREAUX", -1);
		editor.putString("CENTRE_UTILISE_PRECEDEMENT", "");
		editor.commit();
		EvenementManagerFactory.getInstance(PrismUtils.getPrismContext()).resetBD();
	}

	/**
	 * Sauvegarde des données de l'initialisation
	 */
	private void sauvegarderDataPreInit() {
		FileOutputStream fos;
		try {
			fos = PrismUtils.getPrismContext().openFileOutput(
					PREINIT_FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream outputStream = new ObjectOutputStream(fos);
			outputStream.writeObject(dataPreInit);
			outputStream.close();
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Erreur durant la sauvegarde de l'initialisation",
					e);
		}
	}

	/**
	 * Met à jour les données retourné en préinit
	 * 
	 * @return true si des modifs ont été apportées
	 */
	private boolean miseAJourDataPreInit() {
		Log.d(LOGCAT_TAG, "miseAJourDataPreInit");
		PreInitRequete request = new PreInitRequete();
		if (dataPreInit != null) {
			request.setDerniereMiseAJour(dataPreInit.getDerniereMiseAJour());
		} else {
			request.setDerniereMiseAJour(-1);
		}
		request.setZoneRoutiere(ConfigurationControleurFactory.getInstance()
				.getZoneRoutiere());
		request.setAppVersion(PrismUtils.getApplicationVersion());
		request.setDelegation(ConfigurationControleurFactory.getInstance()
				.getDelegation());

		HttpCommunication communication = new HttpCommunication();
		PreInitReponse response = communication.chargerPreInit(request);
		System.gc();
		boolean majOK = false;
		if (response != null) {
			Log.d(LOGCAT_TAG, "rep non nul");
			if (dataPreInit == null) {
				dataPreInit = response;
				majOK = true;
			} else {
				if (response.getUtilisateurs() != null) {
					//en mode connexion LDAP
					// on conserve les mots de passe de connexion en cache
					if(!PrismUtils.isLdap()){
						dataPreInit.setUtilisateurs(response.getUtilisateurs());
					}else{
						// In LDAP mode the new user list gets the cached password hashes copied
						// in, so offline login keeps working after a refresh.
						dataPreInit.setUtilisateurs(getListeUtilisateurLDAP(response.getUtilisateurs()));
					}
					
					majOK = true;
				}
				if (response.getVehicules() != null) {
					dataPreInit.setVehicules(response.getVehicules());
					majOK = true;
				}

				if (response.getLibelleZone() != null) {
					dataPreInit.setLibelleZone(response.getLibelleZone());
					majOK = true;
				}

				if (response.getLogo() != null) {
					dataPreInit.setLogo(response.getLogo());
					majOK = true;
				}

				if (response.getModulesMetiers() != null) {
					dataPreInit.setModulesMetiers(response.getModulesMetiers());
					majOK = true;
				}
				if (response.getDonneesMetiers() != null) {
					dataPreInit.setDonneesMetiers(response.getDonneesMetiers());
					majOK = true;
				}

				if (response.getDelegations() != null) {
					dataPreInit.setDelegations(response.getDelegations());
					majOK = true;
				}
				if (response.getConfiguration() != null) {
					dataPreInit.setConfiguration(response.getConfiguration());
					majOK = true;
				}
				if (response.getNatures() != null) {
					dataPreInit.setNatures(response.getNatures());
					majOK = true;
				}
				if(response.getChoixImageImage()!=null){
					dataPreInit.setChoixImageImage(response.getChoixImageImage());
					majOK = true;
				}
				if (response.getProfils() != null) {
					dataPreInit.setProfils(response.getProfils());
					majOK = true;
				}
				// A road-section update also resets the stored reception date for barreaux and the
				// previous centre.
				if(response.isTronconsVHUpdated()){
					dataPreInit.setTronconsVHUpdated(true);
					majOK = true;
					// le dernier evenement bareau est reinitialise a -1
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrismUtils
							.getPrismContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("DATE_DERNIER_RECEPTION_BARREAUX", -1);
					editor.putString("CENTRE_UTILISE_PRECEDEMENT", "");
					editor.commit();
				}
				// The stored date advances only when the server sends a positive value.
				if(response.getDerniereMiseAJour()>0)
					dataPreInit.setDerniereMiseAJour(response
						.getDerniereMiseAJour());
				

			}
			
			// Runs after any non-null response, whether or not it changed the data.
			PrismUtils.verificationServeurUrlSSL(PrismUtils.getPrismContext());
		} else {
			Log.d(LOGCAT_TAG, "rep nul");
		}
		return majOK;
	}

	/**
	 * Reporte dans la nouvelle liste les mots de passe en cache
	 * des utilisateurs qui se connectent avec Ldap
	 */

	private List<Utilisateur> getListeUtilisateurLDAP(List<Utilisateur> futurListeUtilisateur) {
		// Runs before setUtilisateurs replaces the list, so the previous entries are still in
		// dataPreInit; the given list is changed in place and returned.
		if (dataPreInit != null
				&& !GLS.estVide(dataPreInit.getUtilisateurs())
				&& !GLS.estVide(futurListeUtilisateur)) {
			for (Utilisateur utilisateur : futurListeUtilisateur) {

				if (PrismUtils.estUtilisateurLdap(utilisateur)) {
					Utilisateur utilisateurEnCache = PrismUtils
							.getUtilisateur(utilisateur.getCode());
					if (utilisateurEnCache != null) {
						utilisateur.setPasswordHash(
								utilisateurEnCache.getPasswordHash());

					}
				}
			}
		}
		return futurListeUtilisateur;
	}

	/**
	 * Charge la derniere init
	 * 
	 */
	private void chargerDataPreInit() {
		PreInitReponse data = null;
		try {
			FileInputStream fis = PrismUtils.getPrismContext()
					.openFileInput(PREINIT_FILENAME);
			ObjectInputStream inputStream = new ObjectInputStream(fis);
			data = (PreInitReponse) inputStream.readObject();
			dataPreInit = data;
		} catch (FileNotFoundException ioe) {
			Log.w(LOGCAT_TAG,
					"L'initialisation n'est pas encore sur la m\ufffdmoire interne");
		} catch (StreamCorruptedException e) {
			Log.e(LOGCAT_TAG,
					"Impossible de charger l'initialisation depuis la m\ufffdmoire interne",
					e);
		} catch (IOException e) {
			Log.e(LOGCAT_TAG,
					"Impossible de charger l'initialisation depuis la m\ufffdmoire interne",
					e);
		} catch (ClassNotFoundException e) {
			Log.e(LOGCAT_TAG,
					"Impossible de charger l'initialisation depuis la m\ufffdmoire interne",
					e);
		}

	}
	/**
	 * Indique si le fichier de données de préinit existe
	 */
	@Override
	public boolean preinitFileExist(){
		PreInitReponse data = null;
		try {
			FileInputStream fis = PrismUtils.getPrismContext()
					.openFileInput(PREINIT_FILENAME);
			ObjectInputStream inputStream = new ObjectInputStream(fis);
			data = (PreInitReponse) inputStream.readObject();
		} catch (Throwable e) {
			Log.e(LOGCAT_TAG, "test preinit", e);
		}
		return data != null;
		
		
	}

	/**
	 * Does not trigger a load; null until pre-init data is present.
	 */
	@Override
	public List<NatureOuRaccourci> getNatures() {
		if (dataPreInit != null) {
			return dataPreInit.getNatures();
		} else
			return null;
	}

	/**
	 * When a logbook exists and the service is bound, pushes any intervention parameters and then
	 * tells the service to end. The session fields, the saved patrol and the barreau passages are
	 * cleared in every case, even when no logbook exists.
	 */
	@Override
	public void finDeService() {
		if (mc != null) {

			if (serviceConnecte()) {

				if (PrismUtils.getParametresActionInterventions() != null && !PrismUtils.getParametresActionInterventions().isEmpty()) {
					try {
						service.ajoutParametres(PrismUtils.getParametresActionInterventions());
					} catch (Throwable e) {
						Log.e(LOGCAT_TAG, "ERR AJOUT PARAM - SERVICE NULL?", e);
					}
				} else {
					Log.e(LOGCAT_TAG, "ERR AJOUT PARAM - SERVICE NULL");
				}

				Log.d("ScoopService", "service.finDeService");
				// Checked again because the call above may have failed and dropped the binder.
				if (serviceConnecte()) {
					try {
						service.finDeService();
					} catch (Throwable e) {
						Log.e(LOGCAT_TAG, "ERR FIN SERVICE - SERVICE NULL?", e);
					}
				} else {
					Log.e(LOGCAT_TAG, "ERR FIN SERVICE - SERVICE NULL");
				}

			} else {
				Log.wtf(LOGCAT_TAG,
						"Demande de fin de service avant la connexion du service !");
			}
		}
		
		effacerDernierePatrouilleEffectuee();
		PrismUtils.raz(service);

		module = null;
		utilisateur = null;
		accompagnateur = null;
		mc = null;
		circuit = null;
		natures = null;
		
		try {
			BarreauManagerFactory.getInstance(PrismUtils.getPrismContext()).resetPassageBarreaux();
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "err reset barreaux", e);
		}
	}

	/**
	 * The service starts a new activity only when the configuration says that a circuit change
	 * starts a new patrol.
	 */
	@Override
	public void changementCircuit() {
		if (serviceConnecte()) {
			if (ConfigurationControleurFactory.getInstance().isChangementCircuitNouvellePatrouille())
				try {
					service.nouvelleActivite();
				} catch (Throwable e) {
					Log.e(LOGCAT_TAG, "ERR NOUVELLE ACTIVITE - SERVICE NULL?", e);
				}
		} else {
			Log.e(LOGCAT_TAG, "ERR NOUVELLE ACTIVITE - SERVICE NULL");
		}
	}
	
	/**
	 * Forwards the module-change event to the service without changing the local module.
	 */
	@Override
	public void changementModuleMetier(boolean nouvelleActivite, boolean finMission){
		if (serviceConnecte()) {
			try {
				service.changementModuleMetier(nouvelleActivite,finMission);
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR CHGT MM - SERVICE NULL?", e);
			}
		} else {
			Log.e(LOGCAT_TAG, "ERR CHGT MM - SERVICE NULL");
		}
	}
	
	@Override
	public void nouvelleActivite(){
		if (serviceConnecte()) {
			try {
				service.nouvelleActivite();
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR NOUVELLE ACTIVITE - SERVICE NULL?", e);
			}
		} else {
			Log.e(LOGCAT_TAG, "ERR NOUVELLE ACTIVITE - SERVICE NULL");
		}
	}
	
	@Override
	public void changementModuleMetier(boolean nouvelleActivite, boolean finMission, boolean fermetureMainCourante){
		if (serviceConnecte()) {
			try {
				service.changementModuleMetier(nouvelleActivite,finMission, fermetureMainCourante);
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR CHGT MM - SERVICE NULL?", e);
			}
		} else {
			Log.e(LOGCAT_TAG, "ERR CHGT MM - SERVICE NULL");
		}
	}

	/**
	 * Changement du module métier et info au service
	 * @param moduleMetier
	 * @param nouvelleActivite
	 * @param finMission
	 * @param fermetureMainCourante
	 * @param avecEnvoie : si l'on notifie ou non le service 
	 */
	@Override
	public void changementModuleMetier(ModuleMetier moduleMetier, boolean nouvelleActivite, boolean finMission, boolean fermetureMainCourante, boolean avecEnvoie){
		if (moduleMetier != null) {
			this.module = moduleMetier;
			if(mc!=null)
				mc.setCodeModuleMetier(moduleMetier.getCode());
			else
				Log.w(LOGCAT_TAG, "Changement de module sans main courante");
		}
		
		if (avecEnvoie && serviceConnecte()) {
			try {
				service.changementModuleMetier(nouvelleActivite,finMission, fermetureMainCourante);
			} catch (Throwable e) {
				Log.e(LOGCAT_TAG, "ERR CHGT MM - SERVICE NULL?", e);
			}
		}
	}

	/**
	 * On a missing binder this starts a bind and returns at once; onServiceConnected arrives
	 * later, so the call that triggered the re-bind still returns false and its caller skips the
	 * service call.
	 */
	private boolean serviceConnecte() {
		if (service == null) {
			bindService();
		}
		return service != null;
	}

	/**
	 * bind le service
	 */
	private void bindService() {
		try {

			if (PrismUtils.getPrismContext() == null) {
				Log.e(LOGCAT_TAG,"Impossible de bind le service -- PRISM NULL en cours de lancement");
			} else {

				Intent bindService = new Intent(PrismUtils.getPrismContext(), LocalisationService.class);
				boolean sourisVA = PrismUtils.getPrismContext().bindService(bindService, conn,
						Context.BIND_AUTO_CREATE);
				if (!sourisVA) {
					Log.e(LOGCAT_TAG,
							"Impossible de bind le service pour envoyer la fin de service !");
				}
			}
		} catch (Throwable e) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service pour envoyer la fin de service !");
		}
	}

	/**
	 * Unbinds only when a binder is present, then resets the GPS captures, the intervention state,
	 * the patrol-parameter, blocking, shadow-zone and event flags, the validated zones and the
	 * current activity.
	 */
	@Override
	public void clear() {
		try {
			if(service!=null){
				PrismUtils.getPrismContext().getApplicationContext().unbindService(conn);
			}
		} catch (Throwable e) {
			Log.e(LOGCAT_TAG, "Erreur lors du unbind",e);
		}
		capturesGPS.clear();
		PrismUtils.razIntervention();
		
		saisieParametresPatrouillePriseService = false;
		saisieParametresPatrouilleChangementModule = false;
		
		blocagePrism = false;
		//ZoneOmbre
		alerteZoneOmbreAffichee = false;
		//Evenement
		saisieEvenement = false;
		pointsPassageValides=null;
		activiteEnCours = null;
	}

	@Override
	public byte[] getLogo() {
		if (dataPreInit != null) {
			return dataPreInit.getLogo();
		} else
			return null;
	}

	/**
	 * The index is built once from the data present at the first call; before any data is loaded
	 * it returns null for every code, and an unknown code also gives null.
	 */
	@Override
	public Nature natureForCode(String code) {
		if (dataPreInit != null && natures == null) {
			natures = new HashMap<String, Nature>();
			for (NatureOuRaccourci natureOuRaccourci : dataPreInit.getNatures()) {
				if (natureOuRaccourci instanceof Nature) {
					natures.put(((Nature) natureOuRaccourci).getCode(),
							(Nature) natureOuRaccourci);
				}
			}
		}
		if (natures != null) {
			return natures.get(code);
		} else
			return null;
	}

	@Override
	public boolean getDejaSynchronise() {
		return dejaSynchronise;
	}

	@Override
	public void setDejaSynchronise(boolean dejaSynchronise) {
		this.dejaSynchronise = dejaSynchronise;
	}

	@Override
	public void effacerModuleMetier() {
		module = null;	
	}
	
	@Override
	public void effacerUtilisateur() {
		utilisateur = null;	
	}

	@Override
	public String getLibelleZoneRoutiere() {
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();
		if (dataPreInit == null)
			return null;
		return dataPreInit.getLibelleZone();
	}

	@Override
	public Map<String, String> getConfigurationMap() {
		if(dataPreInit==null)
			chargerEtMiseAJourDataPreInit();

		if (dataPreInit == null)
			return null;

		if (dataPreInit.getConfiguration() == null) {
			return new HashMap<String, String>();
		} else {
			return dataPreInit.getConfiguration();
		}
	}
	@Override
	public void choisirDelegation(Delegation delegation) {
		this.delegation = delegation;	
	}
	@Override
	public void choisirCentre(Centre centre) {
		this.centre = centre;
	}

	/**
	 * Linear scan of the loaded users returning the first exact code match; null when none matches
	 * or no data exists.
	 */
	@Override
	public Utilisateur getUtilisateur(String codeUtilisateur) {
		List<Utilisateur> utilisateurs = getUtilisateurs();
		if (utilisateurs == null)
			return null;
		for(int i=0; i<utilisateurs.size();i++){
			Utilisateur utilisateur = utilisateurs.get(i);
			if(utilisateur.getCode().equals(codeUtilisateur))
				return utilisateur;
		}
		return null;
	}

	/**
	 * Does not trigger a load, so it needs pre-init data to be present.
	 */
	@Override
	public Map<String, Map<String, byte[]>> getChoixImageImage() {

		return dataPreInit.getChoixImageImage();
	}
	
	/**
	 * True from a pausePatrouille until the next reprisePatrouille or finDeService.
	 */
	@Override
	public boolean aUnePatrouilleEnCours(){
		return (dernierePatrouille!=null && !dernierePatrouille.isEmpty());
	}

	public String getDernierePatrouille() {
		return dernierePatrouille;
	}

	@Override
	public boolean isProvenanceInformationSelectionnee() {
		return provenanceAppelSelectionnee;
	}
	@Override
	public void setProvenanceInformationSelectionnee(boolean selectionne) {
		provenanceAppelSelectionnee=selectionne;	
	}

	@Override
	public Profil getProfil() {
		return profil;
	}

	@Override
	public Map<String, Object> getActionsInterventions() {
		return mapActionsIntervention;
	}

	@Override
	public boolean isTronconsVHUpdated() {
		return tronconsVHUpdated;
	}

	@Override
	public void setTronconsVHUpdated(boolean troncon) {
		tronconsVHUpdated = troncon;
	}

	@Override
	public void setSaisieParametresPatrouillePriseService(boolean saisieParametresPatrouillePriseService) {
		this.saisieParametresPatrouillePriseService = saisieParametresPatrouillePriseService;
	}
	
	@Override
	public boolean isSaisieParametresPatrouillePriseService() {
		return saisieParametresPatrouillePriseService;
	}
	
	@Override
	public boolean isBlocagePrism() {
		return blocagePrism;
	}
	
	@Override
	public void setBlocagePrism(boolean blocagePrism) {
		this.blocagePrism = blocagePrism;
	}
	
	@Override
	public void setSaisieParametresPatrouilleChangementModule(boolean saisie) {
		saisieParametresPatrouilleChangementModule = saisie;
	}

	@Override
	public boolean isSaisieParametresPatrouilleChangementModule() {
		return saisieParametresPatrouilleChangementModule;
	}
	
	/**
	 * The pause list comes from the "mce.pause.liste" configuration entry, which may load pre-init
	 * data; without a context the result is an empty list.
	 */
	@Override
	public List<PrismPause> getPauseList() {
		
		Context PC = PrismUtils.getPrismContext();
		String pmce = IdentificationControleurFactory.getInstance().getConfigurationMap().get("mce.pause.liste");
		
		if (PC != null) {
			return PauseListMaker.build(PC, pmce);

		} else {
			return new ArrayList<PrismPause>();
		}
	}

	/**
	 * Asks the server for changes without first reading the file, and saves only when the data
	 * changed.
	 */
	@Override
	public void lancementScoop() {
		if(miseAJourDataPreInit())
			sauvegarderDataPreInit();
	}

	@Override
	public boolean isAlerteZoneOmbreAffichee() {
		return alerteZoneOmbreAffichee;
	}

	@Override
	public void setAlerteZoneOmbreAffichee(boolean alerteZoneOmbreAffichee) {
		this.alerteZoneOmbreAffichee = alerteZoneOmbreAffichee;
	}

	@Override
	public List<AstreinteEnCours> getAstreintesEnCours() {
		return astreintesEnCours;
	}

	@Override
	public void setAstreintesEnCours(List<AstreinteEnCours> astreintesEnCours) {
		this.astreintesEnCours = astreintesEnCours;
	}

	@Override
	public AstreinteEnCours getNouvelleAstreinte() {
		return nouvelleAstreinte;
	}

	@Override
	public void setNouvelleAstreinte(AstreinteEnCours nouvelleAstreinte) {
		this.nouvelleAstreinte = nouvelleAstreinte;
	}

	/**
	 * Writes the same profil field that getProfil and getProfilPourScoop return, so it replaces
	 * the login profile; pre-init data must be loaded.
	 */
	@Override
	public void setProfilPourScoop(Long idProfil) {
		this.profil = MetierCommun.getProfil(dataPreInit.getProfils(), idProfil);
		
	}

	@Override
	public Profil getProfilPourScoop() {
		return profil;
	}
	
}

/*
 * Declares the data and session operations of the application behind one interface, obtained
 * through IdentificationControleurFactory. ScoopUtils reads its lists of users, vehicles and
 * business modules to match SCOOP identifiers. It asks it for natures by code when building
 * events, and stamps new events with its current user and main courante. The other methods drive
 * the session: connection, module and circuit changes, pause and resume, end of intervention and
 * end of service.
 */
package com.normetec.prismandroid.service.identification;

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
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismcentral.beans.Profil;
import com.neogls.scooptablette.beans.PrismPause;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Controleur des donnees de l'application : donnees de pre-init, identification de l'utilisateur,
 * main courante et cycle patrouille / intervention / fin de service.
 */
public interface IIdentificationControleur {

	/**
	 * May be null: ScoopUtils treats a null list like an empty one and then reports no match.
	 */
	public List<Utilisateur> getUtilisateurs();

	public Map<String, ZoneSensible> getMapZonesSensibles();

	public void miseAJourZoneSensibleValideesPatrouille(ZoneSensible pointApasse);

	public void initZoneSensibleValideesPatrouille();

	public List<ZoneSensible> getZonesSensiblesValideesPatrouilles();

	public void miseAJourZonesSensiblesValidees(Map<String, Long> pointsValides);

	public Map<String, Long> getMapZonesSensiblesValidees();

	/**
	 * Scanned by ScoopUtils both by id, for a SCOOP vehicle, and by code, for the configured
	 * default vehicle.
	 */
	public List<Vehicule> getVehicules();

	public void setActiviteEnCours(ActiviteEntretien activite);

	public ActiviteEntretien getActiviteEnCours();

	public boolean aModifieUnEvenement();

	public void setAModifieUnEvenement(boolean saisieEvenement);

	public Map<String, Object> getDonneesMetiers();

	public TreeMap<String, Position> getCapturesGPS();

	public List<Delegation> getDelegations();

	public void choisirModuleMetier(ModuleMetier module);

	public ModuleMetier getModuleMetier();

	public boolean aDonneesPreinit();

	/**
	 * Also the source of circuits for ScoopUtils, which walks each module's getCircuits(); a null
	 * list is handled as no module.
	 */
	public List<ModuleMetier> getModulesMetier();

	/**
	 * Connection started from SCOOP with the four elements it resolved; the overload below adds a
	 * password and accompanying users, and results follow ETAT_IDENTIFICATION.
	 */
	public ETAT_IDENTIFICATION ScoopSeConnecter(Utilisateur utilisateur, Vehicule vehicule, ModuleMetier moduleMetier, Circuit circuit);

	public ETAT_IDENTIFICATION ScoopSeConnecter(Utilisateur utilisateur, String motDePasse, List<Utilisateur> accompagne, Vehicule vehicule, ModuleMetier moduleMetier, Circuit circuit);

	public void majPasswordConnexionLdapOk(String code, String passeword);

	/**
	 * Connection from the PRISM screens, with accompanying users and extra vehicles; results
	 * follow ETAT_IDENTIFICATION.
	 */
	public ETAT_IDENTIFICATION seConnecter(Utilisateur utilisateur, String motDePasse, Vehicule vehicule, String libelleAccompagne, List<Utilisateur> accompagne, List<Vehicule> autresvehicules);

	/**
	 * Current user; ScoopUtils accepts null here and then gives new events a null user code.
	 */
	public Utilisateur getUtilisateur();

	public Delegation getDelegation();

	public Centre getCentre();

	public List<Utilisateur> getAccompagnateur();

	public List<Vehicule> getAutresVehicules();

	public Vehicule getVehicule();

	/**
	 * Main courante given to every event built by ScoopUtils.nouvelEvenement.
	 */
	public MainCourante getMainCourrante();

	public List<Circuit> getCircuits();

	public void choisirCircuit(Circuit circuit);

	public void pausePatrouille();

	public void reprisePatrouille();

	public void departIntervention(ModuleMetier newModule);

	public void finIntervention(ModuleMetier newModule);

	public void finIntervention();

	public void finInterventionScoop();

	public void finMission();

	public Circuit getCircuit();

	public void initialiser();

	public void initialiserEvenement();

	public boolean preinitFileExist();

	public List<NatureOuRaccourci> getNatures();

	/**
	 * Called first by ScoopUtils.prepareExit; an exception from it is logged and the services are
	 * still stopped.
	 */
	public void finDeService();

	public void changementCircuit();

	/**
	 * Three overloads take the flags nouvelleActivite, finMission and fermetureMainCourante; the
	 * fullest also takes the module and avecEnvoie.
	 */
	public void changementModuleMetier(boolean nouvelleActivite, boolean finMission);

	public void nouvelleActivite();

	public void changementModuleMetier(boolean nouvelleActivite, boolean finMission, boolean fermetureMainCourante);

	public void changementModuleMetier(ModuleMetier moduleMetier, boolean nouvelleActivite, boolean finMission, boolean fermetureMainCourante, boolean avecEnvoie);

	public void clear();

	public byte[] getLogo();

	/**
	 * ScoopUtils treats a null result as an unknown nature, giving a null event or an
	 * elementPrismInconnu error.
	 */
	public Nature natureForCode(String code);

	public boolean getDejaSynchronise();

	public void setDejaSynchronise(boolean dejaSynchronise);

	public void effacerModuleMetier();

	public void effacerUtilisateur();

	public String getLibelleZoneRoutiere();

	public Map<String, String> getConfigurationMap();

	public void choisirDelegation(Delegation delegation);

	public void choisirCentre(Centre centre);

	/**
	 * Lookup by user code, unlike the id matching done over getUtilisateurs; ScoopUtils treats a
	 * null result as an unknown default user.
	 */
	public Utilisateur getUtilisateur(String codeUtilisateur);

	public Map<String, Map<String, byte[]>> getChoixImageImage();

	public boolean aUnePatrouilleEnCours();

	public boolean isProvenanceInformationSelectionnee();

	public void setProvenanceInformationSelectionnee(boolean selectionne);

	public Profil getProfil();

	public Map<String, Object> getActionsInterventions();

	public boolean isTronconsVHUpdated();

	public void setTronconsVHUpdated(boolean troncon);

	public void setSaisieParametresPatrouillePriseService(boolean saisieParametresPatrouillePriseService);

	public boolean isSaisieParametresPatrouillePriseService();

	public boolean isBlocagePrism();

	public void setBlocagePrism(boolean blocagePrism);

	public void setSaisieParametresPatrouilleChangementModule(boolean saisie);

	public boolean isSaisieParametresPatrouilleChangementModule();

	public List<PrismPause> getPauseList();

	public void lancementScoop();

	public boolean isAlerteZoneOmbreAffichee();

	public void setAlerteZoneOmbreAffichee(boolean alerteZoneOmbreAffichee);

	public List<AstreinteEnCours> getAstreintesEnCours();

	public void setAstreintesEnCours(List<AstreinteEnCours> astreintesEnCours);

	public AstreinteEnCours getNouvelleAstreinte();

	public void setNouvelleAstreinte(AstreinteEnCours nouvelleAstreinte);

	public void setProfilPourScoop(Long idProfil);

	public Profil getProfilPourScoop();

}

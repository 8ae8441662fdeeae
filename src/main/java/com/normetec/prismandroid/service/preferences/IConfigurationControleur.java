/*
 * Declares the configuration contract that the application reads its settings through. It covers a
 * display entry point that takes a caller-supplied context type, a first-launch variant, writing
 * through set and save, and many read-only accessors returning strings, string arrays, a list,
 * ints, a long and booleans. Three string constants are shared by implementers and callers.
 * Nothing here fixes how values are stored, so defaults and valid ranges depend on each
 * implementation.
 */
package com.normetec.prismandroid.service.preferences;

import java.util.List;

/**
 * ContextClass appears only in afficherConfiguration; every other member is independent of the
 * type argument.
 */
public interface IConfigurationControleur<ContextClass> {
	public static final String CLE_PREF_VEHICULE = "vehicule";
	public static final String CONFIGURATION_INITIALISEE_KEY = "configurationInitialisee";
	public static final String FERMETURE_AUTO = "fermetureAuto";

	/**
	 * Takes the context explicitly together with the request code and returns nothing, unlike the
	 * first-launch variant.
	 */
	public void afficherConfiguration(ContextClass context, int requestCode);

	/**
	 * Has no context parameter, so any context it needs must come from the implementation itself;
	 * the result is a boolean rather than void.
	 */
	public boolean afficherConfigurationPremierLancement(int requestCode);

	public String getTheme();

	public String getDelegation();

	public String getZoneRoutiere();

	public String[] getAppelRecu();

	public String[] getObjetAppel();

	public String[] getObjetAppelDeclenchementIntervention();

	public String[] getProvenanceInformation();

	public String[] getServiceContacte();

	public String[] getCommentaireIntervention();

	public String[] getActionsIntervention();
	
	public String[] getActionsVH();

	public String[] getActionsMenuPrism();

	public String[] getActionsLogin();

	public String getVehicule();
	public boolean getAffichagePreferencePremierDemarrage();

	public String getServeurUrl();

	public String getSsoUrl();

	public String getUtilisateur();

	public String getMotDePasseConfiguration();
	public String getMotDePasseReinitServeurDefaut();

	public String getNomCarto();
	public String getCentre();

	public String getCheminCarto();

	/**
	 * Declared separately from set, so writing a value and persisting it are two distinct calls on
	 * the contract.
	 */
	public void save();

	public boolean isCartoPLOGenerated();

	public String getCheminPhoto();

	/**
	 * Every value is passed as a String, so settings that typed getters return as int, long or
	 * boolean are written here as text under a string key.
	 */
	public void set(String cle, String valeur);

	/**
	 * The only multi-valued accessor returning a List; the other multi-valued accessors return
	 * String arrays.
	 */
	public List<String> getCoucheLocalisationTempsReel();
	public int getTailleSaturationRepertoire();

	public int getZoneUtm();

	public boolean isSsoEnabled();

	public boolean isSQLiteBassinOrageEnabled();
	public boolean isSQLiteSchemaRoutierEnabled();

	public boolean isSQLiteBarreauVHEnabled();

	public String getLocalisationProvider();

	public String getGpsBtAdress();

	public String getCheminRepertoireStockage();

	public String getGpxFilePath();

	public boolean isFinInterventionAutomatique();

	public boolean isAfficheVoirPlus();
	public boolean isAfficheCommentaire();
	public boolean isAfficheIdEvenement();
	public boolean isAffichePause();
	public boolean isAfficheDepartIntervention();
	public boolean isAfficheLocalisationTempsReel();
	public boolean isAfficheAlerte();

	public boolean isGpsBluetoothUtilise();

	public boolean isChangementCircuitNouvellePatrouille();

	public boolean isRazC1();

	public String getServeurWMSPrism();

	public String getServeurWMSPrismMap();
	public boolean isNagivationAutorisee();

	public boolean isGestionDirections();

	public boolean aSchemaRoutierWMS();

	public boolean aListeAlignementGauche();
	public boolean isRotationCartoAutorisee();
	
	public boolean majSansMdp() ;

	public boolean isAlertSonoreEvenementProcheActive();

	public int getSeuilAlerteEvenementProches();

	public int getSeuilFinArretVolontaire();

	public boolean isArretVolontaireSelection();

	public int getSeuilAffichageEvenementProches();

	public boolean estAffichageSurUneColonneEvenement();

	public boolean isAssociationEvenementAutorisee();
	public boolean isAfficheAppel();
	public boolean estServerWMSBase();

	public boolean isGestionAstreinte();

	public boolean isForceMiseAJourWIFI();

	public boolean isDisplayMapTab();

	public boolean isDisplayNavigateurTab();

	public boolean isClotureEvenementAutorisee();

	public boolean estEquipementDeFonction();

	public boolean estLocalisationSpatialiteActivee();

	public boolean estVerificationLocalisationSansPR();

	public int getIntervalleVerificationSpaceDisk();

	/**
	 * The only long-valued accessor; every other numeric accessor returns int.
	 */
	public long getIntervalleSecondeEnvoiInfoSaleuse();

	/**
	 * Despite the get prefix this returns a boolean flag, like the is-prefixed members.
	 */
	public boolean getDebug();

	public String getSaleuseBtAdress();

	public int getOneDriveValidityDelay();

	public String getOneDriveClientID();

	public String getOneDriveClientSecret();

	public String getOneDriveSiteID();

	public String getOneDriveAuthorityID();

	public boolean isLocalisationAutomatique();


	public boolean isServerWMSAvailable() ;

	public boolean isDemoGpsMode();

	public boolean isFiltreParCentre();

	public boolean isThermosondeUtilisee() ;
	public boolean isSaleuseUtilisee() ;
	
	public boolean isHorsConnexion();

	public boolean isBarreauxEnable();

	public int getEnvoiBarreauOption();

	public boolean isPhotoAvecDate();

	public boolean isGestionZoneSensible();

	public boolean isGestionZoneFauchage() ;

	public boolean isSaisieVHAvance() ;

	public String getThermosondeBtAdress();

	public String getModeleSaleuse();

	public String getModeleThermosonde();

	public boolean isRechercheAvailable();
	
	public boolean isScoopActive();
	public String getScoopVersion();

}

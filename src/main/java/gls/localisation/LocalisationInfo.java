/*
 * Holds the localisation settings and data that the whole process shares, all in static members:
 * symelin layer names, field indices into layer records, sentinel values, direction and type
 * codes, and flags read from a FichierCONFIG. initialiser must run first. It reads the flags and
 * stores a name-to-layer map. It then binds the PR, ALERT-C, DIR, commune, department, roundabout
 * and slip-road layers, with their data (don) and geometry (cont) files, and builds in-memory
 * troncon lists. Query helpers then look up records by field values to list roads, PR numbers and
 * addresses. They return coordinates passed through UnPoint.toLL with zoneUTM and hemisphereUTM.
 * Small parsing, padding and sorting helpers complete the class.
 */
package gls.localisation;

import symelin.Cartes;
import symelin.Enregistrement;
import symelin.ICouche;
import symelin.IEntGeo;
import symelin.IFichierCont;
import symelin.IFichierDon;

import commun.UnPoint;

import gls.application.version.Version;
import gls.comparator.CollatorFactory;
import gls.comparator.MyCollator;
import gls.localisation.alertc.ListeEntiteAlertc;
import gls.localisation.recherche.Recherche;
import gls.outils.ConstantesGLS;
import gls.outils.GLS;
import gls.outils.fichier.FichierCONFIG;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Permet de partager entre les differentes classes un certain nombre de données utiles à la
 * localisation
 */
public class LocalisationInfo {
    /**
     * Version string of the localisation module, built once at class load.
     */
    public static String VERSION = new Version(2, 0, 0).toString();

    /**
     * Permet d'acceder au logs
     */
    public static Logger log = GLS.getLogs();

    /**
     * Resolves to "q" (POSITION_QUEUE): the qualified forward reference is legal because
     * POSITION_QUEUE is a compile-time constant.
     */
    public static String POSITION_DEFAUT = LocalisationInfo.POSITION_QUEUE;
    /**
     * Layer name for roundabouts; setCoucheRondPoint() tries it first and falls back to
     * CALQUE_TURNAROUND when no layer has this name.
     */
    public static String CALQUE_RONDPOINT = "rondPoint";
    public static String CALQUE_TURNAROUND = "turnaround";// Calque alternatif
    public static String[] CALQUES_RONDPOINT = { CALQUE_RONDPOINT, CALQUE_TURNAROUND };

    /**
     * Road layer names are mutable so initialiserRoutes can rename them; the LISTE_* arrays below
     * are built from these values and must be rebuilt after any rename.
     */
    public static String CALQUE_MAINROAD = "mainroad";
    public static String CALQUE_CLASS1 = "class1";
    public static String CALQUE_CLASS2 = "class2";
    public static String CALQUE_CLASS3 = "class3";
    public static String CALQUE_CLASS4 = "class4";
    public static String CALQUE_CLASS5 = "class5";
    public static String CALQUE_CLASS6 = "class6";
    public static String CALQUE_CLASS7 = "class7";
    public static String CALQUE_CLASS8 = "class8";
    public static String CALQUE_SLIPROAD = "sliproad";
    public static String CALQUE_SLIPROAD2 = "sliproad2";
    public static String CALQUE_ITINIRAIRE_CYCLABLE = "ic";
    /**
     * Feature switches left at their initial values; initialiser does not read or reset them.
     */
    public static boolean MAP_MATCHING = false;
    public static boolean CREER_TRONCON_DYNAMIQUE = true;
    public static boolean CREER_TRONCON_PAR_AXE = true;


    /**
     * Layers searched for cycle routes; it holds only CALQUE_ITINIRAIRE_CYCLABLE.
     */
    public static String[] LISTE_ITINIRAIRES_CYCLABLES = new String[] { CALQUE_ITINIRAIRE_CYCLABLE };

    /**
     * LISTE_ROUTES holds every road class plus both slip-road layers, whereas LISTE_TOUTES_ROUTES
     * further down omits the slip roads.
     */
    public static String[] LISTE_ROUTES = { CALQUE_MAINROAD, CALQUE_CLASS1, CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_CLASS5, CALQUE_CLASS6, CALQUE_CLASS7, CALQUE_CLASS8, CALQUE_SLIPROAD, CALQUE_SLIPROAD2 };
    /**
     * Both slip-road layers; initialiser binds CALQUE_SLIPROAD2 as the main slip roads and
     * CALQUE_SLIPROAD as the secondary ones.
     */
    public static String[] LISTE_BRETELLES = { CALQUE_SLIPROAD, CALQUE_SLIPROAD2 };
    /**
     * The main and secondary lists split the same layers: sliproad2 counts as a main road,
     * sliproad as a secondary one.
     */
    public static String[] LISTE_ROUTES_PRINCIPALES = { CALQUE_MAINROAD, CALQUE_CLASS1, CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_SLIPROAD2 };
    public static String[] LISTE_ROUTES_SECONDAIRES = { CALQUE_CLASS5, CALQUE_CLASS6, CALQUE_CLASS7, CALQUE_CLASS8, CALQUE_SLIPROAD };
    /**
     * All road class layers from mainroad to class8, without the slip-road layers.
     */
    public static String[] LISTE_TOUTES_ROUTES = { CALQUE_MAINROAD, CALQUE_CLASS1, CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_CLASS5, CALQUE_CLASS6, CALQUE_CLASS7, CALQUE_CLASS8 };

    /**
     * Error codes kept as int constants; each value is distinct.
     */
    public static final int ERREUR_AUCUNE_ROUTE = 0;
    public static final int ERREUR_ROUTE_SANS_PR = 1;
    public static final int ERREUR_ROUTE_MODIFICATION = 2;

    /**
     * Sentinel values for "no value"; estNulle tests against them, and getInt and getDouble return
     * them when parsing fails.
     */
    public static final int VAL_INT_NEANT = -1;
    public static final double VAL_DBL_NEANT = -1;
    public static final String VAL_STR_NEANT = "";
    /**
     * A single space, not the empty string, is what marks a missing text value in symelin data.
     */
    public static final String VAL_STR_NEANT_SYMELIN = " ";
    /**
     * Text form of VAL_INT_NEANT, in the shape it takes inside symelin records.
     */
    public static final String VAL_INT_NEANT_SYMELIN = "-1";

    // Constantes de position de troncons
    public static final String POSITION_DEBUT = "d";
    public static final String POSITION_FIN = "f";
    public static final String POSITION_TETE = "t";
    public static final String POSITION_QUEUE = "q";
    public static final int POSITION = 10;

    // Constantes des types de troncons
    public static final String VAL_TYPE_NON_DEFINI = VAL_STR_NEANT;
    /**
     * Troncon type codes read from field CHAMP_TYPE_ROUTE; VAL_TYPE_AUTOROUTE shares the value "1"
     * with VAL_TYPE_ROUTE_SENS_UNIQUE_AUTOROUTE.
     */
    public static final String VAL_TYPE_AUTOROUTE = "1";
    public static final String VAL_TYPE_CHAUSSEES_MULTIPLES = "2";
    public static final String VAL_TYPE_CHAUSSEE_UNIQUE = "3";
    public static final String VAL_TYPE_PB = "PB";
    public static final String VAL_TYPE_PR = "PR";
    public static final String VAL_TYPE_BRETELLE = "10";
    public static final String VAL_TYPE_SPECIAL = "17";
    /**
     * Same codes again under direction names; "4" is the only type that estTronconRondPoint
     * recognises.
     */
    public static final String VAL_TYPE_ROUTE_SENS_UNIQUE_AUTOROUTE = "1";
    public static final String VAL_TYPE_ROUTE_SENS_UNIQUE_AUTRES = "2";
    public static final String VAL_TYPE_ROUTE_DOUBLE_SENS = "3";
    public static final String VAL_TYPE_ROUTE_ROND_POINT = "4";

    public static final int DISTANCE_MAX_RECHERCHE_ADRESSE = 500;
    public static final int DISTANCE_MAX_RECHERCHE_TRONCON = 1000;

    public static final String SEPARATEUR_LOCALISATION = ";";

    /**
     * Name of the PR layer; setCouchePrpk() falls back to CALQUE_PR ("pr") when no layer has this
     * name.
     */
    public static final String CALQUE_PRPK = "prpk";
    public static final String CALQUE_PR = "pr";
    /**
     * Key under which VOIE_LOCALISATION_DEFAUT is stored in VOIES_LOCALISATION and looked up
     * there.
     */
    private static final String TOUTES_VOIES_LOCALISATION = "ROUTE";
    public static final String CALQUE_ALERTC = "alertc";

    public static final String CALQUE_COMMUNE = "commune";
    public static final String CALQUE_ZONECOMMUNE = "zonecommune";
    public static final String CALQUE_ZONEDEPARTEMENT = "zonedepartement";
    public static final String CALQUE_ADRESSE = "adresse";
    public static final String CALQUE_PLO = "plo";

    // Calque PRPK
    public static final int CHAMP_PRPK_ROUTE = 0;
    /**
     * Field indices in a PR record; getPrParType filters on CHAMP_PRPK_TYPE, and the lookups below
     * match on route, number and department.
     */
    public static final int CHAMP_PRPK_NUM = 1;
    public static final int CHAMP_PRPK_DPT = 2;
    public static final int CHAMP_PRPK_TYPE = 3;
    public static final int CHAMP_PRPK_LIBELLE = 4;

    // Calque PR
    public static final int CHAMP_DISTANCE_PRPK = 7;
    /**
     * Field indices in PR records, declared out of numeric order.
     */
    public static final int CHAMP_NUMERO_PRPK = 6;
    public static final String VAL_EST_ROUTE_ALERTC = "1";

    // Calque CEI et DIR
    public static final int CHAMP_ROUTE_CEI = 0;
    /**
     * Field indices shared by the CEI and DIR layers; CHAMP_CODE_INSEE reuses index 2, which is
     * also CHAMP_PRDEB_CEI.
     */
    public static final int CHAMP_NOM_CEI = 1;
    public static final int CHAMP_PRDEB_CEI = 2;
    public static final int CHAMP_ABSCISSEPRDEB_CEI = 3;
    public static final int CHAMP_PRFIN_CEI = 4;
    public static final int CHAMP_ABSCISSEPRFIN_CEI = 5;
    public static final int CHAMP_CLASS_CEI = 6;
    /**
     * Field indices in ALERT-C records; a record is an ALERT-C road when its
     * CHAMP_EST_ROUTE_ALERTC field equals VAL_EST_ROUTE_ALERTC.
     */
    public static final int CHAMP_CODE_INSEE = 2;

    // Calque Alertc
    public static final int CHAMP_EST_ROUTE_ALERTC = 5;
    public static final int CHAMP_LOCALISANT_ALERTC = 8;
    public static final int CHAMP_DISTANCE_ALERTC = 9;

    /**
     * Field index shared by several layers, not tied to the ALERT-C group above it.
     */
    public static final int CHAMP_ABSCISSE_PR_DEBUT_TRONCON = 14;
    
    // Calque COMMUNE
    public static final int CHAMP_NUMERO_DEPARTEMENT_COMMUNE = 3;

    // Calque ZONECOMMUNE
    public static final int CHAMP_CODE_POSTAL = 4;
    /**
     * Field 0 of the zonecommune layer holds the commune name that the address helpers use to find
     * the commune record.
     */
    public static final int CHAMP_NOM_COMMUNE = 0;
    // Autre
    public static final int CHAMP_NOM_DEPARTEMENT = 0;
    /**
     * Field indices into department and district records.
     */
    public static final int CHAMP_NUMERO_DEPARTEMENT = 1;
    public static final int CHAMP_NOM_DISTRICT = 0;

    /**
     * Field index 12 appears under two names; which meaning applies depends on the layer of the
     * record being read.
     */
    public static final int CHAMP_NOM_COMPLEMENTAIRE_TRONCON = 12;
    public static final int CHAMP_POSITION_BRETELLE = 12;
    public static final int CHAMP_PR_DEBUT_TRONCON = 13;

    // Constantes concernant CARTE ROUTE
    public static final int CHAMP_IDGDF_ROUTE = 0;
    /**
     * Field indices in road (troncon) records; the direction and type tests read CHAMP_SENS_ROUTE
     * (10) and CHAMP_TYPE_ROUTE (11).
     */
    public static final int CHAMP_NOM_ROUTE = 1;
    public static final int CHAMP_IDGDFDEB_ROUTE = 2;
    public static final int CHAMP_IDGDFFIN_ROUTE = 3;
    public static final int CHAMP_LONGUEUR_ROUTE = 4;
    public static final int CHAMP_SENS_ROUTE = 10;
    public static final int CHAMP_TYPE_ROUTE = 11;
    public static final int CHAMP_DIRECTION_BRETELLE = 13;

    // Indices des informations d'un vecteur de localisation
    public static final int VECINFO_COUCHE = 0;
    /**
     * Positions of the parts inside a localisation vector: layer, point, position of the point,
     * then the record.
     */
    public static final int VECINFO_POINT = 1;
    public static final int VECINFO_POSITION_POINT = 2;
    public static final int VECINFO_ENREGISTREMENT = 3;

    /**
     * Fallback UTM zone and hemisphere; initialiser copies them into zoneUTM and hemisphereUTM
     * when no configuration overrides them.
     */
    public static final int ZONE_UTM_DEFAUT = 30;
    public static final String HEMISPHERE_UTM_DEFAUT = "N";

    /*
     * Sert lors de la recherche d'un alertc sur une route parallèle: Si vrai,
     * recherche du troncon le plus proche de l'alerte géographiquement (à +- une certaine tolérance
     * en abscisse par rapport à l'alertc). Sinon recherche le premier troncon qu'on trouve.
     */
    public static boolean rechercheTronconAlertcGeographique;

    /**
     * Set by initialiser from key "correctionAutoAlertc", default false; the branch for a null
     * config leaves it at its current value.
     */
    public static boolean correctionAutoAlertc;

    /**
     * Set from configuration key "correctionAutoAbscissePr" (default false) and reset to false
     * when the config is null.
     */
    public static boolean correctionAutoAbscissePr;

    /** le niveau de tolerance de la difference de l'abscise entre un nouveau pr et son predecesseur. */
    public static int differenceMaximumCorrectionAutoAbscissePr;

    /**
     * Direction (DF) codes: "3" means one way in the positive direction and "2" one way in the
     * negative direction; DF_DOUBLE_SENS lists the values that count as two way.
     */
    public static final String DF_POSITIF = "3";
    public static final String DF_NEGATIF = "2";
    public static final String DF_INTERDIT = "4";
    /**
     * Checked in order by estTronconDoubleSens: an undefined DF (VAL_TYPE_NON_DEFINI) or "1" means
     * two way.
     */
    public static final String[] DF_DOUBLE_SENS = { VAL_TYPE_NON_DEFINI, VAL_TYPE_ROUTE_SENS_UNIQUE_AUTOROUTE };
    public static final String[] VAL_EST_DOUBLE_SENS = { VAL_TYPE_NON_DEFINI, VAL_TYPE_ROUTE_DOUBLE_SENS };
    /**
     * Event direction codes, numbered 0 to 3.
     */
    public static final int SENS_EVENEMENT_AUCUN = 0;
    public static final int SENS_EVENEMENT_POSITIF = 1;
    public static final int SENS_EVENEMENT_NEGATIF = 2;
    public static final int SENS_EVENEMENT_BIDIRECTIONNEL = 3;

    /**
     * Two encodings of direction: numeric indices for PR ordering and one-letter codes.
     */
    public static final int SENS_PRPK_POSITIF = 0;
    public static final int SENS_PRPK_NEGATIF = 1;
    public static final String SENS_NEGATIF = "N";
    public static final String SENS_POSITIF = "P";
    public static final String DOUBLE_SENS = "B";
    
    /**
     * Each don/cont pair caches the data and geometry files of one layer; the matching setter
     * always updates the layer, don and cont together, or nulls all three.
     */
    private static IFichierDon donDIR;

    private static IFichierCont contDIR;
    private static IFichierDon donAlertc;

    private static IFichierCont contAlertc;
    private static IFichierDon donCommuneZone;

    private static IFichierCont contCommuneZone;
    private static IFichierDon donDepartement;

    private static IFichierCont contDepartement;
    /**
     * Data and geometry of the PR layer bound by setCouchePrpk; estLocalisableParPrpk mirrors
     * whether it is set.
     */
    private static IFichierDon donPrpk;
    private static IFichierCont contPrpk;

    /**
     * Le calque des bretelles principales
     */
    private static IFichierDon donBretellePrincipale;
    private static IFichierCont contBretellePrincipale;

    /**
     * Le calque des bretelles secondaires (VA etc...)
     */
    private static IFichierDon donBretelleSecondaire;
    private static IFichierCont contBretelleSecondaire;

    /**
     * Data and geometry of the roundabout layer; initialiserListeRondPoint reads donRondPoint
     * record by record.
     */
    private static IFichierDon donRondPoint;
    private static IFichierCont contRondPoint;
    

    /**
     * Layer references set only through the setters, which also refresh the cached don/cont and
     * the estLocalisablePar* flags.
     */
    private static ICouche coucheAlertc;

    private static ICouche coucheDIR;

    private static ICouche coucheCommuneZone;
    private static ICouche coucheDepartement;

    private static ICouche couchePrpk;

    private static ICouche coucheBretellePrincipale;

    private static ICouche coucheBretelleSecondaire;

    private static ICouche coucheRondPoint;

    /**
     * True only after setCoucheDepartement has received a non-null layer.
     */
    public static boolean aCoucheDepartement;

    /**
     * Column values cached from the commune zone layer by setCoucheCommuneZone: names from field 0
     * and department numbers from field 3.
     */
    private static String[] listeNomsCommunes;
    private static String[] listeDptCommunes;

    // Listes en mémoire de données SYMELIN
    private static InfoDepartements listeDepartements;

    // Liste des points ALERTC existants
    public static ListeEntiteAlertc listeEntiteAlertc;

    // Liste des troncons de Rond point
    private static Vector listeTronconRondPoint;

    // Liste des troncons de bretelles
    private static Vector listeTronconBretellePrincipale;
    /**
     * Filled by initialiserListeBretelle with one InfoTroncon per record of the secondary
     * slip-road layer; replaced, not appended to, on each call.
     */
    private static Vector listeTronconBretelleSecondaire;

    /**
     * Commune name to array of axes, loaded by initialiserAxeCommune; stays null until then.
     */
    private static Map<String, String[]> axeCommunes;

    /**
     * Mutable search distance, initialised to 300 and not touched by initialiser.
     */
    public static int DISTANCE_MAX_RECHERCHE_TRONCON_EN_FACE = 300;
    /**
     * Distance de recherche d'un tronçon autour d'un départements, selon les échelles.
     */
    public static final int[] DISTANCE_RECHERCHE_DEPARTEMENT = { 0, 200, 500 };
    /** Zone UTM par défaut. */
    public static int zoneUTM = ZONE_UTM_DEFAUT;
    /** Hémisphère par défaut. */
    public static String hemisphereUTM = "N";

    /**
     * Looks up a layer by exact name in COUCHES; initialiser must have run first, because COUCHES
     * is null until then.
     */
    public static ICouche getCouche(String nomCouche) {
        return COUCHES.get(nomCouche);
    }

    /**
     * Tests the literal prefix "sliproad", so both "sliproad" and "sliproad2" match, whatever
     * names initialiserRoutes has set; a null layer gives false.
     */
    public static boolean estCoucheBretelle(ICouche couche) {
        if (couche != null) {
            return couche.getNom().startsWith("sliproad");
        }
        return false;
    }

    /**
     * Return the axes of a city.
     * 
     * @param nomCommune
     *            City's name
     * @return An array of axes, null if not found
     */
    public static String[] getAxesCommune(String nomCommune) {
        // Returns null both before initialiserAxeCommune has run and when the commune has no
        // entry.
        if (axeCommunes != null) {
            return axeCommunes.get(nomCommune);
        }
        return null;
    }

    /**
     * Méthode servant à écrire dans les logs
     * 
     * @param msg
     */
    public static void ecrireLog(String msg) {
        // Each logging helper does nothing when the logger or the message is null; the error, info
        // and debug variants prefix "#--> ", "!--> " and "+--> ".
        if (log != null && msg != null) {
            log.debug(msg);
        }
    }

    public static void ecrireLogErreur(String msg) {
        if (log != null && msg != null) {
            log.error("#--> " + msg);
        }
    }

    public static void ecrireLogInfo(String msg) {
        if (log != null && msg != null) {
            log.info("!--> " + msg);
        }
    }

    public static void ecrireLogDebug(String msg) {
        if (log != null && msg != null) {
            log.debug("+--> " + msg);
        }
    }

    /**
     * Le type doit être en simple sens ou double sens.
     * 
     * @param type
     *            Le type du troncon
     * @return True si le type du troncon est un type normal.
     */
    public static boolean estTronconNormal(String type) {
        // Accepted types: "1", "2", "3", VAL_TYPE_NON_DEFINI, "10" and "17"; roundabout "4" and
        // the PR/PB types are rejected. type must not be null.
        return type.equals(VAL_TYPE_ROUTE_SENS_UNIQUE_AUTOROUTE) || type.equals(VAL_TYPE_ROUTE_SENS_UNIQUE_AUTRES) || type.equals(VAL_TYPE_ROUTE_DOUBLE_SENS) || type.equals(VAL_TYPE_NON_DEFINI) || type.equals(LocalisationInfo.VAL_TYPE_BRETELLE)
                        || type.equals(LocalisationInfo.VAL_TYPE_SPECIAL);
    }

    /**
     * @param sens
     *            Le DF du troncon
     * @return True si le troncon est une double sens.
     */
    public static boolean estTronconDoubleSens(String sens, String type) {
        // Two way only for a normal type with DF VAL_TYPE_NON_DEFINI or "1"; for example type "3"
        // with DF "1" gives true, while type "4" gives false whatever the DF.
        if (estTronconNormal(type)) {
            if (sens.equals(DF_DOUBLE_SENS[0]) || sens.equals(DF_DOUBLE_SENS[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param sens
     *            Le DF du troncon
     * @return True si le troncon est simple sens
     */
    public static boolean estTronconSensUnique(String sens, String type) {
        // One way only for a normal type with DF "3" or "2"; a roundabout (type "4") is neither
        // one way nor two way here.
        boolean res = false;
        if (estTronconNormal(type)) {
            if (sens.equals(DF_POSITIF) || sens.equals(DF_NEGATIF)) {
                res = true;
            }
        }
        return res;
    }

    public static boolean estTronconRondPoint(String type) {
        // The constant is the receiver of equals, so a null type gives false instead of throwing.
        if (VAL_TYPE_ROUTE_ROND_POINT.equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * Renseigne si le troncon est une double sens.
     * <p>
     * Sens simple dans le sens positif : df:3
     * <p>
     * Sens simple dans le sens negatif : df:2
     * <p>
     * Double sens df:1, ou non renseigné
     * 
     * @param enregistrement
     *            L'enregistrement en base.
     * @return True si le troncon est une double sens.
     */
    public static boolean estTronconDoubleSens(Enregistrement enregistrement) {
        // Reads DF from field 10 and type from field 11 of a road record and applies the string
        // rules above.
        return estTronconDoubleSens(enregistrement.getValeur(CHAMP_SENS_ROUTE), enregistrement.getValeur(CHAMP_TYPE_ROUTE));
    }

    public static boolean estTronconSensUnique(Enregistrement enregistrement) {
        return estTronconSensUnique(enregistrement.getValeur(CHAMP_SENS_ROUTE), enregistrement.getValeur(CHAMP_TYPE_ROUTE));
    }

    public static boolean estTronconDoubleSens(InfoTroncon info) {
        return estTronconDoubleSens(info.getDF(), info.getType());
    }

    public static boolean estTronconSensUnique(InfoTroncon info) {
        return estTronconSensUnique(info.getDF(), info.getType());
    }

    public static boolean estTronconRondPoint(Enregistrement enregistrement) {
        return estTronconRondPoint(enregistrement.getValeur(CHAMP_TYPE_ROUTE));
    }

    /**
     * PB records are the PRPK records whose type field equals "PB".
     */
    public static Vector<Enregistrement> getPointBaionnette(
                    Enregistrement[] enregistrements) {
        return getPrParType(enregistrements, VAL_TYPE_PB);
    }

    public static Vector<Enregistrement> getPr(Enregistrement[] enregistrements) {
        return getPrParType(enregistrements, VAL_TYPE_PR);
    }

    /**
     * Keeps the input order and returns an empty vector when nothing matches; comparison goes
     * through GLS.egal.
     */
    public static Vector<Enregistrement> getPrParType(
                    Enregistrement[] enregistrements, String type) {
        Vector<Enregistrement> _resultat = new Vector<Enregistrement>();
        for (Enregistrement _e : enregistrements) {
            if (GLS.egal(_e.getValeur(CHAMP_PRPK_TYPE), type)) {
                _resultat.add(_e);
            }
        }
        return _resultat;
    }

    /**
     * Looks up the PRPK layer with route in CHAMP_PRPK_ROUTE and calque in CHAMP_PRPK_NUM. Among
     * the matches it prefers a PR, then a PB, then the first record of any type. Any exception is
     * logged at debug level and the method returns null.
     */
    public static Enregistrement getPrRoute(String calque, String route) {
        Enregistrement resultat = null;
        try {
            // The two arrays are matched by position: field 0 with route, field 1 with calque.
            int[] champs = {CHAMP_PRPK_ROUTE, CHAMP_PRPK_NUM };
            String[] valeurs = { route, calque };
            Enregistrement[] enrs = Recherche.getEnregistrements(
                            getCouche(CALQUE_PRPK), champs, valeurs);
            // Null when the search found nothing.
            if (!GLS.estVide(enrs)) {
                Vector res = getPr(enrs);
                Vector pbs = getPointBaionnette(enrs);
                log.debug("Resultat recherche --> PR : " + res.size() + " - PB : "
                                + pbs.size());
                // Example: matches [PB, PR] return the PR even though the PB comes first.
                if (!GLS.estVide(res)) {
                    log.debug("Le r\u00ef\u00bf\u00bdsultat est un PR");
                    resultat = (Enregistrement) res.get(0);
                } else if (!GLS.estVide(pbs)) {
                    log.debug("Le r\u00ef\u00bf\u00bdsultat est un PB");
                    resultat = (Enregistrement) pbs.get(0);
                } else {
                    // Neither PR nor PB: the first match is returned and its type is logged.
                    resultat = enrs[0];
                    log.debug("Le r\u00ef\u00bf\u00bdsultat est de type indetermin\u00ef\u00bf\u00bd "
                                    + resultat.getValeur(CHAMP_PRPK_TYPE));
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing PRPK layer, is logged here and null is returned.
            log.debug("#--> ERREUR PR INEXISTANT " + calque + " -- " + route, ex);

        }
        return resultat;
    }

    /**
     * Stores the layer and keeps donBretellePrincipale and contBretellePrincipale in step with it;
     * initialiserListeBretelle must be called afterwards to rebuild the troncon list.
     */
    public static void setCoucheBretellePrincipale(ICouche coucheBretellePrincipale) {
        LocalisationInfo.coucheBretellePrincipale = coucheBretellePrincipale;
        // A null layer also clears the cached files so that no stale data outlives the layer.
        if (coucheBretellePrincipale != null) {
            donBretellePrincipale = coucheBretellePrincipale.getDon();
            contBretellePrincipale = coucheBretellePrincipale.getCont();
        } else {
            donBretellePrincipale = null;
            contBretellePrincipale = null;
        }
    }

    public static ICouche getCoucheBretellePrincipale() {
        return coucheBretellePrincipale;
    }

    public static ICouche getCoucheBretelleSecondaire() {
        return coucheBretelleSecondaire;
    }

    public static void setCoucheBretelleSecondaire(ICouche coucheBretelleSecondaire) {
        LocalisationInfo.coucheBretelleSecondaire = coucheBretelleSecondaire;
        if (coucheBretelleSecondaire != null) {
            donBretelleSecondaire = coucheBretelleSecondaire.getDon();
            contBretelleSecondaire = coucheBretelleSecondaire.getCont();
        } else {
            donBretelleSecondaire = null;
            contBretelleSecondaire = null;
        }
    }

    public static IFichierCont getContBretellePrincipale() {
        return contBretellePrincipale;
    }

    public static IFichierCont getContBretelleSecondaire() {
        return contBretelleSecondaire;
    }

    public static IFichierDon getDonBretellePrincipale() {
        return donBretellePrincipale;
    }

    public static IFichierDon getDonBretelleSecondaire() {
        return donBretelleSecondaire;
    }

    public static ICouche getCoucheRondPoint() {
        return coucheRondPoint;
    }

    /**
     * Binds "rondPoint" if it exists, otherwise "turnaround", otherwise null.
     */
    public static void setCoucheRondPoint() {
        ICouche coucheRondPoint = getCouche(CALQUE_RONDPOINT);
        if (coucheRondPoint == null) {
            coucheRondPoint = getCouche(CALQUE_TURNAROUND);
        }
        setCoucheRondPoint(coucheRondPoint);
    }

    public static void setCoucheRondPoint(ICouche coucheRondPoint) {
        LocalisationInfo.coucheRondPoint = coucheRondPoint;
        if (coucheRondPoint != null) {
            donRondPoint = coucheRondPoint.getDon();
            contRondPoint = coucheRondPoint.getCont();
        } else {
            donRondPoint = null;
            contRondPoint = null;
        }
    }

    public static ICouche getCouchePrpk() {
        return couchePrpk;
    }

    /**
     * Binds "prpk" if it exists, otherwise "pr"; the chosen layer also sets estLocalisableParPrpk.
     */
    public static void setCouchePrpk() {
        ICouche couchePrpk = getCouche(CALQUE_PRPK);
        if (couchePrpk == null) {
            couchePrpk = getCouche(CALQUE_PR);
        }
        setCouchePrpk(couchePrpk);
    }

    /**
     * Besides caching don and cont, this setter is the only place in this class that sets
     * estLocalisableParPrpk.
     */
    public static void setCouchePrpk(ICouche couchePrpk) {
        LocalisationInfo.couchePrpk = couchePrpk;
        if (couchePrpk != null) {
            donPrpk = couchePrpk.getDon();
            contPrpk = couchePrpk.getCont();
            estLocalisableParPrpk = true;
        } else {
            donPrpk = null;
            contPrpk = null;
            estLocalisableParPrpk = false;
        }
    }

    public static ICouche getCoucheDIR() {
        return coucheDIR;
    }

    /**
     * Binding the DIR layer also turns CEI localisation on or off through estLocalisableParCei.
     */
    public static void setCoucheDIR(ICouche coucheDIR) {
        LocalisationInfo.coucheDIR = coucheDIR;
        if (coucheDIR != null) {
            donDIR = coucheDIR.getDon();
            contDIR = coucheDIR.getCont();
            estLocalisableParCei = true;
        } else {
            donDIR = null;
            contDIR = null;
            estLocalisableParCei = false;
        }
    }

    public static ICouche getCoucheAlertc() {
        return coucheAlertc;
    }

    /**
     * Binding the ALERT-C layer sets estLocalisableParAlertc to whether the layer is non-null.
     */
    public static void setCoucheAlertc(ICouche coucheAlertc) {
        LocalisationInfo.coucheAlertc = coucheAlertc;
        if (coucheAlertc != null) {
            donAlertc = coucheAlertc.getDon();
            contAlertc = coucheAlertc.getCont();
            estLocalisableParAlertc = true;
        } else {
            donAlertc = null;
            contAlertc = null;
            estLocalisableParAlertc = false;
        }
    }

    public static ICouche getCoucheCommuneZone() {
        return coucheCommuneZone;
    }

    /**
     * Caches the commune names and department numbers as string arrays for fast access and enables
     * localisation by commune.
     */
    public static void setCoucheCommuneZone(ICouche coucheCommuneZone) {
        LocalisationInfo.coucheCommuneZone = coucheCommuneZone;
        if (coucheCommuneZone != null) {
            donCommuneZone = coucheCommuneZone.getDon();
            contCommuneZone = coucheCommuneZone.getCont();

            // The arrays are read once here; later changes to the layer are not reflected until
            // this setter runs again.
            listeNomsCommunes = donCommuneZone.getColonne(CHAMP_NOM_COMMUNE).getValeursToString();
            listeDptCommunes = donCommuneZone.getColonne(
                            CHAMP_NUMERO_DEPARTEMENT_COMMUNE).getValeursToString();
            estLocalisableParCommune = true;
        } else {
            donCommuneZone = null;
            contCommuneZone = null;
            listeNomsCommunes = null;
            listeDptCommunes = null;
            estLocalisableParCommune = false;
        }
    }

    /**
     * With a layer, the department list is rebuilt after the fields are set; with null, all
     * department state is cleared and aCoucheDepartement becomes false.
     */
    public static void setCoucheDepartement(ICouche coucheDepartement) {
        if (coucheDepartement != null) {
            aCoucheDepartement = true;
            LocalisationInfo.coucheDepartement = coucheDepartement;
            donDepartement = coucheDepartement.getDon();
            contDepartement = coucheDepartement.getCont();
            miseAJourListeDepartements();
        } else {
            LocalisationInfo.coucheDepartement = null;
            donDepartement = null;
            contDepartement = null;
            listeDepartements = null;
            aCoucheDepartement = false;
        }
    }

    /**
     * Puts routes whose padded number (from getNumRD) is longer than two characters and starts
     * with two digits after all others; each group is sorted by its padded key. Because the keys
     * go into TreeMaps, routes with the same key appear once. Example: "D57" gives key "D0057",
     * which starts with a letter, so it falls into the first group.
     */
    public static Vector<String> sortRD(Vector<String> routes) {
        TreeMap<String, String> routes_inf10 = new TreeMap<String, String>();
        TreeMap<String, String> routes_sup10 = new TreeMap<String, String>();
        String numR;
        for (String r : routes) {
            numR = getNumRD(r);
            // Test for the second group: more than two characters whose first two are digits, for
            // example "123" but not "57" or "D0057".
            if (numR != null && numR.length() > 2 && GLS.estNumerique(numR.charAt(0))
                            && GLS.estNumerique(numR.charAt(1))) {
                routes_sup10.put(numR, r);
            } else {
                routes_inf10.put(numR, r);
            }

        }
        // d'abord les routes dont le numéro ne commence pas par deux chiffres
        Iterator<String> iter = routes_inf10.values().iterator();
        // Concatenates the first group followed by the second, each in key order.
        Vector<String> vCompl = new Vector<String>();
        while (iter.hasNext()) {
            vCompl.add(iter.next());
        }
        // then add the rest
        for (String r : routes_sup10.values()) {
            vCompl.add(r);
        }
        return vCompl;
    }

    /**
     * Turns a leading number into a five-digit sort key and keeps the rest. Example: "12bis" gives
     * num "12" and rest "bis", so "00012bis"; text that does not start with a digit is returned
     * unchanged.
     */
    public static String getNumAdresse(String adresse) {

        // Only text whose first character is a digit is rewritten.
        if (!GLS.estVide(adresse) && GLS.estNumerique(adresse.charAt(0))) {
            boolean endOfLoop = adresse.length() == 0;
            int offset = 0;
            boolean isDebut = true;
            String numLetters = "";
            String num = "";
            // Integer format with at least five digits and no grouping, so 9 and 10 become "00009"
            // and "00010" and sort in numeric order as strings.
            NumberFormat cc = NumberFormat.getIntegerInstance();
            cc.setMinimumIntegerDigits(5);
            cc.setMaximumFractionDigits(0);
            cc.setGroupingUsed(false);

            // Digits are collected until the first non-digit; from then on every character, digits
            // included, goes to the suffix ("1a2" gives "1" and "a2").
            while (!endOfLoop) {
                char current = adresse.charAt(offset++);
                if (isDebut && GLS.estNumerique(current)) {
                    num += current;
                } else {
                    numLetters += current;
                    isDebut = false;
                }
                endOfLoop = offset >= adresse.length();
            }

            // The digits are converted through GLS.getDouble, formatted, and the suffix is
            // appended as it was.
            adresse = cc.format(GLS.getDouble(num)).concat(numLetters);
        }

        return adresse;
    }

    /**
     * Complète le numéro d'une route départementale ("D57" devient "D0057") afin de pouvoir la
     * trier.
     */
    public static String getNumRD(String route) {

        // Only routes of at least two characters that start with 'D' followed by a digit are
        // padded; everything else is returned unchanged.
        if (route.length() >= 2 && GLS.egal(String.valueOf(route.charAt(0)), "D")
                        && GLS.estNumerique(route.charAt(1))) {
            NumberFormat cc = NumberFormat.getIntegerInstance();
            cc.setMinimumIntegerDigits(4);
            cc.setMaximumFractionDigits(0);
            cc.setGroupingUsed(false);
            String prefixe = String.valueOf(route.charAt(0));
            String num = "";
            boolean endOfLoop = false;
            boolean isDebut = true;
            int offset = 1;
            String numLetters = "";

            // Same split as getNumAdresse, but starting after the 'D': "D57A" gives digits "57"
            // and suffix "A", hence "D0057A".
            while (!endOfLoop) {
                char current = route.charAt(offset++);
                if (isDebut && GLS.estNumerique(current)) {
                    num += current;
                } else {
                    numLetters += current;
                    isDebut = false;
                }
                endOfLoop = offset >= route.length();
            }

            // Four-digit padding: "D7" and "D123" become "D0007" and "D0123".
            route = prefixe.concat(cc.format(GLS.getDouble(num)).concat(numLetters));
        }

        return route;
    }

    /**
     * Built during class initialisation from the route arrays as they stand at that point, because
     * static fields are initialised in textual order; it is the fallback returned by
     * getVoieLocalisation.
     */
    private static final InfoVoieLocalisation VOIE_LOCALISATION_DEFAUT = new InfoVoieLocalisation(TOUTES_VOIES_LOCALISATION, LISTE_ROUTES_PRINCIPALES,
                    LISTE_ROUTES_SECONDAIRES, true, true, true);

    /**
     * Label to localisation category; starts empty and gets the default "ROUTE" entry from
     * initialiser or initialiserVoiesLocalisation.
     */
    private static Map<String, InfoVoieLocalisation> VOIES_LOCALISATION = new HashMap<String, InfoVoieLocalisation>();

    /**
     * La gestion des fins des route est elle actif.
     */
    public static boolean gestionFinRoute;

    /**
     * La gestion des route sans repérage.
     */
    public static boolean gestionRouteSansReferentiel;

    /**
     * Applique le chagement de caractère de fin de route en milieu de troncon autoroutier.
     */
    public static boolean appliquerChangementFinRoute;

    /**
     * Recherche les route sur toute les couche (y compris les bretelles)
     */
    public static boolean rechercheMultiCouche = false;

    /**
     * Flags set by initialiser from keys of the same name; each defaults to false.
     */
    public static boolean prSensRoute = false;
    public static boolean appliquerMalusDistanceInterPr = false;
    public static boolean correctionAutoBaionnette = false;

    public static boolean autoriserPrNonConsecutif = false;

    public static boolean messageCorrectionAutoBaionnette = false;

    public static boolean autoriserErreurChainageAlertcMemeRoute = false;

    public static boolean departementPrObligatoire = true;
    /**
     * Ajout du support de la création de Pr virtuel pour les transitions de sens lors d'une fin de
     * route.
     */
    public static boolean creationPrVirtuelFinRouteSensVariable = false;

    /**
     * Name-to-layer map replaced by each call to initialiser; getCouche depends on it.
     */
    private static Map<String, ICouche> COUCHES = null;

    /**
     * Initialise les cartes et les couches referentes.
     * 
     * @param cartes
     *            La cartes à istancier.
     */
    public static void initialiser(FichierCONFIG config, Cartes cartes) {
        // Builds a new map from the loaded maps; when two layers share a name, the later index
        // wins.
        COUCHES = null;
        COUCHES = new HashMap<String, ICouche>();
        for (int i = 0; i < cartes.getNbcouches(); i++) {
            ICouche ic = cartes.getCouche(i);
            COUCHES.put(cartes.getCouche(i).getNom(), ic);
        }
        // The same map is assigned to COUCHES again inside the overload that does the real
        // initialisation.
        initialiser(config, COUCHES);
    }

    /**
     * Permet d'initialiser les couches
     */
    public static void initialiser(FichierCONFIG config, Map<String, ICouche> couches) {
        // Each flag is read with its own default. Note the defaults that differ between the two
        // branches: gestionFinRoute is false when a config lacks the key but true when the config
        // itself is null.
        if (config != null) {
            margeRechercheRoute = config.getInt("margeroute", 10);
            gestionFinRoute = config.getBoolean("gestionFinRoute", false);
            gestionRouteSansReferentiel = config.getBoolean("gestionRouteSansReferentiel",
                            false);

            appliquerChangementFinRoute = config.getBoolean("appliquerChangementFinRoute",
                            false);
            rechercheMultiCouche = config.getBoolean("rechercheMultiCouche", false);
            zoneUTM = config.getInt("zoneUTM", 30);
            hemisphereUTM = config.getString("hemisphereUTM", "N");
            autoriserErreurChainageAlertcMemeRoute = config.getBoolean("autoriserErreurChainageAlertcMemeRoute",
                            true);
            departementPrObligatoire = config.getBoolean("departementPrObligatoire", true);
            creationPrVirtuelFinRouteSensVariable = config.getBoolean("creationPrVirtuelFinRouteSensVariable",
                            false);
            autoriserPrNonConsecutif = config.getBoolean("autoriserPrNonConsecutif", false);
            correctionAutoAbscissePr = config.getBoolean("correctionAutoAbscissePr", false);
            differenceMaximumCorrectionAutoAbscissePr = config.getInt("differenceMaximumCorrectionAutoAbscissePr",
                            -1);
            correctionAutoAlertc = config.getBoolean("correctionAutoAlertc", false);
            differenceMaximumCorrectionAutoAbscisseAlertc = config.getInt("differenceMaximumCorrectionAutoAbscisseAlertc",
                            -1);
            rechercheTronconAlertcGeographique = config.getBoolean("rechercheTronconAlertcGeographique",
                            false);
            prSensRoute = config.getBoolean("prSensRoute", false);
            appliquerMalusDistanceInterPr = config.getBoolean(
                            "appliquerMalusDistanceInterPr", false);
            correctionAutoBaionnette = config.getBoolean("correctionAutoBaionnette",
                            false);
            // estLocalisableParAdresse keeps its current value when the "rechercheAdresse" key is
            // absent, and the null-config branch does not touch it.
            estLocalisableParAdresse = config.getBoolean("rechercheAdresse",
                            estLocalisableParAdresse);
        } else {
            // Hard-coded values used when no configuration is supplied.
            margeRechercheRoute = 10;
            gestionFinRoute = true;
            gestionRouteSansReferentiel = false;
            appliquerChangementFinRoute = false;
            rechercheMultiCouche = false;
            zoneUTM = ZONE_UTM_DEFAUT;
            hemisphereUTM = "N";
            autoriserErreurChainageAlertcMemeRoute = true;
            departementPrObligatoire = true;
            creationPrVirtuelFinRouteSensVariable = false;
            autoriserPrNonConsecutif = false;
            correctionAutoAbscissePr = false;
            differenceMaximumCorrectionAutoAbscissePr = -1;
            differenceMaximumCorrectionAutoAbscisseAlertc = -1;
            rechercheTronconAlertcGeographique = false;
            prSensRoute = false;
            appliquerMalusDistanceInterPr = false;
            correctionAutoBaionnette = false;
        }

        // Must be stored before the layer setters below, which resolve every layer by name through
        // getCouche.
        COUCHES = couches;

        // Adds the default "ROUTE" category only when none is registered, so a category loaded
        // earlier under that label is kept.
        if (!VOIES_LOCALISATION.containsKey(TOUTES_VOIES_LOCALISATION)) {
            VOIES_LOCALISATION.put(TOUTES_VOIES_LOCALISATION, VOIE_LOCALISATION_DEFAUT);
        }
        // Layer binding order: PR, ALERT-C, "dir", commune zone, then department, each setter
        // refreshing its cached files and flags.
        setCouchePrpk();
        setCoucheAlertc(getCouche(CALQUE_ALERTC));
        setCoucheDIR(getCouche("dir"));
        setCoucheCommuneZone(getCouche(CALQUE_ZONECOMMUNE));
        setCoucheDepartement(getCouche(CALQUE_ZONEDEPARTEMENT));

        ecrireLog("+--> Initialisation rond point");
        // The roundabout layer must be bound before its troncon list is built, because
        // initialiserListeRondPoint reads coucheRondPoint and donRondPoint.
        setCoucheRondPoint();
        initialiserListeRondPoint();

        ecrireLog("+--> Initialisation bretelle");
        // sliproad2 is bound as the main slip roads and sliproad as the secondary ones, then both
        // lists are rebuilt from those bindings.
        setCoucheBretellePrincipale(getCouche(CALQUE_SLIPROAD2));
        setCoucheBretelleSecondaire(getCouche(CALQUE_SLIPROAD));
        initialiserListeBretelle();

    }

    /**
     * Overrides the cached commune names without checking that they stay aligned with the
     * department array.
     */
    public static void setListeNomsCommunes(String[] listeNomsCommunesCommunes) {
        LocalisationInfo.listeNomsCommunes = listeNomsCommunesCommunes;
    }

    public static void setListeDptCommunes(String[] listeDptCommunesCommunes) {
        LocalisationInfo.listeDptCommunes = listeDptCommunesCommunes;
    }

    public static String[] getListeNomsCommunes() {
        return listeNomsCommunes;
    }

    public static String[] getListeDptCommunes() {
        return listeDptCommunes;
    }

    /**
     * Collects field 0 (route) of every record of the "pr" layer, then sorts it with sortRD, which
     * also collapses duplicates. When only a "prpk" layer exists the result is empty.
     */
    public static Vector<String> getListeRoutes() {
        Vector<String> routes = new Vector<String>();
        TreeMap<String, String> ordonnees = new TreeMap<String, String>();
        String[] tab;
        // Uses the "pr" layer by name, not the layer chosen by setCouchePrpk.
        ICouche pr = getCouche(CALQUE_PR);
        if (pr != null) {
            tab = pr.getDon().getColonne(0).getValeursToString();
            for (String r : tab) {
                routes.add(r);
            }
        }
        // Several PR records per route collapse to one name here, because sortRD keys its TreeMaps
        // by the padded route number.
        return sortRD(routes);
    }

    /**
     * Finds the commune by name in field 0 of the zonecommune layer and returns the bounding box
     * of the first match's geometry as {p1.X, p1.Y, p2.X, p2.Y}, with both corners passed through
     * toLL. The zonecommune layer must be loaded.
     */
    public static Double[] getCommuneBounds(String nomCommune) {
        Enregistrement[] enrs = getCouche(CALQUE_ZONECOMMUNE).getDon().getEnreg(0, nomCommune);
        Double[] resultat = null;
        UnPoint p1;
        UnPoint p2;
        IEntGeo ligne;
        // No matching commune gives null.
        if (enrs.length > 0) {
            ligne = getCouche(CALQUE_ZONECOMMUNE).getCont().getEnt(enrs[0].getNum());
            p1 = new UnPoint(ligne.getMinX(), ligne.getMinY());
            // Corners are converted with the shared zoneUTM and hemisphereUTM, so these must match
            // the data before this is called.
            p1 = p1.toLL(zoneUTM, hemisphereUTM);
            p2 = new UnPoint(ligne.getMaxX(), ligne.getMaxY());
            p2 = p2.toLL(zoneUTM, hemisphereUTM);
            resultat = new Double[] { p1.X, p1.Y, p2.X, p2.Y };
        }
        return resultat;
    }

    /**
     * Matches address records on field 3 (street) and field 5 (commune) and merges the bounding
     * boxes of every match into one box; null when nothing matches.
     */
    public static Double[] getAdresseBounds(String nomCommune, String nomVoie) {
        ICouche d = getCouche(CALQUE_ADRESSE);
        int[] champs = { 3, 5 };
        String[] val = { nomVoie, nomCommune };
        Enregistrement[] enrs = d.getDon().getEnreg(champs, val);
        Double[] resultat = null;
        UnPoint p1;
        UnPoint p2;
        IEntGeo ligne;
        double xmin = Double.MAX_VALUE;
        double xmax = Double.MIN_VALUE;
        double ymax = Double.MIN_VALUE;
        double ymin = Double.MAX_VALUE;
        // The min/max loop widens the box over each match, so a street split into several records
        // gives a single box spanning all of them.
        if (enrs.length > 0) {
            for (Enregistrement enr : enrs) {
                ligne = d.getCont().getEnt(enr.getNum());
                if (ligne.getMinX() < xmin) {
                    xmin = ligne.getMinX();
                }
                if (ligne.getMaxX() > xmax) {
                    xmax = ligne.getMaxX();
                }
                if (ligne.getMinY() < ymin) {
                    ymin = ligne.getMinY();
                }
                if (ligne.getMaxY() > ymax) {
                    ymax = ligne.getMaxY();
                }
            }
            // Lower corner from the minima, upper corner from the maxima, both converted with
            // toLL.
            p1 = new UnPoint(xmin, ymin);
            p1 = p1.toLL(zoneUTM, hemisphereUTM);
            p2 = new UnPoint(xmax, ymax);
            p2 = p2.toLL(zoneUTM, hemisphereUTM);
            resultat = new Double[] { p1.X, p1.Y, p2.X, p2.Y };
        }
        return resultat;
    }

    /**
     * Lists the PR numbers of one route from the "pr" layer, ordered numerically. Example: "10",
     * "2", "2" give ["2", "10"]; "02" and "2" share key 2, and the later one is kept.
     */
    public static Vector<String> getListePr(String nomRoute) {
        TreeMap<Integer, String> prs = new TreeMap<Integer, String>();
        IFichierDon pr;
        String pr_s = null;
        Integer pr_i = null;
        if (getCouche(CALQUE_PR) != null) {
            pr = getCouche(CALQUE_PR).getDon();
            // Exact match on the route field (field 0).
            Enregistrement[] enrs = pr.getEnreg(CHAMP_PRPK_ROUTE, nomRoute);
            for (Enregistrement enr : enrs) {
                try {
                    pr_s = enr.getValeur(CHAMP_PRPK_NUM);
                    // Integer.valueOf throws on non-integer numbers such as "12a"; those are
                    // skipped by the catch below.
                    pr_i = Integer.valueOf(enr.getValeur(CHAMP_PRPK_NUM));
                    prs.put(pr_i, pr_s);
                } catch (Exception ex) {
                    // les numéros non entiers sont ignorés
                }
            }
        }

        // The TreeMap values come out in ascending integer order.
        Vector<String> resultat = new Vector<String>(prs.values());
        return resultat;
    }

    /**
     * Finds the single commune record with this name, takes its field 1, and collects field 3 of
     * every address record whose field 4 equals that value. The list is sorted and deduplicated by
     * sortRD. Zero or several matching communes give an empty list.
     */
    public static Vector<String> getListeAdresse(String nomCommune) {
        Vector<String> adresse = new Vector<String>();
        IFichierDon d;
        String voie_s = null;
        if (getCouche(CALQUE_ADRESSE) != null && getCouche(CALQUE_ZONECOMMUNE) != null) {
            d = getCouche(CALQUE_ZONECOMMUNE).getDon();
            Enregistrement[] enrs = d.getEnreg(CHAMP_NOM_COMMUNE, nomCommune);
            // Requires exactly one match; an ambiguous commune name returns nothing.
            if (enrs.length == 1) {
                voie_s = enrs[0].getValeur(1);
                d = getCouche(CALQUE_ADRESSE).getDon();
                // Field indices given by constants from other layers: 4 (CHAMP_CODE_POSTAL) for
                // the commune key and 3 (CHAMP_NUMERO_DEPARTEMENT_COMMUNE) for the street name.
                Enregistrement[] enrs_adresses = d.getEnreg(CHAMP_CODE_POSTAL, voie_s);
                for (Enregistrement enr_voie : enrs_adresses) {
                    voie_s = enr_voie.getValeur(CHAMP_NUMERO_DEPARTEMENT_COMMUNE);
                    adresse.add(voie_s);
                }
            }
        }
        // sortRD also drops repeated street names, because they share a TreeMap key.
        adresse = sortRD(adresse);
        return adresse;
    }

    /**
     * Lists the house numbers of a street in a commune. It sorts them with a collator on a padded
     * key, so "9" comes before "10", and displays the number followed by its complement.
     */
    public static Vector<String> getListeNumero(String nomCommune, String nomVoie) {
        IFichierDon d;
        String voie_s = null;
        String pr = null;
        String complement = null;
        // The collator decides the order of the padded keys; entries whose keys compare equal keep
        // one value.
        TreeMap<String, String> adresses = new TreeMap<String, String>(MyCollator.create());
        if (getCouche(CALQUE_ADRESSE) != null && getCouche(CALQUE_ZONECOMMUNE) != null) {
            d = getCouche(CALQUE_ZONECOMMUNE).getDon();
            Enregistrement[] enrs = d.getEnreg(CHAMP_NOM_COMMUNE, nomCommune);
            if (enrs.length == 1) {

                // Field 1 of the commune record is the value that address records carry in field
                // 4.
                voie_s = enrs[0].getValeur(1);
                int[] champs = { CHAMP_NUMERO_DEPARTEMENT_COMMUNE, CHAMP_CODE_POSTAL };
                String[] val = { nomVoie, voie_s };
                Enregistrement[] enrs_adresse = getCouche(CALQUE_ADRESSE).getDon().getEnreg(
                                champs, val);
                for (Enregistrement enr : enrs_adresse) {
                    pr = enr.getValeur(1);
                    complement = enr.getValeur(2);

                    // Key example: number "9" and complement "bis" give key "00009bis" and value
                    // "9 bis"; number "10" without a complement gives key "00010", so it sorts
                    // after the first.
                    adresses.put(getNumAdresse(pr + complement), pr
                                    + (GLS.estVide(complement) ? "" : " " + complement));
                }
            }
        }
        // Copies the sorted values into a Vector for the caller.
        Vector<String> maFinDeVie = new Vector<String>();
        Iterator<String> adressesItrator = adresses.values().iterator();
        while (adressesItrator.hasNext()) {
            maFinDeVie.add(adressesItrator.next());
        }
        return maFinDeVie;
    }

    /**
     * Resolves a number as shown by getListeNumero, such as "9 bis", back to its address record
     * and returns the first vertex of its geometry converted with toLL as {X, Y}. Returns null
     * when the commune is not unique or nothing matches.
     */
    public static Double[] getNumeroBounds(String nomCommune, String nomVoie, String numero) {
        IFichierDon d;
        String voie_s = null;
        if (getCouche(CALQUE_ADRESSE) != null && getCouche(CALQUE_ZONECOMMUNE) != null) {
            d = getCouche(CALQUE_ZONECOMMUNE).getDon();
            Enregistrement[] enrs = d.getEnreg(CHAMP_NOM_COMMUNE, nomCommune);
            if (enrs.length == 1) {
                voie_s = enrs[0].getValeur(1);
                // Splitting on a space reverses the display format: "9 bis" gives ["9", "bis"].
                String[] numeroTronque = numero.split(" ");
                // Fields 1 to 4 are number, complement, street and commune key; a number with no
                // complement, or with more than one space, is matched with an empty complement.
                int[] champs = { 1, 2, 3, 4 };
                String[] val = { numeroTronque[0],
                                (numeroTronque.length == 2 ? numeroTronque[1] : ""),
                                nomVoie, voie_s };
                Enregistrement[] enrs_adresse = getCouche(CALQUE_ADRESSE).getDon().getEnreg(
                                champs, val);
                // Only the first matching record is used; its first vertex stands for the address.
                if (enrs_adresse.length > 0) {
                    IEntGeo ent = getCouche(CALQUE_ADRESSE).getCont().getEnt(
                                    enrs_adresse[0].getNum());
                    double x = ent.getX()[0];
                    double y = ent.getY()[0];
                    UnPoint point = new UnPoint(x, y);
                    point = point.toLL(zoneUTM, hemisphereUTM);
                    Double[] resultat = new Double[] { point.X, point.Y };
                    return resultat;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first vertex of the first "pr" record that matches route and PR number,
     * converted with toLL as {X, Y}; null when the layer is missing or nothing matches.
     */
    public static Double[] getPrBounds(String nomRoute, String nomPr) {
        if (getCouche(CALQUE_PR) != null) {
            IFichierDon d = getCouche(CALQUE_PR).getDon();
            int[] champs = { CHAMP_PRPK_ROUTE, CHAMP_PRPK_NUM };
            String[] val = { nomRoute, nomPr };
            Enregistrement[] enrs_adresse = d.getEnreg(champs, val);
            if (enrs_adresse.length > 0) {
                IEntGeo ent = getCouche(CALQUE_PR).getCont().getEnt(
                                enrs_adresse[0].getNum());
                double x = ent.getX()[0];
                double y = ent.getY()[0];
                UnPoint point = new UnPoint(x, y);
                point = point.toLL(zoneUTM, hemisphereUTM);
                Double[] resultat = new Double[] { point.X, point.Y };
                return resultat;
            }

        }
        return null;
    }

    /**
     * Same as the two-argument overload, with the department (field 2) added as a third match
     * condition to tell apart PRs that share a route and number.
     */
    public static Double[] getPrBounds(String departement, String nomRoute, String nomPr) {
        if (getCouche(CALQUE_PR) != null) {
            IFichierDon d = getCouche(CALQUE_PR).getDon();
            int[] champs = { CHAMP_PRPK_DPT, CHAMP_PRPK_ROUTE, CHAMP_PRPK_NUM };
            String[] val = { departement, nomRoute, nomPr };
            Enregistrement[] enrs_pr = d.getEnreg(champs, val);
            if (enrs_pr.length > 0) {
                IEntGeo ent = getCouche(CALQUE_PR).getCont().getEnt(
                                enrs_pr[0].getNum());
                double x = ent.getX()[0];
                double y = ent.getY()[0];
                UnPoint point = new UnPoint(x, y);
                point = point.toLL(zoneUTM, hemisphereUTM);
                Double[] resultat = new Double[] { point.X, point.Y };
                return resultat;
            }

        }
        return null;
    }

    /**
     * Replaces the whole commune-to-axes map with the content of the given configuration file:
     * every key becomes a commune and its array value the axes.
     */
    public static void initialiserAxeCommune(String fichier) {
        axeCommunes = null;
        axeCommunes = new HashMap<String, String[]>();
        FichierCONFIG config = new FichierCONFIG(fichier);
        // Each field name of the file becomes a key, and its array value is read with
        // getTableauString.
        for (Object o : config.getChamps()) {
            axeCommunes.put(o.toString(), config.getTableauString(o.toString()));
        }
    }

    public static Map<String, InfoVoieLocalisation> getVoiesLocalisation() {
        return VOIES_LOCALISATION;
    }

    /**
     * Replaces the shared ALERT-C point list with one loaded from the given file.
     */
    public static void initialiserAlertc(String fichier) {
        ecrireLog("!--> Initialisation des points alertc");
        listeEntiteAlertc = new ListeEntiteAlertc(fichier);
        ecrireLog("!--> Initialisation des points alertc termin\u00ef\u00bf\u00bde");
    }

    /**
     * Registers categories by label, a later entry replacing an earlier one with the same label,
     * and guarantees that the "ROUTE" default exists afterwards.
     */
    public static void initialiserVoiesLocalisation(
                    List<InfoVoieLocalisation> listeInfoVoie) {
        if (VOIES_LOCALISATION == null) {
            VOIES_LOCALISATION = new HashMap<String, InfoVoieLocalisation>();
        }
        if (!GLS.estVide(listeInfoVoie)) {
            // A category labelled "ROUTE" in the list replaces the default entry.
            for (InfoVoieLocalisation i : listeInfoVoie) {
                VOIES_LOCALISATION.put(i.getLibelle(), i);
            }
        }
        // Runs whether or not the list was empty, so VOIES_LOCALISATION always ends with a "ROUTE"
        // entry.
        if (!VOIES_LOCALISATION.containsKey(TOUTES_VOIES_LOCALISATION)) {
            VOIES_LOCALISATION.put(TOUTES_VOIES_LOCALISATION, VOIE_LOCALISATION_DEFAUT);
        }
    }

    /**
     * Lists the PR numbers of a route from the PRPK layer found by name, sorted by
     * MyCollator.sortInteger. A search failure is logged and leaves the list empty. When
     * ajouterTableauVide is true, an empty entry is inserted at index 0.
     */
    public static Vector<String> getPr(String nomRoute, boolean ajouterTableauVide) {
        String pr_s = null;
        Vector<String> prs = new Vector<String>();
        try {
            int[] champs = { CHAMP_PRPK_ROUTE };
            String[] valeurs = { nomRoute };
            // Search by route alone through Recherche; the layer is looked up by the name "prpk",
            // without the "pr" fallback.
            Enregistrement[] prs_enr = Recherche.getEnregistrements(getCouche(CALQUE_PRPK), champs, valeurs);

            if (!GLS.estVide(prs_enr)) {

                for (Enregistrement enr : prs_enr) {
                    pr_s = enr.getValeur(CHAMP_PRPK_NUM);
                    if (!GLS.estVide(pr_s)) {
                        GLS.estDansLaListe(prs, pr_s);
                    }
                    // Every record adds its number, so repeated and empty numbers reach the sort
                    // as they are.
                    prs.add(pr_s);
                }
            }
        } catch (Exception ex) {
            log.debug("#--> ERREUR GET PR ROUTE INEXISTANT " + nomRoute, ex);
        }
        MyCollator comparateur = (MyCollator) CollatorFactory.create();
        // Ordering of the numbers is left entirely to MyCollator.sortInteger.
        Vector<String> resultat = MyCollator.sortInteger(prs);

        // The empty entry is added after sorting so that it stays first.
        if (ajouterTableauVide) {
            resultat.add(0, "");
        }
        return resultat;
    }

    /**
     * When no department layer has been bound, each call builds a new InfoDepartements that is not
     * stored.
     */
    public static InfoDepartements getListeDepartements() {
        if (listeDepartements == null) {
            return new InfoDepartements();
        }
        return listeDepartements;
    }

    /**
     * Rebuilds the stored department list; setCoucheDepartement calls it after caching the layer
     * and its files.
     */
    public static void miseAJourListeDepartements() {
        listeDepartements = new InfoDepartements();
    }

    public static Vector getListeTronconRondPoint() {
        return listeTronconRondPoint;
    }

    public static IFichierDon getDonDepartement() {
        return donDepartement;

    }

    public static ICouche getCoucheDepartement() {
        return coucheDepartement;
    }

    /**
     * Builds one InfoTroncon per record, indices 0 to nbval-1, of the roundabout layer; the list
     * is always replaced and stays empty when no roundabout layer is bound.
     */
    public static void initialiserListeRondPoint() {
        listeTronconRondPoint = new Vector<InfoTroncon>();
        InfoTroncon tmp;
        if (coucheRondPoint != null) {
            int nbval = donRondPoint.getNbval();

            // Relies on donRondPoint having been set together with coucheRondPoint by
            // setCoucheRondPoint.
            for (int i = 0; i < nbval; i++) {
                tmp = new InfoTroncon(donRondPoint.getEnreg(i), coucheRondPoint);
                listeTronconRondPoint.add(tmp);
            }
        }
    }

    /**
     * Rebuilds both slip-road troncon lists from the bound layers; each list is replaced, and is
     * empty when its layer is null.
     */
    public static void initialiserListeBretelle() {
        listeTronconBretellePrincipale = new Vector<InfoTroncon>();
        InfoTroncon tmp;
        if (coucheBretellePrincipale != null) {
            int nbval = donBretellePrincipale.getNbval();

            for (int i = 0; i < nbval; i++) {
                tmp = new InfoTroncon(donBretellePrincipale.getEnreg(i),
                                coucheBretellePrincipale);
                listeTronconBretellePrincipale.add(tmp);
            }
        }
        // The secondary list is reset independently, so a missing secondary layer does not affect
        // the main list.
        listeTronconBretelleSecondaire = new Vector<InfoTroncon>();
        if (coucheBretelleSecondaire != null) {
            int nbval = donBretelleSecondaire.getNbval();

            for (int i = 0; i < nbval; i++) {
                tmp = new InfoTroncon(donBretelleSecondaire.getEnreg(i),
                                coucheBretelleSecondaire);
                listeTronconBretelleSecondaire.add(tmp);
            }
        }
    }

    /**
     * Returns the category registered under this label, or VOIE_LOCALISATION_DEFAUT for a null or
     * unknown label.
     */
    public static InfoVoieLocalisation getVoieLocalisation(String categorie) {
        if (categorie != null && VOIES_LOCALISATION != null
                        && VOIES_LOCALISATION.containsKey(categorie)) {
            return VOIES_LOCALISATION.get(categorie);
        }
        return VOIE_LOCALISATION_DEFAUT;
    }

    public static Vector getListeTronconBretellePrincipale() {
        return listeTronconBretellePrincipale;
    }

    public static Vector getListeTronconBretelleSecondaire() {
        return listeTronconBretelleSecondaire;
    }

    public static boolean getGestionRouteSansReferentiel() {
        return gestionRouteSansReferentiel;
    }

    /**
     * True when the text is longer than two characters and starts with two digits, for example
     * "57ABC"; "57" alone gives false, and commune must not be null.
     */
    public static boolean estCommuneAvecDepartement(String commune) {
        return commune.length() > 2 && ConstantesGLS.estNumerique(commune.charAt(0))
                        && ConstantesGLS.estNumerique(commune.charAt(1));
    }

    /**
     * Linear search with equals for Current in a vector of strings; a null Current or an empty
     * vector gives false.
     */
    public static boolean estDejaParcouru(Vector parcourus, String Current) {
        boolean fin;
        fin = estNulle(Current);
        boolean trouve = false;
        int i = 0;
        if (fin) {
            return false;
        }
        // Checking the size first keeps get(0) from running on an empty vector.
        fin = parcourus.size() == 0;
        while (!trouve && !fin) {
            if (Current.equals((String) parcourus.get(i))) {
                trouve = true;
            }
            i++;
            fin = (i == parcourus.size());
        }
        return trouve;
    }

    /**
     * Null, empty or whitespace-only text counts as empty; trim removes the whitespace before the
     * comparison.
     */
    public static boolean estVide(String chaine) {
        if (chaine == null || chaine.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Parses to an int or returns VAL_INT_NEANT (-1), so a failed parse and the text "-1" give the
     * same result.
     */
    public static int getInt(String string) {
        return LocalisationInfo.getInt(string, LocalisationInfo.VAL_INT_NEANT);
    }

    /**
     * Any parse exception, including the one for null text, leaves the default in place:
     * getInt("abc", 5) returns 5.
     */
    public static int getInt(String string, int defaut) {
        int resultat = defaut;

        try {
            resultat = Integer.parseInt(string);
        } catch (Exception ex) {
            // la valeur par défaut est conservée
        }
        return resultat;
    }

    /**
     * Parses to a double or returns VAL_DBL_NEANT (-1); a failed parse and "-1" are
     * indistinguishable.
     */
    public static double getDouble(String string) {
        double resultat = LocalisationInfo.VAL_DBL_NEANT;

        try {
            resultat = Double.parseDouble(string);
        } catch (Exception ex) {
        }
        return resultat;
    }

    /**
     * Permet de récupérer les différentes parties d'une chaîne ayant la forme "xx;xx;xxx;xx"
     * 
     * @param donneesLocalisation
     *            La chaîne dont il faut récupérer le contenu
     * @return Un vecteur contenant les différentes parties de la chaîne
     */
    public static Vector recupDonneesLocalisation(String donneesLocalisation) {
        // Splits on ";" and keeps empty parts: "a;b;;c" gives [a, b, "", c] and "a;" gives [a,
        // ""]. An empty input gives an empty vector, and the input must not be null.
        Vector vres = new Vector();
        if (!donneesLocalisation.equals("")) {
            int ind = donneesLocalisation.indexOf(SEPARATEUR_LOCALISATION);
            if (ind == -1) {
                vres.add(donneesLocalisation);
            } else {
                // Each pass removes the leading part and its separator, so the loop stops once no
                // ";" remains.
                while (ind != -1) {
                    vres.add(donneesLocalisation.substring(0, ind));
                    donneesLocalisation = donneesLocalisation.substring(ind + 1);
                    ind = donneesLocalisation.indexOf(SEPARATEUR_LOCALISATION);
                }
                // The text after the last separator is always added, even when it is empty.
                vres.add(donneesLocalisation);
            }
        }
        return vres;
    }

    /**
     * Renames the road layers: only non-null, non-empty arguments replace the current names. All
     * five LISTE_* arrays are then rebuilt with the resulting names.
     */
    public static void initialiserRoutes(String mainroad_, String class1_,
                    String class2_, String class3_, String class4_, String class5_,
                    String class6_, String class7_, String class8_, String sliproad_,
                    String sliproad2_) {

        // Null or empty arguments keep the current name, so callers can override only some layers.
        if (mainroad_ != null && !mainroad_.equals("")) {
            CALQUE_MAINROAD = mainroad_;
        }
        if (class1_ != null && !class1_.equals("")) {
            CALQUE_CLASS1 = class1_;
        }
        if (class2_ != null && !class2_.equals("")) {
            CALQUE_CLASS2 = class2_;
        }
        if (class3_ != null && !class3_.equals("")) {
            CALQUE_CLASS3 = class3_;
        }
        if (class4_ != null && !class4_.equals("")) {
            CALQUE_CLASS4 = class4_;
        }
        if (class5_ != null && !class5_.equals("")) {
            CALQUE_CLASS5 = class5_;
        }
        if (class6_ != null && !class6_.equals("")) {
            CALQUE_CLASS6 = class6_;
        }
        if (class7_ != null && !class7_.equals("")) {
            CALQUE_CLASS7 = class7_;
        }
        if (class8_ != null && !class8_.equals("")) {
            CALQUE_CLASS8 = class8_;
        }
        if (sliproad_ != null && !sliproad_.equals("")) {
            CALQUE_SLIPROAD = sliproad_;
        }
        if (sliproad2_ != null && !sliproad2_.equals("")) {
            CALQUE_SLIPROAD2 = sliproad2_;
        }
        // Rebuilt because the arrays hold the names they were created with; values computed
        // earlier from the old arrays, such as VOIE_LOCALISATION_DEFAUT, are not rebuilt here.
        LISTE_ROUTES = null;
        LISTE_ROUTES = new String[] { CALQUE_MAINROAD, CALQUE_CLASS1,
                        CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_CLASS5,
                        CALQUE_CLASS6, CALQUE_CLASS7, CALQUE_CLASS8, CALQUE_SLIPROAD,
                        CALQUE_SLIPROAD2 };

        LISTE_BRETELLES = null;
        LISTE_BRETELLES = new String[] { CALQUE_SLIPROAD, CALQUE_SLIPROAD2 };

        LISTE_ROUTES_PRINCIPALES = null;
        LISTE_ROUTES_PRINCIPALES = new String[] { CALQUE_MAINROAD, CALQUE_CLASS1,
                        CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_SLIPROAD2 };
        LISTE_ROUTES_SECONDAIRES = null;
        LISTE_ROUTES_SECONDAIRES = new String[] { CALQUE_CLASS5, CALQUE_CLASS6,
                        CALQUE_CLASS7, CALQUE_CLASS8, CALQUE_SLIPROAD };
        LISTE_TOUTES_ROUTES = null;
        LISTE_TOUTES_ROUTES = new String[] { CALQUE_MAINROAD, CALQUE_CLASS1,
                        CALQUE_CLASS2, CALQUE_CLASS3, CALQUE_CLASS4, CALQUE_CLASS5,
                        CALQUE_CLASS6, CALQUE_CLASS7, CALQUE_CLASS8 };
    }

    /**
     * Sentinel tests: the numeric overloads compare with -1, and the String overload only with
     * null.
     */
    public static boolean estNulle(double valeur) {
        return valeur == VAL_DBL_NEANT;
    }

    public static boolean estNulle(int valeur) {
        return valeur == VAL_INT_NEANT;
    }

    public static boolean estNulle(long valeur) {
        return valeur == -1L;
    }

    /**
     * Only null counts as null here; use estVide to treat blank text as missing.
     */
    public static boolean estNulle(String valeur) {
        return valeur == null;
    }

    /**
     * La distance maximale autorisée durant la recherche du troncon.
     */
    public static int margeRechercheRoute = 0;

    /**
     * Localisation modes available with the current layers; the layer setters set these flags
     * (address localisation comes from configuration) and start false.
     */
    public static boolean estLocalisableParAdresse = false;
    public static boolean estLocalisableParCommune = false;
    public static boolean estLocalisableParCei = false;
    public static boolean estLocalisableParAlertc = false;
    public static boolean estLocalisableParPrpk = false;

    /** le niveau de tolerance de la difference de l'abscise entre un nouvel alertc et son predecesseur. */
    public static int differenceMaximumCorrectionAutoAbscisseAlertc;

}

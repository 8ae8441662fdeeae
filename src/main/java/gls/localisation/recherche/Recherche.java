package gls.localisation.recherche;

import symelin.Enregistrement;
import symelin.ICouche;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPositionnement;
import gls.localisation.InfoTroncon;
import gls.localisation.Localisation;
import gls.localisation.LocalisationInfo;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.exception.ErreurAxeInconnu;
import gls.localisation.exception.ErreurLimiteRoute;
import gls.localisation.exception.ErreurLocalisation;
import gls.localisation.pr.LocalisantPr;
import gls.localisation.tri.Tri;
import gls.localisation.tri.TriRoute;

import java.util.Vector;

/**
 * Recherches dans les couches de {@link LocalisationInfo} et le long des chaînes de tronçons.
 */
public class Recherche {

    /** @return le numéro du département sous le point, -1 sans couche ou hors des départements */
    public static int getDepartementAtPoint(GeoPoint p) {
        ICouche couche = LocalisationInfo.getCoucheDepartement();
        if (couche != null) {
            // A tolerance of 0 keeps only the departments that contain the point. Coordinates are
            // cast to float, which limits their precision.
            int[] nums = couche.getCont().getAllNumEntXY((float) p.getX(), (float) p.getY(), 0);
            if (nums.length > 0) {
                // When several departments match, the first returned is used.
                return LocalisationInfo.getInt(couche.getDon().getEnreg(nums[0]).getValeur(LocalisationInfo.CHAMP_NUMERO_DEPARTEMENT));
            }
        }
        return LocalisationInfo.VAL_INT_NEANT;
    }

    /** @throws ErreurLocalisation sans couche */
    public static Enregistrement[] getEnregistrements(ICouche couche, int[] colonnes, String[] valeurs) throws Exception {
        // Checked before getDon() so a missing layer raises ErreurLocalisation rather than failing
        // on null.
        if (couche == null) {
            throw new ErreurLocalisation("Couche absente");
        }
        return couche.getDon().getEnreg(colonnes, valeurs);
    }

    /** Les tronçons des couches nommées à moins de distance du point. */
    public static Vector<InfoTroncon> getTroncons(String[] couches, GeoPoint p, int distance) {
        Vector<InfoTroncon> v = new Vector<InfoTroncon>();
        // Missing layers are skipped. The results come in layer order and then in search order,
        // not sorted by distance.
        for (String nom : couches) {
            ICouche couche = LocalisationInfo.getCouche(nom);
            if (couche != null) {
                for (int n : couche.getCont().getAllNumEntXY((float) p.getX(), (float) p.getY(), distance)) {
                    v.add(new InfoTroncon(couche.getDon().getEnreg(n), couche));
                }
            }
        }
        return v;
    }

    /** La projection du point sur l'objet (ligne ou contour de surface) le plus proche à moins de distanceMax. */
    public static GeoPositionnement rechercherObjetPlusProche(ICouche couche, GeoPoint p, int distanceMax) {
        GeoPositionnement pos = new GeoPositionnement(p);
        // The projection uses the same limit as the search radius.
        pos.setDistanceProjectionMaximum(distanceMax);
        for (int n : couche.getCont().getAllNumEntXY((float) p.getX(), (float) p.getY(), distanceMax)) {
            pos.repositionnerSiPlusProche(new InfoTroncon(couche.getDon().getEnreg(n), couche));
        }
        return pos;
    }

    /** Le premier objet de la couche à moins de distance du point (une surface qui le contient), null sinon. */
    public static Enregistrement rechercherPremierEnregistrementDistance(ICouche couche, GeoPoint p, int distance) {
        if (couche != null) {
            int[] nums = couche.getCont().getAllNumEntXY((float) p.getX(), (float) p.getY(), distance);
            // The first record returned is used, not necessarily the nearest.
            if (nums.length > 0) {
                return couche.getDon().getEnreg(nums[0]);
            }
        }
        return null;
    }

    /** @throws ErreurLocalisation sans couche des adresses ou sans adresse à moins de distance */
    public static Enregistrement getAdresseProche(Localisation localisation, GeoPoint p, int distance) throws Exception {
        ICouche couche = LocalisationInfo.getCouche(LocalisationInfo.CALQUE_ADRESSE);
        // A missing layer is treated as an empty result, so it raises the same exception as no
        // address in range.
        int[] nums = couche == null ? new int[0]
                        : couche.getCont().getAllNumEntXYPlusProche((float) p.getX(), (float) p.getY(), distance);
        if (nums.length == 0) {
            throw new ErreurLocalisation("Aucune adresse a moins de " + distance + " m");
        }
        // Only the first record from the nearest search is returned.
        return couche.getDon().getEnreg(nums[0]);
    }

    /**
     * La position du PR sur sa route (pr.getRoute()) dans les couches routières, son localisant
     * trouvé pour objet ; null si la route n'a pas ce PR (dans son département s'il en a un).
     *
     * @throws ErreurAxeInconnu si aucune couche n'a cette route
     */
    public static GeoPositionnement getPositionAtPR(LocalisantPr pr, boolean avecDistance) throws ErreurAxeInconnu {
        // Tells an unknown route (exception) apart from a known route without this PR (null).
        boolean routeTrouvee = false;
        for (String nom : LocalisationInfo.LISTE_ROUTES) {
            ICouche couche = LocalisationInfo.getCouche(nom);
            if (couche == null) {
                continue;
            }
            // Every record of the route in every layer is checked, layers in LISTE_ROUTES order.
            for (Enregistrement e : couche.getDon().getEnreg(LocalisationInfo.CHAMP_NOM_ROUTE, pr.getRoute())) {
                routeTrouvee = true;
                InfoTroncon t = new InfoTroncon(e, couche);
                if (Tri.aRepere(t, LocalisationInfo.CHAMP_NUMERO_PRPK)) {
                    GeoPositionnement p = Tri.getPositionRepere(t, LocalisationInfo.CHAMP_NUMERO_PRPK);
                    // Matched without the abscisse, so a bayonet PR matches its plain number. The
                    // first match wins.
                    if (((LocalisantPr) p.getObjet()).equals(pr.getEntitePr(), false)) {
                        return p;
                    }
                }
            }
        }
        if (!routeTrouvee) {
            throw new ErreurAxeInconnu("Route inconnue " + pr.getRoute());
        }
        return null;
    }

    /** La position du PR sur la chaîne, null s'il n'y est pas. */
    public static GeoPositionnement getPositionAtPR(TriRoute tri, LocalisantPr pr, boolean avecDistance) {
        // The first match in chain order wins.
        for (GeoPositionnement p : tri.getReperes(LocalisationInfo.CHAMP_NUMERO_PRPK)) {
            if (((LocalisantPr) p.getObjet()).equals(pr.getEntitePr(), false)) {
                return p;
            }
        }
        return null;
    }

    /** La position du point ALERT-C dans les couches routières, a pour objet ; null s'il n'y est pas. */
    public static GeoPositionnement getPositionAtAlertc(LocalisantAlertc a) {
        for (String nom : LocalisationInfo.LISTE_ROUTES) {
            ICouche couche = LocalisationInfo.getCouche(nom);
            if (couche != null) {
                // Returns on the first record found, in LISTE_ROUTES layer order.
                for (Enregistrement e : couche.getDon().getEnreg(LocalisationInfo.CHAMP_LOCALISANT_ALERTC, a.getEntiteAlertc().getCode())) {
                    GeoPositionnement p = Tri.getPositionRepere(new InfoTroncon(e, couche), LocalisationInfo.CHAMP_LOCALISANT_ALERTC);
                    // Replaces the localisant built from the column with a itself.
                    p.setObjet(a);
                    return p;
                }
            }
        }
        return null;
    }

    /** La position du point ALERT-C sur la chaîne, null s'il n'y est pas. */
    public static GeoPositionnement getPositionAtAlertc(TriRoute tri, LocalisantAlertc a) {
        for (GeoPositionnement p : tri.getReperes(LocalisationInfo.CHAMP_LOCALISANT_ALERTC)) {
            if (p.getObjet().equals(a)) {
                return p;
            }
        }
        return null;
    }

    /** La position à distance du départ de la chaîne, vers l'avant si sens, sinon vers l'arrière. */
    public static GeoPositionnement getPositionAtDistance(Tri tri, double distance, boolean sens) throws ErreurLimiteRoute {
        // This overload takes a distance and a direction. The TriRoute overloads take a signed
        // distance instead.
        return tri.getPositionAtAbscisse(tri.getAbscisse(tri.getGeoPositionnement()) + (sens ? distance : -distance));
    }

    /** La position à distance (négative : vers l'arrière) du départ de la chaîne. */
    public static GeoPositionnement getPositionAtDistance(TriRoute tri, double distance) throws ErreurLimiteRoute {
        return getPositionAtDistance(tri, tri.getGeoPositionnement(), distance);
    }

    public static GeoPositionnement getPositionAtDistance(TriRoute tri, GeoPositionnement p, double distance) throws ErreurLimiteRoute {
        // p's abscisse is found through p.getIndiceTri(). Beyond 0.5 m past either end,
        // ErreurLimiteRoute is thrown.
        return tri.getPositionAtAbscisse(tri.getAbscisse(p) + distance);
    }

    public static GeoPositionnement getPositionAtDistance(TriRoute tri, GeoPositionnement p, double distance, boolean sens)
                    throws ErreurLimiteRoute {
        return getPositionAtDistance(tri, p, sens ? distance : -distance);
    }

    /** La projection du point de la localisation sur l'autre chaussée de sa route (un autre tronçon du même nom, hors de sa chaîne). */
    public static GeoPositionnement getTronconEnFace(Localisation localisation) {
        TriRoute tri = localisation.getTriRoute();
        GeoPoint p = tri.getGeoPositionnement().getPoint();
        GeoPositionnement face = new GeoPositionnement(p);
        for (InfoTroncon t : getTroncons(LocalisationInfo.LISTE_ROUTES, p, LocalisationInfo.DISTANCE_MAX_RECHERCHE_TRONCON_EN_FACE)) {
            // Only sections of the same route name that are not in this chain are considered.
            if (!tri.contient(t) && t.getNom().equals(localisation.getRoute())) {
                face.repositionnerSiPlusProche(t);
            }
        }
        return face;
    }
}

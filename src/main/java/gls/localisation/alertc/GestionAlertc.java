package gls.localisation.alertc;

import gls.geometry.GeoPositionnement;
import gls.localisation.LocalisationInfo;
import gls.localisation.distance.DistanceInfo;
import gls.localisation.exception.ErreurAlertc;
import gls.localisation.recherche.Recherche;
import gls.localisation.tri.Tri;
import gls.localisation.tri.TriRoute;

/**
 * Les points ALERT-C le long d'une chaîne de tronçons (voir {@link Tri} pour leur lecture).
 */
public class GestionAlertc {

    /** Le localisant du point de ce code dans la liste des points (un point sans chaînage s'il n'y est pas). */
    public static LocalisantAlertc creerLocalisant(String code) {
        // The same fallback applies when the list is not loaded. The fallback uses the code as its
        // label and has no next point.
        EntiteAlertc e = LocalisationInfo.listeEntiteAlertc == null ? null : LocalisationInfo.listeEntiteAlertc.get(code);
        // The distance always starts at 0.
        return new LocalisantAlertc(e == null ? new EntiteAlertc(code, code) : e, 0);
    }

    public static GeoPositionnement getPositionAlertcSuivant(TriRoute tri, EntiteAlertc min) {
        return getPositionAlertcSuivant(tri, tri.getIndiceTronconDepart(), tri.getGeoPositionnement(), min);
    }

    /** Le point ALERT-C à l'avant de p sur la chaîne (ou sous lui). */
    public static GeoPositionnement getPositionAlertcSuivant(TriRoute tri, int indiceTri, GeoPositionnement p, EntiteAlertc min) {
        return tri.getRepere(LocalisationInfo.CHAMP_LOCALISANT_ALERTC, p, indiceTri, true, false);
    }

    public static GeoPositionnement getPositionAlertcPrecedent(TriRoute tri, LocalisantAlertc ref) {
        return getPositionAlertcPrecedent(tri, tri.getIndiceTronconDepart(), tri.getGeoPositionnement(), ref);
    }

    /** Le point ALERT-C à l'arrière de p sur la chaîne (ou sous lui). */
    public static GeoPositionnement getPositionAlertcPrecedent(TriRoute tri, int indiceTri, GeoPositionnement p, LocalisantAlertc ref) {
        return tri.getRepere(LocalisationInfo.CHAMP_LOCALISANT_ALERTC, p, indiceTri, false, false);
    }

    /**
     * @return true si fin suit debut dans le sens positif du chaînage ALERT-C
     * @throws ErreurAlertc si l'un manque ou s'ils ne sont pas dans le même chaînage
     */
    public static boolean getSensAlertc(LocalisantAlertc debut, LocalisantAlertc fin) throws ErreurAlertc {
        if (debut.estVide() || fin.estVide()) {
            throw new ErreurAlertc("Point alertc de début ou de fin absent");
        }
        if (!ListeEntiteAlertc.sontDansLeMemeChainage(debut.getEntiteAlertc(), fin.getEntiteAlertc())) {
            throw new ErreurAlertc("Les points " + debut + " et " + fin + " ne sont pas dans le même chaînage");
        }
        // The same point at both ends gives true, since the chaining walk starts on debut itself.
        return ListeEntiteAlertc.estDansLeChainageAlertcSuivant(fin.getEntiteAlertc(), debut.getEntiteAlertc());
    }

    /** La distance du point a (ou du départ) au point ALERT-C qui le précède, ou au début de la chaîne. */
    public static DistanceInfo getDistanceInterAlertcPrecedent(TriRoute tri, LocalisantAlertc a) {
        GeoPositionnement p = Recherche.getPositionAtAlertc(tri, a);
        // p is null when a is not found on the chain.
        return distanceInter(tri, p == null ? tri.getGeoPositionnement() : p, false);
    }

    /** La distance de p au point ALERT-C qui le suit, ou à la fin de la chaîne. */
    public static DistanceInfo getDistanceInterAlertcSuivant(TriRoute tri, GeoPositionnement p, LocalisantAlertc a) {
        return distanceInter(tri, p, true);
    }

    private static DistanceInfo distanceInter(TriRoute tri, GeoPositionnement p, boolean avant) {
        double abscisse = tri.getAbscisse(p);
        GeoPositionnement voisin = tri.getRepere(LocalisationInfo.CHAMP_LOCALISANT_ALERTC, p, p.getIndiceTri(), avant, true);
        // With no neighbour, the end is the chain length going forward or 0 going back.
        double bout = voisin != null ? tri.getAbscisse(voisin) : (avant ? tri.getLongueur() : 0);
        // Example: p at 340.6 m and the neighbour at 1000 m give round(659.4) = 659.
        return new DistanceInfo((int) Math.round(Math.abs(bout - abscisse)));
    }

    public static boolean verificationDistanceInterAlertc(int distanceReelle, LocalisantAlertc a) {
        // The declared distance may equal the measured one. Example: 500 against 500 passes.
        return a.getDistanceAlertc() <= distanceReelle;
    }
}

package gls.localisation.pr;

import gls.geometry.GeoPositionnement;
import gls.localisation.LocalisationInfo;
import gls.localisation.distance.DistanceInfo;
import gls.localisation.recherche.Recherche;
import gls.localisation.tri.Tri;
import gls.localisation.tri.TriRoute;

/**
 * Les PR le long d'une chaîne de tronçons (voir {@link Tri} pour leur lecture).
 */
public class GestionPr {

    /** Le localisant du PR numéro pr placé en p : route du tronçon, département du point. */
    public static LocalisantPr creerLocalisant(GeoPositionnement p, String pr) {
        // A new localisant always has abscisse 0.
        EntitePr e = new EntitePr(LocalisationInfo.getInt(pr));
        // The department comes from the department layer under the point, or VAL_INT_NEANT when
        // there is none.
        e.setDepartement(Recherche.getDepartementAtPoint(p.getPoint()));
        e.setRoute(p.getTroncon().getNom());
        return new LocalisantPr(e, 0);
    }

    /** Le PR à l'arrière du départ de la chaîne (ou sous lui). */
    public static GeoPositionnement getPositionPrPrecedent(TriRoute tri, LocalisantPr ref) {
        return getPositionPrPrecedent(tri, tri.getIndiceTronconDepart(), tri.getGeoPositionnement(), ref);
    }

    public static GeoPositionnement getPositionPrPrecedent(TriRoute tri, int indiceTri, GeoPositionnement p, LocalisantPr ref) {
        // Not strict, so a PR within 0.5 m of p counts as the previous one.
        return tri.getRepere(LocalisationInfo.CHAMP_NUMERO_PRPK, p, indiceTri, false, false);
    }

    /** Le PR à l'avant du départ de la chaîne (ou sous lui). */
    public static GeoPositionnement getPositionPrSuivant(TriRoute tri, LocalisantPr ref) {
        return getPositionPrSuivant(tri, tri.getIndiceTronconDepart(), tri.getGeoPositionnement(), ref);
    }

    public static GeoPositionnement getPositionPrSuivant(TriRoute tri, int indiceTri, GeoPositionnement p, LocalisantPr ref) {
        // Not strict, so a PR within 0.5 m of p counts as the next one.
        return tri.getRepere(LocalisationInfo.CHAMP_NUMERO_PRPK, p, indiceTri, true, false);
    }

    /** Donne au PR sans département celui de sa position sur la chaîne. */
    public static void miseAJourDepartementPR(TriRoute tri, LocalisantPr pr) {
        if (!pr.estVide() && !pr.aDepartement()) {
            // Only PRs on this chain are searched, so a PR off the chain keeps no department.
            GeoPositionnement p = Recherche.getPositionAtPR(tri, pr, false);
            if (p != null) {
                // PR positions always carry a LocalisantPr as their object (see
                // Tri.getPositionRepere).
                pr.setDepartement(((LocalisantPr) p.getObjet()).getDepartement());
            }
        }
    }

    /** Même département, ou l'un des deux n'en a pas. */
    public static boolean estMemeDepartement(LocalisantPr a, LocalisantPr b) {
        return !a.aDepartement() || !b.aDepartement() || a.getDepartement() == b.getDepartement();
    }

    /** @return true si la chaîne va de a vers b à l'inverse de l'ordre de leurs PR */
    public static boolean getSensPr(TriRoute tri, GeoPositionnement a, GeoPositionnement b) {
        LocalisantPr prA = (LocalisantPr) a.getObjet();
        LocalisantPr prB = (LocalisantPr) b.getObjet();
        double abscisseA = tri.getAbscisse(a);
        double abscisseB = tri.getAbscisse(b);
        // Gives false when neither PR comes before the other, and also when their order and the
        // chain order agree.
        return prB.estAvant(prA) ? abscisseA < abscisseB : prA.estAvant(prB) && abscisseA > abscisseB;
    }

    public static DistanceInfo getDistanceInterPrSuivant(TriRoute tri, LocalisantPr pr, boolean sens) {
        // A null PR, or one not found on the chain, is measured from the chain's start.
        GeoPositionnement p = pr == null ? null : Recherche.getPositionAtPR(tri, pr, false);
        return getDistanceInterPrSuivant(tri, p == null ? tri.getGeoPositionnement() : p, pr, sens);
    }

    /**
     * La distance de p au PR suivant dans le sens donné (true : vers l'avant de la chaîne). Sans PR
     * suivant : jusqu'au bout de la route si la gestion des fins de route est active, sinon sans
     * limite.
     */
    public static DistanceInfo getDistanceInterPrSuivant(TriRoute tri, GeoPositionnement p, LocalisantPr pr, boolean sens) {
        double abscisse = tri.getAbscisse(p);
        // Strict, so a PR at p's own abscisse is skipped and only a PR at least 0.5 m away counts.
        GeoPositionnement suivant = tri.getRepere(LocalisationInfo.CHAMP_NUMERO_PRPK, p, p.getIndiceTri(), sens, true);
        if (suivant != null) {
            return new DistanceInfo((int) Math.round(Math.abs(tri.getAbscisse(suivant) - abscisse)));
        }
        if (LocalisationInfo.gestionFinRoute) {
            // For a 5000 m chain and abscisse 1200, this gives 3800 forwards and 1200 backwards.
            return new DistanceInfo((int) Math.round(sens ? tri.getLongueur() - abscisse : abscisse));
        }
        // Integer.MAX_VALUE lets any entered distance pass verrificationDistanceInterPr.
        return new DistanceInfo(Integer.MAX_VALUE);
    }

    /** @return false si la distance saisie au PR dépasse la distance réelle jusqu'au PR suivant */
    public static boolean verrificationDistanceInterPr(int distanceReelle, LocalisantPr pr) {
        // An entered distance equal to the real distance is accepted.
        return pr.getDistancePr() <= distanceReelle;
    }
}

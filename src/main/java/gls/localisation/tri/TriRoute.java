package gls.localisation.tri;

import gls.geometry.GeoPositionnement;

/**
 * La chaîne des tronçons d'une route, qu'on peut repartir d'une autre position ou retourner.
 */
public class TriRoute extends Tri {

    public TriRoute(GeoPositionnement depart) {
        super(depart);
    }

    public void reinitialiser(GeoPositionnement depart) {
        construire(depart);
    }

    /** Repart de depart, son tronçon parcouru dans le sens de sa numérisation si sensChainage. */
    public void reinitialiser(GeoPositionnement depart, boolean sensChainage) {
        // The start position is altered in place before the chain is rebuilt from it.
        depart.inverser(!sensChainage);
        construire(depart);
    }

    /** Oriente le tronçon de départ (voir {@link Tri#tronconDepartInverse}) et refait la chaîne. */
    public void initialiserInversionTronconDepart(boolean sensChainageOk) {
        // The current start is passed back in, so the chain is rebuilt from the same position,
        // only oriented.
        reinitialiser(getGeoPositionnement(), !tronconDepartInverse(getGeoPositionnement().getTroncon(), sensChainageOk));
    }

    /** @return true si p est avant le départ sur la chaîne */
    public boolean estAvant(GeoPositionnement p) {
        // The comparisons are strict, so a position at the start's abscissa is neither before nor
        // after.
        return getAbscisse(p) < getAbscisse(getGeoPositionnement());
    }

    /** @return true si p est après le départ sur la chaîne */
    public boolean estApres(GeoPositionnement p) {
        return getAbscisse(p) > getAbscisse(getGeoPositionnement());
    }

    /** Une rocade se referme : la chaîne finit où elle commence. */
    public boolean estRocade() {
        // A one-section chain is never a ring, even when its two ends lie within
        // TOLERANCE_JONCTION.
        return getNbTroncons() > 1 && getPremierPoint().distance(getDernierPoint()) <= TOLERANCE_JONCTION;
    }
}

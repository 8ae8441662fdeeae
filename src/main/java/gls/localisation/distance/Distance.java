package gls.localisation.distance;

import gls.geometry.GeoPositionnement;
import gls.localisation.tri.Tri;

/**
 * Distances le long d'une chaîne de tronçons.
 */
public class Distance {

    /** Du départ de la chaîne à a. */
    public static DistanceInfo distanceEntrePositionnements(Tri tri, GeoPositionnement a) {
        // The start of the chain is tri.getGeoPositionnement(), taken at its own indiceTri.
        return distanceEntrePositionnements(tri, tri.getGeoPositionnement(), a);
    }

    public static DistanceInfo distanceEntrePositionnements(Tri tri, GeoPositionnement a, GeoPositionnement b) {
        return distanceEntrePositionnements(tri, a, b, a.getIndiceTri(), b.getIndiceTri());
    }

    /**
     * @return la distance de a à b le long de la chaîne et les points traversés de a (exclu) à b
     */
    public static DistanceInfo distanceEntrePositionnements(Tri tri, GeoPositionnement a, GeoPositionnement b,
                    int indiceA, int indiceB) {
        double abscisseA = tri.getAbscisse(a, indiceA);
        double abscisseB = tri.getAbscisse(b, indiceB);
        DistanceInfo d = new DistanceInfo(0);
        // The distance is absolute, so it is the same whichever of a and b comes first on the
        // chain.
        d.setDistance(Math.abs(abscisseB - abscisseA));
        // The points run from a towards b, because getPoints reverses them when a lies beyond b.
        d.ajouterPoints(tri.getPoints(abscisseA, abscisseB));
        return d;
    }
}

package gls.localisation.distance;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPoints;

/**
 * Une distance parcourue (en mètres, -1 quand elle est nulle, c'est-à-dire inconnue) et les points
 * traversés.
 */
public class DistanceInfo {
    /**
     * -1 marks an unknown distance and 0 is a real one, so the two must stay distinct.
     */
    private double distance;
    private GeoPoints points = new GeoPoints();

    public DistanceInfo() {
        this(-1);
    }

    public DistanceInfo(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        // Rounded to the nearest metre, so an unknown distance still reads -1.
        return (int) Math.round(distance);
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** Une distance inconnue (-1) ; 0 est une vraie distance. */
    public boolean estNulle() {
        return distance == -1;
    }

    public void ajouterDistance(double d) {
        // The first addition replaces the -1 marker: unknown plus 250 gives 250, not 249.
        distance = (estNulle() ? 0 : distance) + d;
    }

    /** Ajoute la distance et les points d'un autre parcours. */
    public void ajouterDistance(DistanceInfo d) {
        // An unknown distance leaves this one unchanged, but its points are still added.
        if (!d.estNulle()) {
            ajouterDistance(d.distance);
        }
        ajouterPoints(d.points);
    }

    public void ajouterPoint(GeoPoint p) {
        points.add(p);
    }

    public void ajouterPoints(GeoPoints p) {
        // A null list of points is ignored.
        if (p != null) {
            points.addAll(p);
        }
    }

    public GeoPoints getPoints() {
        return points;
    }
}

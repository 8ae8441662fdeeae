package gls.localisation.alertc;

/**
 * Une position par rapport à un point ALERT-C : le point, la distance à ce point et le sens
 * ("P" positif, "N" négatif).
 */
public class LocalisantAlertc {
    private EntiteAlertc entiteAlertc;
    private int distanceAlertc;
    /**
     * Positive unless given by the copy constructor.
     */
    private String sens = "P";

    public LocalisantAlertc() {
    }

    public LocalisantAlertc(EntiteAlertc entiteAlertc, int distanceAlertc) {
        this.entiteAlertc = entiteAlertc;
        this.distanceAlertc = distanceAlertc;
    }

    /** Copie de source dans le sens donné ("P" ou "N"). */
    public LocalisantAlertc(LocalisantAlertc source, String sens) {
        // Copies the entity reference and the distance; source must not be null.
        this(source.entiteAlertc, source.distanceAlertc);
        this.sens = sens;
    }

    public boolean estVide() {
        return entiteAlertc == null;
    }

    public EntiteAlertc getEntiteAlertc() {
        return entiteAlertc;
    }

    public int getDistanceAlertc() {
        return distanceAlertc;
    }

    public void setDistanceAlertc(int distanceAlertc) {
        this.distanceAlertc = distanceAlertc;
    }

    /** Même point ALERT-C, quelle que soit la distance. */
    @Override
    public boolean equals(Object o) {
        // An empty localisant equals nothing, not even itself. The distance and direction are
        // ignored.
        return o instanceof LocalisantAlertc && !estVide() && entiteAlertc.equals(((LocalisantAlertc) o).entiteAlertc);
    }

    @Override
    public int hashCode() {
        return estVide() ? 0 : entiteAlertc.hashCode();
    }

    @Override
    public String toString() {
        // Example: code A12, distance 300, direction P gives "A12+300P".
        return estVide() ? "" : entiteAlertc + "+" + distanceAlertc + sens;
    }
}

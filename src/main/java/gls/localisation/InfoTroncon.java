package gls.localisation;

import symelin.Enregistrement;
import symelin.ICouche;

import gls.geometry.GeoPoint;
import gls.geometry.Geometry;

/**
 * Un tronçon de route : un enregistrement d'une couche routière et sa polyligne. Un tronçon
 * inversé est parcouru de son dernier sommet numérisé vers le premier : {@link #getX()},
 * {@link #getY()}, {@link #getPremierPoint()} et {@link #getDernierPoint()} suivent le sens de
 * parcours, {@link #getPointDebut()} et {@link #getPointFin()} l'ordre numérisé.
 */
public class InfoTroncon {
    private Enregistrement troncon;
    private ICouche couche;
    private float[] x;
    private float[] y;
    private boolean inverse = false;

    public InfoTroncon(Enregistrement e, ICouche couche) {
        this.troncon = e;
        this.couche = couche;
        // Without a record the coordinate arrays stay null. Only estNull, equals, hashCode,
        // getTroncon and getCouche work then.
        if (e != null) {
            x = couche.getCont().getX(e.getNum());
            y = couche.getCont().getY(e.getNum());
        }
    }

    public Enregistrement getTroncon() {
        return troncon;
    }

    public ICouche getCouche() {
        return couche;
    }

    /** @return la valeur de la colonne, "" quand elle manque */
    public String getValeur(int colonne) {
        String v = troncon.getValeur(colonne);
        return v == null ? LocalisationInfo.VAL_STR_NEANT : v;
    }

    public String getIdgdf() {
        return getValeur(LocalisationInfo.CHAMP_IDGDF_ROUTE);
    }

    public String getNom() {
        return getValeur(LocalisationInfo.CHAMP_NOM_ROUTE);
    }

    public String getDF() {
        return getValeur(LocalisationInfo.CHAMP_SENS_ROUTE);
    }

    public String getType() {
        return getValeur(LocalisationInfo.CHAMP_TYPE_ROUTE);
    }

    public float[] getX() {
        // Each call builds a new reversed copy; the stored arrays keep digitised order. Example:
        // {1, 2, 3} gives {3, 2, 1}.
        return inverse ? inverser(x) : x;
    }

    public float[] getY() {
        return inverse ? inverser(y) : y;
    }

    private static float[] inverser(float[] t) {
        float[] r = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            r[i] = t[t.length - 1 - i];
        }
        return r;
    }

    public int getNbPoints() {
        // Same count in both directions.
        return x.length;
    }

    public GeoPoint getPremierPoint() {
        return inverse ? getPointFin() : getPointDebut();
    }

    public GeoPoint getDernierPoint() {
        return inverse ? getPointDebut() : getPointFin();
    }

    public GeoPoint getPointDebut() {
        // Assumes the polyline has at least one vertex.
        return new GeoPoint(x[0], y[0]);
    }

    public GeoPoint getPointFin() {
        return new GeoPoint(x[x.length - 1], y[y.length - 1]);
    }

    public boolean estInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public boolean estASensUnique() {
        return LocalisationInfo.estTronconSensUnique(this);
    }

    public boolean estNull() {
        return troncon == null;
    }

    /** La longueur de la polyligne, en mètres. */
    public int getLongueur() {
        // Computed on the digitised arrays, so it is the same whichever way the section is run.
        return Geometry.calculerLongueur(x, y);
    }

    /** L'abscisse du début du tronçon depuis le PR de début (colonne 14, 0 sans valeur). */
    public int getAbscisseMinimum() {
        return LocalisationInfo.getInt(getValeur(LocalisationInfo.CHAMP_ABSCISSE_PR_DEBUT_TRONCON), 0);
    }

    public int getAbscisseMaximum() {
        // Example: a start abscissa of 1200 and a length of 350 give 1550.
        return getAbscisseMinimum() + getLongueur();
    }

    /** Même enregistrement de la même couche, quel que soit le sens. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InfoTroncon)) {
            return false;
        }
        InfoTroncon t = (InfoTroncon) o;
        // The direction is ignored. A section without a record equals nothing, not even itself.
        return couche == t.couche && troncon != null && t.troncon != null && troncon.getNum() == t.troncon.getNum();
    }

    @Override
    public int hashCode() {
        // Equal sections share getNum, so this stays consistent with equals.
        return troncon == null ? 0 : troncon.getNum();
    }
}

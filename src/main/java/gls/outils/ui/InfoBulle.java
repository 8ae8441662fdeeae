package gls.outils.ui;

import symelin.CartesG2;

import gls.geometry.GeoPoint;
import gls.outils.GLS;

import java.util.Vector;

/**
 * Une infobulle de carte : les lignes à afficher pour un point de la carte.
 */
public abstract class InfoBulle {
    /** Distance d'accroche (unités de la carte, mètres) des objets autour du point. */
    public static final double DISTANCE_ACCROCHE = 10;

    protected CartesG2 cartes;

    public InfoBulle(CartesG2 cartes) {
        this.cartes = cartes;
    }

    /** @return les lignes pour le point p (coordonnées de la carte) */
    public abstract Vector<LabelChamps> getLabels(GeoPoint p);

    /** @return true si v a déjà une ligne de ce libellé et de cette image */
    protected boolean estDejaPresent(String libelle, String image, Vector<LabelChamps> v) {
        for (LabelChamps l : v) {
            // Nulls compare equal. LabelChamps(libelle) stores "" as its image, so a null image
            // never matches it.
            if (GLS.egal(l.getLibelle(), libelle) && GLS.egal(l.getImage(), image)) {
                return true;
            }
        }
        return false;
    }
}

package gls.localisation;

import gls.geometry.GeoPositionnement;
import gls.localisation.pr.LocalisantPr;
import gls.localisation.tri.TriRoute;

import java.util.Vector;

/**
 * Le sens d'un évènement ({@link LocalisationInfo#SENS_EVENEMENT_POSITIF}, NEGATIF ou
 * BIDIRECTIONNEL) et celui de la chaîne de sa localisation par rapport à la numérisation, aux PR et
 * aux points ALERT-C.
 */
public class SensLocalisation {
    private Localisation localisation;
    /**
     * Positive until set() is called.
     */
    private int sens = LocalisationInfo.SENS_EVENEMENT_POSITIF;
    private boolean sensRouteAlertcOk = true;

    public SensLocalisation(Localisation localisation) {
        this.localisation = localisation;
    }

    public void set(int sens) {
        this.sens = sens;
    }

    public boolean getDoubleSens() {
        return sens == LocalisationInfo.SENS_EVENEMENT_BIDIRECTIONNEL;
    }

    /** La chaîne part-elle dans le sens de numérisation de son tronçon de départ ? */
    public boolean getSensChainageOk() {
        // Needs initialiser to have run; otherwise getTriRoute is null.
        return !localisation.getTriRoute().getGeoPositionnement().getTroncon().estInverse();
    }

    /** Les PR croissent-ils le long de la chaîne ? (vrai avec moins de deux PR) */
    public boolean getSensRoutePrpkOk() {
        Vector<GeoPositionnement> prs = localisation.getTriRoute().getReperes(LocalisationInfo.CHAMP_NUMERO_PRPK);
        return prs.size() < 2 || !((LocalisantPr) prs.lastElement().getObjet()).estAvant((LocalisantPr) prs.firstElement().getObjet());
    }

    public boolean getSensRouteAlertcOk() {
        return sensRouteAlertcOk;
    }

    public void setSensRouteAlertcOk(boolean sensRouteAlertcOk) {
        this.sensRouteAlertcOk = sensRouteAlertcOk;
    }

    /** Retourne la chaîne de la route autour de son départ. */
    public void changer(boolean sensEvenement) {
        TriRoute tri = localisation.getTriRoute();
        // The chain is rebuilt around the same start using the start section's current
        // orientation.
        tri.reinitialiser(tri.getGeoPositionnement(), tri.getGeoPositionnement().getTroncon().estInverse());
        // The chain now runs the other way, so the ALERT-C flag flips. Two calls restore it.
        sensRouteAlertcOk = !sensRouteAlertcOk;
    }
}

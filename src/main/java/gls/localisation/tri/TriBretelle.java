package gls.localisation.tri;

import gls.geometry.GeoPositionnement;
import gls.localisation.LocalisationInfo;
import gls.localisation.recherche.Recherche;

/**
 * La chaîne des tronçons d'une bretelle, avec sa jonction et la chaîne de la route qu'elle
 * rejoint (null quand aucune route n'est à moins de la marge de recherche du point de jonction).
 */
public class TriBretelle extends Tri {
    private BretelleInfo bretelleInfo;
    private TriRoute triRoute;

    public TriBretelle(GeoPositionnement depart) {
        super(depart);
        String position = depart.getTroncon().getValeur(LocalisationInfo.CHAMP_POSITION_BRETELLE);
        // The junction is the chain's first point only when the position field equals
        // POSITION_DEBUT. Any other value, null included, takes the last point.
        bretelleInfo = new BretelleInfo(position,
                        LocalisationInfo.POSITION_DEBUT.equals(position) ? getPremierPoint() : getDernierPoint());
        GeoPositionnement jonction = new GeoPositionnement(bretelleInfo.getPoint());
        // Only roads within margeRechercheRoute of the junction point are candidates.
        jonction.repositionnerSiPlusProche(Recherche.getTroncons(LocalisationInfo.LISTE_TOUTES_ROUTES,
                        bretelleInfo.getPoint(), LocalisationInfo.margeRechercheRoute));
        // triRoute stays null when no road section lies within the search margin.
        if (jonction.estPositionne()) {
            triRoute = new TriRoute(jonction);
        }
    }

    public BretelleInfo getBretelleInfoAssociee() {
        return bretelleInfo;
    }

    public TriRoute getTriRouteAssociee() {
        return triRoute;
    }
}

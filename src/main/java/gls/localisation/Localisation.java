package gls.localisation;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPositionnement;
import gls.localisation.alertc.ListeEntiteAlertc;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.construction.Construction;
import gls.localisation.construction.ConstructionInfo;
import gls.localisation.exception.ErreurLocalisation;
import gls.localisation.pr.LocalisantPr;
import gls.localisation.recherche.Recherche;
import gls.localisation.tri.Tri;
import gls.localisation.tri.TriBretelle;
import gls.localisation.tri.TriRoute;

import java.util.Vector;

/**
 * Le localisateur d'un évènement : sa position de départ sur une route, la chaîne des tronçons de
 * cette route, son sens, sa longueur, sa position ("t" tête, "q" queue) et le résultat de sa
 * construction.
 */
public class Localisation {
    private String position = LocalisationInfo.POSITION_DEFAUT;
    private double longueur = 0;
    private GeoPoint point;
    private String route;
    private SensLocalisation sens = new SensLocalisation(this);
    private Tri tri;
    private TriRoute triRoute;
    private boolean estBretelle;
    private boolean estRouteAlertc;
    private boolean positionnee;
    private ConstructionInfo constructionInfo;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean estEnTete() {
        // A null position gives false, since equals is called on the constant.
        return LocalisationInfo.POSITION_TETE.equals(position);
    }

    public double getLongueur() {
        return longueur;
    }

    public void setLongueur(double longueur) {
        this.longueur = longueur;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getRoute() {
        return route;
    }

    /** @return le nom de la commune de l'évènement construit, null sans commune */
    public String getCommune() {
        if (constructionInfo == null || constructionInfo.getInfoCommune() == null) {
            return null;
        }
        return constructionInfo.getInfoCommune().getValeur(LocalisationInfo.CHAMP_NOM_COMMUNE);
    }

    public SensLocalisation getSens() {
        return sens;
    }

    public Tri getTri() {
        return tri;
    }

    /** La chaîne de la route (pour une bretelle, celle de la route qu'elle rejoint). */
    public TriRoute getTriRoute() {
        return triRoute;
    }

    public boolean getEstBretelle() {
        return estBretelle;
    }

    /**
     * True only once initialiser has run and the chain carries at least one PR.
     */
    public boolean getEstRoutePrpk() {
        return triRoute != null && triRoute.getNbPr() > 0;
    }

    public boolean getEstRouteAlertc() {
        return estRouteAlertc;
    }

    public void setEstRouteAlertc(boolean estRouteAlertc) {
        this.estRouteAlertc = estRouteAlertc;
    }

    /**
     * These four flags and the one below read shared LocalisationInfo settings, the same for every
     * instance.
     */
    public boolean getRechercheAlertc() {
        return LocalisationInfo.estLocalisableParAlertc;
    }

    public boolean getRecherchePrpk() {
        return LocalisationInfo.estLocalisableParPrpk;
    }

    public boolean getRechercheCei() {
        return LocalisationInfo.estLocalisableParCei;
    }

    public boolean getRechercheCommune() {
        return LocalisationInfo.estLocalisableParCommune;
    }

    public boolean estDepartementPrObligatoire() {
        return LocalisationInfo.departementPrObligatoire;
    }

    public boolean estPositionnee() {
        return positionnee;
    }

    public ConstructionInfo getConstructionInfo() {
        return constructionInfo;
    }

    /**
     * Before a construction, or after relocaliser fails, these four return new empty localisants
     * rather than null.
     */
    public LocalisantPr getPrDebut() {
        return constructionInfo == null ? new LocalisantPr() : constructionInfo.getPrDebut();
    }

    public LocalisantPr getPrFin() {
        return constructionInfo == null ? new LocalisantPr() : constructionInfo.getPrFin();
    }

    public LocalisantAlertc getAlertcDebut() {
        return constructionInfo == null ? new LocalisantAlertc() : constructionInfo.getAlertcDebut();
    }

    public LocalisantAlertc getAlertcFin() {
        return constructionInfo == null ? new LocalisantAlertc() : constructionInfo.getAlertcFin();
    }

    /**
     * Part de depart : sa route, sa chaîne (d'une bretelle : avec celle de la route rejointe) et
     * le sens de celle-ci par rapport au chaînage ALERT-C.
     */
    public void initialiser(GeoPositionnement depart) {
        point = depart.getPoint();
        route = depart.getTroncon().getNom();
        estBretelle = LocalisationInfo.estCoucheBretelle(depart.getTroncon().getCouche());
        if (estBretelle) {
            TriBretelle tb = new TriBretelle(depart);
            tri = tb;
            // The joined route may give no chain. The ALERT-C list below is then empty and
            // getEstRoutePrpk is false.
            triRoute = tb.getTriRouteAssociee();
        } else {
            triRoute = new TriRoute(depart);
            tri = triRoute;
        }
        Vector<GeoPositionnement> alertc = triRoute == null ? new Vector<GeoPositionnement>()
                        : triRoute.getReperes(LocalisationInfo.CHAMP_LOCALISANT_ALERTC);
        // With fewer than two ALERT-C points the direction counts as correct. Otherwise it is
        // correct when the last point is reached from the first by following the positive
        // chaining.
        sens.setSensRouteAlertcOk(alertc.size() < 2 || ListeEntiteAlertc.estDansLeChainageAlertcSuivant(
                        ((LocalisantAlertc) alertc.lastElement().getObjet()).getEntiteAlertc(),
                        ((LocalisantAlertc) alertc.firstElement().getObjet()).getEntiteAlertc()));
    }

    /**
     * Localise le point : le tronçon le plus proche dans la marge de recherche, parcouru dans son
     * sens de circulation, puis l'évènement construit depuis lui.
     *
     * @throws ErreurLocalisation sans route assez proche ; les erreurs de la construction
     */
    public void relocaliser(GeoPoint p) throws Exception {
        // Reset first, so a failure leaves the object unpositioned and without a construction.
        positionnee = false;
        constructionInfo = null;
        GeoPositionnement depart = new GeoPositionnement(p);
        // The limit is set before the search, so sections farther than the margin cannot be
        // chosen.
        depart.setDistanceProjectionMaximum(LocalisationInfo.margeRechercheRoute);
        depart.repositionnerSiPlusProche(Recherche.getTroncons(LocalisationInfo.LISTE_ROUTES, p, LocalisationInfo.margeRechercheRoute));
        if (!depart.estPositionne()) {
            throw new ErreurLocalisation("Aucune route a moins de " + LocalisationInfo.margeRechercheRoute + " m");
        }
        // The orientation must be set before initialiser, which builds the chains from depart.
        depart.inverser(Tri.tronconDepartInverse(depart.getTroncon(), true));
        initialiser(depart);
        // Construction reads this object, so initialiser must have run just before.
        constructionInfo = new Construction(this).construitEvenement();
        // Set only after the construction succeeds.
        positionnee = true;
    }

    public String getMessageErreurBaionnetteDebut(int abscisse) {
        return "Le PR de début est un point baïonnette : sa distance doit être d'au moins " + abscisse + " m";
    }

    public String getMessageErreurBaionnetteFin(int abscisse) {
        return "Le PR de fin est un point baïonnette : sa distance doit être d'au moins " + abscisse + " m";
    }
}

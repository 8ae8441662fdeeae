/*
 * Turns a located road event into a ConstructionInfo: its end position, length, point list, the
 * alertc and PR localisers around it, and the commune, DIR and address records near it. Every
 * entry point ends in the eight-argument construitEvenement, which walks the sorted troncons (Tri)
 * from the start position for the event length. The PR-to-PR and alertc-to-alertc variants first
 * place the start on the Localisation's TriRoute, may flip its direction, and compute the length
 * before they delegate. A ramp (bretelle) recurses once into its associated road for whatever
 * length remains, and two-way events get the opposite carriageway's points from
 * construitEvenementDoubleSens. The Localisation passed in is changed along the way (sense,
 * length, position, tri reinitialisation), so one Localisation should serve one construction at a
 * time.
 */
package gls.localisation.construction;

import symelin.Enregistrement;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPoints;
import gls.geometry.GeoPositionnement;
import gls.localisation.InfoTroncon;
import gls.localisation.Localisation;
import gls.localisation.LocalisationInfo;
import gls.localisation.alertc.GestionAlertc;
import gls.localisation.alertc.ListeEntiteAlertc;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.distance.Distance;
import gls.localisation.distance.DistanceInfo;
import gls.localisation.exception.ErreurAlertc;
import gls.localisation.exception.ErreurAxeInconnu;
import gls.localisation.exception.ErreurLimiteRoute;
import gls.localisation.exception.ErreurLocalisation;
import gls.localisation.exception.ErreurPR;
import gls.localisation.exception.ErreurTriTroncon;
import gls.localisation.exception.LocalisationErreurDistancePrpk;
import gls.localisation.pr.GestionPr;
import gls.localisation.pr.LocalisantPr;
import gls.localisation.recherche.Recherche;
import gls.localisation.tri.BretelleInfo;
import gls.localisation.tri.Tri;
import gls.localisation.tri.TriBretelle;
import gls.localisation.tri.TriRoute;
import gls.outils.GLS;
import gls.outils.ui.msgbox.MsgBox;

import java.util.Vector;

/**
 * Stateless apart from the default Localisation. The overloads that take no Localisation argument
 * use that default, and the others ignore it.
 */
public class Construction {
    
    /**
     * Null after the no-arg constructor. In that case construitEvenement() returns null, the PR
     * and alertc wrappers throw ErreurLocalisation from their validity check, and
     * getConstructionInfoSansRoute throws NullPointerException on its first dereference.
     */
    private Localisation localisation;

    public Construction() {
        localisation = null;
    }

    public Construction(Localisation localisation) {
        this.localisation = localisation;
    }

    /** Construction d'un évenement déjà existant **/
    public ConstructionInfo construitEvenement(Localisation localisation) throws ErreurLocalisation, ErreurAlertc, ErreurPR, ErreurTriTroncon {
        // Returns null rather than throwing when there is no localisation or no tri yet, so
        // callers must test the result. This overload needs no other precondition.
        if (localisation!= null && localisation.getTri() != null){
            // A ramp is built with both reference searches off and estBretelle true. The alertc
            // and PR lookups then happen in the recursive pass over the ramp's associated road,
            // which reads the localisation's own flags.
            if (localisation.getEstBretelle()) {
	        	LocalisationInfo.ecrireLog("!--> Construction d'une bretelle");
                return construitEvenement(localisation, localisation.getTri(), false, false, true, new GeoPoints(), localisation.getLongueur(), false);
            } else {
	        	LocalisationInfo.ecrireLog("!--> Construction d'une route");
            	// A plain road passes the localisation's own alertc and PRPK search flags and
            	// starts from an empty point list, so the start point is added by the callee.
            	return construitEvenement(localisation, localisation.getTri(),
                        				  localisation.getRechercheAlertc(),
					                	  localisation.getRecherchePrpk(), false, new GeoPoints(), localisation.getLongueur(), false);
            }
        } else {
            return null;
        }
	}

	/** Construction d'un évenement déjà existant **/
    public ConstructionInfo construitEvenement() throws ErreurLocalisation, ErreurAlertc, ErreurPR, ErreurTriTroncon{
		// Uses the default localisation, so the result is null when this object was built without
		// one.
		return this.construitEvenement(this.localisation);
	}
	
    /**
     * Core builder. It walks longueur along tri from its current positioning, in the direction
     * chosen by estEnTete, and collects points and distance in a DistanceInfo seeded with points.
     * It finds the bracketing alertc and PR localisers, recurses into the associated road for a
     * ramp, and otherwise fills the ConstructionInfo. enListePointDejaAjoute means the incoming
     * points already end at the start and nothing remains to walk. Only the recursive ramp call
     * sets it, and it passes toutFinit there.
     */
    public ConstructionInfo construitEvenement(Localisation localisation, Tri tri, boolean rechercheAlertc,
                                               boolean recherchePrpk, boolean estBretelle, GeoPoints points,
                                               double longueur, boolean enListePointDejaAjoute) throws ErreurLocalisation, ErreurTriTroncon, ErreurAlertc, ErreurPR {
        // Stays true, which keeps the end equal to the start with no walk, when the length is 0 or
        // the caller already covered the distance. Example: longueur 0 with enListePointDejaAjoute
        // false leaves it true. longueur 250 with the same flag sets it false and triggers the
        // walk.
        boolean rechercheRepere = true;
		ConstructionInfo infoConstruction = new ConstructionInfo();
        LocalisantAlertc infoAlertcDebut = new LocalisantAlertc(), infoAlertcFin = new LocalisantAlertc();
        LocalisantPr infoPrDebut  = new LocalisantPr(), infoPrFin = new LocalisantPr();
        // A road event cannot be longer than its tri, so 900 on a 600 tri becomes 600. A ramp
        // keeps its full length, because the surplus is carried onto the associated road further
        // down.
        if (longueur > tri.getLongueur() && estBretelle == false)
            longueur = tri.getLongueur();
        if (enListePointDejaAjoute == false && longueur != 0)
            rechercheRepere = false;
        GeoPositionnement posDebutEvt = tri.getGeoPositionnement();
        GeoPositionnement posFinEvt = null;
       
        // di starts at distance 0 and carries any points inherited from a ramp. The walk below
        // appends the start point and adds the measured distance.
        DistanceInfo di = new DistanceInfo();
        di = new DistanceInfo(0);
        di.ajouterPoints(points);
        // The start positioning is tagged with the tri index of the departing troncon so that
        // distance measurements below can count whole troncons between indices.
        posDebutEvt.setIndiceTri(tri.getIndiceTronconDepart());
        // When the ramp pass already ended its point list at this start, adding it again would
        // duplicate the junction point.
        if (enListePointDejaAjoute == false){
            di.ajouterPoint(posDebutEvt.getPoint());
        }
        int distanceAtteinte;
        // Both branches have the same shape. They find the end positioning at longueur, fall back
        // to the tri's first or last positioning when the road ends first, and then look up alertc
        // and PR localisers around start and end. The boolean given to getPositionAtDistance and
        // the lookup directions are mirrored between them.
        if (localisation.estEnTete()) {            
            if (rechercheRepere == false) {                                
                try {
                	// A road-limit error is not fatal. The end is clamped to the tri's first
                	// positioning and distanceAtteinte stays 0, so the measured distance is kept
                	// and the toutFinit test below fails.
                	posFinEvt = Recherche.getPositionAtDistance(tri, longueur, false);
                	distanceAtteinte = 1;
                } catch (ErreurLimiteRoute e) {
                	posFinEvt = tri.getPremierPositionnement();
                	distanceAtteinte = 0;
                }
                // The measured distance is added first. When the target was reached it is then
                // overwritten with the exact requested length, so the later equality test
                // di.getDistance() == longueur holds even if the measurement differs slightly, for
                // example 299.6 measured against 300 requested.
                di.ajouterDistance(Distance.distanceEntrePositionnements(tri, tri.getGeoPositionnement(), posFinEvt,
                        						   tri.getIndiceTronconDepart(), posFinEvt.getIndiceTri()));
                if (distanceAtteinte == 1)
                	di.setDistance(longueur);
            } else {
                posFinEvt = posDebutEvt;
            }
            // construction évenement, localisation par alertc
            if (rechercheAlertc) {
                // In the head case the next alertc is searched from the tri's minimum alertc. Its
                // distance is measured from the event start and stored on infoAlertcFin. The
                // previous alertc is then searched from the end position relative to that one, and
                // its distance from the end is stored on infoAlertcDebut. When the first search
                // finds nothing, both localisers stay as the empty instances created above.
                GeoPositionnement posAlertcFin = GestionAlertc.getPositionAlertcSuivant(localisation.getTriRoute(), tri.getAlertcMin());
                if (posAlertcFin != null) {
                    infoAlertcFin = (LocalisantAlertc) posAlertcFin.getObjet();
                    DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri, tri.getGeoPositionnement(),
                            																   posAlertcFin,
                            																   tri.getIndiceTronconDepart(),
                            																   posAlertcFin.getIndiceTri());
                    infoAlertcFin.setDistanceAlertc(dInfo.getDistance());
                    posAlertcFin = GestionAlertc.getPositionAlertcPrecedent(localisation.getTriRoute(),
		                                                                    posFinEvt.getIndiceTri(),
		                                                                    posFinEvt, infoAlertcFin);
		            if (posAlertcFin != null) {
                        infoAlertcDebut = (LocalisantAlertc) posAlertcFin.getObjet();
                        dInfo = Distance.distanceEntrePositionnements(tri,
                                								      posFinEvt,
                                									  posAlertcFin,
                                									  posFinEvt.getIndiceTri(),
                                									  posAlertcFin.getIndiceTri());
                        infoAlertcDebut.setDistanceAlertc(dInfo.getDistance());
                    }
                }
            }
            // construction évenement, localisation par PRPK
            if (recherchePrpk) {
                // The PR search direction follows getSensRoutePrpkOk: previous PRs when true, next
                // PRs otherwise. The two-argument form with null searches from the tri's own
                // position and gives the start PR. The four-argument form searches from the end
                // positioning and gives the end PR, and it is only tried when a start PR was
                // found.
                if (localisation.getSens().getSensRoutePrpkOk()) {
                    GeoPositionnement posPrDebut = GestionPr.getPositionPrPrecedent(localisation.getTriRoute(), null);
                    if (posPrDebut != null) {
                        infoPrDebut = (LocalisantPr)posPrDebut.getObjet();
                        // Distances are measured from the tri start to the PR positioning, using
                        // both tri indices so a PR several troncons away is counted correctly.
                        DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri, tri.getGeoPositionnement(), posPrDebut, tri.getIndiceTronconDepart(), posPrDebut.getIndiceTri());
                        infoPrDebut.setDistancePr(dInfo.getDistance());
                        GeoPositionnement posPrFin = GestionPr.getPositionPrPrecedent(localisation.getTriRoute(),
					                                                                  posFinEvt.getIndiceTri(),
					                                                                  posFinEvt, null);
    		            if (posPrFin != null) {
                            infoPrFin = (LocalisantPr) posPrFin.getObjet();
                            dInfo = Distance.distanceEntrePositionnements(tri,
                                                                          posFinEvt,
                                                                          posPrFin,
                                                                          posFinEvt.getIndiceTri(),
                                                                          posPrFin.getIndiceTri());
                            infoPrFin.setDistancePr(dInfo.getDistance());
                        }
                    }
                } else {
                    GeoPositionnement posPrDebut = GestionPr.getPositionPrSuivant(localisation.getTriRoute(), null);
                    if (posPrDebut != null) {
                        infoPrDebut = (LocalisantPr)posPrDebut.getObjet();
                        DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri,
                                														   tri.getGeoPositionnement(),
                                														   posPrDebut,
                                														   tri.getIndiceTronconDepart(),
                                														   posPrDebut.getIndiceTri());
                        infoPrDebut.setDistancePr(dInfo.getDistance());
                        GeoPositionnement posPrFin = GestionPr.getPositionPrSuivant(localisation.getTriRoute(),
					                        										posFinEvt.getIndiceTri(),
                                													posFinEvt, null);
		                if (posPrFin != null) {
                            infoPrFin = (LocalisantPr) posPrFin.getObjet();
                            dInfo = Distance.distanceEntrePositionnements(tri,
                                                                          posFinEvt,
                                                                          posPrFin,
                                                                          posFinEvt.getIndiceTri(),
                                                                          posPrFin.getIndiceTri());
                            infoPrFin.setDistancePr(dInfo.getDistance());
                        }
                    }
                }
            }
        } else {
            // Tail case, mirror of the head case. The walk runs with the opposite boolean, the
            // fallback when the road ends first is the tri's last positioning, and the
            // two-argument distance form measures up to the end.
            if (rechercheRepere == false){
                try {
                	posFinEvt = Recherche.getPositionAtDistance(tri, longueur, true);
                	distanceAtteinte = 1;
                } catch (ErreurLimiteRoute e) {
                	posFinEvt = tri.getDernierPositionnement();
                	distanceAtteinte = 0;
                }
                di.ajouterDistance(Distance.distanceEntrePositionnements(tri, posFinEvt));
                if (distanceAtteinte == 1)
                	di.setDistance(longueur);
            } else {
                posFinEvt = posDebutEvt;
            }
            // construction évenement, localisation par alertc
            if (rechercheAlertc) {
                // Here the roles swap compared with the head case. The next alertc is searched
                // from the event end and measured from it, and the previous one is searched
                // relative to that alertc and measured from the tri start.
                GeoPositionnement posAlertcFin = GestionAlertc.getPositionAlertcSuivant(localisation.getTriRoute(),
                        																posFinEvt.getIndiceTri(),
                        																posFinEvt, tri.getAlertcMin());
                if (posAlertcFin != null) {
                    infoAlertcFin = (LocalisantAlertc) posAlertcFin.getObjet();
                    DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri,
                                								                   posFinEvt,
                                								                   posAlertcFin,
                                								                   posFinEvt.getIndiceTri(),
                                								                   posAlertcFin.getIndiceTri());
                    infoAlertcFin.setDistanceAlertc(dInfo.getDistance());
                    posAlertcFin = GestionAlertc.getPositionAlertcPrecedent(localisation.getTriRoute(), infoAlertcFin);
		            if (posAlertcFin != null) {
                        infoAlertcDebut = (LocalisantAlertc) posAlertcFin.getObjet();
                        dInfo = Distance.distanceEntrePositionnements(tri,
                                								      tri.getGeoPositionnement(),
                                								      posAlertcFin,
                                								      tri.getIndiceTronconDepart(),
                                								      posAlertcFin.getIndiceTri());
						infoAlertcDebut.setDistanceAlertc(dInfo.getDistance());
                    }
                }
            }
            // construction évenement, localisation par PRPK
            if (recherchePrpk){
                if (localisation.getSens().getSensRoutePrpkOk()) {
                    // Again mirrored: in the tail case the start PR is looked up from the end
                    // positioning and the end PR from the tri start, with the same previous or
                    // next choice driven by getSensRoutePrpkOk.
                    GeoPositionnement posPrDebut = GestionPr.getPositionPrPrecedent(localisation.getTriRoute(),
                    				                                                posFinEvt.getIndiceTri(),
                        			                                                posFinEvt, null);
                    if (posPrDebut != null){
                    	infoPrDebut = (LocalisantPr)posPrDebut.getObjet();
                        DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri,
                                												     posFinEvt,
                                												     posPrDebut,
                                												     posFinEvt.getIndiceTri(),
                                												     posPrDebut.getIndiceTri());
                        // For a baionnette PR the entity's abscissa is taken off the measured
                        // distance. For example, 420 measured with an abscissa of 120 gives 300.
                        // Other PRs keep the raw distance.
                        if (infoPrDebut != null && infoPrDebut.estBaionnette()){
                            int abscisse = infoPrDebut.getEntitePr().getAbscisse();
                            infoPrDebut.setDistancePr(dInfo.getDistance()-abscisse);
                        }
                        else
                            infoPrDebut.setDistancePr(dInfo.getDistance());
                        GeoPositionnement posPrFin = GestionPr.getPositionPrPrecedent(localisation.getTriRoute(), null);
    		            if (posPrFin != null) {
                            infoPrFin = (LocalisantPr)posPrFin.getObjet();
                            dInfo = Distance.distanceEntrePositionnements(tri,
                                                                          tri.getGeoPositionnement(),
                                                                          posPrFin,
                                                                          tri.getIndiceTronconDepart(), posPrFin.getIndiceTri());
                            infoPrFin.setDistancePr(dInfo.getDistance());
                    	}
                    }
                } else {
                    GeoPositionnement posPrDebut = GestionPr.getPositionPrSuivant(localisation.getTriRoute(),
                                    																posFinEvt.getIndiceTri(),
                                    																posFinEvt, null);
                    if (posPrDebut != null) {
                        infoPrDebut = (LocalisantPr)posPrDebut.getObjet();
                        DistanceInfo dInfo = Distance.distanceEntrePositionnements(tri,
                                												     posFinEvt,
                                												     posPrDebut,
                                												     posFinEvt.getIndiceTri(),
                                												     posPrDebut.getIndiceTri());

                        infoPrDebut.setDistancePr(dInfo.getDistance());
                        GeoPositionnement posPrFin = GestionPr.getPositionPrSuivant(localisation.getTriRoute(), null);
    		            if (posPrFin != null) {
                            infoPrFin = (LocalisantPr)posPrFin.getObjet();
                            dInfo = Distance.distanceEntrePositionnements(tri,
                                                                          tri.getGeoPositionnement(),
                                                                          posPrFin,
                                                                          tri.getIndiceTronconDepart(),
                                                                          posPrFin.getIndiceTri());
                            infoPrFin.setDistancePr(dInfo.getDistance());
                    	}
                    }
                }
            }
        }
        // True only when the walk delivered the whole requested length, which the exact
        // setDistance above makes comparable. A walk cut short by the road's end leaves it false.
        boolean toutFinit=false;
        if (di.getDistance() == longueur)
            toutFinit = true;
        if (estBretelle) {
            // The cast holds only when the caller passes a TriBretelle whenever estBretelle is
            // true, as the single-argument overload does for ramps.
            TriBretelle tb = (TriBretelle)tri;
            BretelleInfo bi = tb.getBretelleInfoAssociee();
            bi.getPoint();
            LocalisationInfo.ecrireLog("+--> Traitement bretelle");
            // A ramp not fully walked still counts as finished in two cases: a ramp positioned "d"
            // with a localisation at "q", or any other ramp position with a localisation at "t".
            // Then nothing is carried onto the associated road.
            if (!toutFinit){
                if (bi.getPositionBretelle().equals("d")){
                    if (localisation.getPosition().equals("q"))
                        toutFinit = true;
                }
                else {
                    if (localisation.getPosition().equals("t"))
                        toutFinit = true;
                }
            }
            double lgFic;
            // Remaining length to cover on the associated road. For example, a 500 ramp event that
            // walked 180 on the ramp leaves 320, and a finished one leaves 0.
            if (toutFinit)
                lgFic = 0;
            else
                lgFic = longueur - di.getDistance();
            LocalisationInfo.ecrireLog("+--> Distance a parcourrir route associee "+lgFic+" -- "+di.getDistance());
            // Single recursion onto the associated road. It passes estBretelle false so it cannot
            // recurse again, passes di's points so the ramp geometry leads the list, and passes
            // toutFinit as enListePointDejaAjoute. With lgFic 0 and that flag true, the road pass
            // keeps its end at its start and does not re-add the junction point.
            infoConstruction = construitEvenement(localisation, tb.getTriRouteAssociee(),
                            									localisation.getRechercheAlertc(), 
															    localisation.getRecherchePrpk(), 
															    false, 
															    di.getPoints(), 
															    lgFic, 
															    toutFinit);            
            LocalisationInfo.ecrireLog("+--> Distance a parcourrir route associee "+lgFic);
            LocalisationInfo.ecrireLog("+--> Distance Bretelle "+longueur+"  --  "+localisation.getLongueur()+"  --  "+di.getDistance());
            // Total length is the ramp part plus the road part, capped at the requested length.
            // Example: 500 requested, 180 on the ramp and 250 on the road gives 430. If the road
            // returns 350, 530 is not below 500 and the length is set to 500.
            if (longueur > infoConstruction.getLongueur()+di.getDistance())
                di.ajouterDistance(infoConstruction.getLongueur());
            else
                di.setDistance(longueur);
            // The road pass supplies the points, localisers, communes and addresses, and only its
            // length is replaced by the combined ramp and road figure.
            infoConstruction.setLongueur(di.getDistance());
        } else {
            // TRAITEMENT DE LA ROUTE ET DES SYSTEMES A REFERENTIELS
        	LocalisationInfo.ecrireLogDebug("Verification des referentiels...");
            // Reference checks run only when roads without a reference system are not allowed and
            // at least one of the two searches was requested.
            if (!LocalisationInfo.getGestionRouteSansReferentiel() &&
	            (rechercheAlertc || recherchePrpk)){
            	if (rechercheAlertc){
            		// The alertc direction is derived from the two localisers found above. When
            		// that fails, the route is marked as not alertc instead of aborting, which
            		// also stops the alertc branch of the else-if below from firing.
            		try {
		                localisation.getSens().setSensRouteAlertcOk(GestionAlertc.getSensAlertc(infoAlertcDebut, infoAlertcFin));
		                localisation.setEstRouteAlertc(true);
            		} catch (ErreurAlertc err) {
            			LocalisationInfo.ecrireLogErreur(err.toString());
            			localisation.setEstRouteAlertc(false);
            		}
            	}
            	// PR-only checking. With no alertc search on a PRPK route, a missing start or end
            	// PR is an error, and the message says which one is missing.
            	if (recherchePrpk && !rechercheAlertc && localisation.getEstRoutePrpk()){
            		if (infoPrDebut.estVide() && infoPrFin.estVide()){
		                throw new ErreurPR("#--> ERREUR PRPK - Aucun prpk n'a ete trouve");
            		} else if (infoPrDebut.estVide()){
            			throw new ErreurPR("#--> ERREUR PRPK - Le prpk de début n'a pas ete trouve");
            		} else if (infoPrFin.estVide()){
            			throw new ErreurPR("#--> ERREUR PRPK - Le prpk de fin n'a pas ete trouve");
            		}
            	} else if (rechercheAlertc && localisation.getEstRouteAlertc() &&
		                   (infoAlertcDebut.estVide() || infoAlertcFin.estVide())){
            		if (infoPrDebut.estVide() && infoPrFin.estVide()){
            			throw new ErreurLocalisation("#--> ERREUR DE LOCALISATION GENERALE - Cette route ne contient ni point alertc ni prpk");
            		} else if (infoPrDebut.estVide()){
            			throw new ErreurLocalisation("#--> ERREUR DE LOCALISATION GENERALE - Cette route ne contient pas de point alertc # ERREUR PRPK DEBUT");
            		} else if (infoPrFin.estVide()){
            			throw new ErreurLocalisation("#--> ERREUR DE LOCALISATION GENERALE - Cette route ne contient pas de point alertc # ERREUR PRPK FIN");
            		}
            	}
            }
            // When the walk stopped short of the requested length, a PR offset measured past the
            // clamped end can come out negative. It is logged and reset to 0 so the stored
            // localiser stays in range.
            if (toutFinit == false){
                if (infoPrDebut.getDistancePr() < 0) {
                	LocalisationInfo.ecrireLog("#--> ERREUR DISTANCE PR DEBUT # "+infoPrDebut.getDistancePr());
                    infoPrDebut.setDistancePr(0);
                }
                if (infoPrFin.getDistancePr() < 0) {
                	LocalisationInfo.ecrireLog("#--> ERREUR DISTANCE PR FIN # "+infoPrFin.getDistancePr());
                    infoPrFin.setDistancePr(0);
                }
            }
            // For a two-way event the opposite carriageway's points are appended in reverse, so
            // the outline runs out along this side and back along the other. The start point is
            // then appended again to close the shape when the event has length.
            if (localisation.getSens().getDoubleSens()){
                Vector listePointsEnFace = construitEvenementDoubleSens(localisation, (TriRoute)tri);
                for (int iter = listePointsEnFace.size()-1; iter >= 0; iter--)
                    di.ajouterPoint((GeoPoint)listePointsEnFace.get(iter));
                if (localisation.getLongueur() > 0)
                    di.ajouterPoint(posDebutEvt.getPoint());
            }
            
            // The commune at the start is the first record within distance 1 of the start point.
            // When none is found, it falls back to the nearest object within 10000, taken through
            // getTroncon().getTroncon(). The secondary commune is found the same way from the end
            // point.
            if (localisation.getRechercheCommune() && LocalisationInfo.getCoucheCommuneZone() != null) {
            	Enregistrement infoCommune = Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheCommuneZone(), posDebutEvt.getPoint(), 1);
            	if (infoCommune == null)
            		infoCommune = Recherche.rechercherObjetPlusProche(LocalisationInfo.getCoucheCommuneZone(), posDebutEvt.getPoint(), 10000).getTroncon().getTroncon();
            	infoConstruction.setInfoCommune(infoCommune);
            	Enregistrement infoCommuneSecondaire = Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheCommuneZone(), posFinEvt.getPoint(), 1);
            	if (infoCommuneSecondaire == null)
            		infoCommuneSecondaire = Recherche.rechercherObjetPlusProche(LocalisationInfo.getCoucheCommuneZone(), posFinEvt.getPoint(), 10000).getTroncon().getTroncon();
            	infoConstruction.setInfoCommuneSecondaire(infoCommuneSecondaire);
            } else {
            	infoConstruction.setInfoCommune(null);
            	infoConstruction.setInfoCommuneSecondaire(null);
            }
            // The DIR record is looked up within 10 of the start point only, with no fallback, so
            // it may stay null.
            if (localisation.getRechercheCei()) {
            	Enregistrement infoDIR = Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheDIR(), posDebutEvt.getPoint(), 10);
            	infoConstruction.setInfoDIR(infoDIR);
            } else {
            	infoConstruction.setInfoDIR(null);
            }
        	// TRAITEMENT DE CONSTRUCTIONINFO
            infoConstruction.setDernierPositionnement(posFinEvt);
            infoConstruction.setLongueur(di.getDistance());
            infoConstruction.setListePoints(di.getPoints());
            infoConstruction.setAlertcDebut(infoAlertcFin);
		    infoConstruction.setAlertcFin(infoAlertcDebut);
		    if (LocalisationInfo.estLocalisableParAdresse)
		    	this.miseAJourAdresse(localisation, infoConstruction);
		    	
		    // Both PRs get their department filled from the route before they are stored. With
		    // prSensRoute set, start and end PRs are stored swapped.
		    GestionPr.miseAJourDepartementPR(localisation.getTriRoute(), infoPrDebut);
        	GestionPr.miseAJourDepartementPR(localisation.getTriRoute(), infoPrFin);
		    if (LocalisationInfo.prSensRoute == false){
        		infoConstruction.setPrDebut(infoPrDebut);
        		infoConstruction.setPrFin(infoPrFin);
        	} else {
        		infoConstruction.setPrDebut(infoPrFin);
        		infoConstruction.setPrFin(infoPrDebut);
        	}
            // mise à jour de la distance des PR si distance longueur < distance pr
            if (localisation.getEstRoutePrpk() && infoPrDebut != null && infoPrDebut.getPr() == infoPrFin.getPr() && di.getDistance() > 0){
            	long ecartDistancePR = (Math.abs(infoPrDebut.getDistancePr()-infoPrFin.getDistancePr())-di.getDistance());
            	if (infoPrDebut.getDistancePr() > infoPrFin.getDistancePr()){
            		// The correction is skipped when it would push the offset below 0.
            		if (infoPrDebut.getDistancePr()-ecartDistancePR >= 0)
            			infoPrDebut.setDistancePr(infoPrDebut.getDistancePr()-ecartDistancePR);
                } else {
            		if (infoPrFin.getDistancePr()-ecartDistancePR >= 0)
            			infoPrFin.setDistancePr(infoPrFin.getDistancePr()-ecartDistancePR);
                }
            }
        }
        // For a ramp this is the associated road's ConstructionInfo with the combined length. It
        // is never null.
        return infoConstruction;
    }
    
    /**
     * Fills "adresseDebut" and, for an event with length, "adresseFin" from the nearest address
     * record within 500 of the localisation point and of the stored end positioning. It needs
     * setDernierPositionnement to have been called on infoConstruction first.
     */
    public void miseAJourAdresse(Localisation localisation, ConstructionInfo infoConstruction) {
    	// RECHERCHE POUR OBTENIR L'ADRESSE DE DEBUT
    	Enregistrement infoAdresseDebut;
    	try {
    		// Any exception from the address search is logged at debug level and treated as no
    		// address, so a lookup failure never stops the construction.
    		infoAdresseDebut = Recherche.getAdresseProche(localisation, localisation.getPoint(), 500);
    	} catch (Exception e) {
    		GLS.getLogs().debug("AUCUNE ADRESSE TROUVEE "+localisation.getRoute(), e);
    		infoAdresseDebut = null;
    	}
    	if (infoAdresseDebut != null)
    		infoConstruction.setValeur("adresseDebut", infoAdresseDebut.getValeur(1).concat(infoAdresseDebut.getValeur(2)));
    	// A point event (length 0) gets only a start address, because its end is the same place.
    	if (localisation.getLongueur() > 0) {
	    	Enregistrement infoAdresseFin;
	    	try {
	    		infoAdresseFin = Recherche.getAdresseProche(localisation,
	                											 infoConstruction.getDernierPositionnement().getPoint(),
	                											 500);
	    	} catch (Exception e) {
	    		GLS.getLogs().debug("AUCUNE ADRESSE TROUVEE "+localisation.getRoute(), e);
	    		infoAdresseFin = null;
	    	}
	    	if (infoAdresseFin != null)
                infoConstruction.setValeur("adresseFin", infoAdresseFin.getValeur(1).concat(infoAdresseFin.getValeur(2)));
    	}
    }

       
    /**
     * Builds a ConstructionInfo for a point that is off every road, reading the search flags of
     * the default localisation, which must be non-null. Both commune slots come from the same
     * point within distance 1, without the nearest-object fallback used on roads. The length is 0,
     * the point list holds the single point, and empty alertc and PR localisers are set rather
     * than nulls.
     */
    public ConstructionInfo getConstructionInfoSansRoute(GeoPoint point) {
    	ConstructionInfo infoConstruction = new ConstructionInfo();
		// GESTION D'UN SYSTEME SANS ROUTE
    	if (localisation.getRechercheCommune()) {
        	Enregistrement infoCommune = Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheCommuneZone(), point, 1);
        	infoConstruction.setInfoCommune(infoCommune);
        	infoConstruction.setInfoCommuneSecondaire(Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheCommuneZone(), point, 1));
        } else {
        	infoConstruction.setInfoCommune(null);
        	infoConstruction.setInfoCommuneSecondaire(null);
        }
        if (localisation.getRechercheCei()) {
        	Enregistrement infoDIR = Recherche.rechercherPremierEnregistrementDistance(LocalisationInfo.getCoucheDIR(), point, 10);
        	infoConstruction.setInfoDIR(infoDIR);
        } else {
        	infoConstruction.setInfoDIR(null);
        }
		Vector<GeoPoint> points = new Vector<GeoPoint>();
		points.add(point);
        infoConstruction.setLongueur(0);
        infoConstruction.setListePoints(points);
    	infoConstruction.setAlertcDebut(new LocalisantAlertc());
		infoConstruction.setAlertcFin(new LocalisantAlertc());
		infoConstruction.setPrDebut(new LocalisantPr());
		infoConstruction.setPrFin(new LocalisantPr());
        return infoConstruction;
    }

    /** Construction d'un évenement à partir d'un objet en double sens **/
    public Vector construitEvenementDoubleSens(Localisation localisation, TriRoute tri) throws ErreurTriTroncon, ErreurLocalisation {
        double distance = 0, distancePrecedente = 0, longueurFace;
        boolean toutFinit = false;
        GeoPoint pos = null;
        Vector points = new Vector();
        int taille, iter, indPoint, indPointRemplacement;
        Vector tronconsFace;
        GeoPositionnement posTroncon = tri.getGeoPositionnement(), posFace;
        double dist = 0, distFace;
        float[] x, y;
        
        InfoTroncon info = null;
        
        // Case of a one-way start troncon: the opposite direction lies on another troncon found by
        // getTronconEnFace, oriented to match the tri.
        if (posTroncon.getTroncon().estASensUnique()){
            LocalisationInfo.ecrireLog("+--> Recherche du troncon a sens unique en face double sens");
            posFace = Recherche.getTronconEnFace(localisation);
            double distDebutLocalisation = localisation.getLongueur();
            boolean estInverse = Tri.tronconDepartInverse(posFace.getTroncon(), true);
            posFace.inverser(estInverse);
            points.add(posFace.getPoint());
            // A length of zero or less finishes at once, and the result is just the facing point.
            if (0 >= distDebutLocalisation)
                toutFinit = true;
            // Any position other than "t" walks backwards, first to lower vertex indices on the
            // facing troncon and then through the preceding troncons from their last vertex to
            // their first. Position "t" walks forwards through the following troncons.
            if (!localisation.getPosition().equals("t")){
                tronconsFace = tri.getTronconsPrecedent(posFace.getTroncon().getTroncon(), posFace.getTroncon().getCouche());
                LocalisationInfo.ecrireLog("+--> Troncons en face queu unique "+tronconsFace.size());
                if (toutFinit == false){
                    x = posFace.getTroncon().getX();
                    y = posFace.getTroncon().getY();
                    taille = tronconsFace.size();
                    // The first step runs from the facing point to the vertex at getIndicePoint,
                    // the vertex behind it when walking backwards. In the forward branch the first
                    // step goes to getIndicePoint()+1.
                    distance = posFace.getPoint().distance(x[posFace.getIndicePoint()], y[posFace.getIndicePoint()]);
                    points.add(new GeoPoint(x[posFace.getIndicePoint()], y[posFace.getIndicePoint()]));
                    if (distance >= distDebutLocalisation)
                        toutFinit = true;
                    indPoint = posFace.getIndicePoint();
                    boolean toutParcouru = false;
                    if (indPoint<=0)
                        toutParcouru = true;
                    while (toutFinit == false && toutParcouru == false){
                        // indPointRemplacement keeps the vertex just left. distancePrecedente
                        // keeps the running total before the last segment, which the trim at the
                        // end needs.
                        indPointRemplacement = indPoint--;
                        dist = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                        distancePrecedente = distance;
                        distance += dist;
                        points.add(new GeoPoint(x[indPoint], y[indPoint]));
                        if (distance >= distDebutLocalisation)
                            toutFinit = true;
                        if (indPoint<=0)
                            toutParcouru = true;
                    }
                    iter = 0;
                    // An empty neighbour list means there is nothing beyond the facing troncon, so
                    // only its own vertices are walked.
                    toutParcouru = (taille == 0);
                    while (toutParcouru == false && toutFinit == false){
                        info = (InfoTroncon)tronconsFace.get(iter++);
                        x = info.getX();
                        y = info.getY();
                        // Preceding troncons are walked from their last vertex down to vertex 0,
                        // so their geometry follows on from the current end of the path.
                        indPoint = x.length-1;
                        toutParcouru = false;
                        while (toutFinit == false && toutParcouru == false){
                            indPointRemplacement = indPoint--;
                            dist = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                            distancePrecedente = distance;
                            distance += dist;
                            points.add(new GeoPoint(x[indPoint], y[indPoint]));
                            if (distance >= distDebutLocalisation)
                                toutFinit = true;
                            if (indPoint == 0)
                                toutParcouru = true;
                        }
                        // The walk stops after the last neighbour troncon even if the length is
                        // not reached, leaving toutFinit false.
                        toutParcouru = (iter == taille);
                    }
                }
            } else {
                tronconsFace = tri.getTronconsSuivant(posFace.getTroncon().getTroncon(), posFace.getTroncon().getCouche());
                LocalisationInfo.ecrireLog("+--> Troncons en face tete unique "+tronconsFace.size());
                if (toutFinit == false){
                    x = posFace.getTroncon().getX();
                    y = posFace.getTroncon().getY();
                    taille = tronconsFace.size();
                    // The forward walk starts at the vertex after the facing point and ends once
                    // it reaches the troncon's last index.
                    distance = posFace.getPoint().distance(x[posFace.getIndicePoint()+1], y[posFace.getIndicePoint()+1]);
                    points.add(new GeoPoint(x[posFace.getIndicePoint()+1], y[posFace.getIndicePoint()+1]));
                    if (distance >= distDebutLocalisation)
                        toutFinit = true;
                    indPoint = posFace.getIndicePoint()+1;
                    boolean toutParcouru = false;
                    if (indPoint>=x.length-1)
                        toutParcouru = true;
                    while (toutFinit == false && toutParcouru == false){
                        indPointRemplacement = indPoint++;
                        dist = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                        distancePrecedente = distance;
                        distance += dist;
                        points.add(new GeoPoint(x[indPoint], y[indPoint]));
                        if (distance >= distDebutLocalisation)
                            toutFinit = true;
                        if (indPoint>=x.length-1)
                            toutParcouru = true;
                    }
                    iter = 0;
                    toutParcouru = (taille == 0);
                    while (toutParcouru == false && toutFinit == false){
                        info = (InfoTroncon)tronconsFace.get(iter++);
                        x = info.getX();
                        y = info.getY();
                        // Following troncons are walked from vertex 0 upward, the direction they
                        // continue in.
                        indPoint = 0;
                        toutParcouru = false;
                        while (toutFinit == false && toutParcouru == false){
                            indPointRemplacement = indPoint++;
                            dist = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                            distancePrecedente = distance;
                            distance += dist;
                            points.add(new GeoPoint(x[indPoint], y[indPoint]));
                            if (distance >= distDebutLocalisation)
                                toutFinit = true;
                            if (indPoint>=x.length-1)
                                toutParcouru = true;
                        }
                        toutParcouru = (iter == taille);
                    }
                }
            }
            // The last vertex usually overshoots the target, so it is pulled back along its
            // segment. A positive length always leaves at least two points here when the target
            // was reached, because the facing point is followed by at least one vertex.
            if (toutFinit == false)
                LocalisationInfo.ecrireLog("#--> ERREUR LA DISTANCE N'A PAS PU ETRE ATTEINTE EN DOUBLE SENS");
            else if (distDebutLocalisation > 0){
                LocalisationInfo.ecrireLog("+--> Recalcul longueur double sens");
                try {
                    GeoPoint posDep = (GeoPoint)points.get(points.size()-2);
                    GeoPoint posFin = (GeoPoint)points.get(points.size()-1);
                    longueurFace = distance-distancePrecedente;
                    // Example: the running total was 100 before the last segment and 150 after it,
                    // with a target of 120. longueurFace is 50, and the new end is placed at
                    // 50-(150-120) = 20 along that segment. A failure in the recalculation is
                    // logged and the overshooting vertex is kept.
                    GeoPoint pos2 = GeoPoint.recalculLongueur(posDep, posFin, 0, longueurFace, longueurFace-(distance-distDebutLocalisation));
                    points.set(points.size()-1, pos2);
                } catch (Exception e) {
                	LocalisationInfo.ecrireLog("#--> ERREUR RECALCUL DISTANCE EVENEMENT # "+e.toString());
                }
            }
        } else if (LocalisationInfo.estTronconDoubleSens(posTroncon.getTroncon())){
            double distDebutLocalisation = localisation.getLongueur();
            LocalisationInfo.ecrireLogDebug("+--> Troncon depart inverse "+posTroncon.getTroncon().estInverse());
            posFace = new GeoPositionnement(posTroncon.getPoint(), posTroncon.getTroncon().getTroncon(),
                            							  posTroncon.getTroncon().getCouche());
            posFace.inverser(!posTroncon.getTroncon().estInverse());
            posFace.repositionner();
            // These reads and the lines that follow only feed debug logs and do not affect the
            // points built.
            GeoPoint p = posFace.getTroncon().getPointDebut();
            GeoPoint f = posFace.getTroncon().getPointFin();
            LocalisationInfo.ecrireLogDebug("Geopositionnement en face geo inv "+p+" --- "+f);
            p = posTroncon.getTroncon().getPointDebut();
            f = posTroncon.getTroncon().getPointFin();
            LocalisationInfo.ecrireLogDebug("Geopositionnement geo inv "+p+" --- "+f);
            LocalisationInfo.ecrireLogDebug("+--> Troncon depart en face inverse "+posFace.getTroncon().estInverse()+" - "+
                            posTroncon.getTroncon().estInverse()+" - "+localisation.getSens().getSensChainageOk());
            LocalisationInfo.ecrireLogDebug("+--> Inversion du troncon de depart "+posFace.getTroncon().estInverse());
            pos = posFace.getPoint();
            points.add(pos);
            if (0 >= distDebutLocalisation)
                toutFinit = true;
            LocalisationInfo.ecrireLog("+--> SENS CHAINAGE OK "+localisation.getSens().getSensChainageOk()+" -- "+toutFinit);
            // Position "t" walks forward from the vertex after the facing point into the following
            // troncons. Other positions walk backward into the preceding troncons.
            if (localisation.getPosition().equals("t")){
                Vector tronconsFaceBis = tri.getTronconsSuivant(posFace.getTroncon());
                if (toutFinit == false){
                    x = posFace.getTroncon().getX();
                    y = posFace.getTroncon().getY();
                    taille = tronconsFaceBis.size();
                    indPoint = posFace.getIndicePoint()+1;
                    dist = pos.distance(x[indPoint], y[indPoint]);
                    points.add(new GeoPoint(x[indPoint], y[indPoint]));
                    if (dist >= distDebutLocalisation)
                        toutFinit = true;
                    boolean toutParcouru = false;
                    if (indPoint>=x.length-1)
                        toutParcouru = true;
                    while (toutFinit == false && toutParcouru == false){
                        indPointRemplacement = indPoint++;
                        distFace = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                        distancePrecedente = dist;
                        dist += distFace;
                        points.add(new GeoPoint(x[indPoint], y[indPoint]));
                        if (dist >= distDebutLocalisation)
                            toutFinit = true;
                        if (indPoint>=x.length-1)
                            toutParcouru = true;
                    }
                    iter = 0;
                    // Following troncons are walked only when the list holds more than one entry.
                    // With zero or one entry, only the facing troncon's own vertices are used.
                    toutParcouru = (taille <= 1);
                    while (toutParcouru == false && toutFinit == false){
                        info = (InfoTroncon)tronconsFaceBis.get(iter++);
                        x = info.getX();
                        y = info.getY();
                        boolean estInv = info.estInverse();
                        p = info.getPointDebut();
                        f = info.getPointFin();
                        float x1 = x[0];
                        float y1 = y[0];
                        LocalisationInfo.ecrireLog("Troncon inverse t "+estInv+" -- "+p+" -- "+f+" -- "+x1+" -- "+y1);
                        indPoint = 0;
                        toutParcouru = false;
                        while (toutFinit == false && toutParcouru == false){
                            indPointRemplacement = indPoint++;
                            distFace = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                            LocalisationInfo.ecrireLogDebug("Point t "+x[indPoint]+" -- "+y[indPoint]);
                            distancePrecedente = dist;
                            dist += distFace;
                            points.add(new GeoPoint(x[indPoint], y[indPoint]));
                            if (dist >= distDebutLocalisation)
                                toutFinit = true;
                            if (indPoint>=x.length-1)
                                toutParcouru = true;
                        }
                        toutParcouru = (iter == taille);
                    }
                }
            } else {
                // Preceding troncons are requested with an empty filter list, unlike the one-way
                // case, which passes the troncon's layer.
                Vector tronconsFaceQueuOp = tri.getTronconsPrecedent(posFace.getTroncon(), new Vector<String>());
                LocalisationInfo.ecrireLog("+--> Liste troncons double sens trouve prec "+tronconsFaceQueuOp.size());
                if (toutFinit == false){
                    x = posFace.getTroncon().getX();
                    y = posFace.getTroncon().getY();
                    taille = tronconsFaceQueuOp.size();
                    indPoint = posFace.getIndicePoint();
                    dist = pos.distance(x[indPoint], y[indPoint]);
                    points.add(new GeoPoint(x[indPoint], y[indPoint]));
                    if (dist >= distDebutLocalisation)
                        toutFinit = true;
                    boolean toutParcouru = false;
                    if (indPoint<=0)
                        toutParcouru = true;
                    while (toutFinit == false && toutParcouru == false){
                        indPointRemplacement = indPoint--;
                        distFace = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                        distancePrecedente = dist;
                        dist += distFace;
                        points.add(new GeoPoint(x[indPoint], y[indPoint]));
                        if (indPoint<=0)
                            toutParcouru = true;
                        if (dist >= distDebutLocalisation)
                            toutFinit = true;
                    }
                    iter = 0;
                    // The same rule of more than one entry applies to the preceding troncons.
                    toutParcouru = (taille <= 1);
                    while (toutParcouru == false && toutFinit == false){
                        info = (InfoTroncon)tronconsFaceQueuOp.get(iter++);
                        boolean estInverse = info.estInverse();
                        p = info.getPointDebut();
                        f = info.getPointFin();
                        // These are read before x and y are reassigned, so the log shows the first
                        // vertex of the troncon walked just before.
                        float x1 = x[0];
                        float y1 = y[0];
                        LocalisationInfo.ecrireLog("Troncon inverse q "+estInverse+" -- "+p+" -- "+f+" -- "+x1+" -- "+y1);
                        x = info.getX();
                        y = info.getY();
                        indPoint = x.length-1;
                        toutParcouru = false;
                        while (toutFinit == false && toutParcouru == false){
                            indPointRemplacement = indPoint--;
                            distFace = GeoPoint.distance(x[indPointRemplacement], y[indPointRemplacement], x[indPoint], y[indPoint]);
                            LocalisationInfo.ecrireLogDebug("Point q "+x[indPoint]+" -- "+y[indPoint]);
                            distancePrecedente = dist;
                            dist += distFace;
                            points.add(new GeoPoint(x[indPoint], y[indPoint]));
                            if (dist > distDebutLocalisation)
                                toutFinit = true;
                            if (indPoint == 0)
                                toutParcouru = true;
                        }
                        toutParcouru = (iter == taille);
                    }
                }
            }
            // The same trim as in the one-way case, based on dist and distancePrecedente.
            if (toutFinit == false)
                LocalisationInfo.ecrireLog("#--> ERREUR LA DISTANCE N'A PAS PU ETRE ATTEINTE EN DOUBLE SENS");
            else if (distDebutLocalisation > 0){
                LocalisationInfo.ecrireLog("+--> Recalcul longueur double sens");
                try {
                    GeoPoint posDep = (GeoPoint)points.get(points.size()-2);
                    GeoPoint posFin = (GeoPoint)points.get(points.size()-1);
                    longueurFace = dist-distancePrecedente;
                    GeoPoint pos2 = GeoPoint.recalculLongueur(posDep, posFin, 0, longueurFace, longueurFace-(dist-distDebutLocalisation));
                    points.set(points.size()-1, pos2);
                } catch (Exception e) {
                	LocalisationInfo.ecrireLog("#--> ERREUR RECALCUL DISTANCE EVENEMENT # "+e.toString());
                }
            }
        }
		// The caller appends these points in reverse order after the event's own points.
		return points;
    }
    
    /** Construction d'un évenement de PR à PR **/
    public ConstructionInfo construitEvenement(LocalisantPr prDebut, LocalisantPr prFin, String route,
                                               boolean sensPDefaut) throws ErreurLocalisation, ErreurAxeInconnu, ErreurPR, ErreurAlertc, ErreurTriTroncon, LocalisationErreurDistancePrpk {
        // Uses the default localisation. When it is null, the callee throws ErreurLocalisation.
        return this.construitEvenement(localisation, prDebut, prFin, route, sensPDefaut);
    }
    
    /** Construction d'un évenement de PR à PR **/
    public ConstructionInfo construitEvenement(Localisation localisation, LocalisantPr prDebut,
                                               LocalisantPr prFin, String route, boolean sensPDefaut) throws ErreurLocalisation, ErreurPR, ErreurAxeInconnu, ErreurAlertc, ErreurTriTroncon, LocalisationErreurDistancePrpk {
        if (prDebut == null || localisation == null){
            throw new ErreurLocalisation("LES PR NE SONT PAS VALIDES");
        }
        // The route is set on prDebut before it is checked for emptiness, and on prFin further
        // down after prFin has been completed.
        prDebut.setRoute(route);
        if (prDebut == null || prDebut.estVide())
            throw new ErreurPR("Vous devez renseigner le PR de début");
        else if (localisation.estDepartementPrObligatoire() && !prDebut.aDepartement())
            throw new ErreurPR("Le PR de début doit comporter le numéro du département");
        // A missing end PR takes the start PR's entity and offset. An end PR given without a
        // department inherits the start's department.
        if (prFin == null || prFin.estVide()){
            if (prFin == null)
                prFin = new LocalisantPr(prDebut.getEntitePr(), prDebut.getDistancePr());
            else
                prFin.setLocalisantPr(prDebut);
        } else {
            if (!prFin.aDepartement())
                prFin.setDepartement(prDebut.getDepartement());
        }
        prFin.setRoute(route);
        LocalisantPr prPoint = null;
        LocalisantPr prPoint2 = null;
        boolean sensPr;
        // sensPr comes from the relative order of the two PRs when both are in the same department
        // and differ. Otherwise the caller's default is used. Without prSensRoute the
        // order-derived value is negated.
        if (LocalisationInfo.prSensRoute){
        	if (GestionPr.estMemeDepartement(prDebut, prFin) && !prDebut.equals(prFin, true))
        		sensPr = prDebut.estAvant(prFin);
        	else
        		sensPr = sensPDefaut;
            // prPoint is where the walk starts and prPoint2 where it ends. Which one is the user's
            // start depends on prSensRoute combined with the localisation position, "q" in the
            // first case and "t" in the second.
            if (localisation.getPosition().equals("q")){
                prPoint = new LocalisantPr(prDebut.getEntitePr(), prDebut.getDistancePr());
                prPoint2 = new LocalisantPr(prFin.getEntitePr(), prFin.getDistancePr());
            } else {
                prPoint2 = new LocalisantPr(prDebut.getEntitePr(), prDebut.getDistancePr());
                prPoint = new LocalisantPr(prFin.getEntitePr(), prFin.getDistancePr());
            }
        } else {
        	if (GestionPr.estMemeDepartement(prDebut, prFin) && !prDebut.equals(prFin, true))
        		sensPr = !prDebut.estAvant(prFin);
        	else
        		sensPr = sensPDefaut;
            if (localisation.getPosition().equals("t")){
                prPoint = new LocalisantPr(prDebut.getEntitePr(), prDebut.getDistancePr());
                prPoint2 = new LocalisantPr(prFin.getEntitePr(), prFin.getDistancePr());
            } else {
                prPoint2 = new LocalisantPr(prDebut.getEntitePr(), prDebut.getDistancePr());
                prPoint = new LocalisantPr(prFin.getEntitePr(), prFin.getDistancePr());
            }
        }
        // A negative offset on a PR not already flagged with a negative abscissa is moved into the
        // entity's abscissa as an int. For example, an offset of -40 sets the abscissa to -40.
        if (prPoint.getDistancePr() < 0 && !prPoint.estAbscisseNegatif())
            prPoint.getEntitePr().setAbscisse((int)prPoint.getDistancePr());
        if (prPoint2.getDistancePr() < 0 && !prPoint2.estAbscisseNegatif())
            prPoint2.getEntitePr().setAbscisse((int)prPoint2.getDistancePr());
        GLS.getLogs().debug("#### SENS PR = "+sensPr);
        LocalisationInfo.ecrireLog("+--> POSITIONNEMENT AUX PR "+prPoint+" -- "+prPoint2+" -- "+sensPr);
        GeoPositionnement posDebutEvn = null, posFinEvn;
        try {
        	// Only ErreurAxeInconnu is caught here, and it is rethrown as a new instance with no
        	// message.
        	posDebutEvn = Recherche.getPositionAtPR(prPoint, false);
        } catch (ErreurAxeInconnu e) {
            throw new ErreurAxeInconnu();
        }
        if (posDebutEvn == null){
            throw new ErreurPR("PR "+route+" "+prPoint+" NON TROUVE");
        }
        LocalisationInfo.ecrireLogDebug("GEOPOSITION "+posDebutEvn.getTroncon().getLongueur()+" "+posDebutEvn.getTroncon().getValeur(6)+" "+posDebutEvn.getTroncon().getValeur(7)+" "+posDebutEvn.getDistanceDebut());
		LocalisantPr prBaio = null;
		int corrBai = 0;
		try {
			// The object at the positioning is used as a baionnette PR only when it is a
			// LocalisantPr. A failed cast is logged and leaves prBaio null, so no correction is
			// applied.
			prBaio = (LocalisantPr)posDebutEvn.getObjet();
		} catch (Exception e) {
			GLS.getLogs().error("POINT BAIONNETTE ERREUR ", e);
		}
        // Baionnette correction. With a positive abscissa of 150 and an offset of 400, the offset
        // becomes 250. With a negative abscissa of -150 and an offset of 40, the offset is reset
        // to 150-40 = 110 and the abscissa is copied onto prPoint.
        if (prBaio != null && prBaio.estBaionnette()){
            corrBai = prBaio.getEntitePr().getAbscisse();
            if (prBaio.estAbscisseNegatif()){
                prPoint.initialiseDistancePr(Math.abs(corrBai)-Math.abs((int)prPoint.getDistancePr()));
                prPoint.getEntitePr().setAbscisse(corrBai);
            }
            else{
                prPoint.setDistancePr(prPoint.getDistancePr()-corrBai);
            }
            // A correction that leaves the offset negative is either replaced by the abscissa
            // itself, optionally telling the user, or rejected with ErreurPR, depending on
            // correctionAutoBaionnette.
            if (prPoint.getDistancePr() < 0){
                if (LocalisationInfo.correctionAutoBaionnette){
                    prPoint.setDistancePr(corrBai);
                    if (LocalisationInfo.messageCorrectionAutoBaionnette)
                        MsgBox.afficherInfo("Positionnement automatique au PR "+prPoint.toString(false)+". "+
                                      		  "Problème de cartographie.");
                }
                else
                    throw new ErreurPR(localisation.getMessageErreurBaionnetteDebut(corrBai));
            }
        }
        // Builds the localisation's tri from the start PR. All the getTriRoute calls below depend
        // on this.
        localisation.initialiser(posDebutEvn);
        // When the two PRs are in different departments, the direction is checked on the geometry.
        // The end PR is found on the tri, and getSensPr is called with its arguments ordered by
        // position.
        if (!GestionPr.estMemeDepartement(prPoint, prPoint2)){
	        posFinEvn = Recherche.getPositionAtPR(localisation.getTriRoute(), prPoint2, false);
	        if (posFinEvn == null){
	            throw new ErreurPR("LE PR "+route+" "+prPoint2+" EST INTROUVABLE");
	        }
	        boolean sensCourant;
	        if (localisation.getPosition().equals("t"))
	        	sensCourant = GestionPr.getSensPr(localisation.getTriRoute(), posDebutEvn, posFinEvn);
	        else
	        	sensCourant = GestionPr.getSensPr(localisation.getTriRoute(), posFinEvn, posDebutEvn);
	        // A wrong direction flips the localisation sense once and repeats both lookups. If the
	        // direction is still wrong, it throws, and otherwise the tri restarts from the new
	        // start.
	        if (sensCourant){
	            LocalisationInfo.ecrireLog("+--> On change le sens du tri");
	            localisation.getSens().changer(false);
	            posDebutEvn = Recherche.getPositionAtPR(localisation.getTriRoute(), prPoint, false);
	            posFinEvn = Recherche.getPositionAtPR(localisation.getTriRoute(), prPoint2, false);
	            if (posFinEvn == null){
	                throw new ErreurPR("LE PR "+route+" "+prPoint2+" EST INTROUVABLE");
	            }
	            if (localisation.getPosition().equals("t"))
	            	sensCourant = GestionPr.getSensPr(localisation.getTriRoute(), posDebutEvn,  posFinEvn);
		        else
		        	sensCourant = GestionPr.getSensPr(localisation.getTriRoute(), posFinEvn,  posDebutEvn);
	            if (sensCourant)
	                throw new ErreurLocalisation("Impossible de creer l'evenement dans le bon sens PR");
	            localisation.getTriRoute().reinitialiser(posDebutEvn);
	        }
	        try {
	            // Across departments sensPr is recomputed from the geometry: true when the end
	            // positioning is not ahead of the tri's current position. Any failure becomes
	            // ErreurPR.
	            sensPr = !localisation.getTriRoute().estAvant(posFinEvn);
	        }
	        catch(Exception e){
	            throw new ErreurPR(e.getMessage());
	        }
        }
        else if (localisation.getSens().getSensRoutePrpkOk() != sensPr){
            LocalisationInfo.ecrireLog("+--> On change le sens du tri");
            localisation.getSens().changer(false);
            if (localisation.getSens().getSensRoutePrpkOk() != sensPr)
                throw new ErreurLocalisation("Impossible de creer l'evenement dans le bon sens PR");
            posDebutEvn = Recherche.getPositionAtPR(localisation.getTriRoute(), prPoint, false);
            localisation.getTriRoute().reinitialiser(posDebutEvn);
        }
        posDebutEvn.setIndiceTri(localisation.getTriRoute().getIndiceTronconDepart());
        LocalisationInfo.ecrireLog("+--> Dist deb fin troncon "+posDebutEvn.getDistanceDebut()+" -- "+posDebutEvn.getDistanceFin());
        // A tri with a single troncon and a single PR keeps its inversion state. Otherwise the
        // start troncon's inversion is reset from the chaining sense.
        if (localisation.getTri().getNbTroncons() == 1 && localisation.getTri().getNbPr() == 1) {
            LocalisationInfo.ecrireLog("+--> Tri à un seul tronçon et 1 seul pr aucune reinitialisation d'inversion");
        } else { 
            localisation.getTriRoute().initialiserInversionTronconDepart(localisation.getSens().getSensChainageOk());
        }
        // The distance from the start PR to the next one bounds the offset entered. For a
        // negative-abscissa PR the measurement starts from the baionnette object found at the
        // positioning.
        DistanceInfo distancePrPr = GestionPr.getDistanceInterPrSuivant(localisation.getTriRoute(),
                										   			   (prPoint.estAbscisseNegatif())?prBaio:prPoint,
                										   			    sensPr);
        LocalisationInfo.ecrireLog("+--> Distance inter pr debut "+distancePrPr.getDistance());
        if (!GestionPr.verrificationDistanceInterPr(distancePrPr.getDistance(), prPoint)){
            // The message adds corrBai back so the figures match what the user entered rather than
            // the corrected offset.
            throw new LocalisationErreurDistancePrpk("La distance inter pr début saisie ("+
            					  		    (corrBai+prPoint.getDistancePr())+"m) est supérieure à la distance réelle ("+
            					  		    (corrBai+distancePrPr.getDistance())+"m)");
        }
        try {
        	// Moves from the start PR by its offset in direction sensPr. A road-limit error is
        	// turned into the "impossible to reach" error below.
        	posDebutEvn = Recherche.getPositionAtDistance(localisation.getTriRoute(), prPoint.getDistancePr(), sensPr);
        } catch (ErreurLimiteRoute e) {
        	posDebutEvn = null;
        }
        if (posDebutEvn == null){
            throw new ErreurLocalisation("DISTANCE DEBUT "+route+" "+prPoint+" IMPOSSIBLE A ATTEINDRE");
        }
        // The tri restarts at the real event start with the troncon inversion flag negated, and
        // the end PR is then searched from there.
        localisation.getTriRoute().reinitialiser(posDebutEvn, !posDebutEvn.getTroncon().estInverse());
        System.out.println("###!!! INVERSE APRES "+posDebutEvn.getTroncon().estInverse());
        posFinEvn = Recherche.getPositionAtPR(localisation.getTriRoute(), prPoint2, false);
        if (posFinEvn == null){
            throw new ErreurPR("LE PR "+route+" "+prPoint2+" EST INTROUVABLE");
        }
        LocalisantPr prBaio2 = null;
		corrBai = 0;
		try {
			prBaio2 = (LocalisantPr)posFinEvn.getObjet();
		} catch (Exception e) {
			GLS.getLogs().error("POINT BAIONNETTE ERREUR ", e);
		}
        // The end PR gets the same baionnette correction as the start one. corrBai is reset first
        // so the error message below reflects only the end PR's abscissa.
        if (prBaio2 != null && prBaio2.estBaionnette()){
            corrBai = prBaio2.getEntitePr().getAbscisse();
            if (prBaio2.estAbscisseNegatif()){
                prPoint2.initialiseDistancePr(Math.abs(corrBai)-Math.abs((int)prPoint2.getDistancePr()));
                prPoint2.getEntitePr().setAbscisse(corrBai);
            }
            else{
                prPoint2.setDistancePr(prPoint2.getDistancePr()-corrBai);
            }
            if (prPoint2.getDistancePr() < 0){
                if (LocalisationInfo.correctionAutoBaionnette){
                    prPoint2.setDistancePr(corrBai);
                    if (LocalisationInfo.messageCorrectionAutoBaionnette)
	                    MsgBox.afficherInfo("Positionnement automatique au PR "+prPoint2.toString(false)+". "+
	                  		             	   	  "Problème de cartographie.");
                }
                else
                    throw new ErreurPR(
                        localisation.getMessageErreurBaionnetteFin(corrBai));
            }
        }
        DistanceInfo distancePrPr2 = GestionPr.getDistanceInterPrSuivant(localisation.getTriRoute(),
                														posFinEvn,
                									  					   prBaio2,
                									  					    sensPr);
        LocalisationInfo.ecrireLog("+--> Distance inter pr fin "+distancePrPr2.getDistance());
        if (!GestionPr.verrificationDistanceInterPr(distancePrPr2.getDistance(), prPoint2)){
            throw new LocalisationErreurDistancePrpk("La distance inter pr fin saisie ("+
                                    (corrBai+prPoint2.getDistancePr())+"m) est supérieure à la distance réelle ("+
                                    (corrBai+distancePrPr2.getDistance())+"m)");
        }
        DistanceInfo distanceEvn;
        // For two distinct PRs, the end is the end PR moved by its offset, and the length is
        // measured along the tri between the two tri indices.
        if (!prDebut.equals(prFin, true)){
            GeoPositionnement p = null;
            try {
	            p = Recherche.getPositionAtDistance(localisation.getTriRoute(), posFinEvn, prPoint2.getDistancePr(), sensPr);
            } catch (ErreurLimiteRoute e) {
            	p = null;
            }
            if (p == null){
                throw new ErreurLocalisation("DISTANCE FIN "+route+" "+prPoint2+" IMPOSSIBLE A ATTEINDRE");
            }
            if (!localisation.getTriRoute().estRocade()){
                distanceEvn = Distance.distanceEntrePositionnements(localisation.getTriRoute(), posDebutEvn, p,
                                                              					  posDebutEvn.getIndiceTri(),
                                                              					  p.getIndiceTri());
            } else {
                // On a ring road (rocade), with position "t" and the end's index above the
                // start's, the end index is shifted down by the troncon count so the measurement
                // goes round the ring. Example: 40 troncons, start index 5 and end index 12 give
                // an end index of -28.
                if (posDebutEvn.getIndiceTri() < p.getIndiceTri() && localisation.getPosition().equals("t"))
                    p.setIndiceTri(p.getIndiceTri()-localisation.getTriRoute().getNbTroncons());
                distanceEvn = Distance.distanceEntrePositionnements(localisation.getTriRoute(), posDebutEvn, p,
                                                              					  posDebutEvn.getIndiceTri(),
                                                              					  p.getIndiceTri());
            }
        } else {
            // This else is only reached when prDebut.equals(prFin, true) holds, so the inner test
            // is true as well and the length is 0.
            if (prDebut.equals(prFin, true)){
                distanceEvn = new DistanceInfo(0);
            } else {
                distanceEvn = new DistanceInfo((int)Math.abs(prDebut.getDistancePr()-prFin.getDistancePr()));
            }
            
        }
        LocalisationInfo.ecrireLog("+--> Longueur evenement "+distanceEvn.getDistance());
        // A zero length is rejected, so this method never builds a point event.
        if (distanceEvn.estNulle()) {
            throw new ErreurLocalisation("ERREUR DISTANCE NULLE LOCALISATION IMPOSSIBLE");
        }
        localisation.setLongueur(distanceEvn.getDistance());
        // The computed length is stored on the localisation and passed to the core builder with
        // the alertc search per localisation and the PR search off, since the PRs are known.
        ConstructionInfo infoEvenement = construitEvenement(localisation, localisation.getTriRoute(),
                                							 localisation.getRechercheAlertc(), false,
                                							 false, new GeoPoints(), localisation.getLongueur(), false);
        boolean inversePr = LocalisationInfo.correctionAutoAbscissePr;
        // The caller's PRs are stored as given, not the reordered and corrected prPoint and
        // prPoint2.
        infoEvenement.setPrDebut(prDebut);
        infoEvenement.setPrFin(prFin);
        return infoEvenement;
    }
    
    /** Construction d'un évenement de alertc à alertc **/
    public ConstructionInfo construitEvenement(LocalisantAlertc alertcDebut, LocalisantAlertc alertcFin,
                                               String mode) throws ErreurLocalisation, ErreurPR, ErreurAlertc, ErreurTriTroncon {
        // A length of -1 means the length is derived from the end alertc point rather than given.
        return this.construitEvenement(localisation, alertcDebut, alertcFin, -1, mode);
    }
    
    /** Construction d'un évenement de alertc à alertc **/
    public ConstructionInfo construitEvenement(LocalisantAlertc alertcDebut, LocalisantAlertc alertcFin,
                                               double longueur, String mode) throws ErreurLocalisation, ErreurPR, ErreurAlertc, ErreurTriTroncon {
        return this.construitEvenement(localisation, alertcDebut, alertcFin, longueur, mode);
    }
    
    /** Construction d'un évenement de alertc à alertc **/
    public ConstructionInfo construitEvenement(Localisation localisation, LocalisantAlertc alertcDebut, LocalisantAlertc alertcFin,
                                               double longueur, String mode) throws ErreurLocalisation, ErreurPR, ErreurAlertc, ErreurTriTroncon {
        if (localisation == null || mode == null || alertcDebut == null || alertcFin == null || alertcDebut.estVide() || alertcFin.estVide()){
            throw new ErreurLocalisation("LES POINTS ALERTC NE SONT PAS VALIDES");
        }
        LocalisantAlertc alertcPoint = null, alertcPoint2 = null;
        boolean sensAlertc = true;
        if (ListeEntiteAlertc.sontDansLeMemeChainage(alertcFin.getEntiteAlertc(), alertcDebut.getEntiteAlertc())){
            // Mode "B" sets sense 3 and orders the two points by chaining so the earlier one comes
            // first, both in mode "P". Other modes keep the caller's order, set sense 1 for "P"
            // and 2 otherwise, and expect the alertc route sense to be true only for "P".
            if (mode.equals("B")){
                localisation.getSens().set(3);
                if (ListeEntiteAlertc.estDansLeChainageAlertcSuivant(alertcFin.getEntiteAlertc(), alertcDebut.getEntiteAlertc())){
                    alertcPoint  = new LocalisantAlertc(alertcDebut, "P");
                    alertcPoint2 = new LocalisantAlertc(alertcFin, "P");
                } else {
                    alertcPoint  = new LocalisantAlertc(alertcFin, "P");
                    alertcPoint2 = new LocalisantAlertc(alertcDebut, "P");
                }
            } else {
                alertcPoint  = new LocalisantAlertc(alertcDebut, mode);
                alertcPoint2 = new LocalisantAlertc(alertcFin, mode);
                localisation.getSens().set(mode.equals("P")?1:2);
                sensAlertc = (mode.equals("P"))?true:false;
            }
        } else {
            // Points in different chainings are either collapsed onto the start point, giving a
            // point event, or rejected, depending on correctionAutoAlertc.
            if (LocalisationInfo.correctionAutoAlertc){
                alertcPoint  = new LocalisantAlertc(alertcDebut, "P");
                alertcPoint2 = new LocalisantAlertc(alertcDebut, "P");
            }
            else {
                throw new ErreurAlertc("LES POINTS NE SONT PAS DANS LE MEME CHAINAGE "+alertcDebut+" -- "+alertcFin);
            }
        }
        // The same point with the same offset forces a zero length. This also replaces -1, so the
        // end point is never searched in that case.
        if (alertcPoint.equals(alertcPoint2) && alertcPoint.getDistanceAlertc() == alertcPoint2.getDistanceAlertc())
        	longueur = 0;
        LocalisationInfo.ecrireLog("+--> POSITIONNEMENT AUX ALERTC "+alertcPoint+" -- "+alertcPoint2+" -- "+mode);
        GeoPositionnement posDebutEvn = Recherche.getPositionAtAlertc(alertcPoint);
        if (posDebutEvn == null){
            throw new ErreurAlertc("ALERTC DEBUT "+alertcPoint+" NON TROUVE");
        }
        localisation.initialiser(posDebutEvn);
        // When the start point is the tri's maximum alertc, the tri is reinitialised from that
        // point and the positioning it returns becomes the start.
        if (localisation.getTri().getAlertcMax().equals(alertcPoint.getEntiteAlertc())){
            posDebutEvn = localisation.getTri().reinitialiser(alertcPoint);
        }
        LocalisationInfo.ecrireLog("GEOPOSITIONNEMENT ALERTC "+posDebutEvn);
        LocalisationInfo.ecrireLogDebug("SENS ALERTC VERIF "+localisation.getSens().getSensRouteAlertcOk()+" -- "+sensAlertc);
        // A wrong alertc sense is flipped once. If it is still wrong, the tri is reinitialised
        // from the start with the chaining sense instead of failing.
        if (localisation.getSens().getSensRouteAlertcOk() != sensAlertc){
            LocalisationInfo.ecrireLogDebug("Reinitialisation du sens alertc");
            localisation.getSens().changer(false);
            if (localisation.getSens().getSensRouteAlertcOk() != sensAlertc)
                localisation.getTriRoute().reinitialiser(posDebutEvn, localisation.getSens().getSensChainageOk());
        }
        DistanceInfo distanceAlertc = GestionAlertc.getDistanceInterAlertcPrecedent(localisation.getTriRoute(), alertcPoint);
        LocalisationInfo.ecrireLog("+--> Distance inter alertc debut "+distanceAlertc.getDistance());
        // An offset larger than the distance back to the previous alertc is reset to 0 when a
        // length was given. When the length is derived, it must instead pass
        // verificationDistanceInterAlertc or the method throws.
        if (distanceAlertc.getDistance() < alertcPoint.getDistanceAlertc()){
            if (longueur != -1){
                alertcPoint.setDistanceAlertc(0);
            } else {
                if (!GestionAlertc.verificationDistanceInterAlertc(distanceAlertc.getDistance(), alertcPoint)){
                    throw new ErreurLocalisation("DISTANCE INTER ALERTC DEBUT ERREUR # "+distanceAlertc.getDistance()+" < "+alertcPoint.getDistanceAlertc());
                }
            }
        }
        GeoPositionnement posDebutEvn2 = null, posFinEvn = null;
        try {
        	// The offset is negated to step back from the alertc point to the event start.
        	posDebutEvn2 = Recherche.getPositionAtDistance(localisation.getTriRoute(), alertcPoint.getDistanceAlertc()*-1);
        } catch (ErreurLimiteRoute e) {
        	posDebutEvn2 = null;
        }
        if (posDebutEvn2 == null){
            throw new ErreurLocalisation("DISTANCE DEBUT IMPOSSIBLE A ATTEINDRE");
        }
        // To derive the length, the tri restarts at the event start, finds the end alertc point,
        // and checks that it is not ahead of the tri. It validates the end offset against the
        // distance to the next alertc, moves by that offset, and measures from start to end.
        if (longueur == -1){
            localisation.getTriRoute().reinitialiser(posDebutEvn2, localisation.getSens().getSensChainageOk());
            posFinEvn = Recherche.getPositionAtAlertc(localisation.getTriRoute(), alertcPoint2);
            if (posFinEvn == null){
                throw new ErreurAlertc("LE POINT ALERTC "+alertcPoint2+" EST INTROUVABLE");
            }
            try {
                // The ErreurAlertc thrown here is caught by the catch below like any other
                // exception and is rethrown with the longer message.
                if (localisation.getTriRoute().estApres(posFinEvn))
                    throw new ErreurAlertc("LE POINT ALERTC DE FIN DOIT ETRE PLACE AVANT "+alertcPoint2);
            }
            catch(Exception e){
                throw new ErreurAlertc("ERREUR LORS DE LA DETERMINATION DE LA POSITION DES POSITIONNEMENTS ALERTC "+alertcPoint2+" - "+localisation.getTriRoute()+" -- "+posFinEvn+e);
            }
            DistanceInfo dInfoA = GestionAlertc.getDistanceInterAlertcSuivant(localisation.getTriRoute(),
                    																		posFinEvn, alertcPoint2);
            LocalisationInfo.ecrireLog("+--> Distance inter alertc fin "+dInfoA.getDistance());
            if (!GestionAlertc.verificationDistanceInterAlertc(dInfoA.getDistance(), alertcPoint2)){
                throw new ErreurLocalisation("DISTANCE INTER ALERTC FIN ERREUR # "+dInfoA.getDistance()+"<"+alertcPoint2.getDistanceAlertc());
            }
            try {
            	posFinEvn = Recherche.getPositionAtDistance(localisation.getTriRoute(), posFinEvn, alertcPoint2.getDistanceAlertc());
            } catch (ErreurLimiteRoute e) {
            	posFinEvn = null;
            }
            if (posFinEvn == null){
                throw new ErreurLocalisation("DISTANCE FIN IMPOSSIBLE A ATTEINDRE");
            }
            DistanceInfo distanceEvn = Distance.distanceEntrePositionnements(localisation.getTriRoute(), posDebutEvn2, posFinEvn);
            LocalisationInfo.ecrireLog("+--> Longueur evenement "+distanceEvn.getDistance());
            if (distanceEvn.estNulle()) {
                throw new ErreurLocalisation("ERREUR DISTANCE NULLE LOCALISATION IMPOSSIBLE");
            }
            localisation.setLongueur(distanceEvn.getDistance());
        } else {
            localisation.setLongueur(longueur);
        }
        // The position is forced to "t" so the core builder walks with the tail-case settings.
        localisation.setPosition("t");
        // The alertc search is off because the points are known. The PR search follows the
        // localisation, and the given alertc points then replace whatever the core builder stored.
        ConstructionInfo infoConstruction = construitEvenement(localisation, localisation.getTriRoute(), false,localisation.getRecherchePrpk(), false, new GeoPoints(), localisation.getLongueur(), false);
        infoConstruction.setAlertcDebut(alertcPoint);
		infoConstruction.setAlertcFin(alertcPoint2);
        return infoConstruction;
    }
    
    /**
     * Logs fields 11 and 10 of the troncon and returns true only when field 11 is "1" or "2" and
     * field 10 is "3".
     */
    private boolean aUnTronconEnFace(InfoTroncon info){
        LocalisationInfo.ecrireLog("+--> Double sens ? "+info.getValeur(11)+"  "+info.getValeur(10));
        return ((info.getValeur(11).equals("2") || info.getValeur(11).equals("1")) && info.getValeur(10).equals("3"));
    }
    
    /**
     * Linear scan using InfoTroncon.equals. It stops at the first match and returns false for an
     * empty list.
     */
    private boolean estDansLaListe(Vector liste, InfoTroncon info){
        int iter = 0, taille = liste.size();
        boolean aTrouve = false, toutParcouru = false;
        if (taille == 0)
            toutParcouru = true;
        while (!aTrouve && !toutParcouru){
            if (info.equals((InfoTroncon)liste.get(iter++)))
                aTrouve = true;
            if (iter == taille)
                toutParcouru = true;
        }
        return aTrouve;
    }
}

/*
 * Finds where a clicked point lies on the road network and turns that location into tooltip
 * labels. One Localisation object is created with the tooltip and relocated on each getLabels
 * call, which then reads the point, route, alertc ends, PR ends and commune from it. Labels added
 * at index 0 end up ahead of earlier ones, so the final order is PR, alertc end, alertc start,
 * route, UTM point, LL point, then commune.
 */
package gls.outils.ui;

import symelin.CartesG2;

import gls.geometry.GeoPoint;
import gls.localisation.Localisation;
import gls.localisation.LocalisationInfo;
import gls.localisation.pr.LocalisantPr;
import gls.outils.ConstantesGLS;

import java.util.Vector;

/**
 * Une infobulle qui charge l'information de localisation associée à la
 * position du point cliqué par l'utilisateur.
 */
public class InfoBulleLocalisation
		extends InfoBulle {
        
    /** Calculateur/Localisateur */
	private Localisation localisation;
    
	/**
	 * Creation d'une nouvelle InfoBulleLocalisation
	 * @param cartes CartesG2
	 */
	public InfoBulleLocalisation(CartesG2 cartes) {
		super(cartes);
        // Reused by every getLabels call, so it holds the position of the most recent click.
        localisation = new Localisation();
	}

	/**
	 * Recherche des labels à partir du point p.
	 * @param p le point cliqué
	 * @return un Vector de LabelChamps
	 */
	public Vector<LabelChamps> getLabels(GeoPoint p) {

		Vector<LabelChamps> vLabels = new Vector<LabelChamps>();
        try{
            localisation.relocaliser(p);       

            // With no position or no construction info, the empty vector is returned.
            if(localisation.estPositionnee() && (localisation.getConstructionInfo()!=null)){
                // Affichage des point d'info
                if(localisation.getPoint()!= null){
                    String libelle = new String("Point : (UTM) "+localisation.getPoint());
                    vLabels.add(new LabelChamps(libelle));
                    libelle = new String("Point : (LL) "+localisation.getPoint().toNewLL());
                    vLabels.add(new LabelChamps(libelle));
                }
                // Validité de la localisation
                if(localisation.getRoute()!=null){       
                    //Affichage de la localisation
                    String libelle = new String("Sur la route "+localisation.getRoute());
                    // Inserted at the front, so it comes before the two point lines already added.
                    vLabels.add(0, new LabelChamps(libelle));
                }
                // Both ends must be non-empty; a single known end shows no alertc line.
                if(!localisation.getAlertcDebut().estVide() && !localisation.getAlertcFin().estVide()){
                    String libelle = new String("Point alertc debut "+localisation.getAlertcDebut().getEntiteAlertc().getLibelle()+" ("+localisation.getAlertcDebut()+")");
                    // The end label goes in front of the start label, so the end appears first.
                    vLabels.add(0, new LabelChamps(libelle));
                    libelle = new String("Point alertc fin "+localisation.getAlertcFin().getEntiteAlertc().getLibelle()+" ("+localisation.getAlertcFin()+")");
                    vLabels.add(0, new LabelChamps(libelle));
                    
                }
                if(!localisation.getPrDebut().estVide() && !localisation.getPrFin().estVide()){
                    // A single PR is shown only when the PR and its distance both match; the same
                    // PR with distances 120 and 340 gives the "Du PR ... au PR ..." form.
                    if (localisation.getPrDebut().equals(localisation.getPrFin()) && localisation.getPrDebut().getDistancePr()==localisation.getPrFin().getDistancePr()) {
                        String libelle = new String("Au PR "+localisation.getPrDebut());
                        vLabels.add(0, new LabelChamps(libelle));
                        
                    } else{
                        LocalisantPr prDebut=localisation.getPrDebut();
                        LocalisantPr prFin=localisation.getPrFin();
                        String libelle = new String("Du PR "+prDebut+" au PR "+prFin);
                        vLabels.add(0, new LabelChamps(libelle));
                    }
                }
                
                if(!ConstantesGLS.estVide(localisation.getCommune())){
                    String libelle = new String("Commune : "+localisation.getCommune());
                    vLabels.add(new LabelChamps(libelle));
                }
            }
        }catch(Exception e){
            // Labels built before the failure are kept; a failure after the point lines still
            // shows them.
            LocalisationInfo.ecrireLogDebug("#--> ERREUR LOCALISATION "+e);
        }
		return vLabels;
	}
}

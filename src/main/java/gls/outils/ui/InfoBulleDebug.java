package gls.outils.ui;

import symelin.CartesG2;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPositionnement;
import gls.localisation.InfoTroncon;
import gls.localisation.LocalisationInfo;
import gls.localisation.recherche.Recherche;

import java.util.Vector;

/**
 * Infobulle de debug s'attachant au routier et affichant des informations
 * détaillées sur le tronçon et sa localisation théorique dans le couche avec
 * son projeté sur un point cliqué par l'utilisateur.
 */
public class InfoBulleDebug
		extends InfoBulle {
	/**
	 * Indent that sets the detail lines apart from the section title in the tooltip.
	 */
	private final static String DECALAGE = "   ";

	/**
	 * Creation d'une nouvelle InfoBulle
	 * @param cartes CartesG2
	 */
	public InfoBulleDebug(CartesG2 cartes) {
		super(cartes);
	}

	/**
	 * Recherche de tous les labels de debug.
	 * @param p coordonnée du point cliqué à l'écran
	 * @return un Vector de LabelChamps contenant les labels à afficher.
	 * Ordre :
	 * 		[0]   : Informations sur le point cliqué.
	 * 		puis pour chaque tronçon associé au point cliqué, du dernier au
	 * 		premier :
	 * 			- Informations sur la localisation P.R.
	 * 			- Informations sur la localisation A.L.C.
	 * 			- Extrémités du tronçon
	 * 			- DF et longueur du tronçon
	 * 			- Distance de projection du point
	 * 			- Libellé et couche du tronçon
	 */
	public Vector<LabelChamps> getLabels(GeoPoint p) {

		// Searches road sections within 30 of the clicked point.
		Vector<InfoTroncon> vInfors = Recherche.getTroncons(LocalisationInfo.LISTE_ROUTES,p,30);

		Vector<LabelChamps> vData = new Vector<LabelChamps>();
        
		if (vInfors != null) {
            //Informations sur les différents tronçons
            for (InfoTroncon infoTroncon:vInfors) {
                // Recherche de la distance au tronçon
                GeoPositionnement distance = new GeoPositionnement(p, infoTroncon);
                // Informations générale sur le troncon

                //Libelle et couche
                String libelle = infoTroncon.getNom() + " (" + infoTroncon.getCouche().getNom() + " - " + infoTroncon.getIdgdf() + ")";
                // Each line is inserted at position 0, so within a section the lines come out in
                // reverse order of insertion: PR first and the title last, and the last section
                // found comes first.
                vData.add(0,new LabelChamps(libelle));

                libelle = DECALAGE.concat("DIST PRJ : " + distance.getDistanceProjection());
                vData.add(0,new LabelChamps(libelle));

                libelle = DECALAGE.concat("DF : " + infoTroncon.getDF() + " - LNG : " + infoTroncon.getLongueur());
                vData.add(0,new LabelChamps(libelle));
                
                GeoPoint p1 = infoTroncon.getPointDebut();
                GeoPoint p2 = infoTroncon.getPointFin();
                libelle = DECALAGE.concat("EXT : " + p1 + " --> " + p2);
                vData.add(0,new LabelChamps(libelle));

                // Informations du tronçon ALC
                libelle = DECALAGE.concat("ALC : " + infoTroncon.getValeur(8) + " - " + infoTroncon.getValeur(9));
                vData.add(0,new LabelChamps(libelle));

                // Informations de localisation PR
                libelle = DECALAGE.concat("PR : " + infoTroncon.getValeur(6) + " - " + infoTroncon.getValeur(7));
                vData.add(0,new LabelChamps(libelle));
            }
        }
        // Informations du pointCliqué
        String ll = p.toNewLL().toString();
        // Inserted last at position 0, so the clicked point's coordinates always head the list,
        // even when no section was found.
        vData.add(0,new LabelChamps(ll));

		return vData;
	}

}

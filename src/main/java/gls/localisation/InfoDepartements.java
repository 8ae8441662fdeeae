package gls.localisation;

import symelin.Enregistrement;
import symelin.IFichierDon;

import java.util.Vector;

/**
 * La liste des départements lue dans la couche des départements de {@link LocalisationInfo}
 * (colonne du numéro), vide sans cette couche.
 */
public class InfoDepartements extends Vector<InfoDepartement> {

    public InfoDepartements() {
        IFichierDon don = LocalisationInfo.getDonDepartement();
        if (don != null) {
            // One entry per record, in record order, for indices 0 to getNbval() - 1. Equal
            // numbers are all kept.
            for (int i = 0; i < don.getNbval(); i++) {
                Enregistrement e = don.getEnreg(i);
                add(new InfoDepartement(LocalisationInfo.getInt(e.getValeur(LocalisationInfo.CHAMP_NUMERO_DEPARTEMENT))));
            }
        }
    }
}

package gls.localisation;

/**
 * Une catégorie de voies localisables (par défaut "ROUTE"), rangée par son libellé ; ses couches
 * et ses modes de localisation ne sont pas encore lus.
 */
public class InfoVoieLocalisation {
    private String libelle;

    public InfoVoieLocalisation(String libelle, String[] couchesPrincipales, String[] couchesSecondaires,
                    boolean localisableParPr, boolean localisableParAlertc, boolean localisableParCommune) {
        // The arrays are not kept, so later changes to them have no effect here.
        this.libelle = libelle;
    }

    public String getLibelle() {
        return libelle;
    }
}

/*
 * Stores named zoom presets in a configuration file. The constructor opens and loads the file.
 * ajouterZoom asks the user for a name, stores the map's current origin and zoom under it among
 * the loaded fields and values, then rewrites the whole file from them. getCoordonneesCourantes
 * builds the stored text from the Cartes given at construction.
 */
package gls.carto;

import symelin.Cartes;

import gls.localisation.LocalisationInfo;
import gls.outils.fichier.FichierCONFIG;

import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

public class GestionZoomPredefini {

    private Cartes carte;
    private FichierCONFIG config;
    private String cheminFichier;

    public GestionZoomPredefini(Cartes carte, String cheminFichier) {
        this.carte = carte;
        config = new FichierCONFIG();
        this.cheminFichier = cheminFichier;
        config.ouvrir(cheminFichier, 2);
        config.charger();
    }

    /**
     * The prompt shows the drawing area corners truncated to whole numbers. An input that
     * LocalisationInfo.estVide treats as empty saves nothing.
     */
    public void ajouterZoom() {
        /*
         * on demande à l'utilisateur de saisir le nom du zoom
         */
        String nomZoom = JOptionPane.showInputDialog("MAX COORD : " + (int) carte.getAireDessin().getMaxX()
                + ";" + (int) carte.getAireDessin().getMaxY() + "\nMIN COORD : " + (int) carte.getAireDessin().getMinX()
                + ";" + (int) carte.getAireDessin().getMinY() + "\nSaisissez le nom du zoom : ");

        if (!LocalisationInfo.estVide(nomZoom)) {
            /*
             * sauvegarde des valeurs
             */
            config.modifierValeur(
                    nomZoom,
                    getCoordonneesCourantes());

            /*
             * on supprime l'ancien fichier de configuration
             */
            try {
                // The file is deleted and rewritten in full from the in-memory fields and values.
                // Write errors are reported to the user, but a failed write can still leave the file missing.
                config.supprimer();
            } catch (Exception e) {
            }

            /*
             * on réenregistre le nouveau fichier de configuration
             */
            try {
                // The file is reopened with mode 1, not the mode 2 used for loading, once the old
                // file has been removed.
                config.ouvrir(
                        cheminFichier,
                        1);

                // Each field is written as one name=value line in getChamps order, paired with the
                // value at the same index in getValeurs.
                for (int i = 0; i < config.getChamps().size(); i++) {
                    config.ecrire((String) config.getChamps().get(i)
                            + "=" + (String) config.getValeurs().get(i)
                            + "\n");
                }
                config.fermer();
            } catch (Exception e) {
                LocalisationInfo.ecrireLogInfo("Erreur d'enregistrement des zooms : " + e);
                JOptionPane.showMessageDialog(null,
                        "Impossible d'enregistrer le fichier de configuration des zooms.",
                        "Erreur", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds x;y;zoom from the origin and zoom factor: origin (120.5, 80.0) at zoom 2.0 gives
     * 120.5;80.0;2.0, the text ajouterZoom saves under the chosen name.
     */
    private String getCoordonneesCourantes() {
        // Logs 0 when carte is null and 1 otherwise.
        LocalisationInfo.ecrireLogDebug(
                "Carte est nulle " + ((carte == null) ? "0" : "1"));

        Point2D.Double origine = carte.getOrigine();
        double valZoom = carte.getValZoom();

        LocalisationInfo.ecrireLogInfo(
                "Coordonnées courantes Av" + origine + " -- "
                + valZoom);

        String coordonnees = String.valueOf(carte.getOrigine().x).concat(";")
                .concat(String.valueOf(carte.getOrigine().y)).concat(";")
                .concat(String.valueOf(carte.getValZoom()));

        LocalisationInfo.ecrireLogInfo("Coordonnées courantes " + coordonnees);

        return coordonnees;
    }
}

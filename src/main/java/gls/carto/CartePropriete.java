/*
 * Reads a map view from a properties file: panel width and height, a rectangle given by two corner
 * points, a zoom mode and label settings. chargementProprietes must run first. Until it does, the
 * corners stay null, so getZoom returns 1.0 and the centre getters use the bounds of the Cartes
 * passed in. Once the corners are loaded, the centre is their midpoint and the zoom factor
 * compares the map extent with the rectangle size.
 */
package gls.carto;

import symelin.Cartes;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class CartePropriete {

    /**
     * Both corners are set together by chargementProprietes, and each getter tests both for null
     * before using them.
     */
    Point2D.Double coinSuperieur = null;
    Point2D.Double coinInferieur = null;
    double centreX;
    double centreY;
    int zoom;
    int hauteur;
    int largeur;
    /**
     * These label defaults are the same ones chargementProprietes falls back to when a key is
     * absent, so a reload also resets them.
     */
    int positionLibelle = -1;
    int tailleLibelle = 2;
    boolean libelleDefini = true;
    private Properties prop;

    /**
     * The keys largeur, hauteur, hautX, hautY, basX and basY are required: a missing one makes
     * Integer.valueOf or Double.valueOf throw, and fields already assigned keep their new values.
     * When absent, zoom keeps its previous value (0 on a new object), while the label keys go back
     * to their defaults. A present libelleDefini is true only for the text true, ignoring case.
     */
    public void chargementProprietes(String cheminFichier) throws FileNotFoundException, IOException {

        prop = new Properties();
        prop.load(new InputStreamReader(new FileInputStream(cheminFichier)));

        largeur = Integer.valueOf(prop.getProperty("largeur"));
        hauteur = Integer.valueOf(prop.getProperty("hauteur"));

        double hautX = Double.valueOf(prop.getProperty("hautX"));
        double hautY = Double.valueOf(prop.getProperty("hautY"));

        double basX = Double.valueOf(prop.getProperty("basX"));
        double basY = Double.valueOf(prop.getProperty("basY"));

        coinSuperieur = new Point2D.Double(hautX, hautY);
        coinInferieur = new Point2D.Double(basX, basY);
        String valeurZoom = prop.getProperty("zoom");
        if (valeurZoom != null) {
            zoom = Integer.valueOf(valeurZoom);
        }

        String valeurPositionLibelle = prop.getProperty("positionLibelle");
        positionLibelle = (valeurPositionLibelle != null)
                ? Integer.valueOf(valeurPositionLibelle)
                : -1;

        String valeurLibelleDefini = prop.getProperty("libelleDefini");
        libelleDefini = (valeurLibelleDefini != null)
                ? Boolean.valueOf(valeurLibelleDefini)
                : true;

        String valeurTailleLibelle = prop.getProperty("tailleLibelle");
        tailleLibelle = (valeurTailleLibelle != null)
                ? Integer.valueOf(valeurTailleLibelle)
                : 2;
    }

    public int getLargeur() {
        return largeur;
    }

    public void setLargeur(int largeur) {
        this.largeur = largeur;
    }

    public int getHauteur() {
        return hauteur;
    }

    public void setHauteur(int hauteur) {
        this.hauteur = hauteur;
    }

    public double getZoom(Cartes cartes) {

        if (coinSuperieur != null && coinInferieur != null) {
            return calcul(cartes,
                    coinSuperieur.x, coinSuperieur.y,
                    coinInferieur.x, coinInferieur.y);
        }
        return 1.0;
    }

    public double getCentreX(Cartes cartes) {
        if (coinSuperieur != null && coinInferieur != null) {
            // The centre is the midpoint of the corners, so x 100 and 300 give 200. The result is
            // also stored in centreX, overwriting anything set through setCentreX.
            centreX = (coinInferieur.x + coinSuperieur.x) / 2.0;
        } else {
            centreX = (cartes.getMaxx() + cartes.getMinx()) / 2f;
        }
        return centreX;
    }

    public void setCentreX(double centreX) {
        this.centreX = centreX;
    }

    public double getCentreY(Cartes cartes) {
        if (coinSuperieur != null && coinInferieur != null) {
            centreY = (coinInferieur.y + coinSuperieur.y) / 2.0;
        } else {
            centreY = (cartes.getMiny() + cartes.getMaxy()) / 2f;
        }
        return centreY;
    }

    public void setCentreY(double centreY) {
        this.centreY = centreY;
    }

    /**
     * Divides each axis of the map extent by the same axis of the corner rectangle and keeps the
     * larger or the smaller ratio. For example, an extent of 1000 by 500 and a rectangle of 100 by
     * 100 give 10 and 5, so 10 when enlarging and 5 otherwise.
     */
    private double calcul(Cartes cartes, double x1, double y1, double x2, double y2) {

        double ecartX = Math.abs(x1 - x2);
        double ecartY = Math.abs(y1 - y2);
        double etendueX = Math.abs(cartes.getMaxx() - cartes.getMinx());
        double etendueY = Math.abs(cartes.getMaxy() - cartes.getMiny());

        // With zoom -1 the choice follows the Cartes shape, enlarging when it is wider than tall.
        // Otherwise only 0 enlarges, and 0 is also the value when the zoom key was never read.
        boolean agrandissement = (zoom == -1) ? cartes.getWidth() > cartes.getHeight() : (zoom == 0);

        return (agrandissement)
                ? Math.max(etendueX / ecartX, etendueY / ecartY)
                : Math.min(etendueX / ecartX, etendueY / ecartY);
    }

    public boolean isLibelleDefini() {
        return libelleDefini;
    }

    public int getPositionLibelle() {
        return positionLibelle;
    }

    public int getTailleLibelle() {
        return tailleLibelle;
    }

    public void setTailleLibelle(int tailleLibelle) {
        this.tailleLibelle = tailleLibelle;
    }

}

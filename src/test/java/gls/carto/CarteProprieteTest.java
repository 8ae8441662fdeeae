/*
 * Checks how the map properties derive the centre, zoom and label size, first from the loaded
 * layers alone and then from a properties file that gives the picture size and two corner
 * coordinates.
 */
package gls.carto;

import static org.junit.Assert.*;

import symelin.CartesG2;
import symelin.CoucheStatiqueD;

import gls.localisation.Routes;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CarteProprieteTest {
    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    /**
     * Writes a 640 × 480 file whose upper corner is (X0, Y0 + 1000) and lower corner is (X0 +
     * 1000, Y0). The given text is appended as extra keys, and the file path is returned.
     */
    private String proprietes(String texte) throws Exception {
        File f = dossier.newFile();
        try (FileWriter w = new FileWriter(f)) {
            w.write("largeur=640\nhauteur=480\nhautX=" + (Routes.X0 + 0) + "\nhautY=" + (Routes.Y0 + 1000) + "\nbasX="
                            + (Routes.X0 + 1000) + "\nbasY=" + (Routes.Y0 + 0) + "\n" + texte);
        }
        return f.getPath();
    }

    @Test
    public void centreEtZoomDuFichierDeProprietes() throws Exception {
        // carte de 5000 x 2000 m (le département), coins distants de 1000 x 1000 m
        CartesG2 cartes = new CartesG2();
        for (CoucheStatiqueD c : Routes.couches())
            cartes.ajouteCouche(c);
        CartePropriete p = new CartePropriete();
        // With no file loaded, the centre comes from the layers and is expected at X0 + 1500.
        assertEquals(Routes.X0 + 1500, p.getCentreX(cartes), 1);

        p.chargementProprietes(proprietes("zoom=1\ntailleLibelle=4"));
        assertEquals(640, p.getLargeur());
        // With a file loaded, the centre is the middle of its corners: X0 + 1000/2 and Y0 +
        // 1000/2.
        assertEquals(Routes.X0 + 500, p.getCentreX(cartes), 1e-6);
        assertEquals(Routes.Y0 + 500, p.getCentreY(cartes), 1e-6);
        // With zoom=1 the expected zoom is 2, equal to the map's 2000 m height over the corners'
        // 1000 m span.
        assertEquals(2, p.getZoom(cartes), 1e-3);
        assertEquals(4, p.getTailleLibelle());

        // sans clé zoom (nouvelle carte : zoom 0), le plus grand rapport
        p = new CartePropriete();
        p.chargementProprietes(proprietes(""));
        // Without the zoom key the larger ratio is used: 5000/1000 = 5 beats 2000/1000 = 2.
        assertEquals(5, p.getZoom(cartes), 1e-3);
        // No label size key gives a default of 2.
        assertEquals(2, p.getTailleLibelle());
    }
}

/*
 * Tests three tooltip providers on a CartesG2 holding the Routes layers, for a point at x = X0 +
 * 1600, 3 m off D1. They give the objects under the point, debug details of the segment, and the
 * localisation text. Labels are joined into one string so a whole list compares at once.
 */
package gls.outils.ui;

import static org.junit.Assert.*;

import symelin.CartesG2;
import symelin.CoucheStatiqueD;

import gls.geometry.GeoPoint;
import gls.localisation.LocalisationInfo;
import gls.localisation.Routes;
import gls.outils.fichier.FichierCONFIG;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class InfoBulleTest {
    /**
     * JUnit creates a new test instance per method, so each test gets its own CartesG2.
     */
    private CartesG2 cartes = new CartesG2();
    private GeoPoint p = new GeoPoint(Routes.X0 + 1600, Routes.Y0 + 3);

    @Before
    public void initialiser() throws Exception {
        for (CoucheStatiqueD c : Routes.couches())
            cartes.ajouteCouche(c);
        // Here LocalisationInfo.initialiser receives the CartesG2 itself rather than a map of
        // layers.
        LocalisationInfo.initialiser(new FichierCONFIG(Routes.chemin("/gls/localisation/localisation.cfg")), cartes);
    }

    private static String libelles(Vector<LabelChamps> v) {
        // Each label is followed by "|", so the expected strings end with one.
        String s = "";
        for (LabelChamps l : v)
            s += l.getLibelle() + "|";
        return s;
    }

    @Test
    public void donneLesObjetsSousLePoint() {
        // T1 spans x = 1000 to 2000, and the zone rectangle covers the point for both the
        // department and the commune.
        assertEquals("mainroad : T1|zonedepartement : Isère|zonecommune : Grenoble|",
                        libelles(new InfoBulleCouche(cartes).getLabels(p)));
    }

    @Test
    public void donneLeTronconEtSaLocalisation() {
        String debug = libelles(new InfoBulleDebug(cartes).getLabels(p));
        // "2 - 900" and "A2 - 500" are the PR and ALERT-C values from T1's row in Routes.
        assertTrue(debug, debug.contains("|   PR : 2 - 900|   ALC : A2 - 500|"));
        assertTrue(debug, debug.endsWith("D1 (mainroad - T1)|"));

        // The point is snapped onto the road, so both coordinate lines use y = Y0 and not Y0 + 3.
        // PR 2 lies at 1100, which gives 2+500.
        assertEquals("Au PR (38)2+500|Sur la route D1|Point : (UTM) " + new GeoPoint(Routes.X0 + 1600, Routes.Y0)
                        + "|Point : (LL) " + new GeoPoint(Routes.X0 + 1600, Routes.Y0).toNewLL() + "|Commune : Grenoble|",
                        libelles(new InfoBulleLocalisation(cartes).getLabels(p)));
    }
}

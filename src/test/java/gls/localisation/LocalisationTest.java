/*
 * Tests LocalisationInfo and Localisation on the in-memory D1 layers that Routes sets up before
 * each test. It covers the listed routes, PRs and department, PR bounds in longitude/latitude, and
 * relocating a point onto the nearest road.
 */
package gls.localisation;

import static org.junit.Assert.*;

import gls.geometry.GeoPoint;
import gls.localisation.exception.ErreurLocalisation;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class LocalisationTest {

    @Before
    public void initialiser() throws Exception {
        // LocalisationInfo is used through static calls, so each test reinitialises it from the
        // Routes layers.
        Routes.initialiser();
    }

    @Test
    public void initialiserDonneLesRoutesLesPrEtLeursCoordonnees() {
        assertEquals(Arrays.asList("D1"), LocalisationInfo.getListeRoutes());
        assertEquals(Arrays.asList("1", "2", "3"), LocalisationInfo.getListePr("D1"));
        assertEquals(38, LocalisationInfo.getListeDepartements().get(0).getNumero());
        // zone UTM 31 du fichier de réglages, pour LocalisationInfo comme pour GeoPoint
        Double[] pr2 = LocalisationInfo.getPrBounds("D1", "2");
        // pr2[0] is a longitude: PR 2 lies at X0 + 1100, Y0, and toNewLL of that point must give
        // the same value to 1e-9.
        assertEquals(3.0, pr2[0], 0.05);
        assertEquals(new GeoPoint(Routes.X0 + 1100, Routes.Y0).toNewLL().getX(), pr2[0], 1e-9);
        // An unknown PR number gives null rather than an exception.
        assertNull(LocalisationInfo.getPrBounds("D1", "9"));
    }

    @Test
    public void localiseUnPointAuPrLePlusProche() throws Exception {
        Localisation l = new Localisation();
        // The point is 1600 m along D1 and 3 m off the road. PR 2 is at 1100, so the position
        // reads (38)2+500.
        l.relocaliser(new GeoPoint(Routes.X0 + 1600, Routes.Y0 + 3));
        assertTrue(l.estPositionnee());
        assertEquals("D1", l.getRoute());
        assertEquals("(38)2+500", l.getPrDebut().toString());
        assertEquals("Grenoble", l.getCommune());
        // le tronçon T1 est numérisé à l'envers des PR
        assertFalse(l.getSens().getSensRoutePrpkOk());

        // At 300 m off the road relocaliser throws ErreurLocalisation, and the Localisation
        // becomes unpositioned even though it was positioned just before.
        try {
            l.relocaliser(new GeoPoint(Routes.X0 + 1600, Routes.Y0 + 300));
            fail();
        } catch (ErreurLocalisation e) {
            assertFalse(l.estPositionnee());
        }
    }
}

/*
 * Tests Construction, which builds an event as a list of points along D1, with its length and its
 * end PRs. The input is either a located point and a length, two PR references, or two ALERT-C
 * points. It also covers the errors raised for an unknown PR or road and for distances beyond the
 * road. Each test starts from fresh Routes layers and a new Localisation. Since D1 lies along y =
 * Y0, positions are checked as abscissas from X0 to within 1 m.
 */
package gls.localisation.construction;

import static org.junit.Assert.*;

import gls.geometry.GeoPoint;
import gls.localisation.Localisation;
import gls.localisation.LocalisationInfo;
import gls.localisation.Routes;
import gls.localisation.alertc.LocalisantAlertc;
import gls.localisation.exception.ErreurAlertc;
import gls.localisation.exception.ErreurAxeInconnu;
import gls.localisation.exception.ErreurLocalisation;
import gls.localisation.exception.ErreurPR;
import gls.localisation.exception.LocalisationErreurDistancePrpk;
import gls.localisation.pr.LocalisantPr;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class ConstructionTest {
    /**
     * Replaced before each test. construitEvenement() without arguments takes the position,
     * length, direction and position mode from it.
     */
    private Localisation localisation;

    @Before
    public void initialiser() throws Exception {
        Routes.initialiser();
        localisation = new Localisation();
    }

    /** Les abscisses (depuis X0) du premier et du dernier point de l'évènement. */
    private static void extremites(ConstructionInfo info, double debut, double fin) {
        // Points run in construction order, so firstElement is where the building started.
        Vector<GeoPoint> points = info.getListePoints();
        assertEquals(debut, points.firstElement().getX() - Routes.X0, 1);
        assertEquals(fin, points.lastElement().getX() - Routes.X0, 1);
    }

    @Test
    public void construitDUnPointSurLaLongueurDemandeeJusquAuBoutDeLaRoute() throws Exception {
        localisation.relocaliser(new GeoPoint(Routes.X0 + 1600, Routes.Y0 + 3));
        // From x = 1600, a length of 300 m ends at 1300: building runs towards decreasing x, back
        // to the start of the road.
        localisation.setLongueur(300);
        ConstructionInfo info = new Construction(localisation).construitEvenement();
        assertEquals(300, info.getLongueur());
        extremites(info, 1600, 1300);
        // les PR d'extrémité dans l'ordre des PR
        assertEquals("(38)2+200", info.getPrDebut().toString());
        // 1300 is PR 2 (1100) + 200 and 1600 is PR 2 + 500. The start PR is the lower one, even
        // though the points begin at 1600.
        assertEquals("(38)2+500", info.getPrFin().toString());

        // 5000 m exceeds the 1600 m left to the road start at x = 0, so the length is cut to 1600
        // and the start PR becomes 1+0.
        localisation.setLongueur(5000);
        info = new Construction(localisation).construitEvenement();
        assertEquals(1600, info.getLongueur());
        extremites(info, 1600, 0);
        assertEquals("(38)1+0", info.getPrDebut().toString());
    }

    @Test
    public void construitEnDoubleSensEnTeteAuBoutDeLaRoute() throws Exception {
        localisation.relocaliser(new GeoPoint(Routes.X0 + 300, Routes.Y0 + 3));
        localisation.setLongueur(1200);
        // Bidirectional, in head position, from x = 300 on T0; the expected result keeps both the
        // first and the last point at 300.
        localisation.getSens().set(LocalisationInfo.SENS_EVENEMENT_BIDIRECTIONNEL);
        localisation.setPosition(LocalisationInfo.POSITION_TETE);
        // aucun tronçon au-delà du premier en face : la construction s'arrête au bout de la route
        extremites(new Construction(localisation).construitEvenement(), 300, 300);
    }

    @Test
    public void construitDePrAPr() throws Exception {
        // (38)1+500 is x = 500 and (38)2+300 is x = 1400, 900 m apart. The points run from 1400
        // back to 500, while getPrDebut still gives 1+500.
        ConstructionInfo info = new Construction(localisation).construitEvenement(new LocalisantPr("(38)1+500"),
                        new LocalisantPr("(38)2+300"), "D1", true);
        assertEquals(900, info.getLongueur());
        extremites(info, 1400, 500);
        assertEquals("(38)1+500", info.getPrDebut().toString());
    }

    @Test
    public void refuseUnPrAbsentOuUneDistanceAuDelaDeLaRoute() throws Exception {
        Construction c = new Construction(localisation);
        try {
            // D1 has no PR 7, so ErreurPR is expected.
            c.construitEvenement(new LocalisantPr("(38)7+0"), null, "D1", true);
            fail();
        } catch (ErreurPR e) {
        }
        try {
            // D9 is not a known road, so ErreurAxeInconnu is expected.
            c.construitEvenement(new LocalisantPr("(38)1+0"), null, "D9", true);
            fail();
        } catch (ErreurAxeInconnu e) {
        }
        // PR 3 + 1500 : 900 m seulement jusqu'au bout de la route
        try {
            // PR 3 at x = 2100 plus 1500 would reach 3600, past the road end at 3000.
            c.construitEvenement(new LocalisantPr("(38)3+1500"), null, "D1", true);
            fail();
        } catch (LocalisationErreurDistancePrpk e) {
        }
        // gestionFinRoute is a static field, so this value persists after the test. With it false
        // the same request still fails; the catch accepts ErreurLocalisation or any subclass of
        // it.
        LocalisationInfo.gestionFinRoute = false;
        try {
            c.construitEvenement(new LocalisantPr("(38)3+1500"), null, "D1", true);
            fail();
        } catch (ErreurLocalisation e) {
        }
    }

    @Test
    public void construitDAlertcAAlertc() throws Exception {
        // Loads the ALERT-C entities from a test resource into the static map listeEntiteAlertc,
        // keyed by names such as A1.
        LocalisationInfo.initialiserAlertc(Routes.chemin("/gls/localisation/alertc.txt"));
        Construction c = new Construction(localisation);
        LocalisantAlertc a1 = new LocalisantAlertc(LocalisationInfo.listeEntiteAlertc.get("A1"), 0);
        // A2 sits at x = 1500, so an offset of 200 lands at 1300. A1 at 500 with offset 0 closes
        // an 800 m event whose points run from 1300 to 500.
        LocalisantAlertc a2 = new LocalisantAlertc(LocalisationInfo.listeEntiteAlertc.get("A2"), 200);
        ConstructionInfo info = c.construitEvenement(a2, a1, "P");
        assertEquals(800, info.getLongueur());
        extremites(info, 1300, 500);
        try {
            // The pair A1 to B1 is refused with ErreurAlertc.
            c.construitEvenement(a1, new LocalisantAlertc(LocalisationInfo.listeEntiteAlertc.get("B1"), 0), "P");
            fail();
        } catch (ErreurAlertc e) {
        }
    }
}

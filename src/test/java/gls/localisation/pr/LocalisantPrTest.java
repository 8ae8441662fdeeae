/*
 * Tests parsing and printing of PR references written as (department)PR+distance, then their
 * ordering and equality.
 */
package gls.localisation.pr;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalisantPrTest {

    @Test
    public void litEtEcritDeptPrPlusDistance() {
        // "(5)12+350" gives department 5, PR 12 and distance 350. toString pads the department to
        // two digits, and toString(false) leaves it out.
        LocalisantPr pr = new LocalisantPr("(5)12+350");
        assertEquals(12, pr.getPr());
        assertEquals(5, pr.getDepartement());
        assertEquals(350, pr.getDistancePr());
        assertEquals("(05)12+350", pr.toString());
        assertEquals("12+350", pr.toString(false));

        // Without a department or distance, aDepartement is false and the distance prints as +0.
        // Text that does not parse, such as "x+3", prints as an empty string.
        pr = new LocalisantPr("12");
        assertFalse(pr.aDepartement());
        assertEquals("12+0", pr.toString());
        assertTrue(new LocalisantPr("").estVide());
        assertEquals("", new LocalisantPr("x+3").toString());
    }

    @Test
    public void comparePrDepartementsEtDistances() {
        LocalisantPr a = new LocalisantPr("(38)12+350");
        assertTrue(a.estAvant(new LocalisantPr("(38)13+0")));
        assertTrue(a.estAvant(new LocalisantPr("(38)12+400")));
        assertTrue(new LocalisantPr("(38)12+400").estApres(a));
        // d'un département à l'autre, l'ordre des PR s'inverse
        assertTrue(a.estAvant(new LocalisantPr("(73)3+0")));
        // equals with a String is expected true here despite the different distance. equals(…,
        // true) fails for department 73 against 38 but passes when the other reference has no
        // department.
        assertTrue(a.equals("12+900"));
        assertFalse(a.equals(new LocalisantPr("(73)12+350"), true));
        assertTrue(a.equals(new LocalisantPr("12+350"), true));
    }
}

/*
 * Checks two report beans. The first is the sort order of patrol rows: by date key, then sector,
 * then start hour, with a row that has no date key placed first. The second is the values that a
 * road-section dashboard bean derives from its constructor arguments, and how its setters change
 * or ignore them.
 */
package com.normetec.prismbirtbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class SyntheseBeansTest {

    /**
     * Builds a row with only the three fields the ordering reads, so nothing else can affect the
     * comparison.
     */
    private static SyntheseViseeBeanPatrouille patrouille(String dateCompare, String cerd, String heureDebut) {
        SyntheseViseeBeanPatrouille p = new SyntheseViseeBeanPatrouille();
        p.setDateCompare(dateCompare);
        p.setCerd(cerd);
        p.setHeureDebut(heureDebut);
        return p;
    }

    @Test
    public void patrouillesTrieesParDateCerdPuisHeure() {
        SyntheseViseeBeanPatrouille a = patrouille("20260114", "Nord", "08:05");
        SyntheseViseeBeanPatrouille b = patrouille("20260113", "Sud", "06:00");
        SyntheseViseeBeanPatrouille c = patrouille("20260113", "Nord", "14:30");
        SyntheseViseeBeanPatrouille d = patrouille("20260113", "Nord", "06:50");
        List<SyntheseViseeBeanPatrouille> lignes = new ArrayList<>(Arrays.asList(a, b, c, d));
        Collections.sort(lignes);
        // Trace: b, c and d share date 20260113, and "Nord" sorts before "Sud", so c and d come
        // before b. Between c and d, 06:50 sorts before 14:30. The later date puts a last.
        assertEquals(Arrays.asList(d, c, b, a), lignes);
        // sans clé de tri, une ligne passe avant les lignes datées
        assertEquals(-1, Integer.signum(patrouille("", "Nord", "08:00").compareTo(a)));
        // Same rule from the other side: the dated row compares after an undated one, whatever the
        // sector and hour.
        assertEquals(1, Integer.signum(a.compareTo(patrouille("", "Sud", "09:00"))));
    }

    @Test
    public void tableauDeBordCalculeNombrePatrouillesPrEtDates() {
        Date passage = new Date(1768377600000L);
        SyntheseTableauBordStatistiqueSchemaRoutierBean troncon = new SyntheseTableauBordStatistiqueSchemaRoutierBean(
                "T1", "RD 12", 75, 4, new String[] {"P1", "P2", "P3"}, passage, null, null, null,
                "12", "350", "15", "0", "Circuit A", "Est", "Meaux", "N1", 2650);
        assertEquals(75, troncon.getFrequence());
        // The count comes from the length of the three-id array, not from a stored number.
        assertEquals(3, troncon.getNbPatrouilles());
        troncon.setNbPatrouilles(9);
        // The setter leaves the derived count unchanged, so the 9 is not kept.
        assertEquals(3, troncon.getNbPatrouilles());
        // The kilometre marker and offset strings are joined with "+": "12" and "350" give
        // "12+350".
        assertEquals("12+350", troncon.getPrAbsDebut());
        assertEquals("15+0", troncon.getPrAbsFin());
        assertEquals(passage, troncon.getDateDernierPassage());
        assertNull(troncon.getDateMaj());
        assertEquals(-1, troncon.getDistanceCumulee());

        // A null id array counts as zero patrols instead of failing.
        troncon.setIdPatrouilles(null);
        assertEquals(0, troncon.getNbPatrouilles());
        // A timestamp of -1 clears the last-passage date to null.
        troncon.setDateDernierPassage(-1);
        assertNull(troncon.getDateDernierPassage());
    }
}

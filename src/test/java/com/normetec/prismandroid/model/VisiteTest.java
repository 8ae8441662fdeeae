/*
 * Checks that a dated Visite accepts only the readings created on its own calendar day, while an
 * undated Visite accepts all of them. Visits compare and are equal by day, not by time of day or
 * by label.
 */
package com.normetec.prismandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;

import org.junit.Test;

import java.util.GregorianCalendar;

public class VisiteTest {

	private static EvenementAvecDistance releve(long date) {
		EvenementAvecDistance couple = new EvenementAvecDistance();
		couple.e = new Evenement(null);
		couple.e.setDateCreation(date);
		return couple;
	}

	@Test
	public void uneVisiteDateeNeRetientQueLesRelevesDeSonJour() {
		// Months are zero-based in GregorianCalendar, so 0 is January; 23:30 and 00:10 sit on
		// either side of midnight to test the day boundary.
		long matin = new GregorianCalendar(2025, 0, 9, 8, 0).getTimeInMillis();
		long soir = new GregorianCalendar(2025, 0, 9, 23, 30).getTimeInMillis();
		long lendemain = new GregorianCalendar(2025, 0, 10, 0, 10).getTimeInMillis();
		Visite visite = new Visite(matin, "Visite du");
		assertEquals("Visite du 09/01/2025", visite.toString());
		assertTrue(visite.accept(releve(soir)));
		assertFalse(visite.accept(releve(lendemain)));
		assertTrue(new Visite().accept(releve(lendemain)));
		assertTrue(visite.getJour().compareTo(new Visite(lendemain, "").getJour()) < 0);
		// Same day but a different hour and label, and still equal.
		assertEquals(visite, new Visite(soir, "autre"));
	}
}

/*
 * Checks GeoPoint's conversions between longitude/latitude in degrees and UTM metres, and its
 * projection of a point onto a segment. Metres are compared to a centimetre and degrees to 1e-7.
 */
package gls.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoPointTest {

	/**
	 * Zone UTM 30 N (par defaut) : le meridien central -3 deg donne l'abscisse 500000 m, et la
	 * latitude 45 deg l'arc de meridien 4984944.38 m reduit par 0.9996.
	 */
	@Test
	public void convertitEntreLatLongEtUTM() {
		GeoPoint p = new GeoPoint(-3, 45);
		// toUTM converts in place and returns the same object, whereas toNewLL below must return a
		// new one.
		assertSame(p, p.toUTM());
		assertEquals(500000, p.getX(), 0.01);
		assertEquals(4982950.40, p.getY(), 0.01);

		// Round trip: converting to UTM and back must give the starting degrees again within 1e-7.
		GeoPoint utm = new GeoPoint(-1.5536, 47.2184).toUTM();
		GeoPoint ll = utm.toNewLL();
		assertEquals(-1.5536, ll.getX(), 1e-7);
		assertEquals(47.2184, ll.getY(), 1e-7);
		assertFalse(ll == utm);
	}

	@Test
	public void projetteSurLeSegment() {
		// (2, 3) projected onto the segment from (0, 0) to (4, 0) falls at its foot (2, 0), which
		// lies on the segment. (5, 3) projects past the end x = 4, so estDansLePlan is false. A
		// zero-length segment gives back the point itself.
		GeoPoint p = new GeoPoint(2, 3).projection(0, 0, 4, 0);
		assertEquals(new GeoPoint(2, 0), p);
		assertTrue(p.estDansLePlan(0, 0, 4, 0));
		assertFalse(new GeoPoint(5, 3).projection(0, 0, 4, 0).estDansLePlan(0, 0, 4, 0));
		assertEquals(new GeoPoint(1, 1), new GeoPoint(1, 1).projection(1, 1, 1, 1));
		// With the values 0, 4 and 3, the expected point is (3, 0), three units along the 4-unit
		// segment.
		assertEquals(new GeoPoint(3, 0), GeoPoint.recalculLongueur(new GeoPoint(0, 0), new GeoPoint(4, 0), 0, 4, 3));
	}
}

/*
 * Checks UnPoint conversions between longitude/latitude and UTM in both hemispheres, and
 * projection of a point onto a line with a test of whether the foot lies within the segment.
 */
package commun;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnPointTest {

	@Test
	public void convertitEntreLongitudeLatitudeEtUTM() {
		// tour Eiffel : 2°17'40,2" E 48°51'29,6" N, fuseau 31 : 448 252 E 5 411 933 N
		UnPoint utm = new UnPoint(2.2945, 48.858222).toUTM(31);
		// A tolerance of 3 m allows for rounding in the published reference coordinates.
		assertEquals(448252, utm.X, 3);
		assertEquals(5411933, utm.Y, 3);
		UnPoint ll = utm.toLL(31, "N");
		// Converting back must return the start point to within 1e-7°, so the two conversions must
		// be inverses.
		assertEquals(2.2945, ll.X, 1e-7);
		assertEquals(48.858222, ll.Y, 1e-7);

		// The "S" hemisphere flag lets a southern point in zone 23 come back to its negative
		// latitude.
		UnPoint sud = new UnPoint(-47.93, -15.78).toUTM(23).toLL(23, "S");
		assertEquals(-15.78, sud.y, 1e-5);
	}

	@Test
	public void projetteSurUneDroite() {
		// (5, 5) projects onto the x-axis segment from (0, 0) to (10, 0) at (5, 0), inside the
		// segment.
		UnPoint p = new UnPoint(5, 5).projection(0, 0, 10, 0);
		assertTrue(p.equals(5f, 0f));
		assertTrue(p.estDansLePlan(0, 0, 10, 0));
		// (15, 5) projects to (15, 0), past the segment end at x = 10, so it is reported outside.
		assertFalse(new UnPoint(15, 5).projection(0, 0, 10, 0).estDansLePlan(0, 0, 10, 0));
		// When both line points coincide at (1, 1), the projection is expected to return that
		// point.
		assertTrue(new UnPoint(3, 4).projection(1, 1, 1, 1).equals(1f, 1f));
	}
}

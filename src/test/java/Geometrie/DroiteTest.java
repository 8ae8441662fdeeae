/*
 * Checks that a Droite crosses a Circle in two, one or no points, with null filling any unused
 * slot of the two-slot result.
 */
package Geometrie;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

public class DroiteTest {

	@Test
	public void coupeUnCercleEnZeroUnOuDeuxPoints() {
		Circle c = new Circle(new Point2D.Double(10, 0), 5);
		Point2D.Double[] p = new Droite(0, 0, 1, 0).intersection(c);
		assertEquals(new Point2D.Double(5, 0), p[0]);
		assertEquals(new Point2D.Double(15, 0), p[1]);
		// The line y = 5 just touches the circle of radius 5 centred at (10, 0), so only (10, 5)
		// comes back.
		p = new Droite(0, 5, 1, 5).intersection(c);
		assertEquals(new Point2D.Double(10, 5), p[0]);
		assertNull(p[1]);
		assertArrayEquals(new Point2D.Double[2], new Droite(0, 6, 1, 6).intersection(c));
	}
}

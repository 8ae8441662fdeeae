package Geometrie;

import java.awt.geom.Point2D;

/**
 * Droite passant par deux points.
 */
public class Droite {

	/**
	 * The line is kept as (x1, y1) plus t times (dx, dy): t = 0 is the first point and t = 1 is
	 * the second.
	 */
	private final double x1, y1, dx, dy;

	public Droite(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.dx = x2 - x1;
		this.dy = y2 - y1;
	}

	/**
	 * Points d'intersection avec un cercle : toujours deux cases, null quand il n'y a pas de
	 * (seconde) intersection.
	 */
	public Point2D.Double[] intersection(Circle c) {
		Point2D.Double[] res = new Point2D.Double[2];
		double fx = x1 - c.centre.x, fy = y1 - c.centre.y;
		// Putting the line into the circle equation gives a t² + b t + d = 0. For line (0,0)-(1,0)
		// and the unit circle at the origin: a = 1, b = 0, d = -1, so t = -1 and t = 1.
		double a = dx * dx + dy * dy, b = 2 * (fx * dx + fy * dy), d = fx * fx + fy * fy - c.rayon * c.rayon;
		double disc = b * b - 4 * a * d;
		// a is zero when both points coincide. disc is negative when the line misses the circle.
		if (a == 0 || disc < 0)
			return res;
		double r = Math.sqrt(disc), t1 = (-b - r) / (2 * a), t2 = (-b + r) / (2 * a);
		res[0] = new Point2D.Double(x1 + t1 * dx, y1 + t1 * dy);
		// disc of zero means a tangent, so only res[0] is set. t is not limited to [0, 1], so
		// points can lie beyond the two defining points.
		if (disc > 0)
			res[1] = new Point2D.Double(x1 + t2 * dx, y1 + t2 * dy);
		return res;
	}
}

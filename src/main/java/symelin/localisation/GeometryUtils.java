package symelin.localisation;

import java.util.List;

/**
 * Calculs de distances planes (coordonnées UTM ou de la table).
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * Distance euclidienne entre deux points
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Distance d'un point au segment [a, b]
	 */
	private static double distanceSegment(double x, double y, double[] a, double[] b) {
		double dx = b[0] - a[0];
		double dy = b[1] - a[1];
		double l2 = dx * dx + dy * dy;
		// t is the projection of the point along the segment, as a fraction of its length. A
		// zero-length segment uses a. Clamping keeps the foot on the segment. Example: a=(0,0),
		// b=(10,0), point (15,3): t=1.5 is clamped to 1, giving hypot(5,3)≈5.83.
		double t = l2 == 0 ? 0 : ((x - a[0]) * dx + (y - a[1]) * dy) / l2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(x - (a[0] + t * dx), y - (a[1] + t * dy));
	}

	/**
	 * Distance minimale d'un point à une polyligne
	 *
	 * @param pts sommets {x, y} de la polyligne
	 */
	public static double pointToLineDist(float x, float y, List<double[]> pts) {
		// A single vertex is treated as a point. An empty list returns Double.MAX_VALUE.
		if (pts.size() == 1) {
			return Math.hypot(x - pts.get(0)[0], y - pts.get(0)[1]);
		}
		double min = Double.MAX_VALUE;
		for (int i = 1; i < pts.size(); i++) {
			min = Math.min(min, distanceSegment(x, y, pts.get(i - 1), pts.get(i)));
		}
		return min;
	}

	/**
	 * Distance signée d'un point à un polygone : positive à l'intérieur, nulle sur le bord,
	 * négative (opposée de la distance au contour) à l'extérieur.
	 *
	 * @param ring sommets {x, y} du contour
	 */
	public static double pointToPolygonDist(float x, float y, List<double[]> ring) {
		boolean dedans = false;
		// Ray casting: each edge crossed by a horizontal ray to the right flips dedans. j trails i
		// so the last-to-first edge is tested too. The crossing test rules out horizontal edges,
		// so there is no division by zero.
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			double[] a = ring.get(i);
			double[] b = ring.get(j);
			if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
				dedans = !dedans;
			}
		}
		// The ring goes to pointToLineDist as given, so the closing edge counts only if the first
		// vertex is repeated at the end.
		double d = pointToLineDist(x, y, ring);
		return dedans ? d : -d;
	}

	/**
	 * Longueur d'une polyligne
	 */
	public static double calculerLongueur(float[] x, float[] y) {
		double longueur = 0;
		// Fewer than two points give 0.
		for (int i = 1; i < x.length; i++) {
			longueur += distance(x[i - 1], y[i - 1], x[i], y[i]);
		}
		return longueur;
	}
}

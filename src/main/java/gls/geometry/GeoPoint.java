package gls.geometry;

import java.awt.geom.Point2D;

import commun.UnPoint;
import gls.localisation.LocalisationInfo;

/**
 * Point de la carte en double precision, en metres UTM par defaut (x = longitude et y = latitude
 * apres {@link #toLL()}).
 */
public class GeoPoint {
	/** indice du segment sur lequel le point a ete projete */
	public int tag_int;
	public String tag_string;
	public double tag_double;

	private double x;
	private double y;
	/**
	 * -1 is the "unknown" value that getZ reports until setZ is called.
	 */
	private double z = -1;

	public GeoPoint() {
	}

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public GeoPoint(Point2D.Float p) {
		// Float coordinates are widened to double.
		this(p.x, p.y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * @return l'altitude, -1 si elle n'est pas connue
	 */
	public double getZ() {
		return z;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double distance(GeoPoint p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	public double distance(float px, float py) {
		return Math.hypot(px - x, py - y);
	}

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Projection orthogonale du point sur la droite passant par les deux points (le premier point
	 * pour un segment de longueur nulle).
	 *
	 * @return un nouveau point
	 */
	public GeoPoint projection(float x1, float y1, float x2, float y2) {
		double dx = x2 - x1, dy = y2 - y1;
		double l2 = dx * dx + dy * dy;
		if (l2 == 0) {
			return new GeoPoint(x1, y1);
		}
		// t is not clamped. Outside 0..1 the point lies beyond the segment ends.
		double t = ((x - x1) * dx + (y - y1) * dy) / l2;
		return new GeoPoint(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * @return vrai si le point est dans le rectangle englobant du segment (bords compris)
	 */
	public boolean estDansLePlan(float x1, float y1, float x2, float y2) {
		// Bounds are inclusive. On a vertical segment, x must equal x1 exactly to pass.
		return Math.min(x1, x2) <= x && x <= Math.max(x1, x2) && Math.min(y1, y2) <= y && y <= Math.max(y1, y2);
	}

	public static boolean estDansLePlan(float x, float y, float x1, float y1, float x2, float y2) {
		return new GeoPoint(x, y).estDansLePlan(x1, y1, x2, y2);
	}

	/**
	 * @return le point a la distance nouvelleLongueur de a vers b, b etant a longueurSegment de a
	 */
	public static GeoPoint recalculLongueur(GeoPoint a, GeoPoint b, int tag, double longueurSegment,
			double nouvelleLongueur) {
		// longueurSegment must not be 0. Example: a = (0,0), b = (10,0), longueurSegment 10,
		// nouvelleLongueur 4 gives (4,0). A ratio above 1 goes past b.
		double r = nouvelleLongueur / longueurSegment;
		GeoPoint p = new GeoPoint(a.x + (b.x - a.x) * r, a.y + (b.y - a.y) * r);
		p.tag_int = tag;
		return p;
	}

	/**
	 * Convertit le point de UTM ({@link LocalisationInfo#zoneUTM}, {@link LocalisationInfo#hemisphereUTM}) en longitude/latitude
	 * WGS84, en degres.
	 *
	 * @return ce point
	 */
	public GeoPoint toLL() {
		// Converts in place and returns this, so a second call converts coordinates that are
		// already degrees. Use toNewLL to keep the original. The zone and hemisphere are read at
		// call time. Only an exact "S" counts as south, unlike UnPoint.toLL, which ignores case.
		double[] ll = UnPoint.versLL(x, y, LocalisationInfo.zoneUTM, "S".equals(LocalisationInfo.hemisphereUTM));
		set(ll[0], ll[1]);
		return this;
	}

	/**
	 * @return un nouveau point, conversion en longitude/latitude de celui-ci
	 */
	public GeoPoint toNewLL() {
		return new GeoPoint(x, y).toLL();
	}

	/**
	 * Convertit le point de longitude/latitude WGS84 (degres) en UTM ({@link LocalisationInfo#zoneUTM},
	 * {@link LocalisationInfo#hemisphereUTM}).
	 *
	 * @return ce point
	 */
	public GeoPoint toUTM() {
		// Also converts in place, using the zone in force at call time.
		double[] utm = UnPoint.versUTM(x, y, LocalisationInfo.zoneUTM);
		set(utm[0], utm[1]);
		return this;
	}

	public Point2D.Double toPoint2D() {
		return new Point2D.Double(x, y);
	}

	/**
	 * @return vrai si le point a exactement ces coordonnees
	 */
	public boolean equals(float px, float py) {
		// The float arguments are widened, so this matches only coordinates exactly representable
		// as float.
		return x == px && y == py;
	}

	@Override
	public boolean equals(Object o) {
		// Exact double comparison on x and y only. z and the tags are ignored.
		return o instanceof GeoPoint && ((GeoPoint) o).x == x && ((GeoPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals.
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + " ; " + y + ")";
	}
}

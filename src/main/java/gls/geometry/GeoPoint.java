package gls.geometry;

import java.awt.geom.Point2D;

/**
 * Point de la carte en double precision, en metres UTM par defaut (x = longitude et y = latitude
 * apres {@link #toLL()}).
 */
public class GeoPoint {
	/** ZONE UTM DES COORDONNEES DES COUCHES. */
	public static int zoneUTM = 30;
	/** HEMISPHERE UTM ("N" OU "S"). */
	public static String hemisphereUTM = "N";

	private static final double A = 6378137;
	private static final double E2 = 0.00669437999014;
	private static final double EP2 = E2 / (1 - E2);
	private static final double K0 = 0.9996;

	/** indice du segment sur lequel le point a ete projete */
	public int tag_int;
	public String tag_string;
	public double tag_double;

	private double x;
	private double y;
	private double z = -1;

	public GeoPoint() {
	}

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public GeoPoint(Point2D.Float p) {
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
		double t = ((x - x1) * dx + (y - y1) * dy) / l2;
		return new GeoPoint(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * @return vrai si le point est dans le rectangle englobant du segment (bords compris)
	 */
	public boolean estDansLePlan(float x1, float y1, float x2, float y2) {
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
		double r = nouvelleLongueur / longueurSegment;
		GeoPoint p = new GeoPoint(a.x + (b.x - a.x) * r, a.y + (b.y - a.y) * r);
		p.tag_int = tag;
		return p;
	}

	/**
	 * Convertit le point de UTM ({@link #zoneUTM}, {@link #hemisphereUTM}) en longitude/latitude
	 * WGS84, en degres.
	 *
	 * @return ce point
	 */
	public GeoPoint toLL() {
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double mu = ("S".equals(hemisphereUTM) ? y - 10000000 : y) / K0
				/ (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256));
		double p1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);
		double s = Math.sin(p1), c = Math.cos(p1), t = s / c * s / c, cc = EP2 * c * c;
		double n = A / Math.sqrt(1 - E2 * s * s);
		double r = A * (1 - E2) / Math.pow(1 - E2 * s * s, 1.5);
		double d = (x - 500000) / (n * K0);
		double lat = p1 - n * s / c / r * (d * d / 2 - (5 + 3 * t + 10 * cc - 4 * cc * cc - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t + 298 * cc + 45 * t * t - 252 * EP2 - 3 * cc * cc) * Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t + cc) * Math.pow(d, 3) / 6
				+ (5 - 2 * cc + 28 * t - 3 * cc * cc + 8 * EP2 + 24 * t * t) * Math.pow(d, 5) / 120) / c;
		set(meridienCentral() + Math.toDegrees(lon), Math.toDegrees(lat));
		return this;
	}

	/**
	 * @return un nouveau point, conversion en longitude/latitude de celui-ci
	 */
	public GeoPoint toNewLL() {
		return new GeoPoint(x, y).toLL();
	}

	/**
	 * Convertit le point de longitude/latitude WGS84 (degres) en UTM ({@link #zoneUTM},
	 * {@link #hemisphereUTM}).
	 *
	 * @return ce point
	 */
	public GeoPoint toUTM() {
		double lat = Math.toRadians(y);
		double s = Math.sin(lat), c = Math.cos(lat), t = s / c * s / c, cc = EP2 * c * c;
		double n = A / Math.sqrt(1 - E2 * s * s);
		double a = c * Math.toRadians(x - meridienCentral());
		double m = A * ((1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256) * lat
				- (3 * E2 / 8 + 3 * E2 * E2 / 32 + 45 * E2 * E2 * E2 / 1024) * Math.sin(2 * lat)
				+ (15 * E2 * E2 / 256 + 45 * E2 * E2 * E2 / 1024) * Math.sin(4 * lat)
				- 35 * E2 * E2 * E2 / 3072 * Math.sin(6 * lat));
		double est = K0 * n * (a + (1 - t + cc) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * cc - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
		double nord = K0 * (m + n * s / c * (a * a / 2 + (5 - t + 9 * cc + 4 * cc * cc) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * cc - 330 * EP2) * Math.pow(a, 6) / 720));
		set(est, "S".equals(hemisphereUTM) ? nord + 10000000 : nord);
		return this;
	}

	private static double meridienCentral() {
		return zoneUTM * 6 - 183;
	}

	public Point2D.Double toPoint2D() {
		return new Point2D.Double(x, y);
	}

	/**
	 * @return vrai si le point a exactement ces coordonnees
	 */
	public boolean equals(float px, float py) {
		return x == px && y == py;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).x == x && ((GeoPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + " ; " + y + ")";
	}
}

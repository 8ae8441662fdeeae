package commun;

/**
 * Point de symelin (coordonnées planes ou longitude/latitude). Sans java.awt : la classe sert aussi
 * du côté Android. x/y et X/Y portent les mêmes coordonnées, en simple et en double précision.
 */
public class UnPoint {

	/** Demi grand axe et aplatissement de l'ellipsoïde WGS84. */
	private static final double A = 6378137.0, F = 1 / 298.257223563;

	/**
	 * K0 is the UTM scale on the central meridian. E2 = f(2-f) ≈ 0.0066944 and EP2 = E2/(1-E2) ≈
	 * 0.0067395 for WGS84.
	 */
	private static final double K0 = 0.9996, E2 = F * (2 - F), EP2 = E2 / (1 - E2);

	public float x, y;

	public double X, Y;

	public int tag_int;

	public String tag_string;

	/**
	 * The float copy loses precision. A northing near 5,000,000 m has a float step of 0.5 m. The
	 * fields are public, so assigning one pair does not update the other.
	 */
	public UnPoint(double x, double y) {
		this.X = x;
		this.Y = y;
		this.x = (float) x;
		this.y = (float) y;
	}

	public double distance(UnPoint p) {
		return Math.hypot(p.X - X, p.Y - Y);
	}

	public double distance(float x, float y) {
		return Math.hypot(x - X, y - Y);
	}

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Projection orthogonale de ce point sur la droite passant par (x1,y1) et (x2,y2) ; un segment
	 * de longueur nulle donne son point de départ.
	 */
	public UnPoint projection(float x1, float y1, float x2, float y2) {
		// Computed in double from the float bounds. t = 0 is the first point and t = 1 the second.
		// t is not clamped, so the result can lie beyond either end. Example: (5,5) on
		// (0,0)-(10,0) gives t = 0.5, so (5,0).
		double dx = x2 - x1, dy = y2 - y1, l2 = dx * dx + dy * dy;
		if (l2 == 0)
			return new UnPoint(x1, y1);
		double t = ((X - x1) * dx + (Y - y1) * dy) / l2;
		return new UnPoint(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * Vrai si le point est dans le rectangle englobant du segment (bornes comprises).
	 */
	public boolean estDansLePlan(float x1, float y1, float x2, float y2) {
		// Bounds are inclusive. With projection, this tells whether the foot falls within the
		// segment.
		return X >= Math.min(x1, x2) && X <= Math.max(x1, x2) && Y >= Math.min(y1, y2) && Y <= Math.max(y1, y2);
	}

	public boolean equals(float x, float y) {
		// Compares the float copies, so points that differ below float precision count as equal.
		return this.x == x && this.y == y;
	}

	/**
	 * Longitude/latitude WGS84 (degrés) vers UTM (mètres) dans le fuseau donné.
	 */
	public UnPoint toUTM(int zone) {
		double[] r = versUTM(X, Y, zone);
		return new UnPoint(r[0], r[1]);
	}

	/**
	 * UTM (mètres) vers longitude/latitude WGS84 (degrés), fuseau et hémisphère ("N" ou "S") donnés.
	 */
	public UnPoint toLL(int zone, String hemisphere) {
		// Only "S", in any case, selects south. "N", null and anything else are taken as north.
		double[] r = versLL(X, Y, zone, "S".equalsIgnoreCase(hemisphere));
		return new UnPoint(r[0], r[1]);
	}

	private static double arcMeridien(double phi) {
		double e4 = E2 * E2, e6 = e4 * E2;
		// Meridian arc length in metres, from the equator to latitude phi in radians.
		return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024)
				* Math.sin(2 * phi) + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072)
				* Math.sin(6 * phi));
	}

	/**
	 * Transverse Mercator (formules de Snyder) : {x, y} ; y décalé de 10 000 km au sud de
	 * l'équateur.
	 */
	public static double[] versUTM(double lon, double lat, int zone) {
		// Central meridian of the zone: zone 31 gives 31*6-183 = 3 degrees east.
		double phi = Math.toRadians(lat), lam0 = Math.toRadians(zone * 6 - 183);
		double n = A / Math.sqrt(1 - E2 * Math.sin(phi) * Math.sin(phi));
		double t = Math.tan(phi) * Math.tan(phi), c = EP2 * Math.cos(phi) * Math.cos(phi);
		double a = Math.cos(phi) * (Math.toRadians(lon) - lam0);
		double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * EP2)
				* Math.pow(a, 5) / 120) + 500000;
		double y = K0 * (arcMeridien(phi) + n * Math.tan(phi) * (a * a / 2 + (5 - t + 9 * c + 4 * c * c)
				* Math.pow(a, 4) / 24 + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
		// The 10,000,000 m false northing is added only for negative latitude, so the equator
		// counts as north.
		return new double[] { x, lat < 0 ? y + 10000000 : y };
	}

	/**
	 * Inverse de versUTM : {longitude, latitude} en degrés.
	 */
	public static double[] versLL(double x, double y, int zone, boolean sud) {
		// sud must match the hemisphere used by versUTM, or the result is off by 10,000 km.
		double m = (sud ? y - 10000000 : y) / K0;
		double mu = m / (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * Math.pow(E2, 3) / 256));
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55
				* Math.pow(e1, 4) / 32) * Math.sin(4 * mu) + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu);
		double s = Math.sin(phi1), c1 = EP2 * Math.cos(phi1) * Math.cos(phi1), t1 = Math.tan(phi1) * Math.tan(phi1);
		double n1 = A / Math.sqrt(1 - E2 * s * s), r1 = A * (1 - E2) / Math.pow(1 - E2 * s * s, 1.5);
		double d = (x - 500000) / (n1 * K0);
		double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2)
				* Math.pow(d, 4) / 24 + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1)
				* Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24
				* t1 * t1) * Math.pow(d, 5) / 120) / Math.cos(phi1);
		// The central meridian is added back to the offset computed from the zone.
		return new double[] { zone * 6 - 183 + Math.toDegrees(lon), Math.toDegrees(lat) };
	}
}

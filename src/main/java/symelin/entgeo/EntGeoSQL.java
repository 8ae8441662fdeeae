package symelin.entgeo;

/**
 * Entité géographique lue dans une base SQLite : un identifiant, ses coordonnées et un libellé
 * éventuel. Un point isolé a une seule coordonnée (le coin minimum de son emprise).
 */
public class EntGeoSQL {

	private final int id;

	private final double[] x;

	private final double[] y;

	private String label;

	/**
	 * Entité ponctuelle
	 */
	public EntGeoSQL(int id, double x, double y) {
		// The point is wrapped in one-element arrays, so getX()[0] reads points and lines the same
		// way.
		this(id, new double[] { x }, new double[] { y });
	}

	/**
	 * Entité linéaire (ou contour)
	 */
	public EntGeoSQL(int id, double[] x, double[] y) {
		this.id = id;
		// The arrays are kept as given, not copied, and the getters return them directly.
		this.x = x;
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Holds one view state, a centre and a zoom, with value equality, so two states with the same
 * numbers compare equal.
 */
package symelin;

/**
 * Un état de la vue : centre (x, y) et zoom.
 */
public class Navigation implements Cloneable {

	private double x, y, zoom;

	public Navigation(double x, double y, double zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZoom() {
		return zoom;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	@Override
	public Navigation clone() {
		// Builds a new instance from the three values instead of calling super.clone.
		return new Navigation(x, y, zoom);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Navigation))
			return false;
		Navigation n = (Navigation) o;
		return n.x == x && n.y == y && n.zoom == zoom;
	}

	@Override
	public int hashCode() {
		// Combines the three hashes with powers of 31, so equal states hash alike.
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(zoom);
	}
}

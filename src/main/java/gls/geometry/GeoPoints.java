package gls.geometry;

import java.util.Vector;

/**
 * Suite de points d'une ligne.
 */
public class GeoPoints extends Vector<GeoPoint> {
	/**
	 * Only the numeric version is fixed here; the points themselves are what Vector serialises.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ajoute le point en fin de ligne.
	 */
	public void ajouter(GeoPoint p) {
		add(p);
	}

	/**
	 * Ajoute le point en debut de ligne.
	 */
	public void ajouterAuDebut(GeoPoint p) {
		// Inserting at index 0 shifts every existing point one place, so each call costs the whole
		// line length.
		add(0, p);
	}
}

package Geometrie;

import java.awt.geom.Point2D;

/**
 * Cercle défini par son centre et son rayon.
 */
public class Circle {

	/**
	 * Package-private so that Droite reads the centre and radius directly.
	 */
	Point2D.Double centre;

	double rayon;

	public Circle(Point2D.Double centre, double rayon) {
		this.centre = centre;
		this.rayon = rayon;
	}
}

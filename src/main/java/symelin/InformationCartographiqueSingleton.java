package symelin;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.apache.log4j.Logger;

/**
 * Transformation carte vers écran courante, posée par la carte avant chaque dessin.
 */
public class InformationCartographiqueSingleton {

	private static Logger logger = Logger.getLogger(InformationCartographiqueSingleton.class);

	private static final InformationCartographiqueSingleton INSTANCE = new InformationCartographiqueSingleton();

	/**
	 * Starts as the identity, so until setTransformation succeeds, screen and map coordinates are
	 * equal.
	 */
	private AffineTransform versReel = new AffineTransform();

	private double echelle = 1;

	public static InformationCartographiqueSingleton getInformations() {
		return INSTANCE;
	}

	/**
	 * Pose la transformation carte vers écran (y inversé) du dessin en cours.
	 */
	public void setTransformation(AffineTransform carteVersEcran) {
		try {
			// If the transform cannot be inverted, both fields keep their previous values and only
			// the error is logged.
			versReel = carteVersEcran.createInverse();
			// Example: 4 pixels per map unit gives 0.25. Only the X scale is read.
			echelle = 1 / carteVersEcran.getScaleX();
		} catch (NoninvertibleTransformException e) {
			logger.error("[setTransformation]", e);
		}
	}

	/**
	 * @return les coordonnées carte du pixel (xEcran, yEcran)
	 */
	public Point2D.Float getPointInReel(int xEcran, int yEcran) {
		Point2D.Float p = new Point2D.Float();
		versReel.transform(new Point2D.Float(xEcran, yEcran), p);
		return p;
	}

	/**
	 * @return les unités carte par pixel
	 */
	public double getEchelle() {
		return echelle;
	}
}

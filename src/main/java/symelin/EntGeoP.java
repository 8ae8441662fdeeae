/*
 * Draws one map point as a circle of a given pixel size, with an optional icon and label placed by
 * a code from 0 (centred) to 8 (clockwise from above), and answers hit and visibility tests.
 * Graphics overloads project world coordinates by hand from an origin and zoom, with y flipped.
 * Graphics2D overloads work in world units under the graphics transform, then switch to an
 * identity transform to place icons and labels in pixels. Icon and label boxes are stored in map
 * coordinates, so entities drawn earlier in a pass (dejaTraiter) hide overlapping ones drawn
 * later, and call order decides which survives.
 */
package symelin;

import symelin.texture.TextureImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Entit&eacute; g&eacute;ographique ponctuelle, dessin&eacute;e sous forme de
 * cercle avec une ic&ocirc;ne et une &eacute;tiquette optionnelles.
 */
public class EntGeoP extends EntGeo {
	private int icHeight;
	
	private int icWidth;
	
	/**
	 * Horizontal offset multiplier, counted in circle diameters, that dessineDecalage and
	 * decallageCoordonnees add to xReel. The value 0 means "not set": only while it is 0 do those
	 * methods take the caller's offset, so the first non-zero offset stays for later calls.
	 */
	int decX = 0;
	
	/**
	 * Vertical counterpart of decX, with the same rule: a non-zero value is kept and the caller's
	 * offset is used only while this is 0.
	 */
	int decY = 0;
	
	/**
	 * Current world position used for drawing, overlap checks and hit tests. It starts equal to
	 * xReel and is moved only when a non-zero offset is applied.
	 */
	private float x;
	
	private float y;
	
	/**
	 * Position given at construction, assigned only in the constructor. Offsets are always
	 * measured from here, so applying them again does not make the shift grow.
	 */
	private float xReel;
	
	private float yReel;
	
	/**
	 * Near-zero ellipse centred on the construction point, built once and not moved by offsets.
	 * The Graphics overloads use it for their visibility test, and so do aAfficher(Vector),
	 * getBounds and getShape.
	 */
	Ellipse2D.Double geo;
	
	public EntGeoP(String nom, int id, float x, float y) {
		super();
		construit(nom, id);
		this.x = x;
		this.y = y;
		this.xReel = x;
		this.yReel = y;
		// A width of 1e-07 with an origin shifted by half of that (5e-08) centres the ellipse
		// exactly on (x, y). intersects then acts almost as a point-in-rectangle test.
		geo = new Ellipse2D.Double((this.x - 5e-08), (this.y - 5e-08), 1e-07, 1e-07);
	}
	
	@Override
	public final void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, Image icone, int tailleIcone, int positionIcone) {
		// Visibility is tested with the stored geo, so the construction point itself must fall
		// inside zone, which is in world units. A circle whose centre is just outside zone is not
		// drawn, even if its edge would show.
		if (visible)
			if (geo.intersects(zone.x, zone.y, zone.width, zone.height)) {
				g.setColor(couleurRemplissage);
				// Screen pixel = (world - origin) * zoom, with y negated because screen y grows
				// downward. Example: x=105, origine.x=100, zoom=2 gives 10; y=50, origine.y=60
				// gives (50-60)*-2 = 20. taille/2 is integer division, so a taille of 7 shifts the
				// oval by 3.
				g.fillOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				
				g.setColor(couleurContour);
				// The outline is drawn after the fill on the same rectangle, so it stays visible
				// on top of the fill colour.
				g.drawOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				
				if (icone != null) {
					// 0 : centrée sur le point, 1 à 8 : autour du point
					switch (positionIcone) {
						// Codes 1 to 8 go clockwise from directly above: 2 top-right, 3 right, 4
						// bottom-right, 5 below, 6 bottom-left, 7 left, 8 top-left. Side
						// placements leave a 3-pixel gap past the circle radius. Example for code
						// 3 with the point at screen x 10 and taille 8: the icon's left edge is at
						// 10 + 4 + 3 = 17. Any other code falls back to centring, like 0.
						case 0:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 1:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 2:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 3:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 4:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 5:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 6:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 7:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 8:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						default:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
					}
				}
			}
	}
	
	@Override
	public final void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, Image icone, int tailleIcone, int positionIcone) {
		if (visible) {
			// World units per device pixel, taken from the x scale only. Example: scaleX 0.5 gives
			// decalage 2, so a taille of 10 becomes a 20-unit circle that renders 10 pixels wide
			// at any zoom.
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			// Unlike the Graphics overloads, this test uses the full circle of the current
			// position, so a point whose centre is outside zone still draws if its edge reaches
			// in.
			if (geo.intersects(zone)) {
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				g.setColor(couleurContour);
				// A stroke of decalage world units keeps the outline at 1 device pixel whatever
				// the zoom.
				g.setStroke(new BasicStroke((float) decalage));
				g.draw(geo);
				
				if (icone != null) {
					// The world transform is saved so it can be put back once the icon has been
					// drawn in pixels.
					AffineTransform t = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					// The point is mapped to device pixels first, because the icon offsets below
					// are in pixels and must not be scaled by the map transform.
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					// With the identity transform the image is drawn at its natural pixel size,
					// instead of being stretched or flipped by the world transform.
					g.setTransform(new AffineTransform());
					switch (positionIcone) {
						case 0:
							g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
						break;
						case 1:
							g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 2:
							g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 3:
							g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
						break;
						case 4:
							g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + 3), null);
						break;
						case 5:
							g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y + (taille / 2f) + 3), null);
						break;
						case 6:
							g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + 3), null);
						break;
						case 7:
							g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
						break;
						case 8:
							g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						default:
							g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
					}
					// Restoring the transform is needed because the caller goes on drawing other
					// entities in world units with the same Graphics2D.
					g.setTransform(t);
					
				}
			}
		}
	}
	
	@Override
	public final void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette,
		int positionEtiquette, Font police, Color couleurEtiquette) {
		if (visible)
			if (geo.intersects(zone.x, zone.y, zone.width, zone.height)) {
				g.setColor(couleurRemplissage);
				g.fillOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				g.setColor(couleurContour);
				g.drawOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				
				if (icone != null) {
					switch (positionIcone) {
						case 0:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 1:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 2:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 3:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 4:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 5:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 6:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 7:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 8:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						default:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
					}
				}
				
				// etiquette must not be null, since equals is called on it. An empty string means
				// no label.
				if (!etiquette.equals("")) {
					g.setFont(police);
					g.setColor(couleurEtiquette);
					// stringWidth gives the advance width in pixels. getHeight gives the full line
					// height (ascent + descent + leading), which the placements below use as the
					// text block height.
					int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
					int hauteurEtiquette = g.getFontMetrics().getHeight();
					
					// drawString takes the baseline, so each y value is a baseline. Code 0 puts it
					// half a line below the centre so the text sits roughly centred. Codes 1, 2
					// and 8 put it 2 pixels above the circle top. Codes 4 to 6 put it one line
					// height below the circle bottom, so the text starts at the circle's lower
					// edge. Example: taille 10, height 14, point at screen y 100; code 5 gives a
					// baseline at 100 + 5 + 14 = 119.
					switch (positionEtiquette) {
						case 0:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
						break;
						case 1:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
						break;
						case 2:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
						break;
						case 3:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
						break;
						case 4:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
						break;
						case 5:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
						break;
						case 6:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
						break;
						case 7:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
						break;
						case 8:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
						break;
						default:
							g.drawString(etiquette, (int) ((zoom * (x - origine.x)) - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
					}
					
				}
			}
	}
	
	@Override
	public void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
		Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		if (visible) {
			// Same pixel-to-world factor as the other Graphics2D overloads. It is also compared to
			// the inherited echelle field to decide whether the stored boxes must be rebuilt.
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			Point positionEtiquet = null;
			// Boxes are rebuilt only when decalage differs from echelle. Otherwise the
			// etiquetteBounds, iconeBounds and positions stored by an earlier call are reused, and
			// positionEtiquet stays null.
			if (icone != null || !etiquette.equals("")) {
				if (etiquette != null && !etiquette.equals("") && decalage != echelle) {
					// Font metrics are read under an identity transform so that the label width
					// and height come out in device pixels, not scaled by the map transform.
					g.setFont(police);
					AffineTransform trFx = g.getTransform();
					g.setTransform(new AffineTransform());
					
					int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
					int largeurEtiquette = (int) g.getFontMetrics().stringWidth(etiquette);
					g.setTransform(trFx);
					Point2D.Float origine = new Point2D.Float();
					// The point is mapped to device pixels so calculerPositionEtiquette can add
					// pixel offsets to it.
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					positionEtiquet = calculerPositionEtiquette(g, taille, etiquette, positionEtiquette, origine, largeurEtiquette, hauteurEtiquette);
					// The label's start and end corners are converted from pixels to map
					// coordinates through the shared cartographic information. The box height is
					// start y minus end y, which is positive when getPointInReel maps a larger
					// pixel y to a smaller map y. Example: start (10, 50) and end (30, 45) give
					// the box (10, 50, 20, 5).
					Point2D.Float coordonneeEtiquette = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					Point2D.Float coordonneeEtiquetteFin = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x + largeurEtiquette, positionEtiquet.y + hauteurEtiquette);
					Point2D.Float coordonneeEtiquetteDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					etiquettePositionReelle = new Point((int) coordonneeEtiquetteDeb.x, (int) coordonneeEtiquetteDeb.y);
					etiquetteBounds = new Rectangle((int) coordonneeEtiquette.x, (int) coordonneeEtiquette.y, (int) (coordonneeEtiquetteFin.x - coordonneeEtiquette.x), (int) (coordonneeEtiquette.y - coordonneeEtiquetteFin.y));
				}
				if (icone != null && decalage != echelle) {
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					Point position = null;
					position = calculerPositionIcone(origine, icone, positionIcone, taille);
					
					// The icon box follows the same conversion. Its y is start.y - (start.y -
					// end.y), which equals end.y, so the box runs from the lower map y upward.
					// Example: start.y 50, end.y 40 gives y 40 and height 10.
					Point2D.Float coordonneeIcone = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					Point2D.Float coordonneeIconeFin = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x + icone.getWidth(null), position.y + icone.getHeight(null));
					Point2D.Float coordonneeIconeDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					iconePositionReelle = new Point((int) coordonneeIconeDeb.x, (int) coordonneeIconeDeb.y);
					iconeBounds = new Rectangle((int) coordonneeIcone.x, (int) coordonneeIcone.y - (int) (coordonneeIcone.y - coordonneeIconeFin.y), (int) (coordonneeIconeFin.x - coordonneeIcone.x), (int) (coordonneeIcone.y - coordonneeIconeFin.y));
				}
			}
			// The entity is drawn when its circle, or its stored label or icon box, touches zone.
			// A point just outside the view can therefore still appear if its label reaches in.
			if (aAfficher(geo, zone) || (etiquetteBounds != null && etiquetteBounds.intersects(zone)) || (iconeBounds != null && iconeBounds.intersects(zone))) {
				// Selection needs both estSelectionne and estCoucheSelectionnee. It turns the
				// outline red and widens the stroke by 6 pixels. Example: epaisseur 1 and decalage
				// 0.5 give 0.5 * 7 = 3.5 world units, which is 7 device pixels.
				g.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurContour);
				g.setStroke(new BasicStroke((float) decalage * (epaisseur + (estSelectionne && estCoucheSelectionnee ? 6 : 0))));
				// A failure while stroking is only logged at debug level, so the fill and the icon
				// and label below still run.
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				// The fill comes after the stroke, so it covers the inner half of the outline and
				// only the outer half shows as a ring.
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				if (icone != null || !etiquette.equals("")) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					
					if (icone != null) {
						// When isEstompe is false and an icon drawn earlier overlaps this one's
						// box, the icon is skipped. The half size and full size in world units are
						// passed for the neighbour circles. When isEstompe is true, the icon is
						// always drawn.
						if (!isEstompe && chevauchementImage(trFx, this, geos, icone, zone, origine, (taille / 2d) * decalage, taille * decalage)) {
							g.setTransform(trFx);
						}
						else {
							Point position = calculerPositionIcone(origine, icone, positionIcone, taille);
							
							g.drawImage(icone, position.x, position.y, null);
						}
					}
					
					// The transform is reset again because the skip branch above put the world
					// transform back.
					g.setTransform(new AffineTransform());
					
					if (!etiquette.equals("")) {
						g.setFont(police);
						g.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurEtiquette);
						// The overlap check runs under the world transform, since it reads the
						// graphics state; the identity transform is set again before drawString so
						// the baseline is taken in pixels.
						g.setTransform(trFx);
						if (!EtiquetteIntersec(positionEtiquet.x, positionEtiquet.y, geos, etiquettes, etiquette, g, positionEtiquette, zone, origine, decalage, taille)) {
							g.setTransform(new AffineTransform());
							g.drawString(etiquette, positionEtiquet.x, positionEtiquet.y);
						}
						
					}
					
					// The world transform is put back for the caller's next entity.
					g.setTransform(trFx);
				}
				
			}
			
		}
	}
	
	private boolean aAfficher(Ellipse2D.Double geoPV, Rectangle2D.Float zone) {
		return geoPV.intersects(zone);
	}
	
	/**
	 * Tells whether this entity's icon box overlaps the icon box of another point icon already
	 * drawn in this pass; the caller then skips this icon. Here decalage is the circle's half size
	 * in world units and taille its full size.
	 */
	private boolean chevauchementImage(AffineTransform trIcCStart, EntGeoP pCentre, EntGeo[] geos, Image icone, Rectangle2D zone, Point2D.Float origine, double decalage, double taille) {
		for (int i = 0; i < geos.length; i++) {
			// Only point entities are compared, and memeEntite excludes this entity itself.
			if ((geos[i] instanceof EntGeoP) && !memeEntite(geos[i])) {
				EntGeoP pVoisin = (EntGeoP) geos[i];
				// The neighbour's circle is rebuilt from its current position, so the zone test
				// below matches where the neighbour was drawn.
				Ellipse2D.Double geo = new Ellipse2D.Double(pVoisin.x - decalage, pVoisin.y - decalage, taille, taille);
				// A neighbour counts only if it was already handled in this pass (dejaTraiter),
				// actually showed its icon, and lies in or touches the zone. Entities not yet
				// drawn never block this one.
				if (pVoisin.dejaTraiter && pVoisin.iconeAffichee && (geo.intersects(zone) || zone.contains(new Point2D.Double(pVoisin.x - decalage, pVoisin.y - decalage)))) {
					Point2D.Float origineV = new Point2D.Float();
					trIcCStart.transform(new Point2D.Float(pVoisin.x, pVoisin.y), origineV);
					// The comparison is made in map coordinates on the stored boxes, so both this
					// entity's and the neighbour's iconeBounds must have been computed before this
					// call.
					if (iconeBounds.intersects(pVoisin.iconeBounds)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Tells whether this label's stored map box meets the label box of a neighbour already drawn
	 * in zone. A true result makes the caller skip drawing the label.
	 */
	private boolean EtiquetteIntersec(int startX, int startY, EntGeo[] geos, String[] etiquettes, String etiquette, Graphics2D g, int positionEtiquette, Rectangle2D.Float zone, Point2D.Float origine, double decalage, int taille) {
		int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
		int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
		Rectangle limitesEtiquette = new Rectangle(startX, startY - hauteurEtiquette + g.getFontMetrics().getDescent(), largeurEtiquette, hauteurEtiquette);
		boolean ret = false;
		for (int i = 0; i < geos.length; i++) {
			// Every element is cast to EntGeoP, so geos must hold only point entities here.
			double x = ((EntGeoP) geos[i]).x;
			double y = ((EntGeoP) geos[i]).y;
			Ellipse2D.Double geo = new Ellipse2D.Double(x - (taille / 2d) * decalage, y - (taille / 2d) * decalage, taille * decalage, taille * decalage);
			EntGeoP v = (EntGeoP) geos[i];
			
			// Only neighbours already processed in this pass whose label was actually drawn count.
			// The first label drawn in a crowded area therefore wins.
			if (v != this && v.dejaTraiter && v.etiquetteAffichee) {
				// The neighbour counts if its circle touches zone or its top-left corner lies
				// inside it.
				if (geo.intersects(zone.x, zone.y, zone.width, zone.height) || zone.contains(new Point2D.Double(geo.x, geo.y))) {
					Point2D.Float origineEcran = new Point2D.Float();
					AffineTransform t = g.getTransform();
					
					t.transform(new Point2D.Float(((EntGeoP) geos[i]).x, ((EntGeoP) geos[i]).y), origineEcran);
					// Intersection or containment of the stored map boxes either way means the
					// labels collide, and true is returned at the first collision.
					if (etiquetteBounds.intersects(v.etiquetteBounds) || v.etiquetteBounds.intersects(etiquetteBounds)) {
						return true;
					}
					else if (etiquetteBounds.contains(v.etiquetteBounds) || v.etiquetteBounds.contains(etiquetteBounds)) {
						return true;
					}
					
				}
			}
		}
		return ret;
		
	}
	
	/**
	 * Returns the label baseline in device pixels for a placement code, relative to the point's
	 * device position origine. Unlike the drawing overloads, code 1 lifts the baseline 12 pixels
	 * (2 + 10) above the circle top. Example: origine.y 100 and taille 10 give 100 - 5 - 12 = 83.
	 */
	private Point calculerPositionEtiquette(Graphics2D g, int taille, String etiquette, int positionEtiquette, Point2D.Float origine, int largeurEtiquette, int hauteurEtiquette) {
		Point position = null;
		switch (positionEtiquette) {
			case 0:
				position = new Point((int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
			break;
			case 1:
				position = new Point((int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y - (taille / 2f) - 2 - 10));
			break;
			case 2:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (taille / 2f) - 2));
			break;
			case 3:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (hauteurEtiquette / 2f)));
			break;
			case 4:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
			break;
			case 5:
				position = new Point((int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
			break;
			case 6:
				position = new Point((int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
			break;
			case 7:
				position = new Point((int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (hauteurEtiquette / 2f)));
			break;
			case 8:
				position = new Point((int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y - (taille / 2f) - 2));
			break;
			default:
				position = new Point((int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
		}
		return position;
	}
	
	private Point calculerPositionEtiquetteReelle(Graphics2D g, int taille, String etiquette, int positionEtiquette, Point2D.Float origine, int largeurEtiquette, int hauteurEtiquette) {
		// Offsets here are scaled into world units by the inverse x scale, so origine is expected
		// in world coordinates.
		double decalage = 1 / g.getTransform().getScaleX();
		Point position = null;
		switch (positionEtiquette) {
			case 0:
				// Example for code 0: a 40-pixel label with decalage 0.5 starts 40 * 0.5 / 2 = 10
				// world units left of the point.
				position = new Point((int) (origine.x - (largeurEtiquette * decalage / 2f)), (int) (origine.y + (hauteurEtiquette * decalage / 2f)));
			break;
			case 1:
				position = new Point((int) (origine.x - (largeurEtiquette * decalage / 2f)), (int) (origine.y - (((taille / 2f) - 2) * decalage)));
			break;
			case 2:
				position = new Point((int) (origine.x + ((3 + (taille / 2f)) * decalage)), (int) (origine.y - ((taille / 2f - 2) * decalage)));
			break;
			case 3:
				position = new Point((int) (origine.x + ((3 + (taille / 2f)) * decalage)), (int) (origine.y + (hauteurEtiquette * decalage / 2f)));
			break;
			case 4:
				position = new Point((int) (origine.x + ((3 + (taille / 2f)) * decalage)), (int) (origine.y + ((taille / 2f + hauteurEtiquette) * decalage)));
			break;
			case 5:
				position = new Point((int) (origine.x - (largeurEtiquette * decalage / 2f)), (int) (origine.y + ((taille / 2f + hauteurEtiquette) * decalage)));
			break;
			case 6:
				// Codes 6 to 8 shift left by (width - (taille/2 - 3)) pixels, scaled by decalage.
				// Example: width 40, taille 10, decalage 0.5 give (40 - 2) * 0.5 = 19.
				position = new Point((int) (origine.x - ((largeurEtiquette - (taille / 2f - 3)) * decalage)), (int) (origine.y + (taille / 2f + hauteurEtiquette) * decalage));
			break;
			case 7:
				position = new Point((int) (origine.x - ((largeurEtiquette - (taille / 2f - 3)) * decalage)), (int) (origine.y + (hauteurEtiquette * decalage / 2f)));
			break;
			case 8:
				position = new Point((int) (origine.x - ((largeurEtiquette - (taille / 2f - 3)) * decalage)), (int) (origine.y - ((taille / 2f - 2) * decalage)));
			break;
			default:
				position = new Point((int) (origine.x - (largeurEtiquette * decalage / 2f)), (int) (origine.y + (hauteurEtiquette * decalage / 2f)));
		}
		return position;
	}
	
	/**
	 * Builds a label box from a pixel-sized label scaled by the map echelle. Its top is the given
	 * position raised by height plus descent, times echelle, and its width and height are the
	 * pixel sizes times echelle.
	 */
	private Rectangle etiquetteBoundingBox(String etiquette, Graphics2D g, Point position) {
		int largeurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getWidth());
		int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
		double deci = InformationCartographiqueSingleton.getInformations().getEchelle();
		return new Rectangle(position.x, (int) (position.y - (hauteurEtiquette + g.getFontMetrics().getDescent()) * deci), (int) (largeurEtiquette * deci), (int) (hauteurEtiquette * deci));
	}
	
	/**
	 * Returns the icon's top-left corner in device pixels for a placement code, using the same
	 * layout as the icon switches in the drawing overloads. Example for code 1: a 16-pixel-high
	 * icon, taille 10 and origine.y 100 give a top at 100 - 16 - 5 - 3 = 76.
	 */
	private Point calculerPositionIcone(Point2D.Float origine, Image icone, int positionIcone, int taille) {
		Point position;
		switch (positionIcone) {
			case 0:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)));
			break;
			case 1:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3));
			break;
			case 2:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3));
			break;
			case 3:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (icone.getHeight(null) / 2f)));
			break;
			case 4:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 5:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 6:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 7:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - (icone.getHeight(null) / 2f)));
			break;
			case 8:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3));
			break;
			default:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)));
		}
		return position;
	}
	
	private Point calculerPositionIconeReelle(Graphics2D g, Point2D.Float origine, Image icone, int positionIcone, int taille) {
		Point position;
		// Only codes 0 and 1 scale their icon offsets by echelle. Codes 2 to 8 and the default add
		// plain pixel offsets, giving the same numbers as calculerPositionIcone.
		double decalage = InformationCartographiqueSingleton.getInformations().getEchelle();
		switch (positionIcone) {
			case 0:
				position = new Point((int) (origine.x - (icone.getWidth(null) * decalage / 2f)), (int) (origine.y - (icone.getHeight(null) * decalage / 2f)));
			break;
			case 1:
				position = new Point((int) (origine.x - (icone.getWidth(null) * decalage / 2f)), (int) (origine.y + ((icone.getHeight(null) - (taille / 2f) - 3) * decalage)));
			break;
			case 2:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3));
			break;
			case 3:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (icone.getHeight(null) / 2f)));
			break;
			case 4:
				position = new Point((int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 5:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 6:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + 3));
			break;
			case 7:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - (icone.getHeight(null) / 2f)));
			break;
			case 8:
				position = new Point((int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3));
			break;
			default:
				position = new Point((int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)));
		}
		return position;
	}
	
	/**
	 * Builds an icon box whose top-left is the given position and whose size is the icon's pixel
	 * size times the map echelle. Example: a 16x16 icon at echelle 2 gives a 32x32 box.
	 */
	private Rectangle iconeBoundingBox(Image icone, Graphics2D g, Point position) {
		
		int largeurIcone = icone.getWidth(null);
		int hauteurIcone = icone.getHeight(null);
		
		double deci = InformationCartographiqueSingleton.getInformations().getEchelle();
		
		return new Rectangle(position.x, position.y, (int) (largeurIcone * deci), (int) (hauteurIcone * deci));
	}
	
	@Override
	public final void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
		Color couleurEtiquette) {
		if (visible) {
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			if (geo.intersects(zone)) {
				g.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurContour);
				g.setStroke(new BasicStroke((float) decalage * (epaisseur + (estSelectionne && estCoucheSelectionnee ? 6 : 0))));
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				// Here a null label is allowed, because it is checked before equals. When there is
				// neither an icon nor a label, the transform is left untouched.
				if (icone != null || (etiquette != null && !etiquette.equals(""))) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					if (icone != null)
						switch (positionIcone) {
							case 0:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 1:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							case 2:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							case 3:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 4:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 5:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 6:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 7:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 8:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							default:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
						}
					
					// This point is reached only with a non-null label or an icon. With an icon
					// and a null label, equals is still called on etiquette.
					if (!etiquette.equals("")) {
						g.setFont(police);
						g.setColor(couleurEtiquette);
						int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
						int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
						
						// The placements match the Graphics overload, but in device pixels around
						// origine, with the height taken from getStringBounds instead of the line
						// height.
						switch (positionEtiquette) {
							case 0:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 1:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y - (taille / 2f) - 2));
							break;
							case 2:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (taille / 2f) - 2));
							break;
							case 3:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 4:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 5:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 6:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 7:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 8:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y - (taille / 2f) - 2));
							break;
							default:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
						}
					}
					g.setTransform(trFx);
				}
			}
		}
	}
	
	@Override
	public final void dessineContour(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille) {
		if (visible) {
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			if (geo.intersects(zone)) {
				g.setColor(couleur);
				g.setStroke(new BasicStroke((float) decalage));
				g.draw(geo);
			}
		}
		
	}
	
	@Override
	public double estDedans(float x, float y, double taille) {
		Ellipse2D.Double geo = new Ellipse2D.Double(x - taille / 2d, y - taille / 2d, taille, taille);
		if (geo.contains(this.x, this.y))
			return new Point2D.Double(this.x, this.y).distance(x, y);
		else
			return -1;
	}
	
	@Override
	public boolean estDedans(Shape zone) {
		return zone.contains(x, y);
	}
	
	@Override
	public boolean estIntersecte(Shape zone) {
		return zone.contains(x, y);
	}
	
	@Override
	public final float[] getX() {
		return new float[] { x };
	}
	
	@Override
	public final float[] getY() {
		return new float[] { y };
	}
	
	@Override
	public void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette,
		int positionEtiquette, Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		if (visible)
			if (geo.intersects(zone.x, zone.y, zone.width, zone.height)) {
				g.setColor(couleurRemplissage);
				g.fillOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				g.setColor(couleurContour);
				g.drawOval((int) ((x - origine.x) * zoom) - (taille / 2), (int) ((y - origine.y) * -zoom) - (taille / 2), taille, taille);
				
				if (icone != null) {
					switch (positionIcone) {
						case 0:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 1:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 2:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						case 3:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 4:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 5:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 6:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + 3), null);
						break;
						case 7:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
						break;
						case 8:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - icone.getWidth(null) - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - icone.getHeight(null) - (taille / 2f) - 3), null);
						break;
						default:
							g.drawImage(icone, (int) ((zoom * (x - origine.x)) - (icone.getWidth(null) / 2f)), (int) ((-zoom * (y - origine.y)) - (icone.getHeight(null) / 2f)), null);
					}
				}
				
				if (!etiquette.equals("")) {
					g.setFont(police);
					g.setColor(couleurEtiquette);
					int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
					int hauteurEtiquette = g.getFontMetrics().getHeight();
					// calculerCoordonees takes the label width as an argument. The measured width
					// is passed in that slot here.
					Point coordonnees = calculerCoordonees(positionEtiquette, origine, zone, zoom, taille, g, etiquette, largeurEtiquette, hauteurEtiquette);
					
					// The label is drawn only when no earlier entity's label box, rebuilt the same
					// way, overlaps it.
					if (!EtiquetteIntersec(coordonnees.x, coordonnees.y, geos, etiquettes, etiquette, g, positionEtiquette, origine, zone, zoom, taille)) {
						g.drawString(etiquette, coordonnees.x, coordonnees.y);
					}
				}
			}
	}
	
	/**
	 * Compares this label's screen box with the boxes of labels belonging to entities that come
	 * before it in geos. Those boxes are recomputed on the fly from zoom and origin; no stored
	 * state is used.
	 */
	private boolean EtiquetteIntersec(int startX, int startY, EntGeo[] geos, String[] etiquettes, String etiquette, Graphics g, int positionEtiquette, Point2D.Float origine, Rectangle2D.Float zone, double zoom, int taille) {
		int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
		int hauteurEtiquette = g.getFontMetrics().getHeight();
		// The box top is the baseline minus the line height plus the descent. Example: baseline
		// 100, height 15, descent 3 give a top of 88 and a bottom of 103.
		Rectangle limitesEtiquette = new Rectangle(startX, startY - hauteurEtiquette + g.getFontMetrics().getDescent(), largeurEtiquette, hauteurEtiquette);
		boolean ret = false;
		// seules les entités placées avant celle-ci dans le tableau sont comparées
		for (int i = 0; i < geos.length; i++) {
			if (geos[i] == this)
				return false;
			// etiquettes must be parallel to geos, one label per entity at the same index.
			int lEtiquette = g.getFontMetrics().stringWidth(etiquettes[i]);
			int hEtiquette = g.getFontMetrics().getHeight();
			// A neighbour counts only if its stored construction-point geo lies in zone.
			if (((EntGeoP) geos[i]).geo.intersects(zone.x, zone.y, zone.width, zone.height)) {
				// The neighbour's label position is computed with this entity's placement code and
				// taille, not the neighbour's own.
				Point coordonnees = ((EntGeoP) geos[i]).calculerCoordonees(positionEtiquette, origine, zone, zoom, taille, g, etiquettes[i], lEtiquette, hEtiquette);
				Rectangle limAutre = new Rectangle(coordonnees.x, coordonnees.y - hEtiquette + g.getFontMetrics().getDescent(), lEtiquette, hEtiquette);
				if (limitesEtiquette.intersects(limAutre))
					return true;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the label baseline in screen pixels for the Graphics overloads, projecting this
	 * entity's world position with zoom and the flipped y axis. The offsets match the switch in
	 * the Graphics label overload. Example for code 3: screen x 50 and taille 10 give x 50 + 5 + 3
	 * = 58.
	 */
	private Point calculerCoordonees(int positionEtiquette, Point2D.Float origine, Rectangle2D.Float zone, double zoom, int taille, Graphics g, String etiquette, int largeurEtiquette, int hauteurEtiquette) {
		Point position;
		switch (positionEtiquette) {
			case 0:
				position = new Point((int) ((x - origine.x) * zoom - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
			break;
			case 1:
				position = new Point((int) ((x - origine.x) * zoom - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
			break;
			case 2:
				position = new Point((int) ((x - origine.x) * zoom + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
			break;
			case 3:
				position = new Point((int) ((x - origine.x) * zoom + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
			break;
			case 4:
				position = new Point((int) ((x - origine.x) * zoom + (taille / 2f) + 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
			break;
			case 5:
				position = new Point((int) ((x - origine.x) * zoom - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
			break;
			case 6:
				position = new Point((int) ((x - origine.x) * zoom - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (taille / 2f) + hauteurEtiquette));
			break;
			case 7:
				position = new Point((int) ((x - origine.x) * zoom - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
			break;
			case 8:
				position = new Point((int) ((x - origine.x) * zoom - largeurEtiquette - (taille / 2f) - 3), (int) ((-zoom * (y - origine.y)) - (taille / 2f) - 2));
			break;
			default:
				position = new Point((int) ((x - origine.x) * zoom - (largeurEtiquette / 2f)), (int) ((-zoom * (y - origine.y)) + (hauteurEtiquette / 2f)));
		}
		return position;
	}
	
	/**
	 * Same process as the Rectangle2D overload with collision checks, but a point is shown when
	 * its circle or stored boxes touch any rectangle in the zone list. The label keeps its normal
	 * colour even when selected.
	 */
	public void dessine(Graphics2D g, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
		Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		if (visible) {
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			Point positionEtiquet = null;
			if (icone != null || !etiquette.equals("")) {
				if (etiquette != null && !etiquette.equals("") && decalage != echelle) {
					g.setFont(police);
					AffineTransform trFx = g.getTransform();
					g.setTransform(new AffineTransform());
					
					int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
					int largeurEtiquette = (int) g.getFontMetrics().stringWidth(etiquette);
					g.setTransform(trFx);
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					positionEtiquet = calculerPositionEtiquette(g, taille, etiquette, positionEtiquette, origine, largeurEtiquette, hauteurEtiquette);
					Point2D.Float coordonneeEtiquette = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					Point2D.Float coordonneeEtiquetteFin = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x + largeurEtiquette, positionEtiquet.y + hauteurEtiquette);
					Point2D.Float coordonneeEtiquetteDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					etiquettePositionReelle = new Point((int) coordonneeEtiquetteDeb.x, (int) coordonneeEtiquetteDeb.y);
					etiquetteBounds = new Rectangle((int) coordonneeEtiquette.x, (int) coordonneeEtiquette.y, (int) (coordonneeEtiquetteFin.x - coordonneeEtiquette.x), (int) (coordonneeEtiquette.y - coordonneeEtiquetteFin.y));
				}
				if (icone != null && decalage != echelle) {
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					Point position = null;
					position = calculerPositionIcone(origine, icone, positionIcone, taille);
					
					Point2D.Float coordonneeIcone = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					Point2D.Float coordonneeIconeFin = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x + icone.getWidth(null), position.y + icone.getHeight(null));
					Point2D.Float coordonneeIconeDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					iconePositionReelle = new Point((int) coordonneeIconeDeb.x, (int) coordonneeIconeDeb.y);
					iconeBounds = new Rectangle((int) coordonneeIcone.x, (int) coordonneeIcone.y - (int) (coordonneeIcone.y - coordonneeIconeFin.y), (int) (coordonneeIconeFin.x - coordonneeIcone.x), (int) (coordonneeIcone.y - coordonneeIconeFin.y));
				}
			}
			// Each element of zone must be a Rectangle2D.Float, since the zone helpers cast to
			// that type.
			if (aAfficher(geo, zone) || (etiquetteBounds != null && aAfficher(etiquetteBounds, zone)) || (iconeBounds != null && aAfficher(iconeBounds, zone))) {
				g.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurContour);
				g.setStroke(new BasicStroke((float) decalage * (epaisseur + (estSelectionne && estCoucheSelectionnee ? 6 : 0))));
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				if (icone != null || !etiquette.equals("")) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					
					if (icone != null) {
						if (!isEstompe && chevauchementImage(trFx, this, geos, icone, zone, origine, (taille / 2d) * decalage, taille * decalage)) {
							g.setTransform(trFx);
						}
						else {
							Point position = calculerPositionIcone(origine, icone, positionIcone, taille);
							
							g.drawImage(icone, position.x, position.y, null);
						}
					}
					
					g.setTransform(new AffineTransform());
					
					if (!etiquette.equals("")) {
						g.setFont(police);
						g.setColor(couleurEtiquette);
						g.setTransform(trFx);
						// The collision test is repeated for each zone, and the label is skipped
						// as soon as one zone reports a collision.
						if (!EtiquetteIntersec(positionEtiquet.x, positionEtiquet.y, geos, etiquettes, etiquette, g, positionEtiquette, zone, origine, decalage, taille)) {
							g.setTransform(new AffineTransform());
							g.drawString(etiquette, positionEtiquet.x, positionEtiquet.y);
							
						}
					}
					
					g.setTransform(trFx);
				}
				
			}
			
		}
	}
	
	/**
	 * The texture is not used for points; the call goes to the overload without it.
	 */
	public void dessine(Graphics2D g, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
		Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, TextureImage texture) {
		dessine(g, zone, couleurRemplissage, couleurContour, taille, epaisseur, isEstompe, icone, tailleIcone, positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette, etiquettes, geos);
	}
	
	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette,
		Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, CoucheStyle shape) {
		// Zero offsets leave any offset already stored in decX and decY in place, since
		// dessineDecalage replaces an offset only while it is 0.
		dessineDecalage(g, pnText, zone, couleurRemplissage, couleurContour, taille, epaisseur, isEstompe, icone, tailleIcone, positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette, etiquettes, geos, shape, 0, 0);
	}
	
	/**
	 * Draws the point without offsets: the fill comes before a 1-pixel stroke, and the label goes
	 * through pnText. After drawing a label, it also strokes the stored etiquetteBounds under the
	 * world transform.
	 */
	public void dessine_old(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette,
		Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		if (visible) {
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			Point positionEtiquet = null;
			if (icone != null || !etiquette.equals("")) {
				if (etiquette != null && !etiquette.equals("") && decalage != echelle) {
					g.setFont(police);
					AffineTransform trFx = g.getTransform();
					g.setTransform(new AffineTransform());
					int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
					int largeurEtiquette = (int) g.getFontMetrics().stringWidth(etiquette);
					g.setTransform(trFx);
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					positionEtiquet = calculerPositionEtiquette(g, taille, etiquette, positionEtiquette, origine, largeurEtiquette, hauteurEtiquette);
					Point2D.Float coordonneeEtiquette = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					Point2D.Float coordonneeEtiquetteFin = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x + largeurEtiquette, positionEtiquet.y + hauteurEtiquette);
					Point2D.Float coordonneeEtiquetteDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
					etiquettePositionReelle = new Point((int) coordonneeEtiquetteDeb.x, (int) coordonneeEtiquetteDeb.y);
					etiquetteBounds = new Rectangle((int) coordonneeEtiquette.x, (int) coordonneeEtiquette.y, (int) (coordonneeEtiquetteFin.x - coordonneeEtiquette.x), (int) (coordonneeEtiquette.y - coordonneeEtiquetteFin.y));
				}
				if (icone != null && decalage != echelle) {
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					Point position = null;
					position = calculerPositionIcone(origine, icone, positionIcone, taille);
					Point2D.Float coordonneeIcone = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					Point2D.Float coordonneeIconeFin = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x + icone.getWidth(null), position.y + icone.getHeight(null));
					Point2D.Float coordonneeIconeDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
					iconePositionReelle = new Point((int) coordonneeIconeDeb.x, (int) coordonneeIconeDeb.y);
					iconeBounds = new Rectangle((int) coordonneeIcone.x, (int) coordonneeIcone.y - (int) (coordonneeIcone.y - coordonneeIconeFin.y), (int) (coordonneeIconeFin.x - coordonneeIcone.x), (int) (coordonneeIcone.y - coordonneeIconeFin.y));
				}
			}
			if (aAfficher(geo, zone) || (etiquetteBounds != null && aAfficher(etiquetteBounds, zone)) || (iconeBounds != null && aAfficher(iconeBounds, zone))) {
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				g.setColor(couleurContour);
				g.setStroke(new BasicStroke((float) decalage));
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				if (icone != null || !etiquette.equals("")) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					if (icone != null) {
						if (!isEstompe && chevauchementImage(trFx, this, geos, icone, zone, origine, (taille / 2d) * decalage, taille * decalage)) {
							g.setTransform(trFx);
						}
						else {
							Point position = calculerPositionIcone(origine, icone, positionIcone, taille);
							g.drawImage(icone, position.x, position.y, null);
						}
					}
					g.setTransform(new AffineTransform());
					if (!etiquette.equals("")) {
						pnText.setFont(police);
						pnText.setColor(couleurEtiquette);
						g.setTransform(trFx);
						if (!EtiquetteIntersec(positionEtiquet.x, positionEtiquet.y, geos, etiquettes, etiquette, g, positionEtiquette, zone, origine, decalage, taille)) {
							g.setTransform(new AffineTransform());
							pnText.drawString(etiquette, positionEtiquet.x, positionEtiquet.y);
							g.setTransform(trFx);
							// The label box is stroked with g under the world transform while the
							// text went to pnText, so the two may use different surfaces.
							g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
							g.draw(etiquetteBounds);
						}
					}
					g.setTransform(trFx);
				}
				
			}
			
		}
	}
	
	/**
	 * Dessine le point décalé de (decX, decY) fois sa taille par rapport à sa
	 * position réelle ; un décalage déjà fixé sur l'entité est conservé.
	 */
	public void dessineDecalage(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette,
		int positionEtiquette, Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, CoucheStyle style, int decXL, int decYL) {
		if (visible) {
			// World units per device pixel, as in the other Graphics2D overloads.
			double decalage = 1 / g.getTransform().getScaleX();
			
			// An offset already stored on the entity takes precedence, so later calls with
			// different decXL or decYL do not move it again.
			if (decX == 0)
				decX = decXL;
			if (decY == 0)
				decY = decYL;
			// The circle is centred at xReel + decX * taille * decalage, and the same for y.
			// Example: xReel 100, decX 1, taille 10 and decalage 0.5 give a left edge at 100 - 2.5
			// + 5 = 102.5, a width of 5 and a centre at 105.
			Ellipse2D.Double geo = new Ellipse2D.Double((xReel - ((taille / 2d) * decalage)) + (((double) decX) * (taille) * decalage), (yReel - ((taille / 2d) * decalage)) + (((double) decY * (taille) * decalage)), taille * decalage, taille * decalage);
			// x and y are overwritten only when an offset exists, so the hit tests and getX/getY
			// then report the shifted position. geo keeps the construction point.
			if (decY != 0 || decX != 0) {
				x = (float) geo.getCenterX();
				y = (float) geo.getCenterY();
			}
			Point positionEtiquet = null;
			if (icone != null || !etiquette.equals("")) {
				// Label and icon boxes are refreshed only when decalage differs from echelle;
				// otherwise the values stored earlier are reused.
				if (etiquette != null && !etiquette.equals("") && decalage != echelle) {
					positionEtiquet = calculBoundingBox(g, taille, etiquette, positionEtiquette, police);
				}
				if (icone != null && decalage != echelle) {
					calculIconeBound(g, taille, icone, positionIcone);
				}
			}
			if (aAfficher(geo, zone) || (etiquetteBounds != null && aAfficher(etiquetteBounds, zone)) || (iconeBounds != null && aAfficher(iconeBounds, zone))) {
				// Anti-aliasing is switched on and left on for the rest of this Graphics2D's
				// drawing.
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// The selection colour and extra stroke width come from the layer style instead of
				// fixed red and 6.
				g.setColor(estSelectionne && estCoucheSelectionnee ? style.getCouleurSelection() : couleurContour);
				
				// Index of the label line being drawn, used to move each line down by one line
				// height.
				int tailleEtalon = 0;
				g.setStroke(new BasicStroke((float) decalage * (epaisseur + (estSelectionne && estCoucheSelectionnee ? style.getTailleSelection() : 0))));
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				if (icone != null || !etiquette.equals("")) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					if (icone != null) {
						// The icon is skipped if it overlaps an icon already shown by an earlier
						// entity, unless isEstompe is true.
						if (!isEstompe && chevauchementImage(trFx, this, geos, icone, zone, origine, (taille / 2d) * decalage, taille * decalage)) {
							g.setTransform(trFx);
						}
						else {
							Point position = calculerPositionIcone(origine, icone, positionIcone, taille);
							if (estCoucheSelectionnee && estSelectionne) {
								// cercle de sélection englobant l'icône
								g.setStroke(new BasicStroke(2f));
								g.setColor(new Color(0x5b, 0x94, 0xd2));
								// The selection ring's diameter is the diagonal of a square with
								// the icon's larger side, plus 2. Example: a 16x16 icon gives
								// sqrt(512) ≈ 22.6, cut to 22, plus 2, so 24, centred on the
								// icon's centre.
								double width = icone.getWidth(null), height = icone.getHeight(null);
								double max = Math.max(width, height);
								int tailleCercle = Double.valueOf(Math.sqrt(2 * max * max)).intValue() + 2;
								g.drawOval(position.x + (int) width / 2 - (tailleCercle / 2), position.y + (int) height / 2 - (tailleCercle / 2), tailleCercle, tailleCercle);
							}
							g.drawImage(icone, position.x, position.y, null);
							// Marks the icon as shown so that later entities in the same pass
							// yield to it in chevauchementImage.
							iconeAffichee = true;
						}
					}
					// The identity transform is set again because the skip branch restored the
					// world transform.
					g.setTransform(new AffineTransform());
					if (etiquette != null && !etiquette.equals("")) {
						pnText.setFont(police);
						pnText.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurEtiquette);
						g.setTransform(trFx);
						// Collisions are checked against labels of already-processed entities,
						// over every zone in the list.
						if (!EtiquetteIntersec(positionEtiquet.x, positionEtiquet.y, geos, etiquettes, etiquette, g, positionEtiquette, zone, origine, decalage, taille)) {
							g.setTransform(new AffineTransform());
							// When the style returns true here, a white rounded rectangle is
							// filled behind the label first. Its size comes from g's font metrics
							// for the whole string.
							if (style.aLibelleFondTransparent()) {
								int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
								int largeurEtiquette = (int) g.getFontMetrics().stringWidth(etiquette);
								pnText.setColor(Color.white);
								// The rectangle starts 1 pixel left of the baseline x and is 2
								// pixels wider. Its top is the baseline minus the height plus 5,
								// and it is 2 pixels shorter than the text height. Example:
								// baseline y 100 and height 15 give a top of 90 and a height of
								// 13.
								pnText.fillRoundRect(positionEtiquet.x - 1, positionEtiquet.y - hauteurEtiquette + 5, largeurEtiquette + 2, hauteurEtiquette - 2, 2, 2);
							}
							
							pnText.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurEtiquette);
							// une ligne d'étiquette par segment séparé par le caractère ¤
							String[] chaines = etiquette.split("¤");
							for (String s : chaines) {
								pnText.drawString(s, positionEtiquet.x, positionEtiquet.y + (pnText.getFontMetrics().getHeight() * tailleEtalon));
								tailleEtalon++;
							}
							// Marks the label as shown so that later entities' labels that overlap
							// it are skipped.
							etiquetteAffichee = true;
						}
						
					}
					
					g.setTransform(trFx);
				}
			}
		}
		// dejaTraiter is set even when the entity was not visible or not drawn, so later entities
		// compare against it once it has been handled.
		dejaTraiter = true;
	}
	
	/**
	 * Recomputes iconeBounds and iconePositionReelle from the icon's pixel placement around the
	 * current point, converted to map coordinates; the graphics transform must be the world
	 * transform.
	 */
	private void calculIconeBound(Graphics2D g, int taille, Image icone, int positionIcone) {
		Point2D.Float origine = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
		Point position = null;
		position = calculerPositionIcone(origine, icone, positionIcone, taille);
		Point2D.Float coordonneeIcone = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
		Point2D.Float coordonneeIconeFin = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x + icone.getWidth(null), position.y + icone.getHeight(null));
		Point2D.Float coordonneeIconeDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(position.x, position.y);
		iconePositionReelle = new Point((int) coordonneeIconeDeb.x, (int) coordonneeIconeDeb.y);
		// As in the drawing overloads, the box's y works out to the end corner's map y, and its
		// height is start y minus end y.
		iconeBounds = new Rectangle((int) coordonneeIcone.x, (int) coordonneeIcone.y - (int) (coordonneeIcone.y - coordonneeIconeFin.y), (int) (coordonneeIconeFin.x - coordonneeIcone.x), (int) (coordonneeIcone.y - coordonneeIconeFin.y));
	}
	
	/**
	 * Measures the label in device pixels, places it, stores the map-coordinate box and start
	 * point, and returns the pixel baseline used later by drawString.
	 */
	private Point calculBoundingBox(Graphics2D g, int taille, String etiquette, int positionEtiquette, Font police) {
		g.setFont(police);
		AffineTransform trFx = g.getTransform();
		// Metrics are read under the identity transform so they are not scaled by the map; the
		// world transform is restored right after.
		g.setTransform(new AffineTransform());
		// Half the text height, rounded up by adding the remainder modulo 2. Example: a height of
		// 15.0 gives 7 + 1 = 8, and a height of 14.0 gives 7 + 0 = 7. This half height is what
		// both the placement and the stored box use.
		int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight() / 2) + ((int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight() % 2));
		int largeurEtiquette = (int) g.getFontMetrics().stringWidth(etiquette);
		g.setTransform(trFx);
		Point2D.Float origine = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
		// With the half height, code 0 puts the baseline a quarter of the text height below the
		// centre. Codes 4 to 6 put it half a text height below the circle bottom. Example: a
		// height of 15 gives 8, so code 0 adds 4 pixels.
		Point positionEtiquet = calculerPositionEtiquette(g, taille, etiquette, positionEtiquette, origine, largeurEtiquette, hauteurEtiquette);
		Point2D.Float coordonneeEtiquette = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
		Point2D.Float coordonneeEtiquetteFin = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x + largeurEtiquette, positionEtiquet.y + hauteurEtiquette);
		Point2D.Float coordonneeEtiquetteDeb = InformationCartographiqueSingleton.getInformations().getPointInReel(positionEtiquet.x, positionEtiquet.y);
		etiquettePositionReelle = new Point((int) coordonneeEtiquetteDeb.x, (int) coordonneeEtiquetteDeb.y);
		etiquetteBounds = new Rectangle((int) coordonneeEtiquette.x, (int) coordonneeEtiquette.y, (int) (coordonneeEtiquetteFin.x - coordonneeEtiquette.x), (int) (coordonneeEtiquette.y - coordonneeEtiquetteFin.y));
		return positionEtiquet;
	}
	
	/**
	 * True if the circle intersects any zone or any zone holds the circle's top-left corner. Each
	 * element must be a Rectangle2D.Float, and an empty list gives false.
	 */
	private boolean aAfficher(Ellipse2D.Double geoPV, Vector zones) {
		int countZone = zones.size();
		for (int i = 0; i < countZone; i++) {
			if (geoPV.intersects((Rectangle2D.Float) zones.get(i)) || ((Rectangle2D.Float) zones.get(i)).contains(new Point2D.Double(geoPV.x, geoPV.y)))
				return true;
		}
		return false;
		
	}
	
	/**
	 * The icon counts as overlapping if the single-zone test finds an overlap in any one of the
	 * zones. An empty list gives false.
	 */
	private boolean chevauchementImage(AffineTransform trIcCStart, EntGeoP pCentre, EntGeo[] geos, Image icone, Vector zones, Point2D.Float origine, double decalage, double taille) {
		int countZone = zones.size();
		for (int i = 0; i < countZone; i++)
			if (chevauchementImage(trIcCStart, pCentre, geos, icone, (Rectangle2D) zones.get(i), origine, decalage, taille))
				return true;
		return false;
	}
	
	/**
	 * The label counts as colliding if the single-zone test finds a collision in any zone. That
	 * test scans every entity again for each zone.
	 */
	private boolean EtiquetteIntersec(int startX, int startY, EntGeo[] geos, String[] etiquettes, String etiquette, Graphics2D g, int positionEtiquette, Vector zone, Point2D.Float origine, double decalage, int taille) {
		int countZone = zone.size();
		for (int i = 0; i < countZone; i++) {
			if (EtiquetteIntersec(startX, startY, geos, etiquettes, etiquette, g, positionEtiquette, (Rectangle2D.Float) zone.get(i), origine, decalage, taille))
				return true;
		}
		return false;
		
	}
	
	@Override
	public final void dessine(Graphics2D g, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
		Color couleurEtiquette) {
		if (visible) {
			double decalage = 1 / g.getTransform().getScaleX();
			Ellipse2D.Double geo = new Ellipse2D.Double(x - ((taille / 2d) * decalage), y - ((taille / 2d) * decalage), taille * decalage, taille * decalage);
			if (aAfficher(geo, zone)) {
				g.setColor(estSelectionne && estCoucheSelectionnee ? Color.red : couleurContour);
				g.setStroke(new BasicStroke((float) decalage * (epaisseur + (estSelectionne && estCoucheSelectionnee ? 6 : 0))));
				try {
					g.draw(geo);
				}
				catch (Exception e) {
					logger.debug(e);
				}
				g.setColor(couleurRemplissage);
				g.fill(geo);
				
				if (icone != null || (etiquette != null && !etiquette.equals(""))) {
					AffineTransform trFx = g.getTransform();
					Point2D.Float origine = new Point2D.Float();
					g.getTransform().transform(new Point2D.Float(this.x, this.y), origine);
					g.setTransform(new AffineTransform());
					if (icone != null)
						switch (positionIcone) {
							case 0:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 1:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							case 2:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							case 3:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 4:
								g.drawImage(icone, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 5:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 6:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + 3), null);
							break;
							case 7:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
							break;
							case 8:
								g.drawImage(icone, (int) (origine.x - icone.getWidth(null) - (taille / 2f) - 3), (int) (origine.y - icone.getHeight(null) - (taille / 2f) - 3), null);
							break;
							default:
								g.drawImage(icone, (int) (origine.x - (icone.getWidth(null) / 2f)), (int) (origine.y - (icone.getHeight(null) / 2f)), null);
						}
					
					if (!etiquette.equals("")) {
						g.setFont(police);
						g.setColor(couleurEtiquette);
						int largeurEtiquette = g.getFontMetrics().stringWidth(etiquette);
						int hauteurEtiquette = (int) (g.getFontMetrics().getStringBounds(etiquette, g).getHeight());
						switch (positionEtiquette) {
							case 0:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 1:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y - (taille / 2f) - 2));
							break;
							case 2:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y - (taille / 2f) - 2));
							break;
							case 3:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 4:
								g.drawString(etiquette, (int) (origine.x + (taille / 2f) + 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 5:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 6:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (taille / 2f) + hauteurEtiquette));
							break;
							case 7:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y + (hauteurEtiquette / 2f)));
							break;
							case 8:
								g.drawString(etiquette, (int) (origine.x - largeurEtiquette - (taille / 2f) - 3), (int) (origine.y - (taille / 2f) - 2));
							break;
							default:
								g.drawString(etiquette, (int) (origine.x - (largeurEtiquette / 2f)), (int) (origine.y + (hauteurEtiquette / 2f)));
						}
					}
					g.setTransform(trFx);
				}
				
			}
			
		}
	}
	
	@Override
	public boolean aAfficher(Vector zone) {
		return aAfficher(geo, zone);
	}
	
	@Override
	public boolean aAfficher(Rectangle2D zone) {
		return zone.contains(x, y);
	}
	
	/**
	 * Applies the same offset rule as dessineDecalage without drawing. Here zoom takes the place
	 * of world units per pixel. Example: xReel 100, decX 2, taille 10 and zoom 0.5 move x to 100 +
	 * 2 * 10 * 0.5 = 110. An offset already stored is kept.
	 */
	public void decallageCoordonnees(int decXP, int decYP, int taille, double zoom) {
		int decXL = decXP, decYL = decYP;
		
		if (decX == 0)
			decX = decXL;
		if (decY == 0)
			decY = decYL;
		
		Ellipse2D.Double geo = new Ellipse2D.Double(((xReel - ((taille / 2d) * zoom)) + ((double) decX) * (taille) * zoom),
				((yReel - ((taille / 2d) * zoom)) + (double) decY * (taille) * zoom), taille * zoom, taille * zoom);
		
		if (decY != 0 || decX != 0) {
			x = (float) geo.getCenterX();
			y = (float) geo.getCenterY();
		}
	}
	
	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette,
		Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, TextureImage texture) {
		dessine(g, pnText, zone, couleurRemplissage, couleurContour, taille, epaisseur, isEstompe, icone, tailleIcone, positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette, etiquettes, geos);
		
	}
	
	@Override
	public Rectangle getBounds() {
		return geo.getBounds();
	}
	
	@Override
	public Shape getShape() {
		return geo;
	}
	
	@Override
	public final void dessine(Graphics2D g, Color couleur, int taille, Image icone) {}
	
	@Override
	public final void dessineSymbole(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille) {}
	
	@Override
	public void dessineDecalage(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette,
		int positionEtiquette, Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, int decXL, int decYL) {
		dessineDecalage(g, pnText, zone, couleurRemplissage, couleurContour, taille, epaisseur, isEstompe, icone, tailleIcone, positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette, etiquettes, geos, new CoucheStyle(), decXL, decYL);
	}
	
	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zone, Color couleurRemplissage, Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette,
		Font police, Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		dessineDecalage(g, pnText, zone, couleurRemplissage, couleurContour, taille, epaisseur, isEstompe, icone, tailleIcone, positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette, etiquettes, geos, 0, 0);
	}
	
	@Override
	public boolean contient(Shape zone) {
		return false;
	}
}

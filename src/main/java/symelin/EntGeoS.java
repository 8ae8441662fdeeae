/*
 * Models a surface as rings stored in parties and mirrored in one even-odd GeneralPath, geo,
 * rebuilt by construitForme after every change to the rings. Hit tests, culling and bounds read
 * geo; estDedans(x, y, tolerance) also walks ring edges to measure distance. The dessine overloads
 * funnel into dessineSurface, which fills and outlines in map coordinates and writes the label in
 * pixels.
 */
package symelin;

import symelin.texture.TextureImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Entité surfacique : un ou plusieurs anneaux de même numéro, remplis pair-impair (un anneau
 * intérieur fait un trou).
 */
public class EntGeoS extends EntGeo {

	/** Les anneaux : pour chacun, ses abscisses puis ses ordonnées. */
	private final Vector<float[][]> parties = new Vector<float[][]>();

	/**
	 * Must stay in step with parties: code that changes the rings has to call construitForme.
	 */
	private GeneralPath geo;

	/**
	 * Copie les nbPoints premiers sommets de x et y.
	 */
	public EntGeoS(String nom, int num, float[] x, float[] y, int nbPoints) {
		construit(nom, num);
		// Copies the vertices so later reuse of the caller's buffers cannot change the entity;
		// nbPoints beyond either array's length makes arraycopy throw.
		float[] px = new float[nbPoints], py = new float[nbPoints];
		System.arraycopy(x, 0, px, 0, nbPoints);
		System.arraycopy(y, 0, py, 0, nbPoints);
		parties.add(new float[][] { px, py });
		construitForme();
	}

	/**
	 * Ajoute les anneaux d'une autre entité à celle-ci.
	 */
	public void addShape(EntGeoS autre) {
		// Adds references to the other entity's ring arrays, not copies, so both entities share
		// them; the path is then rebuilt to include them.
		parties.addAll(autre.parties);
		construitForme();
	}

	private void construitForme() {
		// Even-odd filling counts a point inside when it lies within an odd number of rings, so a
		// ring inside another becomes a hole.
		geo = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		for (float[][] p : parties) {
			// An empty ring has no first vertex for moveTo, so it is skipped.
			if (p[0].length == 0)
				continue;
			geo.moveTo(p[0][0], p[1][0]);
			for (int i = 1; i < p[0].length; i++)
				geo.lineTo(p[0][i], p[1][i]);
			geo.closePath();
		}
	}

	int getNbParties() {
		return parties.size();
	}

	float[] getX(int partie) {
		return parties.get(partie)[0];
	}

	float[] getY(int partie) {
		return parties.get(partie)[1];
	}

	/** @return les abscisses de tous les anneaux, à la suite */
	@Override
	public float[] getX() {
		return sommets(0);
	}

	@Override
	public float[] getY() {
		return sommets(1);
	}

	/**
	 * k picks abscissas (0) or ordinates (1). One pass sizes the result, a second copies ring
	 * after ring: rings of 4 and 3 vertices give 7 values, the second starting at index 4.
	 */
	private float[] sommets(int k) {
		int n = 0;
		for (float[][] p : parties)
			n += p[k].length;
		float[] t = new float[n];
		n = 0;
		for (float[][] p : parties) {
			System.arraycopy(p[k], 0, t, n, p[k].length);
			n += p[k].length;
		}
		return t;
	}

	/**
	 * @return 0 si (x, y) est dans la surface, sinon sa distance au bord si elle ne dépasse pas
	 *         tolerance, -1 autrement
	 */
	@Override
	public double estDedans(float x, float y, double tolerance) {
		if (geo.contains(x, y))
			return 0;
		double d = Double.MAX_VALUE;
		for (float[][] p : parties)
			for (int i = 0; i < p[0].length; i++) {
				// The modulo pairs the last vertex with the first, so the closing edge counts too.
				int j = (i + 1) % p[0].length;
				d = Math.min(d, Line2D.ptSegDist(p[0][i], p[1][i], p[0][j], p[1][j], x, y));
			}
		// Square (0,0) to (10,10) and point (12,5): not inside, nearest edge x = 10 at distance 2,
		// so tolerance 3 returns 2 and tolerance 1 returns -1.
		return d <= tolerance ? d : -1;
	}

	@Override
	public boolean estDedans(Shape zone) {
		// Tests the path's bounding box, so true means the whole box lies in zone.
		return zone.contains(geo.getBounds2D());
	}

	@Override
	public boolean estIntersecte(Shape zone) {
		Area a = new Area(geo);
		a.intersect(new Area(zone));
		return !a.isEmpty();
	}

	@Override
	public boolean contient(Shape zone) {
		return geo.contains(zone.getBounds2D());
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
	public boolean aAfficher(Rectangle2D zone) {
		return geo.intersects(zone);
	}

	@Override
	public boolean aAfficher(Vector zones) {
		// Looser than aAfficher(zone): only the bounding box is tested, against each zone until
		// one hits.
		return aAfficher(geo.getBounds2D(), zones);
	}

	/**
	 * Dessin en coordonnées carte (g porte la transformation) : remplissage, bord d'épaisseur
	 * donnée en pixels (rouge si sélectionnée dans une couche sélectionnée), puis libellé au
	 * centre, en pixels, sur pnText.
	 */
	private void dessineSurface(Graphics2D g, Graphics2D pnText, Vector zones, Paint fond, Color contour,
			int epaisseur, Color selection, String etiquette, Font police, Color couleurEtiquette) {
		// A null zones list skips culling.
		if (!visible || (zones != null && !aAfficher(zones)))
			return;
		boolean selectionnee = estSelectionne && estCoucheSelectionnee;
		if (fond != null) {
			g.setPaint(fond);
			g.fill(geo);
		}
		g.setColor(selectionnee ? selection : contour);
		// Dividing by the x scale keeps the stroke at epaisseur screen pixels, at least 1: at 0.5
		// pixels per unit, epaisseur 2 gives a 4-unit stroke.
		g.setStroke(new BasicStroke((float) (Math.max(1, epaisseur) / g.getTransform().getScaleX())));
		g.draw(geo);
		if (etiquette != null && !etiquette.equals("")) {
			Rectangle2D b = geo.getBounds2D();
			// The label anchor is the bounding-box centre turned into pixels with g's transform,
			// so pnText must draw in pixels.
			Point2D centre = g.getTransform().transform(new Point2D.Double(b.getCenterX(), b.getCenterY()), null);
			if (police != null)
				pnText.setFont(police);
			pnText.setColor(couleurEtiquette);
			// Centred horizontally with the baseline through the anchor: centre (200, 150) and
			// text 40 pixels wide draw at (180, 150).
			pnText.drawString(etiquette, (int) centre.getX() - pnText.getFontMetrics().stringWidth(etiquette) / 2,
					(int) centre.getY());
		}
	}

	/**
	 * Dessin sur un Graphics en pixels : la transformation carte vers écran vient du zoom (pixels
	 * par unité) et de l'origine (coin haut gauche).
	 */
	private void dessinePixels(Graphics g, double zoom, Point2D.Float origine, Color fond, Color contour,
			int epaisseur, String etiquette, Font police, Color couleurEtiquette) {
		// Works on a copy so the scale and translation never reach the caller's g.
		Graphics2D g2 = (Graphics2D) g.create();
		// Scale then translate, so the translation is in map units and y is flipped: zoom 2 and
		// origine (100, 500) put map point (110, 490) at pixel (20, 20).
		g2.scale(zoom, -zoom);
		g2.translate(-origine.x, -origine.y);
		// Labels go on g in pixels; zones is null because callers test zone first.
		dessineSurface(g2, (Graphics2D) g, null, fond, contour, epaisseur, Color.red, etiquette, police,
				couleurEtiquette);
		g2.dispose();
	}

	private static Vector<Rectangle2D> zones(Rectangle2D zone) {
		Vector<Rectangle2D> v = new Vector<Rectangle2D>();
		v.add(zone);
		return v;
	}

	@Override
	public void dessine(Graphics2D g, Color couleur, int taille, Image icone) {
		dessineSurface(g, g, null, couleur, couleur, taille, Color.red, null, null, null);
	}

	@Override
	public void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, Image icone, int tailleIcone, int positionIcone) {
		if (aAfficher(zone))
			dessinePixels(g, zoom, origine, couleurRemplissage, couleurContour, taille, null, null, null);
	}

	@Override
	public void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette) {
		if (aAfficher(zone))
			dessinePixels(g, zoom, origine, couleurRemplissage, couleurContour, taille, etiquette, police,
					couleurEtiquette);
	}

	@Override
	public void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos) {
		dessine(g, zoom, origine, zone, couleurRemplissage, couleurContour, taille, isEstompe, icone, tailleIcone,
				positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette);
	}

	@Override
	public void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, Image icone, int tailleIcone, int positionIcone) {
		// Culled through the bounding-box test of zones(zone); taille, not epaisseur, sets the
		// stroke width here.
		dessineSurface(g, g, zones(zone), couleurRemplissage, couleurContour, taille, Color.red, null, null, null);
	}

	@Override
	public void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette,
			int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette) {
		dessine(g, zones(zone), couleurRemplissage, couleurContour, taille, epaisseur, icone, tailleIcone,
				positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette);
	}

	@Override
	public void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone,
			String etiquette, int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette,
			String[] etiquettes, EntGeo[] geos) {
		dessine(g, zones(zone), couleurRemplissage, couleurContour, taille, epaisseur, icone, tailleIcone,
				positionIcone, etiquette, tailleEtiquette, positionEtiquette, police, couleurEtiquette);
	}

	/**
	 * Le libellé est écrit en pixels sur g, sa transformation étant mise de côté le temps de
	 * l'écrire.
	 */
	@Override
	public void dessine(Graphics2D g, Vector zones, Color couleurRemplissage, Color couleurContour, int taille,
			int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette, int tailleEtiquette,
			int positionEtiquette, Font police, Color couleurEtiquette) {
		// An identity-transform copy writes labels at the pixel positions dessineSurface computes,
		// while g keeps its map transform.
		Graphics2D pnText = (Graphics2D) g.create();
		pnText.setTransform(new java.awt.geom.AffineTransform());
		dessineSurface(g, pnText, zones, couleurRemplissage, couleurContour, epaisseur, Color.red, etiquette, police,
				couleurEtiquette);
		pnText.dispose();
	}

	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone,
			String etiquette, int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette,
			String[] etiquettes, EntGeo[] geos) {
		dessineSurface(g, pnText, zones, couleurRemplissage, couleurContour, epaisseur, Color.red, etiquette, police,
				couleurEtiquette);
	}

	/**
	 * Remplit avec l'image de la texture, posée à l'échelle 1 pixel pour 1 pixel.
	 */
	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone,
			String etiquette, int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette,
			String[] etiquettes, EntGeo[] geos, TextureImage texture) {
		Paint fond = couleurRemplissage;
		Image image = texture == null ? null : texture.getImage();
		// Falls back to the plain fill without a texture, an image, or a known width (getWidth
		// returns -1 then).
		if (image != null && image.getWidth(null) > 0) {
			// TexturePaint needs a BufferedImage, so the image is copied into an ARGB one of the
			// same size.
			BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
			// The anchor is sized in map units so one texture pixel covers one screen pixel: a
			// 16-pixel tile at 0.5 pixels per unit spans 32 units.
			double s = 1 / g.getTransform().getScaleX();
			fond = new TexturePaint(bi, new Rectangle2D.Double(0, 0, bi.getWidth() * s, bi.getHeight() * s));
		}
		dessineSurface(g, pnText, zones, fond, couleurContour, epaisseur, Color.red, etiquette, police,
				couleurEtiquette);
	}

	@Override
	public void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone,
			String etiquette, int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette,
			String[] etiquettes, EntGeo[] geos, CoucheStyle style) {
		// style must not be null; its selection colour replaces red.
		dessineSurface(g, pnText, zones, couleurRemplissage, couleurContour, epaisseur, style.getCouleurSelection(),
				etiquette, police, couleurEtiquette);
	}

	/**
	 * Une surface n'est pas décalée : elle est dessinée à sa place.
	 */
	@Override
	public void dessineDecalage(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage,
			Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, int decX, int decY) {
		dessineSurface(g, pnText, zones, couleurRemplissage, couleurContour, epaisseur, Color.red, etiquette, police,
				couleurEtiquette);
	}

	@Override
	public void dessineContour(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille) {
		// No fill, and couleur serves as both outline and selection colour, so a selected entity
		// looks the same.
		dessineSurface(g, g, zones(zone), null, couleur, taille, couleur, null, null, null);
	}

	/**
	 * Un carré plein de taille pixels au centre de l'emprise.
	 */
	@Override
	public void dessineSymbole(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille) {
		if (!visible || !aAfficher(zone))
			return;
		// Converts taille pixels to map units: taille 8 at 2 pixels per unit gives a 4-unit
		// square.
		double s = taille / g.getTransform().getScaleX();
		Rectangle2D b = geo.getBounds2D();
		g.setColor(couleur);
		g.fill(new Rectangle2D.Double(b.getCenterX() - s / 2, b.getCenterY() - s / 2, s, s));
	}
}

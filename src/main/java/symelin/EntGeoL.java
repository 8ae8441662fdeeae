package symelin;

import Geometrie.Circle;
import Geometrie.Droite;

import MyGraphics.GraphicsExtends;

import symelin.texture.TextureImage;

import commun.UnPoint;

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
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class EntGeoL extends EntGeo {

    /**
     * Vertex abscissas, with consecutive duplicates removed by the constructor. For any sens of
     * one or more, the constructor leaves at least two entries here, so index 0 and index x.length
     * - 1 are always valid.
     */
    private float[] x;
    /**
     * Vertex ordinates, parallel to x and always the same length.
     */
    private float[] y;
    /**
     * Read once when the class loads. When true, several overloads draw the main stroke with round
     * caps and joins; otherwise they use square caps and bevel joins.
     */
    private static boolean SERPE = ConfigurationSymelin.DESSIN_FACON_SERPE;
    /**
     * The centre of this chord's bounds is also the fallback label anchor in
     * calculerPositionEtiquette, used when no midpoint vertex is found.
     */
    Line2D.Float geo;
    /**
     * Cached total length of the polyline. Double.MAX_VALUE means it has not been computed yet.
     * The two calculerPositionEtiquette overloads and calculerPointsMoities fill it on first use.
     * Nothing in this class resets it, so it assumes the vertex arrays are not changed after
     * construction.
     */
    private double longueur = Double.MAX_VALUE;
    /**
     * Set by the calculerPositionEtiquette overloads: the first sets it to true, the second copies
     * it from the style.
     */
    private boolean suiviTrace;

    public EntGeoL(String nom, int attribut, float[] xi, float[] yi, int sens) {
	construit(nom, attribut);
	// Enleve les points consecutifs
	// identiques
	float[] xx = new float[sens == 1 ? 2 : sens];
	float[] yy = new float[sens == 1 ? 2 : sens];
	// j counts the points kept so far. The first input point is always kept, so j starts at 1.
	int j = 1;
	xx[0] = xi[0];
	yy[0] = yi[0];
	// Compares each point only with the input point just before it. A point that repeats a
	// non-adjacent one, such as the closing vertex of a ring, is kept. Example: inputs
	// (0,0),(0,0),(5,5) give the vertices (0,0),(5,5).
	for (int i = 1; i < sens; i++) {
	    if (xi[i] != xi[i - 1] || yi[i] != yi[i - 1]) {
		xx[j] = xi[i];
		yy[j] = yi[i];
		j++;
	    }
	}
	// When every input point is identical, only one point survives. The last input point is then
	// appended so that the line still has two vertices. For example, (1,1),(1,1),(1,1) becomes
	// (1,1),(1,1): a zero-length line that later code handles as a special case.
	if (j == 1) {
	    xx[j] = xi[sens - 1];
	    yy[j] = yi[sens - 1];
	    j++;
	}

	// Trims the working arrays down to the j points actually kept.
	x = new float[j];
	y = new float[j];
	System.arraycopy(xx, 0, x, 0, j);
	System.arraycopy(yy, 0, y, 0, j);
	// geo is only the straight chord from the first to the last point, not the whole polyline.
	// getBounds and getShape go by this chord; the clip tests of dessine use the whole polyline.
	geo = new Line2D.Float(x[0], y[0], x[x.length - 1], y[x.length - 1]);
    }

    /**
     * Methode qui dessine les EntGeoL sur la zone de dessin
     */
    @Override
    public final void dessine(Graphics2D g, Color col, int limg, Image imageCoin) {
	// Draws the whole polyline with no clip test. The stroke width is computed so that it stays
	// limg device pixels whatever the zoom. An icon is then drawn at each end, offset by fixed
	// amounts rather than by the image size.
	if (visible) {

	    GeneralPath temp;
	    temp = constGeneralP(x, y);

	    // The inverse of the transform's x scale turns a width given in pixels into user units.
	    // Example: a scale of 0.5 gives 2, so limg 3 becomes a stroke 6 units wide, which renders
	    // 3 pixels wide. Only the x scale is read, so this assumes uniform scaling.
	    double scale = 1 / g.getTransform().getScaleX();

	    // La couleur du trait
	    g.setColor(col);
	    // On active l'anti-aliasing
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    if (SERPE)
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	    else
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

	    g.draw(temp);
	    if (imageCoin != null) {
		// The end vertices are mapped to device pixels under the current transform before it is
		// replaced by the identity. The image is therefore drawn at its own pixel size and is not
		// scaled by the map zoom.
		AffineTransform transformSauvegarde = g.getTransform();
		Point2D.Float p1 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		Point2D.Float p2 = new Point2D.Float();
		g.getTransform().transform(
		    new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		g.setTransform(new AffineTransform());

		g.drawImage(imageCoin, (int) (p1.x - 40), (int) (p1.y - 20), null);
		g.drawImage(imageCoin, (int) (p2.x - 40), (int) (p2.y - 20), null);
		// Restores the caller's transform so that the entities drawn after this one are
		// unaffected.
		g.setTransform(transformSauvegarde);
	    }
	}
    }

    /**
     * Methode qui dessine les EntGeoL sur la zone de dessin
     */
    @Override
    public final void dessine(Graphics g, double echelle, Point2D.Float origine, Rectangle2D.Float clip, Color col,
	    Color couleurContour, int limg, Image imageCoin, int placementImage, int placementEtiquette) {

	// Coordonnées des points transformées
	int xx[] = new int[x.length];
	// Projects each vertex into integer pixels with the given scale and origin, then draws the
	// polyline and optional end icons. Nothing is drawn when the real-coordinate path misses clip.
	int yy[] = new int[x.length];

	if (visible) {
	    // The culling test runs in real coordinates against the full polyline, before any
	    // projection.
	    if (constGeneralP(x, y).intersects(clip)) {
		for (int i = 0; i < x.length; i++) {
		    // Transformation
		    // coordonnees reelles
		    // => pixels
		    xx[i] = (int) ((x[i] - origine.x) * echelle);
		    // The y axis is flipped because real ordinates grow upward and pixel rows grow
		    // downward. Example: origin (100,200), echelle 2 and vertex (110,190) give xx 20 and
		    // yy 20. The int cast truncates toward zero.
		    yy[i] = (int) (-echelle * (y[i] - origine.y));
		}
		// La couleur du trait
		g.setColor(col);

		// On dessine !!
		GraphicsExtends.drawPolyline(g, limg, col, xx, yy, x.length);

		// The first switch runs for any placementImage other than 1, and the second only for 1 or
		// 2. So 1 puts the icon at the last vertex only, 2 at both ends, and any other value at
		// the first vertex only.
		if (imageCoin != null) {
		    // EN XY
		    if (!(placementImage >= 1 && placementImage <= 1))
			switch (placementEtiquette) {
			// placementEtiquette positions the image around the vertex: 0 centred; 1 centred
			// above; 2 to the right and above; 3 to the right, centred vertically; 4 to the right
			// and below; 5 centred below; 6 to the left and below; 7 to the left, centred
			// vertically; 8 to the left and above. Any other value behaves like 0. Example: a
			// 16x16 image at (100,50) with case 2 has its corner at (103,31).
			case 0:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) - 3), null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f), (int) (yy[0] + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3), (int) (yy[0] + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3),
				(int) (yy[0] - imageCoin.getHeight(null) - 3), null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			}
		    // EN X'Y'
		    if (placementImage > 0 && placementImage < 3)
			switch (placementEtiquette) {
			// The same nine-way table as above, applied at the last vertex, xx[x.length - 1] and
			// yy[x.length - 1].
			case 0:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3), (int) (yy[x.length - 1] + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			}
		}
	    }
	}
    }

    /**
     * Methode qui dessine les EntGeoL sur la zone de dessin, avec icone et etiquette
     */
    @Override
    public final void dessine(Graphics g, double echelle, Point2D.Float origine, Rectangle2D.Float clip, Color col,
	    Color couleurContour, int limg, boolean dedans, Image imageCoin, int placementImage, int placementEtiquette,
	    String etiquetteString, int placementPrincipalHotizontal, int placementPrincipalVertical,
	    Font etiquetteFont, Color couleurPolice) {

	// Coordonnées des points transformées
	int xx[] = new int[x.length];
	// Does everything the previous overload does, then writes the label next to one or both end
	// vertices. The dedans, couleurContour, imageCoin-size and font arguments only affect
	// placement; no collision checks are made here.
	int yy[] = new int[x.length];

	if (visible) {
	    // The whole method is skipped when the real-coordinate polyline misses clip, so a label is
	    // never drawn for a line that is off-screen.
	    if (constGeneralP(x, y).intersects(clip)) {
		for (int i = 0; i < x.length; i++) {
		    // Transformation
		    // coordonnees reelles
		    // => pixels
		    xx[i] = (int) ((x[i] - origine.x) * echelle);
		    yy[i] = (int) (-echelle * (y[i] - origine.y));
		}
		// La couleur du trait
		g.setColor(col);

		// On dessine !!
		GraphicsExtends.drawPolyline(g, limg, col, xx, yy, x.length);

		// The icon uses the same end selection as in the previous overload: placementImage 1 means
		// the last vertex only, 2 means both ends, anything else means the first vertex.
		if (imageCoin != null) {
		    // EN XY
		    if (!(placementImage >= 1 && placementImage <= 1))
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) - 3), null);

			    break;

			case 2:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] - imageCoin.getHeight(null) - 3), null);

			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (xx[0] + 3), (int) (yy[0] + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f), (int) (yy[0] + 3), null);

			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3), (int) (yy[0] + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) - 3),
				(int) (yy[0] - imageCoin.getHeight(null) - 3), null);
			    break;

			default:
			    g.drawImage(imageCoin, (int) (xx[0] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[0] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			}
		    // EN X'Y'
		    if (placementImage > 0 && placementImage < 3)
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);

			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] + 3), (int) (yy[x.length - 1] + 3), null);

			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) - 3),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) - 3), null);

			    break;

			default:
			    g.drawImage(imageCoin, (int) (xx[x.length - 1] - imageCoin.getWidth(null) / 2.f),
				(int) (yy[x.length - 1] - imageCoin.getHeight(null) / 2.f), null);

			    break;
			}

		}
		// etiquetteString must not be null here, because equals is called on it. An empty string
		// skips the label entirely.
		if (etiquetteString != "" && !etiquetteString.equals("")) {
		    g.setFont(etiquetteFont);
		    g.setColor(couleurPolice);
		    // The font is set before measuring, so the width and height come from the font that
		    // will draw the text. drawString takes a baseline y, which is why the "below" cases
		    // add the whole height and the "above" cases only subtract 3.
		    int widthString = g.getFontMetrics().stringWidth(etiquetteString);
		    int heightString = g.getFontMetrics().getHeight();
		    // EN XY
		    if (!(placementPrincipalHotizontal >= 1 && placementPrincipalHotizontal <= 1))
			switch (placementPrincipalVertical) {
			// The cases map like the icon table: 0 centred, 1 above, 2 upper right, 3 right, 4
			// lower right, 5 below, 6 lower left, 7 left, 8 upper left. Example: text 40 wide and
			// 12 high at (100,50) with case 0 has its baseline start at (80,56).
			case 0:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString / 2.f), (int) (yy[0] + heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString / 2.f), (int) (yy[0] - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (xx[0] + 3), (int) (yy[0] - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (xx[0] + 3), (int) (yy[0] + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (xx[0] + 3), (int) (yy[0] + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString / 2.f), (int) (yy[0] + heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString - 3), (int) (yy[0] + heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString - 3), (int) (yy[0] + heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString - 3), (int) (yy[0] - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (xx[0] - widthString / 2.f), (int) (yy[0] + heightString / 2.f));
			    break;
			}
		    // EN X'Y'
		    if (placementPrincipalHotizontal > 0 && placementPrincipalHotizontal < 3)
			switch (placementPrincipalVertical) {
			// The label at the last vertex, selected when placementPrincipalHotizontal is 1 or 2,
			// with the same nine-way table.
			case 0:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString / 2.f), (int) (yy[x.length - 1]
				+ heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString / 2.f), (int) (yy[x.length - 1] - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] + 3), (int) (yy[x.length - 1] - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] + 3), (int) (yy[x.length - 1] + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] + 3), (int) (yy[x.length - 1] + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString / 2.f), (int) (yy[x.length - 1]
				+ heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString - 3), (int) (yy[x.length - 1]
				+ heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString - 3), (int) (yy[x.length - 1]
				+ heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString - 3), (int) (yy[x.length - 1] - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (xx[x.length - 1] - widthString / 2.f), (int) (yy[x.length - 1]
				+ heightString / 2.f));
			    break;
			}
		}
	    }
	}
    }

    /**
     * Methode qui dessine les EntGeoL sur la zone de dessin, avec icone aux extremites
     */
    @Override
    public final void dessine(Graphics2D g, Rectangle2D.Float Shape2D, Color col, Color couleurContour, int limg,
	    Image imageCoin, int placementImage, int placementEtiquette) {
	// Draws in user space through the caller's transform, returning early when the path misses
	// Shape2D. Icons are then placed in device pixels at the transformed end points.
	if (visible) {
	    GeneralPath temp;
	    temp = constGeneralP(x, y);

	    // GeneralPath.intersects treats the open polyline as implicitly closed. A rectangle lying
	    // inside the loop the line encloses therefore also counts as a hit.
	    if (!temp.intersects(Shape2D))
		return;

	    // Converts the pixel width limg into user units, as in the other Graphics2D overloads.
	    double scale = 1 / g.getTransform().getScaleX();

	    // La couleur du trait
	    g.setColor(col);
	    // On active l'anti-aliasing
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    if (SERPE)
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	    else
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

	    // On dessine !!
	    g.draw(temp);
	    // p1 and p2 hold the end vertices in device pixels. They are computed while the map
	    // transform is still active, and the identity is then installed so the image offsets below
	    // are in plain pixels.
	    if (imageCoin != null) {
		AffineTransform temp3 = g.getTransform();
		Point2D.Float p1 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		Point2D.Float p2 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		g.setTransform(new AffineTransform());

		// EN XY
		if (!(placementImage >= 1 && placementImage <= 1))
		    switch (placementEtiquette) {
		    case 0:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    case 1:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) - 3),
			    null);
			break;
		    case 2:
			g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) - 3), null);
			break;
		    case 3:
			g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f), null);
			break;
		    case 4:
			g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y + 3), null);
			break;
		    case 5:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y + 3), null);
			break;
		    case 6:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y + 3), null);
			break;
		    case 7:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    case 8:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) - 3),
			    null);
			break;
		    default:
			g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    }
		// EN X'Y'
		if (placementImage > 0 && placementImage < 3) {
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p1);
		    switch (placementEtiquette) {
		    case 0:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    case 1:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) - 3),
			    null);
			break;
		    case 2:
			g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) - 3), null);
			break;
		    case 3:
			g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f), null);
			break;
		    case 4:
			g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y + 3), null);
			break;
		    case 5:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) / 2.f), (int) (p2.y + 3), null);
			break;
		    case 6:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) - 3), (int) (p2.y + 3), null);
			break;
		    case 7:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) - 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    case 8:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) - 3), (int) (p2.y - imageCoin.getHeight(null) - 3),
			    null);
			break;
		    default:
			g.drawImage(imageCoin, (int) (p2.x - imageCoin.getWidth(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
			    null);
			break;
		    }
		}
		// Puts back the transform saved before the icons were placed.
		g.setTransform(temp3);
	    }
	}
    }

    /**
     * Tests only the bounding box of the path, which is coarser than a path test. An L-shaped line
     * is accepted for a rectangle that sits in the empty corner of its box.
     */
    private boolean aAfficher(GeneralPath l, Rectangle2D.Float Shape2D) {
	return l.getBounds2D().intersects(Shape2D);
    }

    /**
     * Stores label and icon bounds when the zoom changes, then culls against Shape2D, the path and
     * those stored bounds together. It draws the contour, then the main stroke, then the icon and
     * label. An icon or label that overlaps an earlier entity in ents is skipped unless dedans is
     * true.
     */
    @Override
    public void dessine(Graphics2D g, Rectangle2D.Float Shape2D, Color col, Color couleurContour, int limg,
	    int placementPrincipalTex, boolean dedans, Image imageCoin, int placementImage, int placementEtiquette,
	    String etiquetteString, int placementPrincipalHotizontal, int placementPrincipalVertical,
	    Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents) {
	if (visible) {

	    GeneralPath temp;
	    /* Construction du trait */
	    temp = constGeneralP(x, y);
	    // Inverse x scale, used both for stroke widths and as the key that decides whether stored
	    // bounds must be recomputed.
	    double scale = 1 / g.getTransform().getScaleX();

	    if (imageCoin != null || etiquetteString != "") {
		// Label bounds are recomputed only when scale differs from the inherited echelle field.
		// The metrics are read under the identity transform, so hs and ls are in device pixels.
		if (etiquetteString != null && !etiquetteString.equals("") && scale != echelle) {
		    g.setFont(etiquetteFont);
		    AffineTransform temp3 = g.getTransform();
		    g.setTransform(new AffineTransform());
		    int hs = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
		    int ls = g.getFontMetrics().stringWidth(etiquetteString);
		    g.setTransform(temp3);
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    // The label anchor comes from calculerPositionEtiquette, which centres the text
		    // horizontally on the vertex where half the line's length is reached.
		    Point p3 = calculerPositionEtiquette(g, etiquetteString, placementPrincipalHotizontal,
			placementPrincipalVertical, p1, p2, g.getFontMetrics().stringWidth(etiquetteString),
			(int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight());
		    // The top-left pixel corner, and the corner ls by hs further on, are passed to
		    // getPointInReel. The results become the label's stored position and bounds, which the
		    // collision tests later compare across entities.
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x + ls, p3.y + hs);
		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    this.etiquettePositionReelle = new Point((int) pos.x, (int) pos.y);
		    this.etiquetteBounds = new Rectangle((int) source1.x, (int) source1.y, (int) (source2.x - source1.x),
			(int) (source1.y - source2.y));
		}

		// Icon bounds are built the same way, from the corner returned by calculerPositionIcone
		// and the image's pixel size.
		if (imageCoin != null && scale != echelle) {
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    Point p3 = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x + imageCoin.getWidth(null),
			p3.y + imageCoin.getHeight(null));
		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    this.iconePositionReelle = new Point((int) pos.x, (int) pos.y);
		    // The rectangle's y works out to source2.y, up to int truncation, because source1.y
		    // minus the difference source1.y - source2.y is subtracted.
		    this.iconeBounds = new Rectangle((int) source1.x, (int) source1.y - (int) (source1.y - source2.y), (int) (source2.x - source1.x), (int) (source1.y - source2.y));
		}
		// Remembers the scale, so the next call at the same zoom reuses the stored bounds. It is
		// updated only inside this branch, that is, when an icon or label is present.
		echelle = scale;
	    }
	    // The entity is drawn when the path's bounding box, or either stored bounds, meets
	    // Shape2D. A label can therefore still be painted when its line is just outside the view.
	    if (aAfficher(temp, Shape2D) || (etiquetteBounds != null && etiquetteBounds.intersects(Shape2D))
		|| (iconeBounds != null && iconeBounds.intersects(Shape2D))) {
		// The contour is drawn first, with width placementPrincipalTex, so the main stroke drawn
		// next lies on top of it.
		dessineContour(g, Shape2D, couleurContour, placementPrincipalTex);

		// La couleur du trait
		g.setColor(col);
		// On active l'anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (SERPE)
		    g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		else
		    g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

		dessinerInterieur(g, temp);

		// etiquetteString must be non-null here as well, since equals is called on it.
		if (imageCoin != null || !etiquetteString.equals("")) {
		    AffineTransform temp3 = g.getTransform();
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		    // Identity transform, so icon and label coordinates are read as device pixels.
		    g.setTransform(new AffineTransform());
		    if (imageCoin != null) {
			// When dedans is false and the icon overlaps an earlier entity's icon, only the icon
			// is skipped; the label is still considered.
			if (!dedans && iconeIntersec(ents)) {
			    g.setTransform(temp3);
			} else {
			    Point d = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
			    g.drawImage(imageCoin, d.x, d.y, null);
			}
		    }
		    // Re-installs the identity because the skipped-icon branch had restored the map
		    // transform.
		    g.setTransform(new AffineTransform());
		    if (!etiquetteString.equals("")) {
			// The label is skipped, but only when dedans is false, if etiquetteIntersec reports a
			// clash with a label drawn by an earlier entity.
			if (!dedans && etiquetteIntersec(ents, etiquetteString, f)) {
			    g.setTransform(temp3);
			} else {
			    Point p4 = calculerPositionEtiquette(g, etiquetteString, placementPrincipalHotizontal,
				placementPrincipalVertical, p1, p2, g.getFontMetrics().stringWidth(etiquetteString),
				(int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight());
			    g.setFont(etiquetteFont);
			    g.setColor(couleurPolice);
			    g.drawString(etiquetteString, p4.x, p4.y);
			}
		    }
		    g.setTransform(temp3);
		}
	    }
	}
    }

    /**
     * Draws the main stroke with whatever colour and stroke are currently set on g.
     */
    private void dessinerInterieur(Graphics2D g, GeneralPath temp) {
	g.draw(temp);
    }

    /**
     * Calcule la position de l'étiquette : au milieu du tracé, ou au centre de la ligne à défaut
     */
    private Point calculerPositionEtiquette(Graphics2D g, String etiquetteString, int placementPrincipalVertical, int placementPrincipalHotizontal,
	Point2D.Float p1, Point2D.Float p2, int ls, int hs) {
	// The incoming p1 is replaced by the centre of the bounds of geo, the first-to-last chord,
	// mapped to pixels. It is only used when calculMoitie finds no vertex. The placement
	// arguments, p2 and hs do not affect the result.
	p1 = new Point2D.Float();
	g.getTransform().transform(
	    new Point2D.Float((int) geo.getBounds2D().getCenterX(), (int) geo.getBounds2D().getCenterY()), p1);
	Point firstPoint = null;
	Point newp3 = new Point();

	// The length must be known before calculMoitie runs, because calculMoitie compares running
	// distances with half of longueur.
	if (longueur == Double.MAX_VALUE)
	    longueur = calculLongueur(this);
	// Example: vertices (0,0),(10,0),(10,30) have length 40, half 20. The running distance first
	// exceeds 20 on the second segment, so (10,0) is returned. It is null only when no running
	// distance exceeds half the length, as happens for a zero-length line.
	Point moitie = calculMoitie(this);
	if (moitie == null)
	    firstPoint = new Point((int) (p1.x - ls / 2.f), (int) (p1.y));
	else {
	    // Point is a Point2D, so the transformed coordinates are rounded to whole pixels when they
	    // are stored in newp3.
	    g.getTransform().transform(moitie, newp3);
	    // Shifting left by half the label width centres the text horizontally on the vertex. The
	    // vertex y becomes the text baseline.
	    firstPoint = new Point(newp3.x - ls / 2, newp3.y);
	}
	suiviTrace = true;
	return firstPoint;
    }

    /**
     * Same computation as the overload above. The only difference is that suiviTrace is copied
     * from the style instead of being set to true.
     */
    private Point calculerPositionEtiquette(Graphics2D g, String etiquetteString, int placementPrincipalVertical, int placementPrincipalHotizontal,
	Point2D.Float p1, Point2D.Float p2, int ls, int hs, CoucheStyle style) {
	p1 = new Point2D.Float();
	g.getTransform().transform(
	    new Point2D.Float((int) geo.getBounds2D().getCenterX(), (int) geo.getBounds2D().getCenterY()), p1);
	Point firstPoint = null;
	Point newp3 = new Point();

	if (longueur == Double.MAX_VALUE)
	    longueur = calculLongueur(this);

	Point moitie = calculMoitie(this);
	if (moitie == null)
	    firstPoint = new Point((int) (p1.x - ls / 2.f), (int) (p1.y));
	else {
	    g.getTransform().transform(moitie, newp3);
	    firstPoint = new Point(newp3.x - ls / 2, newp3.y);
	}
	// style must be non-null.
	suiviTrace = style.isSuiviTrace();
	return firstPoint;
    }

    /**
     * Snaps point onto the polyline X,Y. It first finds the nearest vertex, then tries to replace
     * it by the projection onto an adjacent segment. The result is truncated to an int Point. At
     * least two vertices are required, because the index i + 1 or i - 1 is always read.
     */
    protected Point initialiserPositionnement(float[] X, float[] Y, UnPoint point) {
	int i = 0;
	double distanceMin = point.distance(new UnPoint(X[0], Y[0]));
	for (int j = 1; j < X.length; j++) {

	    double distance = point.distance(X[j], Y[j]);
	    // Using <= means that when several vertices are equally near, the one with the highest
	    // index wins.
	    if (distance <= distanceMin) {
		distanceMin = distance;
		i = j;

	    }
	}
	UnPoint newPoint = new UnPoint(X[i], Y[i]);
	int lastPointIndex = X.length - 1; // l'index du dernier sommet
	// At the first vertex, the only neighbour segment is the one that follows it. The projection
	// is kept only when estDansLePlan accepts it for that segment; otherwise the vertex itself
	// stays.
	if (i == 0) {
	    UnPoint projete = point.projection(X[i], Y[i], X[i + 1], Y[i + 1]);
	    if (projete.estDansLePlan(X[i], Y[i], X[i + 1], Y[i + 1])) {
		newPoint = projete;
	    }
	} else if (i == lastPointIndex) {
	    // on prend les points précédents
	    if (X.length > 2 && newPoint.equals(X[i - 1], Y[i - 1])) {
		// Stepping back two avoids projecting onto a zero-length segment, because the last vertex
		// repeats the one before it.
		i = i - 2; // le sommet précédent est identique : on remonte de deux
	    } else {

		i = i - 1; // on prend classiquement les points i et i-1
	    }
	    // i now indexes the start of a segment that ends at or just before the last vertex. If
	    // estDansLePlan rejects the projection, that start vertex is used.
	    newPoint = point.projection(X[i], Y[i], X[i + 1], Y[i + 1]);

	    if (!newPoint.estDansLePlan(X[i], Y[i], X[i + 1], Y[i + 1])) {
		newPoint = new UnPoint(X[i], Y[i]);
	    }

	} else {
	    // For an interior vertex, the segment after it is tried first. If that fails, the segment
	    // before it is tried, provided vertex i differs from vertex i - 1. If the two are equal
	    // and i is not 1, the segment from i - 2 to i is tried instead.
	    UnPoint projete = point.projection(X[i], Y[i], X[i + 1], Y[i + 1]);
	    if (projete.estDansLePlan(X[i], Y[i], X[i + 1], Y[i + 1])) {
		newPoint = projete;
	    } else if (!newPoint.equals(X[i - 1], Y[i - 1])) {
		// essayons avec le précédent
		UnPoint newtemp = point.projection(X[i - 1], Y[i - 1], X[i], Y[i]);
		if (newtemp.estDansLePlan(X[i - 1], Y[i - 1], X[i], Y[i])) {
		    i = i - 1;
		    newPoint = newtemp;
		}
	    } else if (i != 1) {
		projete = point.projection(X[i - 2], Y[i - 2], X[i], Y[i]);
		if (projete.estDansLePlan(X[i - 2], Y[i - 2], X[i], Y[i])) {
		    i = i - 2;
		    newPoint = projete;
		}
	    }
	}
	newPoint.tag_string = point.tag_string;
	newPoint.tag_int = i;
	// The int cast truncates toward zero, so a negative coordinate such as -2.7 becomes -2.
	return new Point((int) newPoint.x, (int) newPoint.y);
    }

    /**
     * Calcule la position de l'étiquette en coordonnées réelles
     */
    private Point calculerPositionEtiquetteReelle(Graphics2D g, String etiquetteString, int placementPrincipalVertical,
	int placementPrincipalHotizontal, Point2D.Float p1, Point2D.Float p2, int ls, int hs) {
	// A variant of the label placement in which the 3-unit gaps and the label size ls by hs are
	// multiplied by getEchelle, so the result is in the same units as p1 and p2. Example: scale 2,
	// ls 40, hs 10, p1 (100,50) and case 0 give (60,60).
	double ech1, ech2;
	ech1 = ech2 = InformationCartographiqueSingleton.getInformations().getEchelle();

	Point p3 = null;
	// EN XY
	if (!(placementPrincipalVertical >= 1 && placementPrincipalVertical <= 1))
	    switch (placementPrincipalHotizontal) {
	    case 0:
		p3 = new Point((int) (p1.x - ls * ech1 / 2.d), (int) (p1.y + hs * ech2 / 2.d));
		break;

	    case 1:
		p3 = new Point((int) (p1.x - ls * ech1 / 2.d), (int) (p1.y - 3 * ech2));
		break;
	    case 2:
		p3 = new Point((int) (p1.x + 3 * ech1), (int) (p1.y - 3 * ech2));
		break;
	    case 3:
		p3 = new Point((int) (p1.x + 3 * ech1), (int) (p1.y + hs * ech2 / 2.d));
		break;
	    case 4:
		p3 = new Point((int) (p1.x + 3 * ech1), (int) (p1.y + hs * ech2));
		break;
	    case 5:
		p3 = new Point((int) (p1.x - ls * ech1 / 2.d), (int) (p1.y + hs * ech2));
		break;
	    case 6:
		p3 = new Point((int) (p1.x - (float) ((ls - 3) * ech1)), (int) (p1.y + hs * ech2));
		break;
	    case 7:
		p3 = new Point((int) (p1.x - (float) ((ls - 3) * ech1)), (int) (p1.y + hs * ech2 / 2.d));
		break;
	    case 8:
		p3 = new Point((int) (p1.x - (float) ((ls - 3) * ech1)), (int) (p1.y - 3 * ech2));
		break;
	    // Case 9 snaps the midpoint of p1 and p2 onto this line's own vertex arrays. This makes
	    // sense only when p1 and p2 are in the same coordinate system as x and y.
	    case 9:
		UnPoint point = new UnPoint((int) ((p1.x + p2.x) / 2.f), (int) ((p1.y + p2.y) / 2.f));
		p3 = initialiserPositionnement(x, y, point);
		break;
	    default:
		p3 = new Point((int) (p1.x - ls * ech1 / 2.d), (int) (p1.y + hs * ech2 / 2.d));
		break;

	    }
	// EN X'Y'
	if (placementPrincipalVertical > 0 && placementPrincipalVertical < 3)
	    switch (placementPrincipalHotizontal) {
	    case 0:
		p3 = new Point((int) (p2.x - ls * ech1 / 2.d), (int) (p2.y + hs * ech2 / 2.d));
		break;
	    case 1:
		p3 = new Point((int) (p2.x - ls * ech1 / 2.d), (int) (p2.y - 3 * ech2));
		break;
	    case 2:
		p3 = new Point((int) (p2.x + 3 * ech1), (int) (p2.y - 3 * ech2));
		break;
	    case 3:
		p3 = new Point((int) (p2.x + 3 * ech1), (int) (p2.y + hs * ech2 / 2.d));
		break;
	    case 4:
		p3 = new Point((int) (p2.x + 3 * ech1), (int) (p2.y + hs * ech2));
		break;
	    case 5:
		p3 = new Point((int) (p2.x - ls * ech1 / 2.d), (int) (p2.y + hs * ech2));
		break;
	    case 6:
		p3 = new Point((int) (p2.x - (float) ((ls - 3) * ech1)), (int) (p2.y + hs * ech2));
		break;
	    case 7:
		p3 = new Point((int) (p2.x - (float) ((ls - 3) * ech1)), (int) (p2.y + hs * ech2 / 2.d));
		break;
	    case 8:
		p3 = new Point((int) (p2.x - (float) ((ls - 3) * ech1)), (int) (p2.y - 3 * ech2));
		break;
	    case 9:
		UnPoint point = new UnPoint((int) ((p1.x + p2.x) / 2.f), (int) ((p1.y + p2.y) / 2.f));
		p3 = initialiserPositionnement(x, y, point);
		break;
	    default:
		p3 = new Point((int) (p2.x - ls * ech1 / 2.d), (int) (p2.y + hs * ech2 / 2.d));
		break;

	    }
	return p3;
    }

    /**
     * Scales the image size by getEchelle and lowers the top edge by the scaled height. Example: a
     * 16x16 image, scale 2 and point (10,20) give the rectangle (10,52,32,32).
     */
    private Rectangle iconeBoundingBox(Image imageCoin, Graphics2D g, Point point) {
	int w = imageCoin.getWidth(null);
	int h = imageCoin.getHeight(null);
	double echelle = InformationCartographiqueSingleton.getInformations().getEchelle();
	double hauteur = h * echelle;
	return new Rectangle(point.x, (int) (point.y + hauteur), (int) (w * echelle), (int) hauteur);
    }

    /**
     * Calcule la position de l'icone suivant sa position paramétrée dans les styles
     */
    private Point calculerPositionIcone(Graphics2D g, Image imageCoin, int placementImage, int placementEtiquette, Point2D.Float p1, Point2D.Float p2) {
	// Returns the image's top-left corner in the units of p1 and p2, using the nine-way table.
	// When placementImage is 2, both switches run and the last-end result overwrites the first-end
	// one. That is why dessineEnt calls this with 1 and with 0 to get each end separately.
	// Example: a 20x10 image at p1 (50,50) with case 6 gives (27,53).
	Point p3 = null;
	// EN XY
	if (!(placementImage >= 1 && placementImage <= 1))
	    switch (placementEtiquette) {
	    case 0:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f));
		break;

	    case 1:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) - 3));
		break;
	    case 2:
		p3 = new Point((int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) - 3));
		break;
	    case 3:
		p3 = new Point((int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f));
		break;
	    case 4:
		p3 = new Point((int) (p1.x + 3), (int) (p1.y + 3));
		break;
	    case 5:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y + 3));
		break;
	    case 6:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y + 3));
		break;
	    case 7:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f));
		break;
	    case 8:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) - 3));
		break;
	    default:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f));
		break;

	    }
	// EN X'Y'
	if (placementImage > 0 && placementImage < 3)
	    switch (placementEtiquette) {
	    case 0:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f));
		break;

	    case 1:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) - 3));
		break;
	    case 2:
		p3 = new Point((int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) - 3));
		break;
	    case 3:
		p3 = new Point((int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f));
		break;
	    case 4:
		p3 = new Point((int) (p2.x + 3), (int) (p2.y + 3));
		break;
	    case 5:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y + 3));
		break;
	    case 6:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y + 3));
		break;
	    case 7:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f));
		break;
	    case 8:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) - 3));
		break;
	    default:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f));
		break;

	    }
	return p3;
    }

    /**
     * Calcule la position de l'icone en coordonnées réelles
     */
    private Point calculerPositionIconeReelle(Graphics2D g, Image imageCoin, int placementImage, int placementEtiquette,
	Point2D.Float p1, Point2D.Float p2) {
	// The same table as calculerPositionIcone, with every image dimension and gap multiplied by
	// getEchelle. Example: a 10x10 image, scale 2, p1 (100,100) and case 0 give (90,90).
	double echelle = InformationCartographiqueSingleton.getInformations().getEchelle();

	Point p3 = null;
	// EN XY
	if (!(placementImage >= 1 && placementImage <= 1))
	    switch (placementEtiquette) {
	    case 0:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) * echelle / 2.d), (int) (p1.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;

	    case 1:
		p3 = new Point((int) (p1.x - (float) (imageCoin.getWidth(null) * echelle / 2.d)), (int) (p1.y - (imageCoin.getHeight(null) - 3)
		    * echelle));
		break;
	    case 2:
		p3 = new Point((int) (p1.x + 3 * echelle), (int) (p1.y - (imageCoin.getHeight(null) - 3) * echelle));
		break;
	    case 3:
		p3 = new Point((int) (p1.x + 3 * echelle), (int) (p1.y - imageCoin.getHeight(null) * echelle / 2.d));
		break;
	    case 4:
		p3 = new Point((int) (p1.x + 3 * echelle), (int) (p1.y + 3 * echelle));
		break;
	    case 5:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) * echelle / 2.d), (int) (p1.y + 3 * echelle));
		break;
	    case 6:
		p3 = new Point((int) (p1.x - (imageCoin.getWidth(null) - 3) * echelle), (int) (p1.y + 3 * echelle));
		break;
	    case 7:
		p3 = new Point((int) (p1.x - (imageCoin.getWidth(null) - 3) * echelle), (int) (p1.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;
	    case 8:
		p3 = new Point((int) (p1.x - (imageCoin.getWidth(null) - 3) * echelle), (int) (p1.y - (imageCoin.getHeight(null) - 3)
		    * echelle));
		break;
	    default:
		p3 = new Point((int) (p1.x - imageCoin.getWidth(null) * echelle / 2.d), (int) (p1.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;

	    }
	// EN X'Y'
	if (placementImage > 0 && placementImage < 3)
	    switch (placementEtiquette) {
	    case 0:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) * echelle / 2.d), (int) (p2.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;

	    case 1:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) * echelle / 2.d), (int) (p2.y - (imageCoin.getHeight(null) - 3)
		    * echelle));
		break;
	    case 2:
		p3 = new Point((int) (p2.x + 3 * echelle), (int) (p2.y - (imageCoin.getHeight(null) - 3) * echelle));
		break;
	    case 3:
		p3 = new Point((int) (p2.x + 3 * echelle), (int) (p2.y - imageCoin.getHeight(null) * echelle / 2.d));
		break;
	    case 4:
		p3 = new Point((int) (p2.x + 3 * echelle), (int) (p2.y + 3 * echelle));
		break;
	    case 5:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) * echelle / 2.d), (int) (p2.y + 3 * echelle));
		break;
	    case 6:
		p3 = new Point((int) (p2.x - (imageCoin.getHeight(null) - 3) * echelle), (int) (p2.y + 3 * echelle));
		break;
	    case 7:
		p3 = new Point((int) (p2.x - (imageCoin.getHeight(null) - 3) * echelle), (int) (p2.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;
	    case 8:
		p3 = new Point((int) (p2.x - (imageCoin.getHeight(null) - 3) * echelle), (int) (p2.y - (imageCoin.getHeight(null) - 3)
		    * echelle));
		break;
	    default:
		p3 = new Point((int) (p2.x - imageCoin.getHeight(null) * echelle / 2.d), (int) (p2.y - imageCoin.getHeight(null)
		    * echelle / 2.d));
		break;

	    }
	return p3;
    }

    /**
     * Writes the label rotated along the segment p1-p2 and centred on its midpoint. p1 and p2 must
     * already be in the pixel space of g, because the transform is built from the identity rather
     * than from g's current one.
     */
    private void dessinerTexteLigne(Graphics2D g, Point2D.Float p1, Point2D.Float p2, String etiquetteString, int ls, int hs) {
	logger.debug("[EntGEoL][dessinerTexteLigne]" + etiquetteString);
	logger.debug("[EntGeoL][dessinerTexteLigne] - p1: " + p1 + " / p2: " + p2);

	double a = Math.abs(p1.x - p2.x);

	float y1 = p2.y;
	float y2 = p1.y;

	double c = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));

	// on ajoute une rotation.
	double tantheta = ((p2.y - p1.y) / (p2.x - p1.x)); // rapport tangentiel à la ligne
	logger.debug("[EntGEoL][dessinerTexteLigne]c:" + c + " l:" + ls);
	double theta = Math.acos(a / c);

	// save old grahpic context to restore after transform
	AffineTransform oldContext = g.getTransform();

	// Translating to the midpoint and then rotating puts the text's local origin on the segment,
	// with its local x axis along the segment.
	AffineTransform transform = new AffineTransform();
	transform.translate(((p2.x + p1.x) / 2.f), ((p2.y + p1.y) / 2.f));
	transform.rotate(Math.atan(tantheta));
	g.setTransform(transform);
	// Measured under the rotated transform, with the font that the caller set on g.
	int hs1 = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
	int ls1 = g.getFontMetrics().stringWidth(etiquetteString);
	g.setColor(Color.black);
	// An x of -ls1/2 centres the text on the midpoint. A baseline y of hs1/2 - hs1/6 (integer
	// division; 6 for hs1 of 18) lowers the text so that it straddles the line.
	g.drawString(etiquetteString, -ls1 / 2, (hs1 / 2 - hs1 / 6));
	logger.debug("[EntGEoL][dessinerTexteLigne]" + p1.x + "," + p1.y);
	// etiquettePositionEcran is dereferenced while the debug message is built, even when debug
	// output is off. dessineEnt sets it earlier in the same call before invoking this method.
	logger.debug("[EntGEoL][dessinerTexteLigne]" + etiquettePositionEcran.x + "," + etiquettePositionEcran.y);
	// re-transform
	g.setTransform(oldContext);
    }

    /**
     * Draws the label rotated about p1 on an orange rounded box, with its baseline starting at p1.
     * Nothing is drawn unless the segment is longer than ls pixels.
     */
    private void dessinerTexteLigne_droit(Graphics2D g, Point2D.Float p1, Point2D.Float p2, String etiquetteString, int ls, int hs) {
	double a = Math.abs(p1.x - p2.x);

	float y1 = p2.y;
	float y2 = p1.y;

	double c = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));

	// on ajoute une rotation.
	double tantheta = ((p2.y - p1.y) / (p2.x - p1.x)); // rapport tangentiel à la ligne

	// on ne dessine que si le segment est plus long que le texte
	if (c > ls) {

	    double theta = Math.acos(a / c);

	    // save old grahpic context to restore after transform
	    AffineTransform oldContext = g.getTransform();

	    AffineTransform transform = new AffineTransform();
	    transform.translate((p1.x), (p1.y));
	    transform.rotate(Math.atan(tantheta));
	    g.setTransform(transform);

	    g.setColor(Color.orange);
	    int hs1 = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
	    int ls1 = g.getFontMetrics().stringWidth(etiquetteString);
	    // The box starts 1 pixel left of the text and hs1 - 2 above the baseline, and is 2 pixels
	    // wider than the text, so it sits behind the glyphs.
	    g.fillRoundRect(-1, -hs1 + 2, ls1 + 2, hs1, 2, 2);
	    g.setColor(Color.black);
	    g.drawString(etiquetteString, 0, (0));
	    // re-transform
	    g.setTransform(oldContext);
	}
    }

    /**
     * Walks ents from the start and returns false on reaching this entity. It returns true as soon
     * as an earlier EntGeoL's first vertex, mapped through transform, has a square twice the image
     * size that meets the same-sized square around p1. This entity must be present in ents,
     * because the loop has no other end condition.
     */
    private boolean chevauchementImage(AffineTransform transform, EntGeoL currentEntity, EntGeo[] ents,
	Image imageCoin, Point2D.Float p1) {
	for (int i = 0;; i++) {
	    if (ents[i] == this)
		return false;
	    if ((ents[i] instanceof EntGeoL)) {
		Point2D.Float currentPtinReal = new Point2D.Float();
		transform.transform(new Point2D.Float(((EntGeoL) ents[i]).x[0], ((EntGeoL) ents[i]).y[0]), currentPtinReal);
		if (new Rectangle2D.Double(p1.x - imageCoin.getWidth(null), p1.y - imageCoin.getHeight(null), imageCoin.getWidth(null) * 2,
		    imageCoin.getHeight(null) * 2).intersects(currentPtinReal.x - imageCoin.getWidth(null),
		    currentPtinReal.y - imageCoin.getHeight(null), imageCoin.getWidth(null) * 2, imageCoin.getHeight(null) * 2)) {
		    return true;
		}
	    }

	}
    }

    /**
     * Draws the path through the caller's transform and culls with Shape2D. It then places icons
     * and the label in device pixels using the nine-way tables, without collision checks.
     * placementPrincipalTex and couleurContour do not affect the drawing.
     */
    @Override
    public final void dessine(Graphics2D g, Rectangle2D.Float Shape2D, Color col, Color couleurContour, int limg,
	    int placementPrincipalTex, Image imageCoin, int placementImage, int placementEtiquette,
	    String etiquetteString, int placementPrincipalHotizontal, int placementPrincipalVertical,
	    Font etiquetteFont, Color couleurPolice) {
	if (visible) {
	    GeneralPath temp;
	    temp = constGeneralP(x, y);

	    if (!temp.intersects(Shape2D))
		return;

	    double scale = 1 / g.getTransform().getScaleX();

	    // La couleur du trait
	    g.setColor(col);
	    // On active l'anti-aliasing
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    if (SERPE)
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	    else
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

	    // On dessine !!
	    g.draw(temp);
	    if (imageCoin != null || etiquetteString != "") {
		AffineTransform temp3 = g.getTransform();
		Point2D.Float p1 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		Point2D.Float p2 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		// From here on, coordinates are device pixels, relative to the end points p1 and p2
		// computed above.
		g.setTransform(new AffineTransform());

		if (imageCoin != null) {
		    // EN XY
		    if (!(placementImage >= 1 && placementImage <= 1))
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin
				.getHeight(null) / 2.f), null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;

			}
		    // EN X'Y'
		    if (placementImage > 0 && placementImage < 3)
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;

			}

		}
		if (etiquetteString != "") {
		    g.setFont(etiquetteFont);
		    g.setColor(couleurPolice);
		    int widthString = g.getFontMetrics().stringWidth(etiquetteString);
		    // The label height here comes from the string's own bounds rather than from the font's
		    // line height, so the vertical offsets follow the actual text.
		    int heightString = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
		    // EN XY
		    if (!(placementPrincipalHotizontal >= 1 && placementPrincipalHotizontal <= 1))
			switch (placementPrincipalVertical) {
			// Same nine-way label table as the integer-projection overload, applied to the
			// transformed first end point p1.
			case 0:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y + heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y + heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString / 2.f));
			    break;
			}
		    // EN X'Y'
		    if (placementPrincipalHotizontal > 0 && placementPrincipalHotizontal < 3)
			switch (placementPrincipalVertical) {
			case 0:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y + heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y + heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString / 2.f));
			    break;
			}
		}
		// Restores the map transform saved before the icons and label were placed.
		g.setTransform(temp3);
	    }
	}
    }

    /**
     * Draws a thinned polyline. From the last kept vertex i, each later vertex k is joined only
     * when it differs by more than echelleX in x or echelleY in y. Example: scale 1, resolution 2
     * and abscissas 0,1,3 on one row skip 1 and draw 0 to 3. Coordinates are truncated to int for
     * drawLine.
     */
    private void draw(Graphics2D g, Rectangle2D objetVisible, double resolution) {

	double echelleX = g.getTransform().getScaleX() * resolution;
	double echelleY = g.getTransform().getScaleY() * resolution;

	int a;// addresse des points
	int i = 0;
	for (int k = 1; k < x.length; k++) {
	    if ((i < (x.length - 1))) {
		if (Math.abs(x[i] - x[k]) > echelleX || Math.abs(y[i] - y[k]) > echelleY) {
		    a = i;
		    i = k;
		    g.drawLine((int) x[a], (int) y[a], (int) x[i], (int) y[i]);
		}
	    } else
		continue;
	}

    }

    /**
     * Methode qui dessine le contour d'une geometrie pour eviter des problemes de superposition (
     * problemes de couleur ...)
     * 
     * @param g
     *                Graphics2D du support ---> La ligne en gras sera integree en respectant
     *                l'echelle
     * @param objetVisible
     *                Rectangle de dessin
     * @param couleurContour
     *                Couleur du trait contour
     * @param taille
     *                Taille du trait contour
     */
    @Override
    public final void dessineContour(Graphics2D g, Rectangle2D.Float objetVisible, Color couleurContour, int taille) {
	// Draws the line in couleurContour with width taille pixels and butt caps. Callers draw the
	// main stroke afterwards, so the contour shows only where it is wider than the main line.
	// Culling uses the path's bounding box.
	if (visible) {

	    GeneralPath temp;
	    temp = constGeneralP(x, y);
	    if (aAfficher(temp,objetVisible)) {
		double scale = 1 / g.getTransform().getScaleX();
		// La couleur du trait contour
		// On active l'anti-aliasing
		g.setColor(couleurContour);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setStroke(new BasicStroke((float) (scale * taille), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));

		// On dessine !!
		g.draw(temp);
	    }
	}
    }

    /**
     * Methode appellee pour voir si un point est sur la ligne
     * 
     * @return la plus petite distance du point a un segment de la ligne, ou -1 s'il n'est sur aucun
     */
    @Override
    public double estDedans(float x, float y, double resolution) {
	// Resolution: accuracy of the interpolation; useful for rounding problems
	double dist, retour = Float.MAX_VALUE;
	// The parameters hide the fields, so this.x and this.y are the vertices. The result is the
	// smallest distance from (x,y) to any segment whose estDansSegD distance is below resolution,
	// or -1 when none qualifies. Example: segments (0,0)-(10,0) and (10,0)-(10,10), point (9,1)
	// and resolution 2 give distances 1 and 1, result 1.
	boolean trouve = false;
	for (int i = 0; i < this.x.length - 1; i++) {
	    dist = estDansSegD(this.x[i], this.y[i], this.x[i + 1], this.y[i + 1], x, y, resolution);
	    if (dist > -1) {
		trouve = true;
		retour = Math.min(retour, dist);
	    }
	}

	if (!trouve)
	    return -1;
	return retour;
    }

    // test de line intersects un segments
    private boolean estDedans2(float x1, float y1, float x2, float y2) {

	// Stops at the first segment of this line that crosses the segment (x1,y1)-(x2,y2), and
	// returns whether such a segment exists.
	boolean intersection = false;
	for (int i = 0; i < x.length - 1 && !intersection; i++) {
	    Line2D.Float s = new Line2D.Float(x[i], y[i], x[i + 1], y[i + 1]);
	    intersection = s.intersects(x1, y1, x2, y2);
	    if (intersection) {
		estDansSeg(x[i], y[i], x[i + 1], y[i + 1], x1, y1, y2);
	    }
	}
	return intersection;

    }

    /**
     * True only when every vertex lies in Shape2D, stopping at the first vertex outside. Only
     * vertices are checked, so with a non-convex shape an edge can pass outside while this still
     * returns true.
     */
    @Override
    public boolean estDedans(Shape Shape2D) {
	boolean t = true;
	for (int i = 0; i < x.length && t; i++) {

	    t = Shape2D.contains(x[i], y[i]);

	}
	return t;
    }

    /**
     * Methode appellee pour voir si un polygone appele ici par sa Shape2D intersecte la ligne
     */
    @Override
    public boolean estIntersecte(Shape Shape2D) {
	// Si un des segments intersecte la ligne --->> true
	Area area;
	// The flag means "no hit yet". The loop stops at the first segment that touches the shape, and
	// the result is its negation: true when any segment touches.
	boolean intersec = true;
	for (int i = 0; i < x.length - 1 && intersec; i++) {
	    Line2D.Float s = new Line2D.Float(x[i], y[i], x[i + 1], y[i + 1]);
	    intersec = !segmentTouche(Shape2D, s);
	}
	return !intersec;
    }

    /**
     * A segment touches the shape when one of its ends lies inside it, or when it crosses an edge
     * of the shape's outline. A segment crossing the shape with both ends outside is caught by the
     * edge test. The result is exact for outlines of straight edges such as rectangles and
     * polygons, whose iterators yield only MOVETO, LINETO and CLOSE.
     */
    private boolean segmentTouche(Shape forme, Line2D.Float s) {
	if (forme.contains(s.getP1()) || forme.contains(s.getP2()))
	    return true;
	// currentSegment needs room for six coordinates, whatever the segment type.
	float[] c = new float[6];
	float dx = 0, dy = 0, px = 0, py = 0;
	for (PathIterator it = forme.getPathIterator(null); !it.isDone(); it.next()) {
	    int type = it.currentSegment(c);
	    if (type == PathIterator.SEG_MOVETO) {
		dx = px = c[0];
		dy = py = c[1];
		continue;
	    }
	    // CLOSE carries no coordinates, so the closing edge runs back to the last MOVETO point,
	    // saved in dx and dy.
	    float nx = type == PathIterator.SEG_CLOSE ? dx : c[0];
	    float ny = type == PathIterator.SEG_CLOSE ? dy : c[1];
	    if (s.intersectsLine(px, py, nx, ny))
		return true;
	    px = nx;
	    py = ny;
	}
	return false;
    }

    /**
     * Methode NECESSAIRE qui genere un GeneralPath pour des tranformations eventuelles
     * 
     * @param xi
     *                abscisses des points
     * @param yi
     *                ordonnees des points
     */
    private final GeneralPath constGeneralP(float[] xi, float[] yi) {
	// The path is left open, with no closePath. At least one vertex is needed for the moveTo.
	GeneralPath path = new GeneralPath();
	path.moveTo(xi[0], yi[0]);
	for (int i = 1; i < xi.length; i++)
	    path.lineTo(xi[i], yi[i]);
	return path;
    }

    /**
     * Returns the internal array itself. Changes made through it alter the drawn line, but not geo
     * or the cached longueur.
     */
    @Override
    public final float[] getX() {
	return x;
    }

    @Override
    public final float[] getY() {
	return y;
    }

    /**
     * Tells whether (x,y) is closer than resolution to the segment. For a resolution below 0.1,
     * both coordinates and the tolerance are multiplied by the truncated value of 1/resolution, so
     * the comparison is made on larger numbers. Example: 0.05 gives a factor of 20 and a tolerance
     * of 1; 0.03 gives 33 and 0.99.
     */
    private boolean estDansSeg(float x1, float y1, float x2, float y2, float x, float y, double resolution) {

	double x1d, y1d, x2d, y2d;
	// echelle pour arrondir correctement
	double s;

	s = resolution < 0.1 ? (int) (1 / resolution) : 1;
	resolution = resolution * s;
	if (x1 < x2) // on ordonne les extremites selon x
	{
	    x1d = x1 * s;
	    x2d = x2 * s;
	    y1d = y1 * s;
	    y2d = y2 * s;
	} else {
	    x1d = x2 * s;
	    x2d = x1 * s;
	    y1d = y2 * s;
	    y2d = y1 * s;
	}

	double d = Line2D.Double.ptSegDist(x1d, y1d, x2d, y2d, x * s, y * s);

	if (java.lang.Math.abs(d) < resolution)
	    return true;
	else
	    return false;
    }

    /**
     * Like estDansSeg, but returns the distance divided back by the factor s, in the original
     * units, or -1.0 when it is not below the tolerance. Example: resolution 0.05 and a scaled
     * distance of 0.6 give 0.03.
     */
    private double estDansSegD(float x1, float y1, float x2, float y2, float x, float y, double resolution) {

	double x1d, y1d, x2d, y2d;
	// echelle pour arrondir correctement
	double s;

	s = resolution < 0.1 ? (int) (1 / resolution) : 1;
	resolution = resolution * s;
	if (x1 < x2) {
	    x1d = x1 * s;
	    x2d = x2 * s;
	    y1d = y1 * s;
	    y2d = y2 * s;
	} else {
	    x1d = x2 * s;
	    x2d = x1 * s;
	    y1d = y2 * s;
	    y2d = y1 * s;
	}

	double dist;
	dist = java.lang.Math.abs(Line2D.Double.ptSegDist(x1d, y1d, x2d, y2d, x * s, y * s));

	Line2D.Double o = new Line2D.Double(x1d, y1d, x2d, y2d);

	if (dist < resolution) {
	    return dist / s;
	} else
	    return -1.0;
    }

    @Override
    public void changementFont(Font font) {
    }

    /**
     * Accepts when the path meets the rectangle, contains it, or has its first vertex inside it,
     * or when the path's bounding box and the rectangle meet or nest. The bounding-box test is the
     * loosest, so a rectangle inside the box but away from the line still passes.
     */
    @Override
    public boolean aAfficher(Rectangle2D objetVisible) {
	GeneralPath shape2D = constGeneralP(x, y);
	if (shape2D.intersects(objetVisible) || shape2D.contains(objetVisible) || objetVisible.contains(x[0], y[0])
	    || objetVisible.intersects(shape2D.getBounds2D()) || objetVisible.contains(shape2D.getBounds2D())) {
	    return true;
	}
	return false;
    }

    /**
     * Forwards to the label overload with the integer projection, dropping f and ents, so no icon
     * or label collision checks take place.
     */
    @Override
    public void dessine(Graphics g, double echelle, Point2D.Float origine, Rectangle2D.Float clip, Color col,
	    Color couleurContour, int limg, boolean dedans, Image imageCoin, int placementImage, int placementEtiquette,
	    String etiquetteString, int placementPrincipalHotizontal, int placementPrincipalVertical,
	    Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents) {
	dessine(g, echelle, origine, clip, col, couleurContour, limg, dedans, imageCoin, placementImage, placementEtiquette,
	    etiquetteString, placementPrincipalHotizontal, placementPrincipalVertical, etiquetteFont, couleurPolice);
    }

    /**
     * Methode qui dessine les EntGeo sur la zone de dessin, en evitant les chevauchements d'icones et
     * d'etiquettes
     */
    public void dessine(Graphics2D g, Vector clip, Color couleur, Color couleurContour, int limg, int placementPrincipal,
	    boolean imagesimpossibles, Image imageCoin, int placementImage, int placementEtiquette,
	    String etiquetteString, int placementPrincipalHotizontal, int placementPrincipalVertical,
	    Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents) {
	// Uses a list of clip rectangles instead of a single one. It draws a contour that is wider by
	// 10 when both the entity and its layer are selected. An icon or label that clashes with an
	// earlier entity ends the whole call unless imagesimpossibles is true.
	if (visible) {

	    GeneralPath path;
	    path = constGeneralP(x, y);
	    double scale = 1 / g.getTransform().getScaleX();

	    if (imageCoin != null || etiquetteString != "") {
		// As in the Shape2D overload, label bounds are recomputed only on a change of scale, with
		// metrics read under the identity transform.
		if (etiquetteString != null && etiquetteString != "" && scale != echelle) {
		    g.setFont(etiquetteFont);
		    AffineTransform temp3 = g.getTransform();
		    g.setTransform(new AffineTransform());
		    int hs = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
		    int ls = g.getFontMetrics().stringWidth(etiquetteString);
		    g.setTransform(temp3);
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    Point p3 = calculerPositionEtiquette(g, etiquetteString, placementPrincipalHotizontal,
			placementPrincipalVertical, p1, p2, g.getFontMetrics().stringWidth(etiquetteString),
			(int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight());
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x + ls, p3.y + hs);
		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    this.etiquettePositionReelle = new Point((int) pos.x, (int) pos.y);
		    this.etiquetteBounds = new Rectangle((int) source1.x, (int) source1.y, (int) (source2.x - source1.x),
			(int) (source1.y - source2.y));
		}

		if (imageCoin != null && scale != echelle) {
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    Point p3 = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x + imageCoin.getWidth(null),
			p3.y + imageCoin.getHeight(null));
		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    this.iconePositionReelle = new Point((int) pos.x, (int) pos.y);
		    this.iconeBounds = new Rectangle((int) source1.x, (int) source1.y - (int) (source1.y - source2.y), (int) (source2.x - source1.x),
			(int) (source1.y - source2.y));
		}
	    }
	    // Updated unconditionally here, unlike the Shape2D overload, where it is updated only when
	    // an icon or label exists.
	    echelle = scale;
	    // Culling is per clip rectangle. Each of the path, the stored label bounds and the stored
	    // icon bounds is tested with aAfficher against the Vector.
	    if (aAfficher(path, clip) || (etiquetteBounds != null && aAfficher(etiquetteBounds, clip))
		|| (iconeBounds != null && aAfficher(iconeBounds, clip))) {
		// The contour width is placementPrincipal in pixels, through scale, plus 10 when selected.
		// It is drawn before the main stroke, so it frames the line.
		dessineContour(path, g, clip, couleurContour, placementPrincipal, new BasicStroke((float) scale
		    * (placementPrincipal + (estSelectionne && estCoucheSelectionnee ? 10 : 0)), BasicStroke.CAP_BUTT,
		    BasicStroke.JOIN_BEVEL));

		// La couleur du trait
		g.setColor(couleur);
		// On active l'anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (SERPE)
		    g.setStroke(new BasicStroke((float) (limg * scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		else
		    g.setStroke(new BasicStroke((float) (limg * scale), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

		g.draw(path);
		if (imageCoin != null || etiquetteString != "") {
		    AffineTransform temp3 = g.getTransform();
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		    g.setTransform(new AffineTransform());
		    if (imageCoin != null) {
			// Returning here skips the label as well, so an entity whose icon clashes shows
			// neither icon nor label.
			if (!imagesimpossibles && iconeIntersec(ents)) {
			    g.setTransform(temp3);
			    return;
			}
			Point d = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
			// The selection highlight is a filled blue oval drawn before the image, so it shows
			// behind it. It is 5 pixels larger than the image in each dimension.
			if ((estCoucheSelectionnee && estSelectionne)) {
			    g.setColor(Color.blue);
			    g.fillOval(d.x, d.y, imageCoin.getWidth(null) + 5, imageCoin.getHeight(null) + 5);
			}
			g.drawImage(imageCoin, d.x, d.y, null);
		    }
		    g.setTransform(new AffineTransform());
		    if (etiquetteString != "") {
			// A clashing label ends the call, after the transform is restored.
			if (!imagesimpossibles && etiquetteIntersec(ents, etiquetteString, f)) {
			    g.setTransform(temp3);
			    return;
			}
			Point p4 = calculerPositionEtiquette(g, etiquetteString, placementPrincipalHotizontal,
			    placementPrincipalVertical, p1, p2, g.getFontMetrics().stringWidth(etiquetteString),
			    (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight());
			g.setFont(etiquetteFont);
			g.setColor(couleurPolice);
			g.drawString(etiquetteString, p4.x, p4.y);
		    }
		    g.setTransform(temp3);
		}
	    }
	}
    }

    /**
     * Methode qui dessine les EntGeo sur la zone de dessin
     */
    @Override
    public void dessine(Graphics2D g, Vector clipCoordinates, Color couleur, Color couleurContour, int limg, int placementPrincipal,
	    Image imageCoin, int placementImage, int placementEtiquette, String etiquetteString,
	    int placementPrincipalHotizontal, int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice) {
	// Draws with no contour and no collision checks. It returns early when the path meets none of
	// the clip rectangles, then places icons and the label in device pixels with the nine-way
	// tables.
	if (visible) {

	    GeneralPath path;
	    path = constGeneralP(x, y);

	    if (!this.aAfficher(path, clipCoordinates))
		return;

	    double scale = 1 / g.getTransform().getScaleX();

	    // La couleur du trait
	    g.setColor(couleur);
	    // On active l'anti-aliasing
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	    if (SERPE)
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	    else
		g.setStroke(new BasicStroke((float) (scale * limg), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

	    // On dessine !!
	    g.draw(path);
	    // Entered whenever imageCoin is non-null, or whenever etiquetteString is not the exact
	    // String object "", whatever text it holds.
	    if (imageCoin != null || etiquetteString != "") {
		AffineTransform temp3 = g.getTransform();
		Point2D.Float p1 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		Point2D.Float p2 = new Point2D.Float();
		g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		g.setTransform(new AffineTransform());

		if (imageCoin != null) {
		    // EN XY
		    if (!(placementImage >= 1 && placementImage <= 1))
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin
				.getHeight(null) / 2.f), null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (p1.x + 3), (int) (p1.y + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) - 3), (int) (p1.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (p1.x - imageCoin.getWidth(null) / 2.f), (int) (p1.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;

			}
		    // EN X'Y'
		    if (placementImage > 0 && placementImage < 3)
			switch (placementEtiquette) {
			case 0:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 1:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			case 2:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) - 3), null);
			    break;
			case 3:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f), null);
			    break;
			case 4:
			    g.drawImage(imageCoin, (int) (p2.x + 3), (int) (p2.y + 3), null);
			    break;
			case 5:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y + 3), null);
			    break;
			case 6:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y + 3), null);
			    break;
			case 7:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;
			case 8:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) - 3), (int) (p2.y - imageCoin.getHeight(null) - 3),
				null);
			    break;
			default:
			    g.drawImage(imageCoin, (int) (p2.x - imageCoin.getHeight(null) / 2.f), (int) (p2.y - imageCoin.getHeight(null) / 2.f),
				null);
			    break;

			}

		}
		if (etiquetteString != "") {
		    g.setFont(etiquetteFont);
		    g.setColor(couleurPolice);
		    int widthString = g.getFontMetrics().stringWidth(etiquetteString);
		    int heightString = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
		    // EN XY
		    if (!(placementPrincipalHotizontal >= 1 && placementPrincipalHotizontal <= 1))
			switch (placementPrincipalVertical) {
			case 0:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (p1.x + 3), (int) (p1.y + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y + heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y + heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (p1.x - widthString - 3), (int) (p1.y - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (p1.x - widthString / 2.f), (int) (p1.y + heightString / 2.f));
			    break;
			}
		    // EN X'Y'
		    if (placementPrincipalHotizontal > 0 && placementPrincipalHotizontal < 3)
			switch (placementPrincipalVertical) {
			case 0:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString / 2.f));
			    break;
			case 1:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y - 3));
			    break;
			case 2:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y - 3));
			    break;
			case 3:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y + heightString / 2.f));
			    break;
			case 4:
			    g.drawString(etiquetteString, (int) (p2.x + 3), (int) (p2.y + (heightString)));
			    break;
			case 5:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString));
			    break;
			case 6:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y + heightString));
			    break;
			case 7:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y + heightString / 2.f));
			    break;
			case 8:
			    g.drawString(etiquetteString, (int) (p2.x - widthString - 3), (int) (p2.y - 3));
			    break;

			default:
			    g.drawString(etiquetteString, (int) (p2.x - widthString / 2.f), (int) (p2.y + heightString / 2.f));
			    break;
			}
		}
		g.setTransform(temp3);
	    }
	}
    }

    /**
     * Uses a new default CoucheStyle, so the style options that dessineEnt reads (lateral offset,
     * dashed line, end icons, line-following label, framed label) are those of the default style.
     */
    @Override
    public void dessine(Graphics2D g, Graphics2D g2, Vector clip, Color couleur, Color couleurContour, int limg,
	    int placementPrincipal, boolean imagesimpossibles, Image imageCoin, int placementImage,
	    int placementEtiquette, String etiquetteString, int placementPrincipalHotizontal,
	    int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents) {
	dessineEnt(g, g2, clip, couleur, couleurContour, limg, placementPrincipal, imagesimpossibles, imageCoin, placementImage,
	    placementEtiquette, etiquetteString, placementPrincipalHotizontal, placementPrincipalVertical,
	    etiquetteFont, couleurPolice, f, ents, new CoucheStyle());
    }

    /**
     * The texture argument does not take part in the drawing; the call goes to the ents overload
     * without it.
     */
    @Override
    public void dessine(Graphics2D g, Graphics2D g2, Vector clip, Color couleur, Color couleurContour, int limg,
	    int placementPrincipal, boolean imagesimpossibles, Image imageCoin, int placementImage,
	    int placementEtiquette, String etiquetteString, int placementPrincipalHotizontal,
	    int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents,
	    TextureImage texture) {
	dessine(g, g2, clip, couleur, couleurContour, limg, placementPrincipal, imagesimpossibles, imageCoin,
	    placementImage, placementEtiquette, etiquetteString, placementPrincipalHotizontal,
	    placementPrincipalVertical, etiquetteFont, couleurPolice, f, ents);
    }

    /**
     * Forwards to dessineEnt with the caller's style.
     */
    @Override
    public void dessine(Graphics2D g, Graphics2D g2, Vector clip, Color couleur, Color couleurContour, int limg,
	    int placementPrincipal, boolean imagesimpossibles, Image imageCoin, int placementImage,
	    int placementEtiquette, String etiquetteString, int placementPrincipalHotizontal,
	    int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents,
	    CoucheStyle style) {
	dessineEnt(g, g2, clip, couleur, couleurContour, limg, placementPrincipal, imagesimpossibles, imageCoin,
	    placementImage, placementEtiquette, etiquetteString, placementPrincipalHotizontal,
	    placementPrincipalVertical, etiquetteFont, couleurPolice, f, ents, style);
    }

    @Override
    public final void dessineSymbole(Graphics2D g, Rectangle2D.Float clip, Color couleur, int epaisseur) {

    }

    /**
     * The most complete drawing path. The style can offset the drawn line sideways, dash it, give
     * the two ends different icons, run the label along the middle segment, or frame the label.
     * The label is drawn on g2, while the line, contour and icons go to g. An icon or label that
     * clashes with an earlier entity ends the call unless imagesimpossibles is true.
     */
    public void dessineEnt(Graphics2D g, Graphics2D g2, Vector clip, Color couleur, Color couleurContour, int limg,
	    int placementPrincipal, boolean imagesimpossibles, Image imageCoin, int placementImage,
	    int placementEtiquette, String etiquetteString, int placementPrincipalHotizontal,
	    int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents, CoucheStyle style) {

	if (visible) {

	    GeneralPath path;

	    // Only the drawn path is offset. Icons, label positions and the bounds used for collisions
	    // still come from the original vertices returned by getX and getY.
	    if (!style.isLateralisation())
		path = constGeneralP(x, y);
	    else {
		float[][] pptLat = lateralize(x, y, style.getDistance(), style.getLateraliteSens());
		path = constGeneralP(pptLat[0], pptLat[1]);
	    }

	    double scale = 1 / g.getTransform().getScaleX();

	    // etiquetteString must be non-null, because equals is called on it here.
	    if (imageCoin != null || !etiquetteString.equals("")) {

		// The label's screen position is recomputed on every call, with no scale check, and stored
		// in etiquettePositionEcran. dessinerTexteLigne and the framed label use it, and
		// etiquetteIntersec compares it between entities.
		if (etiquetteString != null && !etiquetteString.equals("")) {
		    g.setFont(etiquetteFont);
		    AffineTransform temp3 = g.getTransform();
		    // Measuring under the identity transform gives hs and ls in device pixels.
		    g.setTransform(new AffineTransform());
		    int hs = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
		    int ls = g.getFontMetrics().stringWidth(etiquetteString);
		    g.setTransform(temp3);
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    this.etiquettePositionEcran = calculerPositionEtiquette(g, etiquetteString, placementPrincipalHotizontal,
			placementPrincipalVertical, p1, p2, ls, (int) g.getFontMetrics().getStringBounds(etiquetteString,
			    g).getHeight(), style);
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(etiquettePositionEcran.x,
			etiquettePositionEcran.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(etiquettePositionEcran.x + ls,
			etiquettePositionEcran.y + hs);

		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(etiquettePositionEcran.x,
			etiquettePositionEcran.y);
		    this.etiquettePositionReelle = new Point((int) pos.x, (int) pos.y);
		    this.etiquetteBounds = new Rectangle((int) source1.x, (int) source1.y, (int) (source2.x - source1.x),
			(int) (source1.y - source2.y));
		}

		// The icon bounds are refreshed only when the zoom changed since the last call recorded in
		// echelle.
		if (imageCoin != null && scale != echelle) {
		    // EN XY
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float((int) this.getX()[0], (int) this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);
		    Point p3 = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
		    Point2D.Float source1 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    Point2D.Float source2 = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x + imageCoin.getWidth(null),
			p3.y + imageCoin.getHeight(null));
		    Point2D.Float pos = InformationCartographiqueSingleton.getInformations().getPointInReel(p3.x, p3.y);
		    this.iconePositionReelle = new Point((int) pos.x, (int) pos.y);
		    this.iconeBounds = new Rectangle((int) source1.x, (int) source1.y - (int) (source1.y - source2.y), (int) (source2.x - source1.x),
			(int) (source1.y - source2.y));
		}

	    }
	    echelle = scale;
	    if (aAfficher(path, clip) || (etiquetteBounds != null && aAfficher(etiquetteBounds, clip))
		|| (iconeBounds != null && aAfficher(iconeBounds, clip))) {
		// Dash and gap are equal, each 2*(scale*limg + 1) user units. Example: scale 0.5 and limg
		// 4 give 6 units, or 12 pixels at that zoom, with a line thickness of 2 units, or 4
		// pixels.
		float blank = (float) (2 * (scale * limg + 1));

		float[] dashes = { blank, blank };
		float thickness = (float) (1 * scale * limg);
		BasicStroke br2 = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, dashes, 0);

		// When the entity and its layer are selected, the contour uses the style's selection
		// colour and is widened by its selection size. When the style asks for a dashed line, the
		// contour uses the same dashed stroke as the main line.
		dessineContour(path, g, clip, estSelectionne && estCoucheSelectionnee ? style.getCouleurSelection()
		    : couleurContour, limg, style
		    .isEnPointille() ? br2 : new BasicStroke((float) (scale)
		    * (limg + (estSelectionne && estCoucheSelectionnee ? style.getTailleSelection() : 0)), BasicStroke.CAP_BUTT,
		    BasicStroke.JOIN_BEVEL));

		// La couleur du trait
		g.setColor(couleur);
		// On active l'anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The main stroke always uses round caps and joins here; SERPE is not consulted.
		g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// A dashed line is drawn without anti-aliasing, and with the same dash pattern as its
		// contour.
		if (style.isEnPointille()) {
		    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		    g.setStroke(br2);
		}

		g.draw(path);
		if (imageCoin != null || !etiquetteString.equals("")) {
		    AffineTransform temp3 = g.getTransform();
		    Point2D.Float p1 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[0], this.getY()[0]), p1);
		    Point2D.Float p2 = new Point2D.Float();
		    g.getTransform().transform(new Point2D.Float(this.getX()[this.getX().length - 1], this.getY()[this.getX().length - 1]), p2);

		    g.setTransform(new AffineTransform());

		    if (imageCoin != null) {
			// Returning here means that no label is drawn for an entity whose icon clashes.
			if (!imagesimpossibles && iconeIntersec(ents)) {
			    g.setTransform(temp3);
			    return;
			}

			// For icons at both ends, calculerPositionIcone is called with 1 for the last vertex
			// and with 0 for the first. Each end may take its own icon from the style. When the
			// style gives no start icon, the start reuses whatever imageCoin holds at that moment,
			// which is the end icon if one was set.
			if (placementImage == 2) { // icones aux deux extremites
			    if (style.getIconeFin() != null)
				imageCoin = style.getIconeFin();
			    Point d = calculerPositionIcone(g, imageCoin, 1, placementEtiquette, p1, p2);
			    g.drawImage(imageCoin, d.x, d.y, null);
			    if (style.getIconeDebut() != null)
				imageCoin = style.getIconeDebut();
			    d = calculerPositionIcone(g, imageCoin, 0, placementEtiquette, p1, p2);
			    // The selection ring is drawn only around the start icon. It is enlarged by 8
			    // pixels each way and starts 2 pixels up and to the left of the icon.
			    if ((estCoucheSelectionnee && estSelectionne)) {
				g.setStroke(new BasicStroke(2));
				g.setColor(new Color(91, 148, 210));
				g.drawOval(d.x - 2, d.y - 2, imageCoin.getWidth(null) + 8, imageCoin.getHeight(null) + 8);
			    }

			    g.drawImage(imageCoin, d.x, d.y, null);
			} else {

			    Point d = calculerPositionIcone(g, imageCoin, placementImage, placementEtiquette, p1, p2);
			    if ((estCoucheSelectionnee && estSelectionne)) {
				g.setStroke(new BasicStroke(2));
				g.setColor(new Color(91, 148, 210));
				// In the single-icon case, the ring is 4 pixels wider and 8 pixels taller than the
				// image, and shifted 4 pixels up.
				g.drawOval(d.x - 2, d.y - 4, imageCoin.getWidth(null) + 4, imageCoin.getHeight(null) + 8);
			    }

			    g.drawImage(imageCoin, d.x, d.y, null);
			}

		    }
		    g.setTransform(new AffineTransform());
		    if (etiquetteString != null && etiquetteString != "" && !etiquetteString.equals("")) {

			// A label that clashes ends the call after the transform is restored, so nothing
			// further is drawn for this entity.
			if (!imagesimpossibles && etiquetteIntersec(ents, etiquetteString, f)) {
			    g.setTransform(temp3);
			    return;
			} else {
			    g2.setFont(etiquetteFont);
			    g2.setColor(couleurPolice);
			    // The metrics come from g, whose font was set to etiquetteFont earlier in this
			    // call, so they match the font that g2 uses.
			    int hs1 = (int) g.getFontMetrics().getStringBounds(etiquetteString, g).getHeight();
			    int ls1 = g.getFontMetrics().stringWidth(etiquetteString);
			    // The line-following label needs a segment that crosses half the line's length;
			    // calculerPointsMoities returns nulls for a zero-length line. The segment's ends
			    // are truncated to int, mapped to pixels with the saved transform, and handed to
			    // dessinerTexteLigne.
			    if (style.isSuiviTrace() && calculerPointsMoities()[0] != null) {
				g.setTransform(temp3);
				Point2D.Float[] pts = calculerPointsMoities();
				Point2D.Float temp_p1 = new Point2D.Float();
				g.getTransform().transform(new Point2D.Float((int) pts[0].getX(), (int) pts[0].getY()), temp_p1);
				Point2D.Float temp_p2 = new Point2D.Float();
				g.getTransform().transform(new Point2D.Float((int) pts[1].getX(), (int) pts[1].getY()), temp_p2);
				g.setTransform(new AffineTransform());
				logger.debug("[EntGEoL][dessineEnt]p1:" + p1 + ", p11:" + temp_p1);
				dessinerTexteLigne(g2, temp_p1, temp_p2, etiquetteString, ls1, hs1);

			    } else {
				// The framed label puts a rounded box behind the text. Its top is hs1 - 2 above
				// the baseline at etiquettePositionEcran, and it is 2 pixels wider than the text.
				if (style.aFontEncadre()) {
				    g2.setColor(style.getFontColorEncadre()[0]);
				    g2.fillRoundRect(etiquettePositionEcran.x - 1, etiquettePositionEcran.y - hs1 + 2, ls1 + 2, hs1, 2, 2);
				}
				// The plain and framed labels are written in black at the stored screen position.
				g2.setColor(Color.black);
				g2.drawString(etiquetteString, etiquettePositionEcran.x, etiquettePositionEcran.y);
			    }
			}
		    }
		    g.setTransform(temp3);
		}

	    }
	}
    }

    /**
     * calcule longueur geo
     */
    private double calculLongueur(EntGeo ent) {
	// Sum of the Euclidean lengths of the successive segments. Example: (0,0),(3,4),(3,10) gives 5
	// + 6 = 11. A line with a single point has length 0.
	float[] x = ent.getX();
	float[] y = ent.getY();
	double distance = 0;
	for (int i = 0; i < x.length - 1; i++) {
	    distance += UnPoint.distance(x[i], y[i], x[i + 1], y[i + 1]);
	}
	return distance;
    }

    /**
     * donne le sommet a partir duquel on depasse la moitie de la longueur de la ligne
     * 
     * @return le sommet, ou null s'il n'y en a pas
     */
    private Point calculMoitie(EntGeoL ent) {
	// Returns the start vertex of the segment on which the running length first exceeds half of
	// ent.longueur. That field must already be computed, or the half stays huge and the result is
	// null.
	float[] x = ent.getX();
	float[] y = ent.getY();
	double distance = 0;
	for (int i = 0; i < x.length - 1; i++) {
	    distance += UnPoint.distance(x[i], y[i], x[i + 1], y[i + 1]);
	    if (distance > ent.longueur / 2.d)
		return new Point((int) x[i], (int) y[i]);
	}

	return null;
    }

    /**
     * Returns the two end vertices of the segment containing the midpoint by length, truncated to
     * whole units. Example: (0,0),(10,0),(10,30) gives (10,0) and (10,30). Both entries stay null
     * when no segment exceeds half the length, as for a zero-length line.
     */
    private Point2D.Float[] calculerPointsMoities() {
	if (longueur == Double.MAX_VALUE)
	    longueur = calculLongueur(this);
	logger.debug("[EntGeoL][calculerPointsMoities] - lg: " + longueur);
	Point2D.Float[] pts = new Point2D.Float[2];
	float[] x = getX();
	float[] y = getY();
	double total = 0;
	for (int i = 0; i < x.length - 1; i++) {
	    total += UnPoint.distance(x[i], y[i], x[i + 1], y[i + 1]);
	    if (total > longueur / 2) {
		pts[0] = new Point2D.Float((int) x[i], (int) y[i]);
		pts[1] = new Point2D.Float((int) x[i + 1], (int) y[i + 1]);
		logger.debug("[EntGeoL][calculerPointsMoities] - i: " + i);
		return pts;
	    }
	}
	return pts;
    }

    /**
     * Every element of the Vector must be a Rectangle2D.Float, because of the cast. An empty
     * Vector makes the result false, and the loop stops at the first rectangle the path meets.
     */
    public boolean aAfficher(GeneralPath path, Vector affichageCoordonnees) {
	int sizeCoords = affichageCoordonnees.size();
	for (int i = 0; i < sizeCoords; i++) {
	    Rectangle2D.Float shape2D = (Rectangle2D.Float) affichageCoordonnees.get(i);
	    if (path.intersects(shape2D))
		return true;
	}
	return false;
    }

    /**
     * Draws the path with the caller's stroke and colour. The culling uses the same clip list as
     * the main stroke, so the contour and the line appear or disappear together.
     */
    final public void dessineContour(GeneralPath temp, Graphics2D g, Vector clip, Color couleurContour, int taille,
	Stroke bs) {

	if (visible) {
	    if (aAfficher(temp, clip)) {
		double scale = g.getTransform().getScaleX();
		// On active l'anti-aliasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// La couleur du trait contour
		g.setColor(couleurContour);

		// On dessine !!
		g.setStroke(bs);
		g.draw(temp);
	    }
	}
    }

    /**
     * Checks ents up to the entry that memeEntite matches, and f must run parallel to ents. An
     * entry with the same non-empty text clashes only when its screen position is less than 150
     * away. An entry with different text clashes when its bounds meet this entity's bounds.
     * Example: positions (100,100) and (190,220) are exactly 150 apart, so two identical labels
     * there do not clash.
     */
    private boolean etiquetteIntersec(EntGeo[] ents, String etiq, String[] f) {
	for (int i = 0; !memeEntite(ents[i]); i++) {
	    // Entries with no stored screen position are skipped, so they never block this label, even
	    // by bounds.
	    if (ents[i].etiquettePositionEcran == null)
		continue;
	    if (f[i] != null && ents[i].etiquettePositionEcran != null && f[i].equals(etiq) && !f[i].equals("")) {
		if (Math.sqrt((etiquettePositionEcran.x - ents[i].etiquettePositionEcran.x)
		    * (etiquettePositionEcran.x - ents[i].etiquettePositionEcran.x)
		    + (etiquettePositionEcran.y - ents[i].etiquettePositionEcran.y)
		    * (etiquettePositionEcran.y - ents[i].etiquettePositionEcran.y)) < 150) {
		    return true;
		} else
		    continue;
	    }
	    // This entity's etiquetteBounds must be set whenever an earlier entry has bounds;
	    // dessineEnt stores them before calling this.
	    if (ents[i].etiquetteBounds != null && (etiquetteBounds.intersects(ents[i].etiquetteBounds))) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Looks only at the visible entries before the one that memeEntite matches, and reports a
     * clash when this icon's bounds meet theirs. iconeBounds must already be set whenever an
     * earlier entry has icon bounds.
     */
    private boolean iconeIntersec(EntGeo[] ents) {
	boolean intersect = false;
	for (int i = 0; i < ents.length; i++) {
	    if (memeEntite(ents[i]))
		return false;
	    if (!memeEntite(ents[i]) && ents[i].visible) {
		if (ents[i].iconeBounds != null) {
		    if ((iconeBounds.intersects(ents[i].iconeBounds) || ents[i].iconeBounds.intersects(iconeBounds))) {
			intersect = true;
			break;
		    }
		}
	    }
	}
	return intersect;
    }

    @Override
    public boolean aAfficher(Vector affichageCoordonnees) {
	// Builds a path from the current vertices and applies the per-rectangle test.
	GeneralPath geo = constGeneralP(x, y);
	return aAfficher(geo, affichageCoordonnees);
    }

    @Override
    public void dessineDecalage(Graphics2D g, Graphics2D g2, Vector clip, Color couleur, Color couleurContour, int limg,
	    int placementPrincipal, boolean imagesimpossibles, Image imageCoin, int placementImage,
	    int placementEtiquette, String etiquetteString, int placementPrincipalHotizontal,
	    int placementPrincipalVertical, Font etiquetteFont, Color couleurPolice, String[] f, EntGeo[] ents, int offsetX, int offsetY) {
    }

    /**
     * The bounds are those of the chord, not of the polyline. For the vertices
     * (0,0),(0,10),(10,10),(10,0), the result lies flat along y = 0 and misses the vertices at y =
     * 10.
     */
    @Override
    public Rectangle getBounds() {
	return geo.getBounds();
    }

    @Override
    public boolean contient(Shape s) {
	return false;
    }

    /**
     * geo is a Line2D, which has no interior, so contains on the returned Shape is false for every
     * point and rectangle.
     */
    @Override
    public Shape getShape() {
	return geo;
    }

    /**
     * Lateralisation : a partir d'une courbe, obtient une courbe decalee a une distance r de la
     * courbe d'origine. Pour chaque sommet, on prend les points de la courbe situes a la distance r
     * avant et apres lui, et on decale le sommet sur la normale a la direction qu'ils definissent.
     * 
     * @param r:
     *                distance de decalage
     * @param sens:
     *                sens du decalage, 0 pour aucun decalage
     * 
     * @return les abscisses et les ordonnees de la courbe decalee
     */
    public float[][] lateralize(float[] X, float[] Y, double r, int sens) {
	// For each vertex, finds the points lying r before and r after it along the line, clamped to
	// the two ends. The vertex is then moved by r along the normal to the direction those two
	// points define. The output arrays have the same length as the input.
	float[] P = new float[2];
	float[] PP1, PP2;
	float[][] ptsLateralises = { new float[X.length], new float[Y.length] };
	UnPoint premierPoint = null;
	UnPoint ptLateralise = null;
	// Computed once and passed to line_locate_point, so that every fraction below refers to the
	// same total length.
	double longueur = calculLongueur(X, Y);
	for (int i = 0; i < X.length; i++) {
	    P[0] = X[i];
	    P[1] = Y[i];
	    // line_locate_point stops at the first vertex equal to P, so a vertex that repeats an
	    // earlier one is measured at the earlier position.
	    double depTotal = line_locate_point(X, Y, P, longueur);
	    float[] p = line_interpolate_point(X, Y, depTotal); // le point projeté
	    // on obtient le deplacement total le long de couche
	    // on prend les points de part et d'autre à la distance du rayon
	    double position = depTotal * longueur;

	    // Going back r from the vertex's position; positions before the start are clamped to the
	    // first vertex, with fraction 0.
	    double distTemp = position - r;
	    if (distTemp < 0) // le point se situe au debut : on prend le debut de la ligne
		PP1 = line_interpolate_point(X, Y, 0);
	    else
		// la position existe et on prend le depla correspondant
		PP1 = line_interpolate_point(X, Y, distTemp / longueur);

	    distTemp = position + r;
	    // Positions past the end are clamped to fraction 1, so line_interpolate_point always
	    // receives a value between 0 and 1.
	    if (distTemp > longueur) // le point se situe à la fin : on prend la fin de la ligne
		PP2 = line_interpolate_point(X, Y, 1);
	    else
		// la position existe et on prend le depla correspondant
		PP2 = line_interpolate_point(X, Y, distTemp / longueur);

	    // la lateralisation a lieu
	    if (sens != 0) {
		// When the two helper points share an abscissa, the direction is vertical and the vertex
		// is simply shifted sideways by sens times r. Example: (5,0) and (5,10), sens 1 and r 2
		// move x left by 2.
		if (PP1[0] == PP2[0]) { // 2 points alignes verticalement
		    ptLateralise = new UnPoint(p[0] - sens * r, p[1]);
		} else {
		    // signe is plus or minus 1, depending on whether the line runs toward larger or
		    // smaller x, multiplied by -sens. Example: PP1 (0,0), PP2 (10,0), sens 1 and r 2 give
		    // atan(-0) = -0, an angle of pi/2, and a shift of (0,-2).
		    double signe = (pointX(PP2) - pointX(PP1)) / Math.abs(pointX(PP2) - pointX(PP1));
		    signe = -signe * sens;
		    ptLateralise = new UnPoint(pointX(p)
			+ Math.cos((Math.PI / 2) - Math.atan((pointY(PP2) - pointY(PP1)) / (pointX(PP1) - pointX(PP2)))) * signe * r, pointY(p)
			+ Math.sin((Math.PI / 2) - Math.atan((pointY(PP2) - pointY(PP1)) / (pointX(PP1) - pointX(PP2)))) * signe * r);
		}
	    } else
		ptLateralise = new UnPoint(P[0], P[1]);
	    // The first offset point is held back and written together with the second one. With a
	    // one-point input, both arrays would therefore keep their zero values.
	    if (i == 0)
		premierPoint = ptLateralise;
	    else if (i == 1) {
		ptsLateralises[0][i - 1] = (float) premierPoint.x;
		ptsLateralises[1][i - 1] = (float) premierPoint.y;
		ptsLateralises[0][i] = (float) ptLateralise.x;
		ptsLateralises[1][i] = (float) ptLateralise.y;
	    } else {
		ptsLateralises[0][i] = (float) ptLateralise.x;
		ptsLateralises[1][i] = (float) ptLateralise.y;
	    }
	}
	return ptsLateralises;

    }

    private float pointX(float[] f) {
	return f[0];
    }

    private float pointY(float[] f) {
	return f[1];
    }

    /**
     * retourne le point de la ligne situé à la fraction a de sa longueur
     * 
     * @param X :
     *                abscisse de la ligne
     * @param Y :
     *                ordonnee de la ligne
     * @param a :
     *                fraction
     */
    private float[] line_interpolate_point(float[] X, float[] Y, double a) {

	// Finds the segment on which the running fraction first exceeds a, and the distance drift
	// along it from its start. The point is taken where a circle of radius drift around the start
	// and a circle of the remaining radius around the end give the same intersection with the
	// segment's line, after truncation to int. Example: segment (0,0)-(10,0) and a = 0.3 give
	// (3,0).
	double longueur = calculLongueur(X, Y);
	float[] point = new float[2];
	// Exact 0 and 1 return the end vertices directly. Any value above 1 never satisfies the loop
	// test and leaves the point at (0,0), which is why lateralize clamps.
	if (a == 0) {
	    point[0] = X[0];
	    point[1] = Y[0];
	} else if (a == 1) {
	    point[0] = X[X.length - 1];
	    point[1] = Y[X.length - 1];
	} else {
	    double dTemp = 0;
	    Droite tangent = null;
	    for (int i = 0; i < X.length - 1; i++) {
		double dis = UnPoint.distance(X[i], Y[i], X[i + 1], Y[i + 1]);
		double dPrecedent = dTemp;
		dTemp += dis;
		// The test is strict, so an a that falls exactly on a vertex selects the following segment
		// with a drift of 0, and that vertex is returned.
		if (dTemp / longueur > a) {
		    double depl = a * longueur;
		    double drift = depl - dPrecedent;
		    if (drift > 0) {
			tangent = new Droite(X[i], Y[i], X[i + 1], Y[i + 1]);
			// The code treats each intersection result as a two-element array whose entries may be
			// null, and tries the four pairings of the two arrays in turn.
			Point2D.Double[] p1 = tangent.intersection(new Circle(new Point2D.Double(X[i], Y[i]), drift));
			Point2D.Double[] p2 = tangent.intersection(new Circle(new Point2D.Double(X[i + 1], Y[i + 1]),
			    dTemp - depl));

			/* il y a deux vraies intersections, ou un accroc 2,1 ou 1,2 ou 2,2 */
			if (p2[0] != null && p1[0] != null && (int) p2[0].x == (int) p1[0].x
			    && (int) p2[0].y == (int) p1[0].y) {
			    point[0] = (float) p1[0].x;
			    point[1] = (float) p1[0].y;
			} else if (p2[1] != null && p1[1] != null && (int) p2[1].x == (int) p1[1].x
			    && (int) p2[1].y == (int) p1[1].y) {
			    point[0] = (float) p1[1].x;
			    point[1] = (float) p1[1].y;
			} else if (p2[1] != null && (p1[0] != null && (int) p2[1].x == (int) p1[0].x)
			    && (int) p2[1].y == (int) p1[0].y) {
			    point[0] = (float) p1[0].x;
			    point[1] = (float) p1[0].y;
			} else if (p2[0] != null && p1[1] != null && (int) p2[0].x == (int) p1[1].x
			    && (int) p2[0].y == (int) p1[1].y) {
			    point[0] = (float) p1[1].x;
			    point[1] = (float) p1[1].y;
			} else {
			    // When no pairing agrees, the segment's start vertex is used.
			    point[0] = X[i];
			    point[1] = Y[i];
			}
		    } else if (drift == 0) {
			point[0] = X[i];
			point[1] = Y[i];
		    } else {
			point[0] = X[i];
			point[1] = Y[i];
		    }
		    break;
		}
	    }

	}
	return point;
    }

    /**
     * retourne la fraction de la longueur de la ligne parcourue jusqu'au sommet egal au point P
     * 
     * @param X :
     *                abscisse de la ligne
     * @param Y :
     *                ordonnee de la ligne
     * @param P :
     *                le point cherche
     * @param longueur :
     *                longueur de la ligne
     */
    private double line_locate_point(float[] X, float[] Y, float[] P, double longueur) {

	// Returns the fraction of the total length travelled before the first vertex equal to P.
	// Example: (0,0),(3,4),(3,10) with P = (3,4) gives 5 / 11. The last vertex, or a P that is not
	// a vertex, gives the full length, that is, 1 when longueur is the line's own length.
	double dTemp = 0;
	for (int i = 0; i < X.length - 1; i++) {
	    if (P[0] == X[i] && P[1] == Y[i])
		break;
	    dTemp += UnPoint.distance(X[i], Y[i], X[i + 1], Y[i + 1]);
	}
	return dTemp / longueur;
    }

    private double calculLongueur(float[] X, float[] Y) {
	// The same summation as the EntGeo overload, on explicit arrays, so that lateralize can
	// measure any coordinate set it is given.
	double distance = 0;
	for (int i = 0; i < X.length - 1; i++) {
	    distance += UnPoint.distance(X[i], Y[i], X[i + 1], Y[i + 1]);
	}
	return distance;
    }
}

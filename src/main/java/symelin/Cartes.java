package symelin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Composant carte : des couches raster (fond) et vectorielles, une vue (centre et zoom), le
 * déplacement à la souris et l'historique des vues.
 */
public abstract class Cartes extends JPanel {

	/** Pixels par unité carte. */
	protected double echelle = 1;

	/** Zoom par rapport à l'emprise entière (1 : toute la carte). */
	protected double echellez = 1;

	/** Coordonnées carte du pixel haut gauche. */
	protected Point2D.Float origine = new Point2D.Float();

	/** Vrai : la couche 0 est dessinée en premier. */
	protected boolean sensDessinCroissant = true;

	/**
	 * The draw order follows the index, ascending or descending according to sensDessinCroissant.
	 */
	private Vector<Couche> couches;

	private Vector<CoucheRaster> couchesRaster;

	/** Centre de la vue en coordonnées carte ; null : centre de l'emprise. */
	private Point2D.Double centre;

	private NavigationHistroy navigation;

	private int xDepart, yDepart;

	/**
	 * Vide la carte et revient à la vue entière.
	 */
	protected void construitCartes(int nbCouches) {
		// Math.max keeps a negative count from making the Vector constructor throw
		// IllegalArgumentException.
		couches = new Vector<Couche>(Math.max(1, nbCouches));
		couchesRaster = new Vector<CoucheRaster>();
		// A fresh history, so retourVue cannot go back to a view of the previous map.
		navigation = new NavigationHistroy();
		echellez = 1;
		// A null centre makes the next calculEchelleMatrice centre the view on the extent.
		centre = null;
	}

	public void ajouteCouche(Couche couche) {
		couches.add(couche);
	}

	public void ajouteCoucheRaster(CoucheRaster couche) {
		couchesRaster.add(couche);
	}

	public int getNbcouches() {
		return couches.size();
	}

	public Couche getCouche(int i) {
		return couches.get(i);
	}

	/** @return la couche de ce nom, null si aucune */
	public Couche getCouche(String nom) {
		// When several layers share a name, the first one in index order is returned.
		for (Couche c : couches)
			if (c.getNom().equals(nom))
				return c;
		return null;
	}

	public int getNbcouchesRaster() {
		return couchesRaster.size();
	}

	public CoucheRaster getCoucheRaster(int i) {
		return couchesRaster.get(i);
	}

	public double getEchelle() {
		return echelle;
	}

	/** @return le zoom par rapport à l'emprise entière */
	public double getValZoom() {
		return echellez;
	}

	/** @return le centre de la vue, en coordonnées carte */
	public Point2D.Double getOrigine() {
		// Computing first fills centre when it is still null. As a side effect, echelle, origine
		// and the transformation in InformationCartographiqueSingleton are refreshed. The returned
		// point is a copy.
		calculEchelleMatrice();
		return new Point2D.Double(centre.x, centre.y);
	}

	/**
	 * Centre la vue sur (x, y) au zoom donné ; la vue quittée va dans l'historique.
	 */
	public void setVue(double x, double y, double zoom) {
		// The view is saved before centre and zoom change, so the history holds the view being
		// left.
		memoriseVue();
		centre = new Point2D.Double(x, y);
		echellez = zoom;
		repaint();
	}

	/**
	 * Revient à la vue précédente de l'historique.
	 */
	public void retourVue() {
		// A null result means nothing to go back to, and the view stays as it is. The current view
		// is not added to the history here.
		Navigation n = navigation.getDerniereNavigation();
		if (n != null) {
			centre = new Point2D.Double(n.getX(), n.getY());
			echellez = n.getZoom();
			repaint();
		}
	}

	private void memoriseVue() {
		// getOrigine fills centre if it is still null, so the first saved view is the centre of
		// the extent.
		navigation.setOrigine(getOrigine());
		navigation.setZoom(echellez);
		navigation.ajoutNavigation();
	}

	/** @return {minx, miny, maxx, maxy} de toutes les couches, vecteur et raster */
	private float[] emprise() {
		// Starts inverted, so the first layer replaces every bound.
		float[] e = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (Couche c : couches)
			etend(e, c.getCont().getMinx(), c.getCont().getMiny(), c.getCont().getMaxx(), c.getCont().getMaxy());
		for (CoucheRaster c : couchesRaster)
			etend(e, c.getRaster().getMinx(), c.getRaster().getMiny(), c.getRaster().getMaxx(), c.getRaster().getMaxy());
		// With no layer, e[0] stays above e[2] and the extent is {0, 0, 0, 0}.
		return e[0] > e[2] ? new float[4] : e;
	}

	private static void etend(float[] e, float minx, float miny, float maxx, float maxy) {
		e[0] = Math.min(e[0], minx);
		e[1] = Math.min(e[1], miny);
		e[2] = Math.max(e[2], maxx);
		e[3] = Math.max(e[3], maxy);
	}

	/**
	 * Each of these getters walks every layer again.
	 */
	public float getMinx() {
		return emprise()[0];
	}

	public float getMiny() {
		return emprise()[1];
	}

	public float getMaxx() {
		return emprise()[2];
	}

	public float getMaxy() {
		return emprise()[3];
	}

	/**
	 * Recalcule l'échelle et l'origine depuis l'emprise, la taille du composant, le zoom et le
	 * centre, et les donne à InformationCartographiqueSingleton.
	 */
	public void calculEchelleMatrice() {
		float[] e = emprise();
		// Math.max keeps a component that is not yet laid out (size 0) from producing a zero
		// scale.
		double l = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		// An extent of zero width or height (empty map or a single point) counts as 1 unit, which
		// avoids dividing by zero.
		double etendueX = e[2] > e[0] ? e[2] - e[0] : 1, etendueY = e[3] > e[1] ? e[3] - e[1] : 1;
		// The whole extent fits along the tighter axis, then the zoom is applied. For an 800 x 600
		// panel and a 2000 x 1000 extent, min(0.4, 0.6) = 0.4 px/unit, and zoom 2 gives 0.8.
		echelle = Math.min(l / etendueX, h / etendueY) * echellez;
		if (centre == null)
			centre = new Point2D.Double((e[0] + e[2]) / 2.0, (e[1] + e[3]) / 2.0);
		// The origin is the top left corner, so y is above the centre because map y points up.
		// Centre (1000, 500), 800 x 600 and 0.4 px/unit give (0, 1250).
		origine = new Point2D.Float((float) (centre.x - l / 2 / echelle), (float) (centre.y + h / 2 / echelle));
		// Must come after echelle and origine are set, because getTransformation reads both.
		InformationCartographiqueSingleton.getInformations().setTransformation(getTransformation());
	}

	/** @return la transformation carte vers écran (y inversé) */
	protected AffineTransform getTransformation() {
		// The negative y scale flips map y (up) into screen y (down). A point maps to (echelle·(x
		// − ox), −echelle·(y − oy)), so origine lands on pixel (0, 0).
		AffineTransform t = AffineTransform.getScaleInstance(echelle, -echelle);
		t.translate(-origine.x, -origine.y);
		return t;
	}

	/** @return l'aire affichée ; y est son bord bas */
	public Rectangle2D.Float getAireDessin() {
		// Uses echelle and origine from the last calculEchelleMatrice; nothing is recomputed here.
		float l = (float) (getWidth() / echelle), h = (float) (getHeight() / echelle);
		// Rectangle2D wants the lowest y, while origine.y is the top edge, hence the subtraction.
		return new Rectangle2D.Float(origine.x, origine.y - h, l, h);
	}

	public Point2D.Float getPointInReelXY(int px, int py) {
		// The inverse of getTransformation. With 0.4 px/unit and origine (0, 1250), pixel (400,
		// 300) gives (1000, 500).
		return new Point2D.Float((float) (origine.x + px / echelle), (float) (origine.y - py / echelle));
	}

	/**
	 * Tampon hors écran : celui du composant affiché, sinon une image de la taille demandée.
	 */
	@Override
	public Image createImage(int largeur, int hauteur) {
		// AWT returns null here while the component is not displayable.
		Image image = super.createImage(largeur, hauteur);
		// BufferedImage rejects a width or height of zero or less, hence the minimum of 1.
		return image != null ? image : new BufferedImage(Math.max(1, largeur), Math.max(1, hauteur),
				BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Clears the background before the map is drawn over it.
		super.paintComponent(g);
		dessineCarte(g);
	}

	public abstract void dessineCarte(Graphics g);

	protected abstract void initialisationDeplacement();

	protected abstract void translater(Graphics g, int deltaX, int deltaY);

	protected abstract void reactionDeplacement(int decx, int decy);

	public void cartesPressed(MouseEvent e) {
		// Drag and release offsets are measured from this point, not from the previous event.
		xDepart = e.getX();
		yDepart = e.getY();
		initialisationDeplacement();
	}

	public void cartesDragged(MouseEvent e) {
		translater(getGraphics(), e.getX() - xDepart, e.getY() - yDepart);
	}

	/**
	 * Fin du déplacement : la vue suit la souris, la vue quittée va dans l'historique.
	 */
	public void cartesReleased(MouseEvent e) {
		// Dragging right by dx pixels moves the centre left by dx / echelle units. Dragging down
		// moves it up, because y is inverted. With dx 40 at 0.4 px/unit, that is 100 units.
		int dx = e.getX() - xDepart, dy = e.getY() - yDepart;
		Point2D.Double c = getOrigine();
		// setVue saves the view from before the drag in the history and repaints; the zoom does
		// not change.
		setVue(c.x - dx / echelle, c.y + dy / echelle, echellez);
		// Called once the new view is in place.
		reactionDeplacement(dx, dy);
	}
}

package symelin;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Couche de fond de carte : un raster, visible entre deux seuils de zoom.
 */
public class CoucheRaster {

	private final Raster raster;

	private final float seuilAffichageMin, seuilAffichageMax;

	private boolean visible = true;

	/**
	 * CartesG2 compares both thresholds with the map zoom, both inclusive.
	 */
	public CoucheRaster(Raster raster, float seuilAffichageMin, float seuilAffichageMax) {
		this.raster = raster;
		this.seuilAffichageMin = seuilAffichageMin;
		this.seuilAffichageMax = seuilAffichageMax;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getSeuilAffichageMin() {
		return seuilAffichageMin;
	}

	public float getSeuilAffichageMax() {
		return seuilAffichageMax;
	}

	public Raster getRaster() {
		return raster;
	}

	/**
	 * Dessine les images du raster qui touchent l'aire affichée sur la fenêtre largeur x hauteur.
	 */
	public void dessine(Graphics g, double echelle, int largeur, int hauteur, Rectangle2D.Float aire) {
		// Visibility and thresholds are not checked here; the caller checks them.
		raster.dessinerRaster(g, echelle, largeur, hauteur, aire);
	}
}

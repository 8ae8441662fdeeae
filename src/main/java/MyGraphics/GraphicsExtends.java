package MyGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Compléments de dessin pour java.awt.Graphics.
 */
public class GraphicsExtends {

	/**
	 * Dessine une polyligne de la largeur et de la couleur données.
	 */
	public static void drawPolyline(Graphics g, int largeur, Color couleur, int[] x, int[] y, int n) {
		g.setColor(couleur);
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			java.awt.Stroke ancien = g2.getStroke();
			// A width below 1 is drawn as 1. Round caps and joins are used.
			g2.setStroke(new BasicStroke(Math.max(1, largeur), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.drawPolyline(x, y, n);
			// The previous stroke is put back so that later drawing keeps its width. The colour
			// stays set.
			g2.setStroke(ancien);
		} else
			g.drawPolyline(x, y, n);
	}
}

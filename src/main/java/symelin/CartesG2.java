/*
 * Paints raster layers first, then vector layers. Each kind is walked in increasing or decreasing
 * index order and drawn only when it is visible and echellez lies within its display thresholds.
 * Mouse presses, drags and releases go to inherited handlers.
 */
package symelin;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Carte dessinée en Graphics2D : les couches raster en pixels, puis les couches vectorielles par
 * leur index, sous la transformation carte vers écran, les libellés sur un Graphics2D à part.
 */
public class CartesG2 extends Cartes {

	public CartesG2() {
		construitCartes(0);
		// One adapter serves both listeners: drags arrive through the motion listener, presses and
		// releases through the plain one.
		MouseAdapter souris = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				cartesPressed(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				cartesDragged(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				cartesReleased(e);
			}
		};
		addMouseListener(souris);
		addMouseMotionListener(souris);
	}

	@Override
	public void dessineCarte(Graphics g) {
		calculEchelleMatrice();
		// With 3 layers, true gives 0, 1, 2 and false gives 2, 1, 0; with none, debut is -1 and
		// the loop never runs.
		int debut = sensDessinCroissant ? 0 : getNbcouchesRaster() - 1, pas = sensDessinCroissant ? 1 : -1;
		for (int i = debut; i >= 0 && i < getNbcouchesRaster(); i += pas) {
			CoucheRaster r = getCoucheRaster(i);
			if (r.isVisible() && r.getSeuilAffichageMin() <= echellez && r.getSeuilAffichageMax() >= echellez)
				r.dessine(g, echelle, getWidth(), getHeight(), getAireDessin());
		}
		debut = sensDessinCroissant ? 0 : getNbcouches() - 1;
		for (int i = debut; i >= 0 && i < getNbcouches(); i += pas) {
			Couche c = getCouche(i);
			if (c.isVisible() && c.getSeuilAffichageMin() <= echellez && c.getSeuilAffichageMax() >= echellez) {
				// Fresh copies per layer keep the added transform out of the next layer and out of
				// the label graphics.
				Graphics2D carte = (Graphics2D) g.create(), libelles = (Graphics2D) g.create();
				carte.transform(getTransformation());
				c.setImageLabel(libelles);
				c.dessine(carte, echellez, getAireDessin());
				carte.dispose();
				libelles.dispose();
			}
		}
	}

	@Override
	protected void initialisationDeplacement() {
	}

	@Override
	protected void translater(Graphics g, int deltaX, int deltaY) {
	}

	@Override
	protected void reactionDeplacement(int decx, int decy) {
	}
}

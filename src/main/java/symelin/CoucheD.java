package symelin;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Couche vectorielle dessinée sur un Graphics en pixels (CartesG).
 */
public abstract class CoucheD extends Couche {

	/**
	 * Dessine chaque entité visible ayant une classe, avec les couleurs, le trait et l'icône de sa
	 * classe, et son libellé quand les libellés sont visibles à ce zoom.
	 * 
	 * @param echelle pixels par unité carte
	 * @param origine coordonnées carte du coin haut gauche
	 */
	@Override
	public void dessine(Graphics g, double echelle, Point2D.Float origine, Rectangle2D.Float aire) {
		FichierCont cont = getCont();
		// The label thresholds are compared to echelle (pixels per unit), with both bounds
		// inclusive.
		boolean libelles = isEtiquetteVisible() && getSeuilAffichageLibelleMin() <= echelle
				&& echelle <= getSeuilAffichageLibelleMax();
		for (int i = 0; i < cont.getNbent(); i++) {
			// Class -1 means the entity has no class, and it is skipped.
			int c = getNumClasse(i);
			// c indexes the colour and stroke arrays, which must hold at least c + 1 entries.
			if (c > -1 && isEntVisible(i))
				cont.getEnt(i).dessine(g, echelle, origine, aire, getCouleursFond()[c], getCouleursCont()[c],
						getTrait()[c], isChevauchement(), getIcone(), getNbIcone(), getPosIcone(),
						libelles ? getEtiquette(i) : "", getNbEtiquette(), getPosEtiquette(), getFontEtiquette(),
						getColorEtiquette());
		}
	}
}

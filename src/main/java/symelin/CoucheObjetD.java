package symelin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * Couche d'objets ponctuels qui peuvent être regroupés : un groupe de plusieurs enregistrements est
 * dessiné une fois, avec l'icône de regroupement (QuadTreeRegroupement).
 */
public class CoucheObjetD extends CoucheStatiqueD {

	private final Image iconeRegroupement;

	public CoucheObjetD(LiensCD lien, String nom, int numvaretiquettes, Color couleurFond, Color couleurContour,
			int trait, Image icone, Image iconeRegroupement, Font fontEtiquettes, Color couleurEtiquettes) {
		super(lien, nom, numvaretiquettes, couleurFond, couleurContour, trait, icone, fontEtiquettes,
				couleurEtiquettes);
		// The parent constructor has already called creeIndex by this point, so creeIndex must not
		// read iconeRegroupement.
		this.iconeRegroupement = iconeRegroupement;
	}

	@Override
	protected QuadTree creeIndex() {
		// Runs from the CoucheStatiqueD constructor, before this class's own fields are assigned.
		return new QuadTreeRegroupement(getCont());
	}

	public Image getIconeRegroupement() {
		return iconeRegroupement;
	}
}

/*
 * Draws grouped point entities through a quadtree. Each rectangle to redraw is passed down to the
 * deepest node whose surface wholly contains it, and that node draws what lies inside the
 * rectangle. The leaf drawing collects the entities and labels in the rectangle, then walks the
 * grouping map, whose values are vectors of record vectors. A group with one record is drawn as
 * its entity with its label. A larger group is drawn as its first entity with the layer's grouping
 * icon. Each group is shifted sideways by its position in its vector.
 */
package symelin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

public class QuadTreeRegroupement extends QuadTree{
	
	protected static int NOMBRE_ENTITES_FEUILLES = 1000;
	
	public QuadTreeRegroupement(IFichierCont f) {
		super(f);
	}
	
	/**
	 * Each rectangle is drawn on its own through the descent below, so the vector must hold only
	 * Rectangle2D.Float values, the type the leaf drawing casts to.
	 */
	public void dessine(CoucheStatiqueD couche, Graphics2D g, Graphics2D g2, Vector rectanglesAInverser, double echelle, HashMap regroupement) {
		for (int i = 0; i < rectanglesAInverser.size(); i++) {
			Rectangle2D rect = (Rectangle2D)rectanglesAInverser.get(i);
			dessine(couche, g, g2, rect, echelle, regroupement);
		}
	}
	
	protected void dessine(CoucheStatiqueD couche, Graphics2D g, Graphics2D g2, Rectangle2D rectanglesAInverser, double echelle, HashMap regroupement) {
		if (quadTree != null) {
			// Children are tried in order 0 to 3, and the first whose surface wholly contains the
			// rectangle takes it. A rectangle that straddles a child boundary, for example the
			// line between children 0 and 1, is drawn at this node.
			if (quadTree[0].surface.contains(rectanglesAInverser)) {
				((QuadTreeRegroupement)quadTree[0]).dessine(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			} else if (quadTree[1].surface.contains(rectanglesAInverser)) {
				((QuadTreeRegroupement)quadTree[1]).dessine(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			} else if (quadTree[2].surface.contains(rectanglesAInverser)) {
				((QuadTreeRegroupement)quadTree[2]).dessine(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			} else if (quadTree[3].surface.contains(rectanglesAInverser)) {
				((QuadTreeRegroupement)quadTree[3]).dessine(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			} else {
				dessineFeuille(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			}
		} else {
			dessineFeuille(couche, g, g2, rectanglesAInverser, echelle, regroupement);
		}	
	}
	
	/**
	 * Unlike dessine, this visits every child rather than only one containing the rectangle, so
	 * each leaf below this node is drawn with the same rectangle.
	 */
	protected void dessineBranche(CoucheStatiqueD couche, Graphics2D g, Graphics2D g2, Rectangle2D rectanglesAInverser, double echelle, HashMap regroupement) {
		if (quadTree == null) {
			dessineFeuille(couche, g, g2, rectanglesAInverser, echelle, regroupement);
		} else {
			for (int i = 0; i < quadTree.length; i++) {
				((QuadTreeRegroupement)quadTree[i]).dessineBranche(couche, g, g2, rectanglesAInverser, echelle, regroupement);
			}
		}
	}
	
	protected void dessineFeuille(CoucheStatiqueD couche, Graphics2D image, Graphics2D baseImage, Rectangle2D rectanglesAInverser, double zoom, HashMap regroupement) {
		Vector<Rectangle2D> rect = new Vector<Rectangle2D>();
		rect.add(rectanglesAInverser);
		
		// The rectangle must be a Rectangle2D.Float, or this cast throws ClassCastException.
		Rectangle2D.Float rectanglesAInverserFloat = (Rectangle2D.Float)rectanglesAInverser;
		
		Vector<EntGeoP> vecteurEntites = getEntiteDedansBranche(rectanglesAInverserFloat);	
		// Labels pair with entities by index, so this vector needs at least one entry per entity.
		// Both arrays go to every draw call.
		Vector<String> vecteurAttributs = getEntiteEtiquetteDedansBranche(rectanglesAInverserFloat);
		
		EntGeoP[] entites = new EntGeoP[vecteurEntites.size()];
		String[] attributs = new String[vecteurEntites.size()];
		for (int i = 0; i < vecteurEntites.size(); i++) {
			entites[i] = vecteurEntites.get(i);
			attributs[i] = vecteurAttributs.get(i);
		}
		
		if (regroupement != null) {
			// Only groups listed in the map are drawn, so a null map draws nothing even when
			// entities were found.
			for (Object classe : regroupement.keySet()) {
				Vector theVecteurSymbologie = (Vector)regroupement.get(classe);
				if (theVecteurSymbologie != null) {
					for (int i = 0; i < theVecteurSymbologie.size(); i++) {
						Vector vecteur = (Vector)theVecteurSymbologie.get(i);
						// The first record of a group supplies the entity drawn for the whole
						// group.
						Enregistrement enregistrement = (Enregistrement)vecteur.get(0);
						EntGeo theEntite = fichierCont.getEnt(enregistrement.getNum());
						// les regroupements sont décalés alternativement de part et d'autre : 0, +1, -1, +2, -2...
						if (vecteur.size() == 1) {
							String champ = "";
							// The label is shown only when labels are on and the zoom, cast to
							// float, lies between the layer thresholds with both bounds included.
							// Otherwise the empty string is passed.
							if (couche.isEtiquetteVisible()
									&& (couche.getSeuilAffichageLibelleMin() <= (float) zoom && (float) zoom <= couche.getSeuilAffichageLibelleMax())) {
								champ = enregistrement.getValeur(couche.numvaretiquettes);
							}
							Color spCouleur = couche.getCouleursFond()[0];
							Color spContour = couche.getCouleursCont()[0];
							int triSpCouleur = couche.getTrait()[0];
							int triSpContour = couche.getTraitContour();
							boolean chevauchement = couche.isChevauchement();
							Image tespIcone = couche.getIcone();
							int tespNbIcone = couche.getNbIcone();
							int tespPosIcone = couche.getPosIcone();
							int tespNbEtiquette = couche.getNbEtiquette();
							int tespPosEtiquette = couche.getPosEtiquette();
							Font tespFontEtiquette = couche.getFontEtiquette();
							Color tespColorEtiquette = couche.getColorEtiquette();
							// The shift comes from i, the group's index in its vector. For i = 3
							// it is (1 + 1) * 1 = 2, and for i = 4 it is (2 + 0) * -1 = -2.
							theEntite.dessineDecalage(image, baseImage, rect, spCouleur, 
									spContour, triSpCouleur, triSpContour, chevauchement,
									tespIcone, tespNbIcone, tespPosIcone, 
									champ, tespNbEtiquette, tespPosEtiquette, 
									tespFontEtiquette, tespColorEtiquette, 
									attributs, entites, (i / 2 + (i % 2 != 0 ? 1 : 0)) * (i % 2 == 0 ? -1 : 1), 0);
						} else {
							// A group of more than one record needs a CoucheObjetD layer, which
							// supplies the grouping icon.
							CoucheObjetD coucheObjet = (CoucheObjetD)couche;
							boolean selectionne = false;
							for (int j = 0; j < vecteur.size(); j++) {
								Enregistrement enregistrementTemp = (Enregistrement)vecteur.get(j);
								EntGeoP theEntiteTemp = (EntGeoP)this.fichierCont.getEnt(enregistrementTemp.getNum());
								// Once a member is selected the flag stays true, so the group
								// counts as selected if any member is.
								if (selectionne || theEntiteTemp.isEntSelectionne()) {
									selectionne = true;
								} else {
									selectionne = false;
								}
								// Every member gets the group's shift, along with the layer's
								// first line width and one over the graphics' horizontal scale.
								theEntiteTemp.decallageCoordonnees((i / 2 + (i % 2 != 0 ? 1 : 0)) * (i % 2 == 0 ? -1 : 1), 0, couche.getTrait()[0], 1
								 	/ image.getTransform().getScaleX());
							}
							theEntite.setEntSelectionne(selectionne);
							Color spCouleur = couche.getCouleursFond()[0];
							Color spContour = couche.getCouleursCont()[0];
							int triSpCouleur = couche.getTrait()[0];
							int triSpContour = couche.getTraitContour();
							boolean chevauchement = couche.isChevauchement();
							Image tespIcone = coucheObjet.getIconeRegroupement();
							int tespNbIcone = couche.getNbIcone();
							int tespPosIcone = couche.getPosIcone();
							int tespNbEtiquette = couche.getNbEtiquette();
							int tespPosEtiquette = couche.getPosEtiquette();
							Font tespFontEtiquette = couche.getFontEtiquette();
							Color tespColorEtiquette = couche.getColorEtiquette();
							// Grouped drawings pass no label text.
							theEntite.dessineDecalage(image, baseImage, rect, 
									spCouleur, spContour, triSpCouleur, triSpContour, 
									chevauchement, tespIcone, tespNbIcone, 
									tespPosIcone, "", tespNbEtiquette, 
									tespPosEtiquette, tespFontEtiquette, tespColorEtiquette, 
									attributs, entites, (i / 2 + (i % 2 != 0 ? 1 : 0)) * (i % 2 == 0 ? -1 : 1), 0);
						}		
					}
				}
			}
		}
	}

	/**
	 * The casts in the drawing methods require every child node to be a QuadTreeRegroupement.
	 */
	@Override
	protected QuadTree init(IFichierCont f) {
		return new QuadTreeRegroupement(f);
	}

}

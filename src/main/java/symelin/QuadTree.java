/*
 * Spatial index that splits a rectangular area into four quadrants to find and draw geographic
 * entities and their labels. Leaf nodes store these in the parallel arrays entGeo and etiquettes.
 * One build splits by entity count, another by depth level, and ajouterEntGeo inserts entities
 * later. Drawing and queries descend into the single child whose surface fully contains the
 * requested zone; where no child does, they visit every leaf under the current node. surface must
 * be set, by build or setSurface, before any child test reads it.
 */
package symelin;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.apache.log4j.Logger;

public class QuadTree {
	protected static Logger logger = Logger.getLogger(QuadTree.class);
	/**
	 * Depth at which the level-based build stops splitting.
	 */
	protected static int NIVEAU_FEUILLE = 0;
	protected String[] etiquettes;
	/**
	 * The count-based build keeps a node as a leaf while it holds fewer entities than this.
	 */
	protected static int NOMBRE_ENTITES_FEUILLES = 500;
	protected IFichierCont fichierCont = null;

	public QuadTree(IFichierCont fichiercont) {
		fichierCont = fichiercont;
	}

	protected QuadTree[] quadTree = null;
	protected Rectangle2D surface = null;
	/**
	 * Leaf contents; etiquettes holds each entity's label at the same index.
	 */
	protected EntGeo[] entGeo = new EntGeoP[0];

	/**
	 * entitesDedans and etiquettesDedans must be parallel vectors. An entity whose aAfficher is
	 * true for several quadrants is copied into each one, so it can be held by more than one leaf.
	 */
	public void build(Couche couche, int niveau, Rectangle2D zone,
			Vector entitesDedans, Vector etiquettesDedans) {
		surface = zone;

		if (entitesDedans.size() < NOMBRE_ENTITES_FEUILLES) {
			entGeo = new EntGeo[entitesDedans.size()];
			etiquettes = new String[entitesDedans.size()];
			for (int i = 0; i < entGeo.length; i++) {
				entGeo[i] = (EntGeo) entitesDedans.get(i);

				etiquettes[i] = (String) etiquettesDedans.get(i);
			}

		} else {

			// Quadrants in order: the origin quarter, then x shifted by half the width, then both
			// x and y shifted, then y shifted only. Each child comes from init, so a subclass can
			// supply its own node type.
			quadTree = new QuadTree[4];
			Rectangle2D.Double zone1 = new Rectangle2D.Double(zone.getX(), zone
					.getY(), zone.getWidth() / 2, zone.getHeight() / 2);
			quadTree[0] = init(fichierCont);

			Rectangle2D.Double zone2 = new Rectangle2D.Double(zone.getX()
					+ (zone.getWidth() / 2), zone.getY(), zone.getWidth() / 2,
					zone.getHeight() / 2);
			quadTree[1] = init(fichierCont);

			Rectangle2D.Double zone3 = new Rectangle2D.Double(zone.getX()
					+ (zone.getWidth() / 2), zone.getY()
					+ (zone.getHeight() / 2), zone.getWidth() / 2, zone
					.getHeight() / 2);
			quadTree[2] = init(fichierCont);

			Rectangle2D.Double zone4 = new Rectangle2D.Double(zone.getX(), zone
					.getY()
					+ (zone.getHeight() / 2), zone.getWidth() / 2,
					zone.getHeight() / 2);
			quadTree[3] = init(fichierCont);

			Rectangle2D.Double[] zones = { zone1, zone2, zone3, zone4 };
			Vector[] entGeos = new Vector[4];

			Vector[] etiquettes4 = new Vector[4];

			for (int i = 0; i < entGeos.length; i++) {
				entGeos[i] = new Vector();
				etiquettes4[i] = new Vector();

			}

			for (int i = 0; i < entitesDedans.size(); i++) {
				for (int j = 0; j < 4; j++) {
					if (((EntGeo) entitesDedans.get(i)).aAfficher(zones[j])) {
						entGeos[j].add(entitesDedans.get(i));
						etiquettes4[j].add(etiquettesDedans.get(i));
					}
				}
			}
			for (int i = 0; i < 4; i++) {

				quadTree[i].build(couche, niveau + 1, zones[i], entGeos[i],
						etiquettes4[i]);
			}
		}
	}

	/**
	 * Labels are read from couche.getTabEtiquettes() at the same index as entitesDedans, so both
	 * arrays must line up. Each step passes niveau + 1: starting at -2 splits twice, giving 16
	 * leaves at level 0. Every level passes the full entity array down, and only the leaves filter
	 * it with aAfficher.
	 */
	public void build(Couche couche, int niveau, Rectangle zone,
			EntGeo[] entitesDedans) {
		surface = zone;

		if (niveau == NIVEAU_FEUILLE) {

			Vector z1 = new Vector();
			z1.add(zone);
			Vector vector3 = new Vector();
			Vector vector4 = new Vector();
			for (int i = 0; i < entitesDedans.length; i++) {
				if (entitesDedans[i].aAfficher(zone)) {
					vector3.add(entitesDedans[i]);
					vector4.add(couche.getTabEtiquettes()[i]);
				}
			}
			entGeo = new EntGeo[vector3.size()];
			etiquettes = new String[vector3.size()];

			for (int i = 0; i < entGeo.length; i++) {

				entGeo[i] = (EntGeo) vector3.get(i);
				etiquettes[i] = (String) vector4.get(i);
			}
		} else {

			quadTree = new QuadTree[4];
			Rectangle z1 = new Rectangle(zone.x, zone.y, zone.width / 2,
					zone.height / 2);
			quadTree[0] = new QuadTree(fichierCont);
			quadTree[0].build(couche, niveau + 1, z1, entitesDedans);

			Rectangle z2 = new Rectangle((zone.x + (zone.width / 2)), zone.y,
					zone.width / 2, zone.height / 2);
			quadTree[1] = new QuadTree(fichierCont);
			quadTree[1].build(couche, niveau + 1, z2, entitesDedans);

			Rectangle z3 = new Rectangle((zone.x + (zone.width / 2)), (zone.y
					- (zone.height / 2)), zone.width / 2, zone.height / 2);
			quadTree[2] = new QuadTree(fichierCont);
			quadTree[2].build(couche, niveau + 1, z3, entitesDedans);

			Rectangle z4 = new Rectangle(zone.x,
					(zone.y - (zone.height / 2)), zone.width / 2,
					zone.height / 2);
			quadTree[3] = new QuadTree(fichierCont);
			quadTree[3].build(couche, niveau + 1, z4, entitesDedans);

		}

	}

	public boolean intersect(Rectangle zone) {
		return surface.intersects(zone);
	}

	/**
	 * Draws each zone of Z in its own pass through the tree; Z must hold only Rectangle2D values.
	 */
	public void dessine(CoucheStatiqueD cou, Graphics2D mygraph21,
			Graphics2D mygraphContour, Vector Z, double echelleReelle) {
		for (int i = 0; i < Z.size(); i++) {
			dessine(cou, mygraph21, mygraphContour, (Rectangle2D) Z.get(i),
					echelleReelle);
		}

	}
	
	/**
	 * Containment, not mere overlap, picks a child, so a zone straddling two quadrants is drawn
	 * from every leaf under this node.
	 */
	protected void dessine(Couche cou, Graphics2D mygraph21,
			Graphics2D mygraphContour, Rectangle2D zoneAAfficher, double echelleReelle) {

		if (quadTree != null) {
			if (quadTree[0].surface.contains(zoneAAfficher)) {
				quadTree[0].dessine(cou, mygraph21, mygraphContour,
						zoneAAfficher, echelleReelle);
			} else if (quadTree[1].surface.contains(zoneAAfficher)) {
				quadTree[1].dessine(cou, mygraph21, mygraphContour,
						zoneAAfficher, echelleReelle);
			} else if (quadTree[2].surface.contains(zoneAAfficher)) {
				quadTree[2].dessine(cou, mygraph21, mygraphContour,
						zoneAAfficher, echelleReelle);
			} else if (quadTree[3].surface.contains(zoneAAfficher)) {
				quadTree[3].dessine(cou, mygraph21, mygraphContour,
						zoneAAfficher, echelleReelle);
			} else {
				dessineBranche(cou, mygraph21, mygraphContour, zoneAAfficher,
						echelleReelle);
			}
		} else {
			dessineBranche(cou, mygraph21, mygraphContour, zoneAAfficher,
					echelleReelle);
		}

	}

	protected void dessineBranche(Couche cou, Graphics2D mygraph21,
			Graphics2D mygraphContour, Rectangle2D zoneAAfficher,
			double echelleReelle) {
		if (quadTree != null) {
			for (int i = 0; i < quadTree.length; i++) {
				quadTree[i].dessineBranche(cou, mygraph21, mygraphContour,
						zoneAAfficher, echelleReelle);
			}
		} else {
			dessineFeuille(cou, mygraph21, mygraphContour, zoneAAfficher,
					echelleReelle);
		}
	}

	/**
	 * Wraps the zone into a one-element list for EntGeo.dessine. Only the first entry of the
	 * layer's fill, contour and stroke arrays is used. The label stays empty unless labels are on
	 * and the real scale lies within the layer's thresholds. The leaf's whole label and entity
	 * arrays are passed along with each entity.
	 */
	protected void dessineFeuille(Couche cou, Graphics2D mygraph21,
			Graphics2D mygraphContour, Rectangle2D zoneAAfficher,
			double echelleReelle) {

		Vector listeDesZonesDynamiquesAAfficher = new Vector();
		listeDesZonesDynamiquesAAfficher.add(zoneAAfficher);
		for (int j = 0; j < entGeo.length; j++) {
			String etiquette = "";
			// les seuils sont comparés en simple précision
			if (cou.isEtiquetteVisible()
					&& (cou.getSeuilAffichageLibelleMin() <= (float) echelleReelle)
					&& ((float) echelleReelle <= cou.getSeuilAffichageLibelleMax())) {

				etiquette = etiquettes[j];
			}

			entGeo[j]
					.dessine(mygraph21, mygraphContour,
							listeDesZonesDynamiquesAAfficher, cou
									.getCouleursFond()[0], cou
									.getCouleursCont()[0], cou.getTrait()[0],
							cou.getTraitContour(), cou.isChevauchement(), cou
									.getIcone(), cou.getNbIcone(), cou
									.getPosIcone(), etiquette, cou
									.getNbEtiquette(), cou.getPosEtiquette(),
							cou.getFontEtiquette(),
							cou.getColorEtiquette(), etiquettes, entGeo);
		}
	}

	/**
	 * Returns true when any rectangle in Z overlaps, contains or lies inside this node's surface.
	 * Any exception, such as a ClassCastException from a non-Rectangle2D element, ends the scan
	 * and yields false.
	 */
	public boolean instersect(Vector Z) {
		try {
			int taille = Z.size();
			for (int i = 0; i < taille; i++) {

				Rectangle2D z = (Rectangle2D) Z.get(i);
				if (z.intersects(surface) || z.contains(surface)
						|| surface.contains(z))
					return true;
			}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Uses the same child selection as dessine, but returns the collected entities instead of
	 * drawing them.
	 */
	public Vector getEntiteDedans(Rectangle2D.Float zoneAAfficher) {

		Vector result = new Vector();
		if (quadTree != null) {
			if (quadTree[0].surface.contains(zoneAAfficher)) {
				return quadTree[0].getEntiteDedans(zoneAAfficher);
			} else if (quadTree[1].surface.contains(zoneAAfficher)) {
				return quadTree[1].getEntiteDedans(zoneAAfficher);
			} else if (quadTree[2].surface.contains(zoneAAfficher)) {
				return quadTree[2].getEntiteDedans(zoneAAfficher);
			} else if (quadTree[3].surface.contains(zoneAAfficher)) {
				return quadTree[3].getEntiteDedans(zoneAAfficher);
			} else {
				return getEntiteDedansBranche(zoneAAfficher);
			}
		} else {
			return getEntiteDedansBranche(zoneAAfficher);
		}

	}

	/**
	 * Collects the entities flagged visible in every leaf under this node; the zone is only passed
	 * down, not tested. An entity held by several leaves appears once per leaf.
	 */
	protected Vector getEntiteDedansBranche(Rectangle2D.Float zoneAAfficher) {
		Vector listeEntGeoEtiquette = new Vector();
		if (quadTree != null) {
			for (int i = 0; i < quadTree.length; i++) {
				Vector listeEntGeoEtiquetteEnfant = quadTree[i]
						.getEntiteDedansBranche(zoneAAfficher);

				listeEntGeoEtiquette.addAll(listeEntGeoEtiquetteEnfant);
			}
		} else { // feuille

			for (int i = 0; i < entGeo.length; i++) {
				if (entGeo[i].isEntVisible()) {
					listeEntGeoEtiquette.add(entGeo[i]);
				}

			}
		}
		return listeEntGeoEtiquette;
	}

	/**
	 * Same walk and visibility test as getEntiteDedansBranche, collecting labels instead, so index
	 * i of both results refers to the same entity.
	 */
	protected Vector getEntiteEtiquetteDedansBranche(
			Rectangle2D.Float zoneAAfficher) {

		Vector listeEntite = new Vector();
		if (quadTree != null) {
			for (int i = 0; i < quadTree.length; i++) {
				Vector listeEntGeoEtiquetteEnfant = quadTree[i]
						.getEntiteEtiquetteDedansBranche(zoneAAfficher);

				listeEntite.addAll(listeEntGeoEtiquetteEnfant);
			}
		} else { // feuille

			for (int i = 0; i < entGeo.length; i++) {
				if (entGeo[i].isEntVisible()) {
					listeEntite.add(etiquettes[i]);
				}

			}
		}
		return listeEntite;
	}

	/**
	 * Factory for child nodes used by the count-based build; overriding it changes the type of
	 * every child created there.
	 */
	protected QuadTree init(IFichierCont fichierCont2) {
		return new QuadTree(fichierCont2);
	}

	/**
	 * Unlike build, this puts the entity into only the first child, in order 0 to 3, whose surface
	 * it displays in. If none fits, it is appended to this node's own arrays.
	 */
	public void ajouterEntGeo(EntGeo entgeo, String etiquette) {
		if (quadTree != null) {
			if (entgeo.aAfficher(quadTree[0].surface)) {
				quadTree[0].ajouterEntGeo(entgeo, etiquette);
			} else if (entgeo.aAfficher(quadTree[1].surface)) {
				quadTree[1].ajouterEntGeo(entgeo, etiquette);
			} else if (entgeo.aAfficher(quadTree[2].surface)) {
				quadTree[2].ajouterEntGeo(entgeo, etiquette);
			} else if (entgeo.aAfficher(quadTree[3].surface)) {
				quadTree[3].ajouterEntGeo(entgeo, etiquette);
			} else {
				ajouterEntGeoFeuille(entgeo, etiquette);
			}
		} else {
			ajouterEntGeoFeuille(entgeo, etiquette);
		}
	}

	/**
	 * Grows both arrays by one and copies the existing entries, so the arrays stay the same length
	 * and each insert costs time proportional to the leaf size.
	 */
	private void ajouterEntGeoFeuille(EntGeo entgeo, String etiquette) {
		EntGeo[] entGeo2 = new EntGeo[entGeo.length + 1];
		String[] etiquettes2 = new String[etiquettes.length + 1];
		for (int i = 0; i < entGeo.length; i++) {
			entGeo2[i] = entGeo[i];
			etiquettes2[i] = etiquettes[i];
		}
		entGeo2[entGeo.length] = entgeo;
		etiquettes2[etiquettes.length] = etiquette;
		entGeo = entGeo2;
		etiquettes = etiquettes2;

	}

	public void dessine() {
	}

	/**
	 * Drops the children and the entities, leaving an empty leaf that keeps its surface.
	 */
	public void raz() {
		entGeo = new EntGeoP[0];
		etiquettes = new String[0];
		quadTree = null;
	}

	/**
	 * @return la zone couverte par ce QuadTree
	 */
	public Rectangle2D getSurface() {
		return surface;
	}

	public void setSurface(Rectangle2D surface) {
		this.surface = surface;

	}
}

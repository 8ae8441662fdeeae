package symelin;

import symelin.texture.TextureImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Une entité géographique (point, ligne ou surface) d'un fichier contour : son nom, son numéro,
 * son état (visible, sélectionnée) et ce que chaque dessin retient de ses libellé et icône.
 */
public abstract class EntGeo implements IEntGeo {

	/**
	 * One logger for the class and all its subclasses.
	 */
	protected static Logger logger = Logger.getLogger(EntGeo.class);

	protected String nom;

	protected int num;

	protected boolean visible = true;

	protected boolean estSelectionne = false;

	protected boolean estCoucheSelectionnee = false;

	/** Boîtes du libellé et de l'icône, en coordonnées carte. */
	protected Rectangle etiquetteBounds, iconeBounds;

	/** Position du libellé en pixels. */
	protected Point etiquettePositionEcran;

	protected Point etiquettePositionReelle, iconePositionReelle;

	/** Unités carte par pixel lors du dernier calcul des boîtes (0 : jamais calculées). */
	protected double echelle = 0;

	/** Drapeaux d'une passe de dessin : entité traitée, libellé affiché, icône affichée. */
	protected boolean dejaTraiter, etiquetteAffichee, iconeAffichee;

	protected void construit(String nom, int num) {
		this.nom = nom;
		this.num = num;
	}

	public String getNom() {
		return nom;
	}

	public int getNum() {
		return num;
	}

	protected boolean memeEntite(EntGeo e) {
		// Compares identity only; two objects with the same name and number are different
		// entities.
		return e == this;
	}

	public boolean isEntVisible() {
		return visible;
	}

	/**
	 * Forme appelée par FichierDonContSqlite avec le numéro de l'entité, qui n'entre pas en compte.
	 */
	public boolean isEntVisible(int num) {
		return visible;
	}

	public void setEntVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEntSelectionne() {
		return estSelectionne;
	}

	public void setEntSelectionne(boolean selectionne) {
		estSelectionne = selectionne;
	}

	public void setCoucheSelectionnee(boolean selectionnee) {
		// EntGeoS uses the selection colour only when both this flag and estSelectionne are set.
		estCoucheSelectionnee = selectionnee;
	}

	/**
	 * Oublie ce que les dessins précédents ont retenu, et la sélection.
	 */
	public void reinitialisation() {
		// visible, estCoucheSelectionnee and the two real positions are kept.
		dejaTraiter = false;
		etiquetteAffichee = false;
		iconeAffichee = false;
		etiquetteBounds = null;
		iconeBounds = null;
		etiquettePositionEcran = null;
		// 0 marks the boxes as not yet computed.
		echelle = 0;
		estSelectionne = false;
	}

	/**
	 * Changement de la police des libellés ; rien à faire par défaut.
	 */
	public void changementFont(Font font) {
	}

	/**
	 * @return vrai si r touche l'une des zones (Rectangle2D) données
	 */
	protected boolean aAfficher(Rectangle2D r, Vector zones) {
		// Every element must be a Rectangle2D, or a ClassCastException is thrown. Empty zones give
		// false, so nothing is displayed.
		for (Object zone : zones)
			if (r.intersects((Rectangle2D) zone))
				return true;
		return false;
	}

	public float getMinX() {
		// Each call walks every vertex; in EntGeoS, getX also builds a new array.
		return borne(getX(), -1);
	}

	public float getMinY() {
		return borne(getY(), -1);
	}

	public float getMaxX() {
		return borne(getX(), 1);
	}

	public float getMaxY() {
		return borne(getY(), 1);
	}

	/** @return le plus petit (sens -1) ou le plus grand (sens 1) des éléments de t */
	private static float borne(float[] t, int sens) {
		// t must hold at least one element, or t[0] throws ArrayIndexOutOfBoundsException.
		float m = t[0];
		for (float v : t)
			m = sens * v > sens * m ? v : m;
		return m;
	}

	/**
	 * Must return at least one value, as required by borne.
	 */
	public abstract float[] getX();

	public abstract float[] getY();

	public abstract boolean aAfficher(Rectangle2D zone);

	public abstract boolean aAfficher(Vector zones);

	/** @return la distance si (x, y) est à moins de tolerance de l'entité, -1 sinon */
	public abstract double estDedans(float x, float y, double tolerance);

	public abstract boolean estDedans(Shape zone);

	public abstract boolean estIntersecte(Shape zone);

	public abstract boolean contient(Shape zone);

	public abstract Rectangle getBounds();

	public abstract Shape getShape();

	public abstract void dessine(Graphics2D g, Color couleur, int taille, Image icone);

	/**
	 * In pixel overloads, zoom is pixels per unit and origine is the map point of the top left
	 * pixel, as in Cartes.
	 */
	public abstract void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, Image icone, int tailleIcone, int positionIcone);

	public abstract void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette);

	public abstract void dessine(Graphics g, double zoom, Point2D.Float origine, Rectangle2D.Float zone,
			Color couleurRemplissage, Color couleurContour, int taille, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos);

	/**
	 * In Graphics2D overloads, g already carries the map-to-screen transform.
	 */
	public abstract void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, Image icone, int tailleIcone, int positionIcone);

	public abstract void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette,
			int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette);

	public abstract void dessine(Graphics2D g, Rectangle2D.Float zone, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone, int positionIcone,
			String etiquette, int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette,
			String[] etiquettes, EntGeo[] geos);

	public abstract void dessine(Graphics2D g, Vector zones, Color couleurRemplissage, Color couleurContour,
			int taille, int epaisseur, Image icone, int tailleIcone, int positionIcone, String etiquette,
			int tailleEtiquette, int positionEtiquette, Font police, Color couleurEtiquette);

	/**
	 * Dessin par le QuadTree : g porte la transformation carte vers écran, pnText reçoit les
	 * libellés.
	 */
	public abstract void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage,
			Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos);

	public abstract void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage,
			Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, TextureImage texture);

	public abstract void dessine(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage,
			Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, CoucheStyle style);

	/**
	 * Comme le dessin par le QuadTree, décalé de (decX, decY) symboles (objets regroupés).
	 */
	public abstract void dessineDecalage(Graphics2D g, Graphics2D pnText, Vector zones, Color couleurRemplissage,
			Color couleurContour, int taille, int epaisseur, boolean isEstompe, Image icone, int tailleIcone,
			int positionIcone, String etiquette, int tailleEtiquette, int positionEtiquette, Font police,
			Color couleurEtiquette, String[] etiquettes, EntGeo[] geos, int decX, int decY);

	/**
	 * Outline only, with no fill.
	 */
	public abstract void dessineContour(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille);

	public abstract void dessineSymbole(Graphics2D g, Rectangle2D.Float zone, Color couleur, int taille);
}

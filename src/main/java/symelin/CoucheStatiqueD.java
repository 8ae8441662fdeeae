package symelin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Couche vectorielle d'un seul style (une classe), indexée par un QuadTree sur les entités de son
 * fichier contour.
 */
public class CoucheStatiqueD extends CoucheD {

	protected QuadTree quadTree;

	private Color[] couleursFond, couleursCont;

	private final int[] trait;

	private Image icone;

	/**
	 * @param lien fichiers contour et de données (le fichier de données peut manquer quand il n'y a
	 *            pas de libellé : numvaretiquettes -1)
	 * @param numvaretiquettes variable des libellés, -1 pour aucun
	 * @param icone icône des entités, ou null
	 */
	public CoucheStatiqueD(LiensCD lien, String nom, int numvaretiquettes, Color couleurFond, Color couleurContour,
			int trait, Image icone, Font fontEtiquettes, Color couleurEtiquettes) {
		// Thresholds of 0 and Float.MAX_VALUE keep the layer shown at every zoom. The icon size is
		// the icon's width, or 0 without an icon.
		construit(lien, -1, nom, 0f, Float.MAX_VALUE, icone == null ? 0 : icone.getWidth(null), 0,
				numvaretiquettes, 0, 0, fontEtiquettes, couleurEtiquettes);
		// One-element arrays, because getNumClasse puts every entity in class 0.
		this.couleursFond = new Color[] { couleurFond };
		this.couleursCont = new Color[] { couleurContour };
		this.trait = new int[] { trait };
		this.icone = icone;
		// creeIndex can be overridden, and it runs here before any subclass constructor body.
		quadTree = creeIndex();
		setIndex();
	}

	protected QuadTree creeIndex() {
		return new QuadTree(getCont());
	}

	@Override
	public void setIndex() {
		miseAJourIndex();
	}

	/**
	 * Reconstruit l'index sur toutes les entités et leurs libellés, dans l'emprise du fichier.
	 */
	@Override
	protected void miseAJourIndex() {
		// Every change goes through here (modifieIndex and supprimeIndex), so any single change
		// costs a full rebuild.
		FichierCont cont = getCont();
		Vector<EntGeo> entites = new Vector<EntGeo>();
		Vector<String> libelles = new Vector<String>();
		for (int i = 0; i < cont.getNbent(); i++) {
			entites.add(cont.getEnt(i));
			// Labels are kept at the same index as their entity.
			libelles.add(getEtiquette(i));
		}
		quadTree.raz();
		// The bounds are the file's extent; width or height is 0 when all entities share a
		// coordinate.
		quadTree.build(this, 0, new Rectangle2D.Float(cont.getMinx(), cont.getMiny(),
				cont.getMaxx() - cont.getMinx(), cont.getMaxy() - cont.getMiny()), entites, libelles);
	}

	@Override
	protected void modifieIndex(int num) {
		miseAJourIndex();
	}

	@Override
	protected void supprimeIndex(int num) {
		miseAJourIndex();
	}

	/**
	 * Dessin par l'index : g porte la transformation carte vers écran ; les libellés vont sur
	 * l'image des libellés (setImageLabel), sinon sur g en pixels.
	 */
	@Override
	public void dessine(Graphics2D g, double zoom, Vector zones) {
		// imageLabel comes from setImageLabel. Without it, a copy of g with the identity transform
		// writes labels in pixels.
		Graphics2D libelles = imageLabel;
		if (libelles == null) {
			libelles = (Graphics2D) g.create();
			libelles.setTransform(new AffineTransform());
		}
		quadTree.dessine(this, g, libelles, zones, zoom);
	}

	@Override
	public void dessine(Graphics2D g, double zoom, Rectangle2D.Float zone) {
		Vector<Rectangle2D> zones = new Vector<Rectangle2D>();
		zones.add(zone);
		dessine(g, zoom, zones);
	}

	/**
	 * Dessine toutes les entités visibles de la couche dans la zone, sans passer par l'index.
	 */
	@Override
	public void dessineCouche(Graphics2D g, Rectangle2D.Float zone) {
		FichierCont cont = getCont();
		// Every entity uses the class 0 style, with no zoom threshold.
		for (int i = 0; i < cont.getNbent(); i++)
			cont.getEnt(i).dessine(g, zone, couleursFond[0], couleursCont[0], trait[0], getTraitContour(), icone,
					getNbIcone(), getPosIcone(), getEtiquette(i), getNbEtiquette(), getPosEtiquette(),
					getFontEtiquette(), getColorEtiquette());
	}

	@Override
	public String[] getLibelles() {
		return new String[] { getNom() };
	}

	@Override
	public int getNumClasse(int i) {
		// Never -1, so CoucheD.dessine never skips an entity for having no class.
		return 0;
	}

	@Override
	public String getType() {
		return String.valueOf(DEFAUT);
	}

	@Override
	public int[] getTrait() {
		// Returns the array itself; changes made to it affect the layer.
		return trait;
	}

	@Override
	public void setCouleursCont(Color[] coulcont) {
		// The array is kept as given, and only index 0 is read.
		couleursCont = coulcont;
	}

	@Override
	public void setCouleursFond(Color[] coulfond) {
		couleursFond = coulfond;
	}

	@Override
	public Color[] getCouleursCont() {
		return couleursCont;
	}

	@Override
	public Color[] getCouleursFond() {
		return couleursFond;
	}

	@Override
	public Image getIcone() {
		return icone;
	}
}

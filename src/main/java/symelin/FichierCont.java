/*
 * Keeps a contour file in memory as an array of geometric entities, plus a header (type, largest
 * point count, extent) that every edit recomputes. Point queries ask each entity for its distance
 * through estDedans, where any value above -1 means within reach, and return matching indices,
 * which are the entity numbers. Adding, changing and removing entities rebuild the array, then
 * call miseAJourEntete so nbseg and the extent match the entities. Visibility and selection flags
 * live in the entities; this class only forwards them by index.
 */
package symelin;

import commun.UnPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Fichier contour chargé en mémoire : l'en-tête (nom, type, tailles, emprise) et le tableau des
 * entités.
 */
public abstract class FichierCont implements IFichierCont {

	protected static Logger logger = Logger.getLogger(FichierCont.class);

	protected String nom;

	/**
	 * Entity kind used by creeEntite: 'p' builds points, 'l' lines, any other value surfaces.
	 */
	protected char type;

	/** Longueur des noms d'entité, en caractères. */
	protected int longeur;

	protected int nbent;

	/** Plus grand nombre de points d'une entité. */
	protected int nbseg;

	protected float maxx, minx, maxy, miny;

	/**
	 * Starts as an empty array so ajouteEntite can copy from it before anything is loaded; adding
	 * and deleting keep its length equal to nbent.
	 */
	protected EntGeo[] tabent = new EntGeo[0];

	public String getNom() {
		return nom;
	}

	public int getNbent() {
		return nbent;
	}

	public char getType() {
		return type;
	}

	public EntGeo getEnt(int n) {
		return tabent[n];
	}

	public float[] getX(int n) {
		return tabent[n].getX();
	}

	public float[] getY(int n) {
		return tabent[n].getY();
	}

	public float getMinx() {
		return minx;
	}

	public float getMaxx() {
		return maxx;
	}

	public float getMiny() {
		return miny;
	}

	public float getMaxy() {
		return maxy;
	}

	/**
	 * Returns the first match in array order, not the closest; getAllNumEntXYPlusProche gives the
	 * nearest ones.
	 */
	public int getNumEntXY(float x, float y, double dist) {
		for (int i = 0; i < nbent; i++)
			if (tabent[i].estDedans(x, y, dist) > -1)
				return i;
		return -1;
	}

	public double estDedans(int n, float x, float y, double dist) {
		return tabent[n].estDedans(x, y, dist);
	}

	public int[] getAllNumEntXY(float x, float y, double dist) {
		Vector<Integer> trouves = new Vector<Integer>();
		for (int i = 0; i < nbent; i++)
			if (tabent[i].estDedans(x, y, dist) > -1)
				trouves.add(i);
		return versTableau(trouves);
	}

	public int[] getAllNumEntXY(float[] x, float[] y, double dist) {
		// Closes the given vertices into a polygon, so x needs at least one point and y as many
		// values as x.
		GeneralPath polygone = new GeneralPath();
		polygone.moveTo(x[0], y[0]);
		for (int i = 1; i < x.length; i++)
			polygone.lineTo(x[i], y[i]);
		polygone.closePath();
		Vector<Integer> trouves = new Vector<Integer>();
		for (int i = 0; i < nbent; i++)
			if (tabent[i].estDedans(polygone) || tabent[i].estIntersecte(polygone))
				trouves.add(i);
		return versTableau(trouves);
	}

	public int[] getAllNumEntXY(UnPoint p, int dist) {
		return getAllNumEntXY(p.x, p.y, dist);
	}

	/**
	 * Keeps every entity tied at the smallest distance: with distances 3, 1, 1, 2 for entities 0
	 * to 3, entity 0 is taken, then dropped for the smaller 1 of entity 1, entity 2 ties and is
	 * added, entity 3 is larger, giving {1, 2}. The result is empty when nothing is within dist.
	 */
	public int[] getAllNumEntXYPlusProche(float x, float y, double dist) {
		Vector<Integer> trouves = new Vector<Integer>();
		double plusPetite = Double.MAX_VALUE;
		for (int i = 0; i < nbent; i++) {
			double d = tabent[i].estDedans(x, y, dist);
			if (d > -1 && d <= plusPetite) {
				if (d < plusPetite)
					trouves.clear();
				plusPetite = d;
				trouves.add(i);
			}
		}
		return versTableau(trouves);
	}

	private static int[] versTableau(Vector<Integer> v) {
		int[] t = new int[v.size()];
		for (int i = 0; i < t.length; i++)
			t[i] = v.get(i);
		return t;
	}

	/**
	 * Ajoute une entité du type du fichier (pour un point, seul le premier sommet compte).
	 */
	public void ajouteEntite(String nom, int num, float[] x, float[] y) {
		// Grows the array by exactly one, so each add copies all existing entities.
		EntGeo[] t = new EntGeo[nbent + 1];
		System.arraycopy(tabent, 0, t, 0, nbent);
		t[nbent] = creeEntite(nom, num, x, y);
		tabent = t;
		nbent++;
		miseAJourEntete();
	}

	public void modifieEntite(int n, float[] x, float[] y) {
		// Keeps the entity's name and number; only its geometry is rebuilt, using the file's
		// current type.
		tabent[n] = creeEntite(tabent[n].getNom(), tabent[n].getNum(), x, y);
		miseAJourEntete();
	}

	public void supprimeEntite(int n) {
		// n must be a valid index; the two copies skip slot n and shift later entities down, so
		// each entity after n gets a number one lower.
		EntGeo[] t = new EntGeo[nbent - 1];
		System.arraycopy(tabent, 0, t, 0, n);
		System.arraycopy(tabent, n + 1, t, n, nbent - n - 1);
		tabent = t;
		nbent--;
		miseAJourEntete();
	}

	private EntGeo creeEntite(String nom, int num, float[] x, float[] y) {
		switch (type) {
		case 'p':
			// Only the first vertex is used for points, so x and y must hold at least one value.
			return new EntGeoP(nom, num, x[0], y[0]);
		case 'l':
			return new EntGeoL(nom, num, x, y, x.length);
		default:
			return new EntGeoS(nom, num, x, y, x.length);
		}
	}

	/**
	 * Recalcule le plus grand nombre de points et l'emprise après un changement d'entités.
	 */
	private void miseAJourEntete() {
		// Rebuilt from scratch on each edit, with the first entity seeding the extent: entities
		// spanning x 2..5 and 4..9 give minx 2 and maxx 9, whatever the old header held.
		nbseg = 0;
		for (int i = 0; i < nbent; i++) {
			EntGeo e = tabent[i];
			nbseg = Math.max(nbseg, e.getX().length);
			minx = i == 0 ? e.getMinX() : Math.min(minx, e.getMinX());
			miny = i == 0 ? e.getMinY() : Math.min(miny, e.getMinY());
			maxx = i == 0 ? e.getMaxX() : Math.max(maxx, e.getMaxX());
			maxy = i == 0 ? e.getMaxY() : Math.max(maxy, e.getMaxY());
		}
	}

	public void setEntVisible(int n, boolean visible) {
		tabent[n].setEntVisible(visible);
	}

	public boolean isEntVisible(int n) {
		return tabent[n].isEntVisible();
	}

	public boolean isEntSelectionne(int n) {
		return tabent[n].isEntSelectionne();
	}

	public void setEntSelectionne(int n, boolean selectionne) {
		tabent[n].setEntSelectionne(selectionne);
	}

	public void setCoucheSelectionnee(boolean selectionnee) {
		for (int i = 0; i < nbent; i++)
			tabent[i].setCoucheSelectionnee(selectionnee);
	}

	protected void reinitialisation() {
		for (int i = 0; i < nbent; i++)
			tabent[i].reinitialisation();
	}

	protected void reinitialisationSelection() {
		for (int i = 0; i < nbent; i++)
			tabent[i].setEntSelectionne(false);
	}

	/**
	 * Clears each slot but leaves nbent and the array length as they were.
	 */
	public void liberationEntGeo() {
		for (int i = 0; i < tabent.length; i++)
			tabent[i] = null;
	}

	/**
	 * Dessine l'entité n, remplie de interieur et bordée de bord.
	 */
	public void dessineEnt(Graphics g, int n, double echelle, Point2D.Float origine, Rectangle2D.Float aire,
			Color bord, Color interieur, int epaisseur, Image icone, int tailleIcone, int posIcone) {
		// The entity receives interieur before bord, the reverse of this method's parameter order.
		tabent[n].dessine(g, echelle, origine, aire, interieur, bord, epaisseur, icone, tailleIcone, posIcone);
	}

	/**
	 * @return les entités non nulles de tab portant le numéro donné
	 */
	public EntGeo[] getEntitesNumeros(EntGeo[] tab, int numero) {
		// Skips null slots, such as those left by liberationEntGeo, and keeps the order of tab.
		Vector<EntGeo> v = new Vector<EntGeo>();
		for (EntGeo e : tab)
			if (e != null && e.getNum() == numero)
				v.add(e);
		return v.toArray(new EntGeo[v.size()]);
	}
}

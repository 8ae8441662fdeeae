/*
 * Checks the spatial index of a point layer: with 603 entities, a rectangle query returns only
 * part of them, within one quarter, and skips hidden ones. It then draws a grouping layer and
 * counts pixel colours, expecting one icon per group and a shifted symbol for the lone point.
 */
package symelin;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class QuadTreeTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void indexeEnQuartsAuDelaDe500Entites() throws Exception {
		CoucheStatiqueD points = CoucheTest.couche("points.ctr", 8);
		// 600 points on a 30 × 20 grid: x runs from 10 to 10 + 29 × 2.7 = 88.3 and y from 10 to 10
		// + 19 × 4 = 86, with i / 30 as an integer row.
		for (int i = 0; i < 600; i++)
			points.getCont().ajouteEntite("P" + i, 10 + i, new float[] { 10 + (i % 30) * 2.7f },
					new float[] { 10 + (i / 30) * 4 });
		points.setIndex();

		Vector dedans = points.quadTree.getEntiteDedans(new Rectangle2D.Float(20, 20, 5, 5));
		// Results may reach beyond the 5 × 5 square, but there must be fewer than all 603 and each
		// must stay within x, y ≤ 50, the lower-left quarter of 10..90.
		assertTrue(dedans.size() > 0 && dedans.size() < 603);
		for (Object e : dedans)
			assertTrue(((EntGeo) e).getMaxX() <= 50 && ((EntGeo) e).getMaxY() <= 50);

		points.getCont().setEntVisible(0, false); // A (10, 10)
		// A is outside the square, so only its quarter could bring it back; once hidden, it must
		// not be returned.
		assertFalse(points.quadTree.getEntiteDedans(new Rectangle2D.Float(20, 20, 5, 5)).contains(points.getCont().getEnt(0)));
	}

	/**
	 * A et B forment un groupe (icône de regroupement cyan, à la place de A), C est seul (jaune).
	 */
	@Test
	public void dessineUnSymboleParGroupe() throws Exception {
		BufferedImage regroupement = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
		Graphics2D gi = regroupement.createGraphics();
		gi.setColor(Color.cyan);
		gi.fillRect(0, 0, 6, 6);
		CoucheObjetD couche = new CoucheObjetD(new LiensCD(new FichierContFichierString(
				FichierContFichierStringTest.chemin("points.ctr")), null, null), "objets", -1, Color.yellow,
				Color.yellow, 8, null, regroupement, new Font("Dialog", Font.PLAIN, 10), Color.black);
		couche.setEtiquetteVisible(false); // pas de fichier de données : pas de libellé
		CartesG2 carte = CoucheTest.carte(100, 100, couche);

		Vector<Vector<Enregistrement>> groupes = new Vector<Vector<Enregistrement>>();
		groupes.add(new Vector<Enregistrement>());
		groupes.get(0).add(new Enregistrement(null, 0, new String[] { "A" }, false));
		groupes.get(0).add(new Enregistrement(null, 1, new String[] { "B" }, false));
		groupes.add(new Vector<Enregistrement>());
		groupes.get(1).add(new Enregistrement(null, 2, new String[] { "C" }, false));
		HashMap<Object, Vector<Vector<Enregistrement>>> classes = new HashMap<Object, Vector<Vector<Enregistrement>>>();
		classes.put("classe", groupes);

		// At 0.625 pixel per unit around (50, 50), A's x is 50 + (10 − 50) × 0.625 = 25.
		carte.setVue(50, 50, 0.5); // A, B et C aux pixels (25, 75), (50, 50) et (75, 25)
		carte.calculEchelleMatrice();
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics(), libelles = image.createGraphics();
		// Only g draws in map units; libelles stays in pixels.
		g.transform(carte.getTransformation());
		Vector<Rectangle2D> zones = new Vector<Rectangle2D>();
		zones.add(carte.getAireDessin());
		((QuadTreeRegroupement) couche.quadTree).dessine(couche, g, libelles, zones, 1, classes);

		int cyan = compte(image, Color.cyan, 0, 0, 100, 100);
		assertTrue(cyan > 0);
		// All the cyan lies in the 30 × 30 box around A's pixel (25, 75), so the group icon is
		// drawn at A.
		assertEquals(cyan, compte(image, Color.cyan, 10, 60, 30, 30));
		assertEquals(0, compte(image, Color.yellow, 40, 40, 20, 20)); // B est dans le groupe
		// C, seul, est décalé d'un symbole (8 pixels) vers la droite
		assertEquals(Color.yellow.getRGB(), image.getRGB(83, 25));
		assertNotEquals(Color.yellow.getRGB(), image.getRGB(75, 25));
	}

	private static int compte(BufferedImage image, Color c, int x0, int y0, int l, int h) {
		int n = 0;
		for (int x = x0; x < x0 + l; x++)
			for (int y = y0; y < y0 + h; y++)
				n += image.getRGB(x, y) == c.getRGB() ? 1 : 0;
		return n;
	}
}

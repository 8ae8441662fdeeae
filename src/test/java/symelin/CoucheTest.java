/*
 * Builds contour-only layers, shows each alone on a CartesG2 of a given pixel size and checks
 * which entity index lies under a pixel, then edits a contour and checks that picking and extents
 * follow. QuadTreeTest reuses couche and carte; carte computes the scale last, once the size and
 * layers are set.
 */
package symelin;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Couches sur fichiers contour seuls (sans fichier de données : pas de libellé) et désignation à
 * la souris sur une carte de 100 x 100 pixels.
 */
public class CoucheTest {

	static {
		// Set before any test creates a font or a map.
		System.setProperty("java.awt.headless", "true");
	}

	static CoucheStatiqueD couche(String fichier, int trait) throws Exception {
		FichierContFichierString cont = new FichierContFichierString(FichierContFichierStringTest.chemin(fichier));
		return new CoucheStatiqueD(new LiensCD(cont, null, null), fichier, -1, Color.yellow, Color.black, trait, null,
				new Font("Dialog", Font.PLAIN, 10), Color.black);
	}

	static CartesG2 carte(int largeur, int hauteur, Couche... couches) {
		CartesG2 carte = new CartesG2();
		carte.setSize(largeur, hauteur);
		for (Couche c : couches)
			carte.ajouteCouche(c);
		carte.calculEchelleMatrice();
		return carte;
	}

	@Test
	public void designeLesEntitesSousUnPixel() throws Exception {
		// points de 10 à 90 sur 100 pixels : 1,25 pixel par unité, B (50, 50) au pixel (50, 50)
		CoucheStatiqueD points = couche("points.ctr", 8);
		CartesG2 carte = carte(100, 100, points);
		// Results are indices: B is index 1 though its number is 2, and (52, 50) still hits it
		// from 2 pixels away.
		assertEquals(1, points.getNumEntXYfromCartes(carte, 52, 50));
		assertEquals(-1, points.getNumEntXYfromCartes(carte, 70, 70));
		assertArrayEquals(new int[] { 1 }, points.getAllNumEntXYfromCartes(carte, 50, 49));
		assertEquals("Entité nom renseignée", points.getInformation(1)[0].getText());
		assertEquals("Entité nom trouvée", points.getInformation(-1)[0].getText());

		CoucheStatiqueD lignes = couche("lignes.ctr", 2);
		carte = carte(100, 100, lignes);
		assertArrayEquals(new int[] { 0, 1 }, lignes.getAllNumEntXYfromCartes(carte, 80, 81));
		assertEquals(1, lignes.getNumEntXYfromCartes(carte, 82, 10));

		CoucheStatiqueD surfaces = couche("surfaces.ctr", 1);
		carte = carte(300, 100, surfaces);
		assertEquals(0, surfaces.getNumEntXYfromCartes(carte, 20, 50));
		assertEquals(-1, surfaces.getNumEntXYfromCartes(carte, 50, 50));
		assertArrayEquals(new int[] { 1 }, surfaces.getAllNumEntXYfromCartes(carte, 250, 50));
	}

	@Test
	public void ajouteModifieEtSupprimeDesEntitesDuContour() throws Exception {
		CoucheStatiqueD points = couche("points.ctr", 8);
		FichierCont cont = points.getCont();
		cont.ajouteEntite("D", 4, new float[] { 70 }, new float[] { 30 });
		points.setIndex();
		CartesG2 carte = carte(100, 100, points);
		// With 1.25 pixels per unit and y pointing up, D at (70, 30) lands at ((70 − 10) × 1.25,
		// (90 − 30) × 1.25) = (75, 75).
		assertEquals(3, points.getNumEntXYfromCartes(carte, 75, 75));

		points.modifieContourEntite(3, new float[] { 30 }, new float[] { 70 });
		// Moved to (30, 70), D is now at pixel (25, 25) and keeps index 3 and its number 4.
		assertEquals(3, points.getNumEntXYfromCartes(carte, 25, 25));
		assertEquals(4, cont.getEnt(3).getNum());

		cont.supprimeEntite(0);
		assertEquals(3, cont.getNbent());
		// The minimum x is recomputed on deletion: with A (x 10) gone, D at x 30 is leftmost, and
		// indices shift down so B is now 0.
		assertEquals(30f, cont.getMinx(), 0f);
		assertEquals("B", cont.getEnt(0).getNom());
	}
}

package symelin;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Légende d'une couche de surfaces, sur l'écran de référence de 1024 x 768 (la
 * commande de test du README lance les tests sous Xvfb avec cet écran : Legende lit sa taille).
 */
public class LegendeTest {

	static {
		// Must be false: Legende reads the screen size, which AWT refuses in headless mode, so
		// these tests need a display.
		System.setProperty("java.awt.headless", "false");
	}

	@Test
	public void hauteurZoneCliquableEtNuancierDeLaLegende() throws Exception {
		FichierContFichierString cont = new FichierContFichierString(FichierContFichierStringTest.chemin("surfaces.ctr"));
		CoucheStatiqueD surfaces = new CoucheStatiqueD(new LiensCD(cont, null, null), "surfaces", -1, Color.yellow,
				Color.black, 1, null, new Font("Dialog", Font.PLAIN, 10), Color.black);
		surfaces.setCouleursFond(new Color[] { Color.red });
		surfaces.setVisible(true);
		Legende legende = new Legende(surfaces, 0, 10, false);
		// The closed legend is 25 + 2 pixels high; showing the detail adds 7 for the colour
		// swatch.
		assertEquals(25 + 2, legende.getHaut());
		legende.setDetail();
		assertEquals(25 + 7 + 2, legende.getHaut());
		// The clickable zone of the layer ends between x = 100 and x = 110.
		assertTrue(legende.isClickSurCouche(100, 20));
		assertFalse(legende.isClickSurCouche(110, 20));
		assertTrue(legende.isClickLegendeSurVisible(5, 17));

		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		legende.dessineLegende(g, Color.white, Color.black);
		// Point (100, 12) is outside the drawn items and keeps the background colour.
		assertEquals(Color.white.getRGB(), image.getRGB(100, 12));
		// nuancier : la case de la couleur sous le titre
		assertEquals(Color.red.getRGB(), image.getRGB(10, 37));
	}
}

/*
 * Builds a 300 × 100 map from a raster background and three vector layers, paints it into an image
 * with both map implementations, and samples pixel colours. It then drives panning, zooming and
 * going back through the view history, checking the origin, scale and drawing area after each
 * step.
 */
package symelin;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Dessin d'une carte de 300 x 100 pixels (1 pixel par unité) : fond raster vert sur (0..100,
 * 0..100), surfaces bleues (Z1 trouée en 40..60), routes rouges (y = 20 et x = 80), points jaunes.
 */
public class CartesTest {

	static {
		// Set in a static block so headless mode is on before any AWT class is loaded.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Layers are added raster first, then surfaces, lines and points, so each vector layer paints
	 * over what came before.
	 */
	private static <C extends Cartes> C remplit(C carte) throws Exception {
		// The test resource folder is found from the path of fond.niv.
		String dossier = new File(FichierContFichierStringTest.chemin("fond.niv")).getParent() + "/";
		carte.setSize(300, 100);
		carte.ajouteCoucheRaster(new CoucheRaster(new RasterString(dossier, dossier, "fond.niv"), 0, 100));
		CoucheStatiqueD surfaces = CoucheTest.couche("surfaces.ctr", 1);
		surfaces.setCouleursFond(new Color[] { Color.blue });
		CoucheStatiqueD lignes = CoucheTest.couche("lignes.ctr", 3);
		lignes.setCouleursFond(new Color[] { Color.red });
		lignes.setCouleursCont(new Color[] { Color.red });
		carte.ajouteCouche(surfaces);
		carte.ajouteCouche(lignes);
		carte.ajouteCouche(CoucheTest.couche("points.ctr", 8));
		return carte;
	}

	private static BufferedImage dessine(Cartes carte) {
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		carte.paint(g);
		g.dispose();
		return image;
	}

	private static void verifie(BufferedImage image) {
		assertEquals(new Color(0, 200, 0).getRGB(), image.getRGB(44, 56)); // trou de Z1 : le fond
		// Map y grows upward while image rows grow downward: map y = 10 lands on image row 100 -
		// 10 = 90, as for point A.
		assertEquals(Color.blue.getRGB(), image.getRGB(20, 50));
		assertEquals(Color.blue.getRGB(), image.getRGB(250, 30));
		// The road at y = 20 appears on image row 80.
		assertEquals(Color.red.getRGB(), image.getRGB(50, 80));
		assertEquals(Color.red.getRGB(), image.getRGB(80, 40));
		assertEquals(Color.yellow.getRGB(), image.getRGB(10, 90)); // point A (10, 10)
		assertEquals(UIManager.getColor("Panel.background").getRGB(), image.getRGB(150, 50)); // fond du panneau
	}

	@Test
	public void dessineRasterPuisVecteurs() throws Exception {
		BufferedImage image = dessine(remplit(new CartesG2()));
		// Writes the image under target so it can be looked at; the directory must already exist.
		ImageIO.write(image, "png", new File("target/carteG2.png"));
		verifie(image);
		verifie(dessine(remplit(new CartesG())));

		// un fond dont le fichier de niveau manque ne dessine rien
		CartesG2 fondAbsent = remplit(new CartesG2());
		String dossier = new File(FichierContFichierStringTest.chemin("fond.niv")).getParent() + "/";
		// The missing raster is added on top of the working one, and the same pixels still pass.
		fondAbsent.ajouteCoucheRaster(new CoucheRaster(new RasterString(dossier, dossier, "absent.niv"), 0, 100));
		verifie(dessine(fondAbsent));
	}

	@Test
	public void deplaceZoomeEtRevientEnArriere() throws Exception {
		CartesG2 carte = remplit(new CartesG2());
		carte.calculEchelleMatrice();
		// At scale 1 the origin x sits at the middle of the 300-pixel width.
		assertEquals(150, carte.getOrigine().x, 1e-6);

		carte.cartesPressed(new MouseEvent(carte, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 50, 1, false));
		// Dragging 30 pixels right moves the origin 30 the other way: 150 - 30 = 120.
		carte.cartesReleased(new MouseEvent(carte, MouseEvent.MOUSE_RELEASED, 0, 0, 130, 40, 1, false));
		assertEquals(120, carte.getOrigine().x, 1e-6);
		assertEquals(40, carte.getOrigine().y, 1e-6);

		carte.setVue(250, 50, 2);
		carte.calculEchelleMatrice();
		assertEquals(2, carte.getEchelle(), 1e-6);
		// At scale 2 the 300-pixel width covers 150 map units, so the drawing area starts at 250 -
		// 75 = 175.
		assertEquals(175, carte.getAireDessin().x, 1e-4);

		// Each retourVue goes back one view: first to the dragged view at zoom 1, then to the
		// starting view.
		carte.retourVue();
		assertEquals(120, carte.getOrigine().x, 1e-6);
		assertEquals(1, carte.getValZoom(), 0);
		carte.retourVue();
		assertEquals(150, carte.getOrigine().x, 1e-6);
	}
}

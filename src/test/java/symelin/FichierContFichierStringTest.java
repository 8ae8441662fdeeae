/*
 * Reads the point, line and surface contour test files and checks their entities, coordinates and
 * inside tests. It then writes a copy and reads it back, and expects errors for a failing stream,
 * a bad header and a missing file.
 */
package symelin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FichierContFichierStringTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/**
	 * Resolves a classpath resource under /symelin to a file path; new File(URI) accepts only
	 * file: URIs, so the resources must sit in a directory, not in a jar.
	 */
	static String chemin(String nom) throws Exception {
		return new File(FichierContFichierStringTest.class.getResource("/symelin/" + nom).toURI()).getPath();
	}

	@Test
	public void litLesTroisTypesDEntites() throws Exception {
		FichierContFichierString points = new FichierContFichierString(chemin("points.ctr"));
		assertEquals("points", points.getNom());
		assertEquals(3, points.getNbent());
		assertTrue(points.getEnt(1) instanceof EntGeoP);
		assertEquals(50f, points.getX(1)[0], 0f);
		// Entity index 1 carries number 2.
		assertEquals(2, points.getEnt(1).getNum());

		File f = new File(chemin("lignes.ctr"));
		FichierContFichierString lignes = new FichierContFichierString(f.getParent(), f.getName());
		assertEquals('l', lignes.getType());
		assertEquals("RD2", lignes.getEnt(1).getNom());
		assertArrayEquals(new float[] { 80, 80 }, lignes.getX(1), 0f);
		// le carré (40..60, 10..30) coupe la route y = 20 sans contenir de ses sommets
		assertArrayEquals(new int[] { 0 }, lignes.getAllNumEntXY(new float[] { 40, 60, 60, 40 }, new float[] { 10, 10, 30, 30 }, 0));

		// les deux enregistrements de numéro 1 forment une surface trouée
		FichierContFichierString surfaces = new FichierContFichierString(chemin("surfaces.ctr"));
		assertEquals(2, surfaces.getNbent());
		// estDedans gives 0 inside surface 0 and -1 in its hole at (50, 50).
		assertEquals(0, surfaces.estDedans(0, 20, 20, 0), 0);
		assertEquals(-1, surfaces.estDedans(0, 50, 50, 0), 0);
		assertEquals(1, surfaces.getNumEntXY(250, 50, 0));
	}

	@Test
	public void enregistreEtRelitLeFichier() throws Exception {
		FichierContFichierString surfaces = new FichierContFichierString(chemin("surfaces.ctr"));
		String copie = new File(dossier.getRoot(), "copie.ctr").getPath();
		// The copy goes in the TemporaryFolder, which is removed after each test.
		surfaces.enregistreFichier(copie);

		FichierContFichierString relu = new FichierContFichierString(copie);
		// The name "zones" is not the file name copie.ctr, so it is read from the file's contents
		// and survives the round trip.
		assertEquals("zones", relu.getNom());
		assertEquals(2, relu.getNbent());
		assertArrayEquals(surfaces.getX(0), relu.getX(0), 0f);
		assertEquals(-1, relu.estDedans(0, 50, 50, 0), 0);
		assertEquals(300f, relu.getMaxx(), 0f);
	}

	@Test
	public void signaleUnEnregistrementInterrompu() throws Exception {
		FichierContFichierString surfaces = new FichierContFichierString(chemin("surfaces.ctr"));
		// Every write throws, so enregistreFichier must turn the IOException into an
		// UncheckedIOException instead of returning normally.
		OutputStream plein = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disque plein");
			}
		};
		assertThrows(UncheckedIOException.class, () -> surfaces.enregistreFichier(plein));
	}

	@Test
	public void refuseUnMauvaisEntete() throws Exception {
		try {
			new FichierContFichierString(chemin("mauvais.ctr"));
			// Reached only if the constructor returns, and it then fails the test.
			fail();
		} catch (ExceptAtlas e) {
			assertTrue(e.getMessage().contains("pas de type contour"));
		}
		try {
			new FichierContFichierString(new File(dossier.getRoot(), "absent.ctr").getPath());
			fail();
		} catch (ExceptAtlas e) {
			assertTrue(e.getMessage().contains("n'existe pas"));
		}
	}
}

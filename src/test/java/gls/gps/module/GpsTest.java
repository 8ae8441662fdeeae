/*
 * Drives the GPS module with an ordinary temporary file standing in for the serial port, filled
 * with NMEA GGA sentences. One test has the window updater read the file and show the last
 * position. Others check that a missing port refuses to start, and that a log that cannot be
 * created still lets the port be read to the end and closed. The rest check sentence validation,
 * the reliability of a fix, and KML output. The tests that change the user.dir system property
 * restore it in a finally block, so later tests see the real value.
 */
package gls.gps.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GpsTest {
	private static final String GGA_1 = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	private static final String GGA_2 = "$GPGGA,123520,4807.100,N,01131.500,E,1,07,1.2,545.4,M,46.9,M,,*47";
	/**
	 * The fix-quality field is 0 and the satellite count is 00, so this sentence carries no usable
	 * position.
	 */
	private static final String GGA_SANS_POSITION = "$GPGGA,123521,4807.100,N,01131.500,E,0,00,,,M,,M,,*56";

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/** Le port est un fichier de trames NMEA : la fenetre affiche le dernier point lu. */
	@Test
	public void laFenetreAfficheLeDernierPointDuPort() throws Exception {
		File port = dossier.newFile("ttyGPS");
		Files.write(port.toPath(), Arrays.asList(GGA_1, GGA_2), StandardCharsets.US_ASCII);
		fenetre f = new fenetre();
		JLabel texte = (JLabel) f.getComponent(0);
		miseAjourFenetre maj = new miseAjourFenetre(f);
		maj.start(port.getPath(), false);
		// Polls every 100 ms for at most 50 rounds, about five seconds, until the reader thread
		// puts text in the label.
		for (int i = 0; i < 50 && texte.getText().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Stops the updater before asserting, so its thread does not outlive the temporary file.
		maj.stop();
		// The last sentence read is GGA_2: 123520 gives 12:35:20, 4807.100 N gives 48 + 7.1/60 =
		// 48.118333, and 01131.500 E gives 11 + 31.5/60 = 11.525.
		assertTrue(texte.getText(), texte.getText().startsWith("12:35:20 : lat 48.118333, long 11.525000"));
	}

	@Test
	public void unPortAbsentNeDemarrePasLeGps() {
		// A path that does not exist makes start return false instead of launching a thread.
		assertFalse(new Gps().start(new File(dossier.getRoot(), "absent").getPath(), 4800, false));
	}

	/** Sans log possible, les trames sont lues jusqu'au bout et le port est refermé. */
	@Test
	public void unLogImpossibleNArretePasLaLectureDuPort() throws Exception {
		File port = dossier.newFile("ttyGPS");
		Files.write(port.toPath(), Arrays.asList(GGA_1, GGA_2), StandardCharsets.US_ASCII);
		String userDir = System.getProperty("user.dir");
		// Points user.dir at a folder that does not exist, so the log file cannot be created.
		System.setProperty("user.dir", new File(dossier.getRoot(), "absent").getPath());
		Gps gps = new Gps();
		try {
			assertTrue(gps.start(port.getPath(), 4800, true));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		// Waits up to five seconds for the reading thread to reach the end of the file.
		gps.join(5000);
		// Closing the port appends this command to the port file after the sentences that were
		// read.
		assertTrue(new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII).endsWith("$PASHS,OUT,A\r\n"));
	}

	@Test
	public void lesTramesFausseesOuSansPositionNeSontPasFiables() {
		assertTrue(TrameNMEA.isValide(GGA_1));
		// Changing a digit without updating the trailing checksum makes the sentence invalid.
		assertFalse(TrameNMEA.isValide(GGA_1.replace("4807", "4808")));
		assertTrue(new DonneeGps(GGA_1, "", "", 0, true).isFiable());
		assertFalse(new DonneeGps(GGA_SANS_POSITION, "", "", 0, true).isFiable());
		// A sentence that fails validation is unreliable even though it has a position.
		assertFalse(new DonneeGps(GGA_1.replace("4807", "4808"), "", "", 0, true).isFiable());
	}

	@Test
	public void kmlRecorderEcritLesPoints() throws Exception {
		String userDir = System.getProperty("user.dir");
		// The recorder's output lands under user.dir, so it is redirected into the temporary
		// folder.
		System.setProperty("user.dir", dossier.getRoot().getPath());
		try {
			KmlRecorder kml = new KmlRecorder("essai");
			kml.addPoint(48.1173, 11.5166, 50, "12:35:19", 0.9f);
			kml.FermerFichier();
		} finally {
			System.setProperty("user.dir", userDir);
		}
		File[] fichiers = dossier.getRoot().listFiles();
		assertEquals(1, fichiers.length);
		String kml = new String(Files.readAllBytes(fichiers[0].toPath()), StandardCharsets.UTF_8);
		// KML writes coordinates as longitude then latitude.
		assertTrue(kml, kml.contains("<coordinates>11.5166,48.1173</coordinates>"));
		// Closing the file writes the end tags.
		assertTrue(kml, kml.endsWith("</Folder></Document></kml>\r\n"));
	}
}

/*
 * Runs TransfertFTP.main end to end in a separate JVM against an embedded Apache FtpServer. The
 * server has two users whose home folders are the temporary source and destination folders. The
 * working folder holds config.jcfg and an empty tmp folder, and the process must end within 60 s.
 * Afterwards only the file matching prefix REL and suffix .txt has moved: gone from source,
 * present in destination with its content unchanged, and not left in tmp.
 */
package gls.outils.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TransfertFTP.main lance dans son dossier de travail contre un serveur Apache MINA FtpServer
 * local (port 2121, celui que donnent les cles portserveur*).
 */
public class TransfertFTPTest {
	/**
	 * JUnit creates the folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	@Test
	public void transfereLesFichiersDeLaSourceVersLaDestination() throws Exception {
		File source = dossier.newFolder("source");
		File destination = dossier.newFolder("destination");
		File travail = dossier.newFolder("travail");
		// The last assertion checks that no copy of the file stays in this tmp folder.
		new File(travail, "tmp").mkdir();
		Files.write(new File(source, "REL_1.txt").toPath(), "releve 1".getBytes(StandardCharsets.UTF_8));
		// autre.dat matches neither the prefix nor the suffix, so it must stay in source.
		Files.write(new File(source, "autre.dat").toPath(), "autre".getBytes(StandardCharsets.UTF_8));
		// key=value lines in ISO-8859-1. Both ends point at localhost on port 2121, with source in
		// passive mode and destination in active mode.
		Files.write(new File(travail, "config.jcfg").toPath(), Arrays.asList("cheminftpsource=localhost",
				"utilisateurftpsource=source", "passwordftpsource=mdpsource", "interval=10", "modeftpsource=passif",
				"portserveursource=2121", "cheminftpdestination=localhost", "utilisateurftpdestination=destination",
				"passwordftpdestination=mdpdestination", "modeftpdestination=actif", "portserveurdestination=2121",
				"prefixe=REL", "suffixe=.txt"), StandardCharsets.ISO_8859_1);

		FtpServerFactory fabrique = new FtpServerFactory();
		ListenerFactory ecoute = new ListenerFactory();
		ecoute.setServerAddress("localhost");
		ecoute.setPort(2121);
		fabrique.addListener("default", ecoute.createListener());
		ajouterUtilisateur(fabrique, "source", "mdpsource", source);
		ajouterUtilisateur(fabrique, "destination", "mdpdestination", destination);
		FtpServer serveur = fabrique.createServer();
		// Started before the child process and stopped in finally, so the server stops even when
		// waiting fails.
		serveur.start();
		try {
			// Uses the same java binary and classpath as the test, in headless mode. The working
			// directory is travail so config.jcfg and tmp are found there, and inheritIO sends the
			// child's output to the test log.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "-Djava.awt.headless=true", TransfertFTP.class.getName())
					.directory(travail).inheritIO().start();
			// waitFor returns false on timeout. Only ending within 60 s is checked, not the exit
			// code.
			assertEquals(true, p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			serveur.stop();
		}
		// File.list gives no order, which does not matter with a single entry.
		assertArrayEquals(new String[] { "autre.dat" }, source.list());
		assertArrayEquals(new String[] { "REL_1.txt" }, destination.list());
		assertEquals("releve 1", new String(Files.readAllBytes(new File(destination, "REL_1.txt").toPath()),
				StandardCharsets.UTF_8));
		assertFalse(new File(travail, "tmp/REL_1.txt").exists());
	}

	/**
	 * Gives the user a password, a home folder as its FTP root, and WritePermission as its only
	 * authority so it can write there.
	 */
	private static void ajouterUtilisateur(FtpServerFactory fabrique, String nom, String motDePasse, File dossier)
			throws Exception {
		BaseUser u = new BaseUser();
		u.setName(nom);
		u.setPassword(motDePasse);
		u.setHomeDirectory(dossier.getPath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		// Stored in the factory's user manager before createServer, so both logins exist when the
		// server starts.
		fabrique.getUserManager().save(u);
	}
}

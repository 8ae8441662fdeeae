/*
 * Checks that OneDrive folders are listed through a local stub of the login and Graph endpoints,
 * using the client ID and secret configured on the test server. The stub serves a temporary tree:
 * folder D1 with plan.pdf, and a subfolder Consignes holding salage.pdf. Listing D1 to depth 2
 * must expose both files and the subfolder's parent ID.
 */
package com.normetec.prismandroid.service.onedrive;

import static org.junit.Assert.assertEquals;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFolder;

import java.io.File;
import java.nio.file.Files;

import onedrive.OneDriveStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneDriveUtilsTest {

	@Test
	public void lesDossiersSontListesAvecLeJetonDeLApplication() throws Exception {
		File racine = Files.createTempDirectory("onedrive").toFile();
		new File(racine, "D1/Consignes").mkdirs();
		Files.write(new File(racine, "D1/plan.pdf").toPath(), new byte[] { 1 });
		Files.write(new File(racine, "D1/Consignes/salage.pdf").toPath(), new byte[] { 1 });
		// With port 0 the port is left open; getPort after start gives the one actually used, and
		// the stub expects the same client ID and secret passed to the server below.
		OneDriveStub onedrive = new OneDriveStub(0, racine, "prism", "secret");
		onedrive.start();
		String url = "http://localhost:" + onedrive.getPort();
		// Both the login URL and the Graph URL point at the stub, so every OneDrive call made by
		// the app stays local.
		ServeurCentral serveur = ServeurDeTest.demarrer("configuration.mce.onedrive.login.url=" + url, "configuration.mce.onedrive.graph.url=" + url,
				"configuration.oneDriveClientID=prism", "configuration.oneDriveClientSecret=secret", "configuration.oneDriveSiteID=site",
				"configuration.oneDriveAuthorityID=tenant");
		try {
			PrismOneDriveFolder drive = OneDriveUtils.getInstance().getFolder("D1", "root", 2, true);
			assertEquals("plan.pdf", drive.getFilesMap().get("plan.pdf").getFileName());
			// The Consignes folder found in the listing must record root, the ID passed to
			// getFolder, as its parent.
			PrismOneDriveFolder consignes = (PrismOneDriveFolder) OneDriveUtils.rechercheFolder(drive, "Consignes");
			assertEquals("root", consignes.getParentId());
			// Files in a subfolder are keyed by their path relative to D1, here
			// Consignes/salage.pdf, while files directly in D1 use their bare name.
			assertEquals("salage.pdf", consignes.getFilesMap().get("Consignes/salage.pdf").getFileName());
		} finally {
			onedrive.stop();
			serveur.arreter();
		}
	}
}

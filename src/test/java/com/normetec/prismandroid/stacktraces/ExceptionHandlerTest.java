/*
 * Checks that a crash report and the app log reach the test server. A stack trace is logged
 * together with a user name, a log line is written to a log directory in the cache, and an upload
 * is requested. The server must then have one stacktrace post carrying the message and the user,
 * and a log post carrying the line, with no .stacktrace file left behind.
 */
package com.normetec.prismandroid.stacktraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

	@Test
	public void leRapportDePlantageEtLesLogsSontEcritsPuisEnvoyes() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		try {
			IdentificationControleurFactory.getInstance().getConfigurationMap();
			// This static name is what the report sends in its utilisateur field.
			DefaultExceptionHandler.utilisateur = "Jean Dupont (DUPONT)";
			DefaultExceptionHandler.logException(new IllegalStateException("panne du test"));
			File logs = new File(PrismApplication.getContext().getCacheDir(), "logs");
			PrismLogs.init(logs.getAbsolutePath(), "Z1", true);
			PrismLogs.log("ligne du test");

			// The upload completes later, so the test polls up to 100 times 100 ms, about 10 s,
			// for a logs post; the stack trace is checked only after that wait.
			PrismLogs.uploadLogs();
			for (int i = 0; i < 100 && serveur.getPostsRecus("logs").isEmpty(); i++) {
				Thread.sleep(100);
			}

			// Exactly one report post is expected for the single exception logged.
			assertEquals(1, serveur.getPostsRecus("stacktraces").size());
			assertTrue(serveur.getPostsRecus("stacktraces").get(0).get("stacktrace").contains("panne du test"));
			assertEquals("Jean Dupont (DUPONT)", serveur.getPostsRecus("stacktraces").get(0).get("utilisateur"));
			assertTrue(serveur.getPostsRecus("logs").get(0).get("log").contains("ligne du test"));
			// Once the report is sent, no file ending in .stacktrace may remain under
			// G.FILES_PATH.
			assertEquals(0, new File(G.FILES_PATH).list((d, nom) -> nom.endsWith(".stacktrace")).length);
		} finally {
			serveur.arreter();
		}
	}
}

/*
 * Checks HttpCommunication against real local servers. A point localisation is read field by field
 * into RetourLocalisationPr and comes back null once the server is gone, and a reply holding a
 * class outside the allowed packages is refused and yields null.
 */
package com.normetec.prismandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.echanges.AuthentificationRequete;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.sun.net.httpserver.HttpServer;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpCommunicationTest {

	@Test
	public void localisationPrDuPointPuisServeurInjoignable() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().localisationPr(3.8750f, 43.6675f, "Route");
		// The server is stopped before the assertions, so the final call in this test finds no
		// server, envoyer returns null, and localisationPr passes that null on.
		serveur.arreter();

		assertEquals("ok", retour.retour);
		assertEquals("D1", retour.axe);
		assertEquals("1", retour.pr);
		// Index 0 of coorodonnees holds longitudes; the trace returned here has a single point.
		assertEquals(1, retour.coorodonnees[0].length);
		assertNull(new HttpCommunication().localisationPr(3.8750f, 43.6675f, "Route"));
	}

	@Test
	public void uneReponseDUneClasseHorsDesEchangesNEstPasLue() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer serveur = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		serveur.createContext("/", echange -> {
			ByteArrayOutputStream corps = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(corps)) {
				// java.awt.Point is outside java.lang, java.util, java.math and the project
				// packages, so the resolveClass override throws and envoyer returns null.
				out.writeObject(new Point(1, 2));
			}
			echange.sendResponseHeaders(200, corps.size());
			echange.getResponseBody().write(corps.toByteArray());
			echange.close();
		});
		serveur.start();
		// envoyer reads the server address from configuration on every call, so the address is set
		// and saved before anything is sent.
		ConfigurationControleurFactory.getInstance().set("serveur", "http://localhost:" + serveur.getAddress().getPort() + "/");
		ConfigurationControleurFactory.getInstance().save();
		try {
			assertNull(new HttpCommunication().envoyer(new AuthentificationRequete()));
		} finally {
			serveur.stop(0);
		}
	}
}

package com.normetec.prismandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpCommunicationTest {

	@Test
	public void localisationPrDuPointPuisServeurInjoignable() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		// Longitude comes first, then latitude.
		HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().localisationPr(3.8750f, 43.6675f, "Route");
		// The server is stopped before the second call, which must then return null rather than
		// throw.
		serveur.arreter();

		assertEquals("ok", retour.retour);
		assertEquals("D1", retour.axe);
		assertEquals("1", retour.pr);
		assertEquals(1, retour.coorodonnees[0].length);
		assertNull(new HttpCommunication().localisationPr(3.8750f, 43.6675f, "Route"));
	}
}

/*
 * Drives the localisation service through its binder over a simulated working day. After a real
 * login against the test server, each binder call adds a typed entry to the service journal.
 * Ending the service empties that journal, and the comment posted earlier then shows up in the
 * main-log text the server returns. The @After method stops the server that the test started.
 */
package com.normetec.prismandroid.service.localisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.echanges.MainCouranteRequete;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalisationServiceTest {
	private ServeurCentral serveur;

	@After
	public void arreter() {
		serveur.arreter();
	}

	/**
	 * Copies the entry types in journal order, holding the journal's own monitor so the loop does
	 * not overlap writers that lock the same list.
	 */
	private static List<String> types(List<LocalisationService.EntreeJournal> journal) {
		List<String> types = new ArrayList<String>();
		synchronized (journal) {
			for (LocalisationService.EntreeJournal entree : journal) {
				types.add(entree.type);
			}
		}
		return types;
	}

	@Test
	public void leJournalDeLaJourneeEstTenuPuisEnvoyeALaFinDeService() throws Exception {
		serveur = ServeurDeTest.demarrer();
		IIdentificationControleur ident = IdentificationControleurFactory.getInstance();
		// Logs in as DUPONT with password dupont on the first vehicle the server lists; the main
		// log read at the end belongs to this session.
		ident.seConnecter(ident.getUtilisateur("DUPONT"), "dupont", ident.getVehicules().get(0), "", null, null);
		LocalisationService service = Robolectric.buildService(LocalisationService.class).create().get();
		LocalisationService.LocalisationBinder binder = (LocalisationService.LocalisationBinder) service.onBind(new Intent());
		// Before any position arrives, the binder reports the CCH value NR and no GPS connection.
		assertEquals("NR", binder.getCch());
		assertFalse(binder.isGpsConnecte());

		// A fixed position stamped with the current time; after changeLocation the binder exposes
		// its longitude as X and reports the GPS as connected.
		Location location = new Location("scoop");
		location.setLongitude(3.87);
		location.setLatitude(43.665);
		location.setTime(System.currentTimeMillis());
		binder.changeLocation(location);
		assertEquals(3.87, binder.getDernierePosition().getX(), 1e-5);
		assertTrue(binder.isGpsConnecte());

		// The expected list below holds a single debutArret for the two setArretVolontaire(true)
		// calls, so a repeated true is not journaled twice; its first entry, position, comes from
		// changeLocation above.
		binder.nouvelleActivite();
		binder.setArretVolontaire(true);
		binder.setArretVolontaire(true);
		binder.setArretVolontaire(false);
		binder.ajoutCommentaire("Passage sur la D1", 1000);
		binder.setCch("C2", true);
		binder.setCch(null, false);
		binder.changerPositionLame(true);
		binder.changerEtatSalageManuel(1000);
		assertEquals(Arrays.asList("position", "activite", "debutArret", "finArret", "commentaire", "cch", "cch", "lame", "salage"),
				types(service.journal));
		// After C2 and then null are set, the binder reports NR again, as it did before any
		// setCch.
		assertEquals("NR", binder.getCch());
		assertEquals(1, binder.getEtatLame());
		assertEquals(1000, binder.getEtatSalageManuel());

		// The request carries this session's main log, read before the service is ended.
		MainCouranteRequete requete = new MainCouranteRequete();
		requete.setMc(ident.getMainCourrante());
		binder.finDeService();
		// The journal empties some time after finDeService returns, so the test polls up to 100
		// times 50 ms, about 5 s.
		for (int i = 0; i < 100 && !service.journal.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(service.journal.isEmpty());
		boolean commentaireRecu = false;
		// Scans every main-log entry the server returns as HTML for the comment text, which proves
		// the journal reached the server.
		for (MainCouranteReponse.EntreeDeMainCourante entree : new HttpCommunication().chargerMainCouranteHTML(requete).getValeurs()) {
			commentaireRecu |= entree.valeur.contains("Passage sur la D1");
		}
		assertTrue(commentaireRecu);
	}
}

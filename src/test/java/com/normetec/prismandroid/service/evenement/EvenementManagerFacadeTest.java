/*
 * Exercises the event manager against the test server from ServeurDeTest. Events are saved, found
 * by their distance from a vehicle position, replaced by a newer version, dropped once finished,
 * and deleted. The server is started and the pre-init loaded before the manager is used.
 */
package com.normetec.prismandroid.service.evenement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvenementManagerFacadeTest {
	private ServeurCentral serveur;

	@After
	public void arreter() {
		// Stops the server that the test started.
		serveur.arreter();
	}

	/** Un événement "ANO" (module 1 du serveur de remplacement) saisi par DUPONT en un point. */
	public static Evenement evenement(String id, float x, float y) {
		ValeurNature vn = new ValeurNature("ANO");
		ValeurChampLocalisation localisation = new ValeurChampLocalisation("localisation");
		// Longitude goes in x and latitude in y, one point per array.
		localisation.setX(new float[] { x });
		localisation.setY(new float[] { y });
		vn.ajouterValeurChamp(localisation);
		Evenement e = new Evenement(vn);
		e.setIdReference(id);
		e.setIdSituation(id);
		e.setNumVersion(1);
		e.setDateCreation(System.currentTimeMillis());
		e.setCodeUtilisateur("DUPONT");
		return e;
	}

	@Test
	public void lesEvenementsSontRangesRetrouvesPresDuVehiculeRemplacesEtSupprimes() throws Exception {
		serveur = ServeurDeTest.demarrer();
		// la pré-init (natures et leur code_mm), que l'application charge à son lancement
		IdentificationControleurFactory.getInstance().getUtilisateurs();
		IEvenementManager evenements = EvenementManagerFactory.getInstance(PrismApplication.getContext());
		// Starts from an empty store so that the counts below hold.
		evenements.supprimerEvenements();
		Evenement proche = evenement("E1", 3.8700f, 43.6650f);
		Evenement loin = evenement("E2", 3.9500f, 43.7000f);
		evenements.sauvegarderEvenement(proche, true);
		evenements.sauvegarderEvenement(loin, true);

		Position vehicule = new Position();
		vehicule.setX(3.8710f);
		vehicule.setY(43.6650f);
		// Only E1 is inside the 200 m radius; E2 lies about 0.08 degree east and 0.035 degree
		// north, several kilometres away.
		List<EvenementAvecDistance> proches = evenements.listerEvenements(vehicule, 200);
		assertEquals(1, proches.size());
		assertEquals("E1", proches.get(0).e.getIdReference());
		// The vehicle is 0.001 degree of longitude from E1 at latitude 43.665: about 111 km times
		// cos 43.665 degrees times 0.001, roughly 80.5 m, with 2 m tolerance.
		assertEquals(80.5, proches.get(0).distance, 2);
		// Module code 1 comes from the ANO nature in the loaded pre-init.
		assertEquals(1, proches.get(0).codeMM);
		// l'alerte sonore ne part qu'à l'arrivée de l'événement dans le rayon
		assertTrue(evenements.nouveauEvenementsProches(vehicule, 200, 1, false, true));
		// The same call with the same position now gives false, because E1 is no longer newly
		// arrived.
		assertFalse(evenements.nouveauEvenementsProches(vehicule, 200, 1, false, true));

		proche.setNumVersion(2);
		evenements.sauvegarderEvenement(proche, true);
		// Saving version 2 of E1 replaces version 1 instead of adding an event, so the total stays
		// 2.
		assertEquals(2, evenements.listerEvenements(0).size());
		assertEquals(2, evenements.listerEvenements(vehicule, 200).get(0).e.getNumVersion());

		proche.setTermine(true);
		evenements.sauvegarderEvenement(proche, true);
		// Once finished, E1 is no longer listed.
		assertEquals(1, evenements.listerEvenements(0).size());
		// supprimerEvenement returns true for an event that was stored.
		assertTrue(evenements.supprimerEvenement(loin));
		assertTrue(evenements.listerEvenements(0).isEmpty());
	}
}

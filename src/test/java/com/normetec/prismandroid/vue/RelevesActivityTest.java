/*
 * Fills the event store with three events of the connected agent: two of nature "ano" and one of
 * nature "nid". It then opens the readings screen and checks the visit spinner, the list of
 * readings and the visit report file written when the mail button is pressed. The spinner fills
 * after setup, so the test waits for it in a bounded loop before asserting.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

/**
 * Onglet des relevés : les relevés de l'agent, leurs visites et le rapport de visite envoyé par
 * mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RelevesActivityTest {

	@Test
	public void chaqueReleveASaLigneEtLeRapportDeVisiteReprendLesRelevesAffiches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AgentDeTest.connecter(null, null, null);
		// deux relevés et un autre événement de l'agent, aucun encore numéroté par le serveur
		for (String nature : new String[] { "ano", "ano", "nid" }) {
			ValeurNature valeurs = new ValeurNature(nature);
			valeurs.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
			Evenement evenement = new Evenement(valeurs);
			// Each event gets a fresh random reference, which is reused as its situation id.
			evenement.setIdReference(UUID.randomUUID().toString());
			evenement.setIdSituation(evenement.getIdReference());
			evenement.setCodeUtilisateur("agent1");
			evenement.setDateCreation(System.currentTimeMillis());
			EvenementManagerFactory.getInstance(app).sauvegarderEvenement(evenement, true);
		}

		RelevesActivity activite = Robolectric.buildActivity(RelevesActivity.class).setup().get();
		Spinner visites = (Spinner) activite.findViewById(R.id.dateVisite);
		// Waits up to 100 rounds of 20 ms, about 2 s, for the spinner to reach two entries.
		for (int i = 0; i < 100 && visites.getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The two entries are the all-visits entry first and one visit; the list then has two rows
		// for three stored events.
		assertEquals(2, visites.getCount());
		assertEquals(activite.getString(R.string.toutesVisites), visites.getItemAtPosition(0).toString());
		assertEquals(2, ((ListView) activite.findViewById(android.R.id.list)).getAdapter().getCount());
		activite.findViewById(R.id.boutonMailRapportVisite).performClick();

		// la ligne de la visite, puis une ligne par relevé
		List<String> rapport = Files.readAllLines(Paths.get(PrismUtils.getParametresActionInterventions().get("listeFichiers")), StandardCharsets.UTF_8);
		// The lines themselves are the failure message, so a wrong count shows what was written.
		assertEquals(rapport.toString(), 3, rapport.size());
	}
}

package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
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

/**
 * Onglet des relevés : les relevés de l'agent, leurs visites et le rapport de visite envoyé par
 * mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RelevesActivityTest {

	@Test
	public void leRapportDeVisiteReprendLesRelevesAffiches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AgentDeTest.connecter(null, null, null);
		ValeurNature valeurs = new ValeurNature("ano");
		valeurs.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
		Evenement releve = new Evenement(valeurs);
		releve.setIdSituation("S1");
		releve.setIdReference("R1");
		releve.setCodeEvenement("REL-1");
		releve.setCodeUtilisateur("agent1");
		releve.setDateCreation(System.currentTimeMillis());
		EvenementManagerFactory.getInstance(app).sauvegarderEvenement(releve, true);

		RelevesActivity activite = Robolectric.buildActivity(RelevesActivity.class).setup().get();
		Spinner visites = (Spinner) activite.findViewById(R.id.dateVisite);
		for (int i = 0; i < 100 && visites.getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, visites.getCount());
		assertEquals(activite.getString(R.string.toutesVisites), visites.getItemAtPosition(0).toString());
		activite.findViewById(R.id.boutonMailRapportVisite).performClick();

		String rapport = new String(Files.readAllBytes(Paths.get(PrismUtils.getParametresActionInterventions().get("listeFichiers"))),
				StandardCharsets.UTF_8);
		assertTrue(rapport, rapport.contains("REL-1 ; "));
	}
}

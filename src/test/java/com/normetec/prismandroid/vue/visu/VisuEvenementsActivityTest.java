/*
 * Saves one event locally for a connected agent, then opens the events screen with its filters
 * off. It waits for the list to show that event, closes the event through the confirmation dialog,
 * and checks that the event is finished and no longer among the stored events.
 */
package com.normetec.prismandroid.vue.visu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Onglet des événements : sans filtre la liste montre l'événement, et sa clôture confirmée le
 * termine et le retire de la liste.
 */
@RunWith(RobolectricTestRunner.class)
public class VisuEvenementsActivityTest {

	@Test
	public void laClotureConfirmeeTermineLEvenement() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An agent must be connected before the screen is built; no region, centre or third value
		// is needed here.
		AgentDeTest.connecter(null, null, null);
		// The event gets a nature value with a single localisation field, the smallest content
		// used here.
		ValeurNature valeurs = new ValeurNature("nid");
		valeurs.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
		Evenement evenement = new Evenement(valeurs);
		evenement.setIdSituation("S1");
		evenement.setIdReference("E1");
		evenement.setCodeEvenement("EVT-1");
		evenement.setCodeUtilisateur("agent1");
		evenement.setDateCreation(System.currentTimeMillis());
		// The event is stored through the same manager the screen reads from.
		EvenementManagerFactory.getInstance(app).sauvegarderEvenement(evenement, true);

		VisuEvenementsActivity activite = Robolectric.buildActivity(VisuEvenementsActivity.class).setup().get();
		// Turning both filters off keeps any filter from hiding the saved event.
		activite.setFiltres(false, false);
		ListeDesEvenementsFragment liste = (ListeDesEvenementsFragment) activite.getSupportFragmentManager()
				.findFragmentById(R.id.conteneurdefragment);
		ListAdapter lignes = liste.getListAdapter();
		// The list fills asynchronously. The loop waits up to 150 × 20 ms = 3 s, running
		// main-thread tasks each time so posted results reach the adapter.
		for (int i = 0; i < 150 && lignes.getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, lignes.getCount());
		Evenement affiche = (Evenement) lignes.getItem(0);
		assertEquals("EVT-1", affiche.getCodeEvenement());

		// Closing the event only opens a confirmation dialog; the close happens after its positive
		// button is pressed.
		liste.cloturerEvenement(affiche);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(affiche.isTermine());
		// A finished event no longer appears when up to 100 stored events are listed.
		assertTrue(EvenementManagerFactory.getInstance(app).listerEvenements(100).isEmpty());
	}
}

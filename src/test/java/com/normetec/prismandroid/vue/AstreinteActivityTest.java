/*
 * Tests the on-call tab. The first test gives the identification controller one running
 * intervention located at x 7.25, y 47.5 and waits for the interventions list to show it. It then
 * expects the row's go-to button to start a map navigation intent to that place. The second test
 * opens the trigger dialog from the tab's first view, closes it with the negative button, and
 * expects a trigger date stored in the intervention parameters.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.visu.ListeDesInterventionsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * Onglet de l'astreinte : les interventions en cours et le déclenchement d'une nouvelle.
 */
@RunWith(RobolectricTestRunner.class)
public class AstreinteActivityTest {

	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	@Test
	public void uneInterventionEnCoursGuideJusquASonLieu() throws Exception {
		// The intervention's place is a localisation field holding one point, x 7.25 and y 47.5.
		ValeurNature valeurs = new ValeurNature("accident");
		ValeurChampLocalisation localisation = new ValeurChampLocalisation("localisation");
		localisation.setX(new float[] { 7.25f });
		localisation.setY(new float[] { 47.5f });
		valeurs.ajouterValeurChamp(localisation);
		AstreinteEnCours intervention = new AstreinteEnCours();
		intervention.e = new Evenement(valeurs);
		// The running interventions are set before the activity is built, so the list is filled
		// from them.
		IdentificationControleurFactory.getInstance().setAstreintesEnCours(Collections.singletonList(intervention));

		AstreinteActivity activite = Robolectric.buildActivity(AstreinteActivity.class).setup().get();
		// The list fragment sits in the activity's conteneurdefragment container.
		ListeDesInterventionsFragment liste = (ListeDesInterventionsFragment) activite.getSupportFragmentManager()
				.findFragmentById(R.id.conteneurdefragment);
		ListAdapter lignes = liste.getListAdapter();
		// Rows arrive after the activity is set up, so the test waits up to 100 times 20 ms,
		// idling the main looper each time.
		for (int i = 0; i < 100 && lignes.getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, lignes.getCount());
		// Builds the first row with no recycled view, as the list itself would.
		View ligne = lignes.getView(0, null, liste.getListView());
		// Drains the intents already started, so the next one read is the one the button starts.
		while (shadowOf(activite).getNextStartedActivity() != null) {
		}
		ligne.findViewById(R.id.btGotoInter).performClick();

		Intent navigation = shadowOf(activite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The destination is written as y then x, 47.5,7.25, that is latitude then longitude, with
		// an empty start address.
		assertEquals(Uri.parse("http://maps.google.com/maps?saddr=&daddr=47.5,7.25"), navigation.getData());
	}

	@Test
	public void laDateDeDeclenchementSaisieEstCelleQueLitLIntervention() {
		AgentDeTest.lierLocalisation();
		principal.demarrer();
		// Clears the shared parameters so the date checked below can only come from this dialog.
		PrismUtils.getParametresActionInterventions().clear();
		AstreinteActivity activite = Robolectric.buildActivity(AstreinteActivity.class).setup().get();

		((ViewGroup) ((ViewGroup) activite.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog declenchement = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog, and the date filled in by then must be kept under
		// dateDeclenchementIntervention.
		declenchement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(declenchement.isShowing());
		assertFalse(PrismUtils.getParametresActionInterventions().get("dateDeclenchementIntervention").isEmpty());
	}
}

/*
 * Checks which comment the intervention screen writes to the main log when an intervention is
 * cancelled. One test picks the neutral button and then the negative button of the cancel dialog
 * and expects two different motives in that order. The other test cancels while the activity is
 * paused.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Intervention : l'annulation écrit à la main courante le motif du bouton choisi.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionInterventionActivityTest {

	/**
	 * Clicks the cancel button, lets the main looper show the dialog, clicks the chosen dialog
	 * button, then idles again so the comment is written before returning.
	 */
	private static void annuler(ActionInterventionActivity activite, int bouton) {
		activite.findViewById(R.id.boutonAnnulerIntervention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chaqueBoutonDAnnulationEcritSonPropreMotif() {
		// Binds the localisation service first; the comments are read back afterwards through
		// AgentDeTest.commentaires.
		AgentDeTest.lierLocalisation();
		ActionInterventionActivity activite = Robolectric.buildActivity(ActionInterventionActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Neutral gives the false-alarm motive and negative the cancelled-intervention motive, so
		// the last two comments must appear in that order.
		annuler(activite, AlertDialog.BUTTON_NEUTRAL);
		annuler(activite, AlertDialog.BUTTON_NEGATIVE);

		List<String> commentaires = AgentDeTest.commentaires();
		assertEquals(activite.getString(R.string.commentaireFausseAlerte), commentaires.get(commentaires.size() - 2));
		assertEquals(activite.getString(R.string.commentaireInterventionAnnulee), commentaires.get(commentaires.size() - 1));
	}

	@Test
	public void unCommentaireEcritEcranEnPauseEstEcritALaLiaison() {
		AgentDeTest.lierLocalisation();
		ActivityController<ActionInterventionActivity> controleur = Robolectric.buildActivity(ActionInterventionActivity.class).setup();
		// The activity is paused, yet once the looper runs, the cancelled-intervention comment
		// must still be the last one written.
		controleur.pause();

		controleur.get().interventionAnnulee();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> commentaires = AgentDeTest.commentaires();
		assertEquals(controleur.get().getString(R.string.commentaireInterventionAnnulee), commentaires.get(commentaires.size() - 1));
	}
}

package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.service.localisation.LocalisationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Intervention : l'annulation écrit à la main courante le motif du bouton choisi.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionInterventionActivityTest {

	private static List<String> commentaires() {
		List<String> commentaires = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalisationService")) {
			if (item.msg.startsWith("journal : ") && item.msg.contains(" commentaire ")) {
				commentaires.add(item.msg.substring(item.msg.indexOf(" commentaire ") + " commentaire ".length()));
			}
		}
		return commentaires;
	}

	private static void annuler(ActionInterventionActivity activite, int bouton) {
		activite.findViewById(R.id.boutonAnnulerIntervention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chaqueBoutonDAnnulationEcritSonPropreMotif() {
		Application app = RuntimeEnvironment.getApplication();
		LocalisationService service = Robolectric.setupService(LocalisationService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalisationService.class),
				service.onBind(new Intent()));
		ActionInterventionActivity activite = Robolectric.buildActivity(ActionInterventionActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		annuler(activite, AlertDialog.BUTTON_NEUTRAL);
		annuler(activite, AlertDialog.BUTTON_NEGATIVE);

		List<String> commentaires = commentaires();
		assertEquals(activite.getString(R.string.commentaireFausseAlerte), commentaires.get(commentaires.size() - 2));
		assertEquals(activite.getString(R.string.commentaireInterventionAnnulee), commentaires.get(commentaires.size() - 1));
	}
}

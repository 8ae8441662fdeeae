/*
 * Opens the free comment dialog over the started main screen, types a text and validates it. The
 * last log entry must then be exactly that text.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Saisie d'un commentaire libre : validé, il est écrit à la main courante.
 */
@RunWith(RobolectricTestRunner.class)
public class SaisieParametresTest {

	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	@Test
	public void leCommentaireValideEstEcritALaMainCourante() {
		AgentDeTest.lierLocalisation();
		principal.demarrer();

		SaisieParametres.ajout();
		// Drained so that the dialog created by ajout is available as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog saisie = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) saisie.findViewById(R.id.commentaireIntervention)).setText("Chaussée glissante au PR 12");
		// In this dialog, the negative button is the one that validates the comment.
		saisie.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> commentaires = AgentDeTest.commentaires();
		assertEquals("Chaussée glissante au PR 12", commentaires.get(commentaires.size() - 1));
	}
}

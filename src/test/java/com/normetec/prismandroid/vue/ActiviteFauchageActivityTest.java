/*
 * Checks that the permanent action button of the main screen toggles mowing on and off. After
 * binding localisation, logging in and choosing a business module with code 7 named fauchage, the
 * test starts the main activity and the mowing activity. Each click must swap the button text
 * between its two strings and show the matching state label on the mowing screen.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Fauchage : le bouton permanent de l'écran principal démarre et arrête le fauchage.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiviteFauchageActivityTest {

	/**
	 * The main screen comes from this rule, and demarrer below starts it after login.
	 */
	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	@Test
	public void leBoutonPermanentDemarrePuisArreteLeFauchage() throws Exception {
		AgentDeTest.lierLocalisation();
		AgentDeTest.connecter(null, null, null);
		ModuleMetier fauchage = new ModuleMetier();
		fauchage.setCode(7);
		fauchage.setNom("fauchage");
		fauchage.setLibelle("Fauchage");
		// The module is chosen before principal.demarrer, so the main screen starts with it
		// already selected.
		IdentificationControleurFactory.getInstance().choisirModuleMetier(fauchage);
		PrismAndroidActivity principale = principal.demarrer();
		ActiviteFauchageActivity activite = Robolectric.buildActivity(ActiviteFauchageActivity.class).setup().get();
		// Runs the pending main-looper work of both activities before the button text is read.
		shadowOf(Looper.getMainLooper()).idle();
		Button permanent = principale.getActionPermanente();
		assertEquals(activite.getString(R.string.fauchagePasEnCours), permanent.getText().toString());

		// One click starts mowing: the button shows the in-progress text and the yes label is
		// visible.
		permanent.performClick();
		assertEquals(activite.getString(R.string.fauchageEnCours), permanent.getText().toString());
		assertEquals(View.VISIBLE, activite.findViewById(R.id.textViewEtatFauchageOui).getVisibility());

		// A second click returns to the not-in-progress text and shows the no label.
		permanent.performClick();
		assertEquals(activite.getString(R.string.fauchagePasEnCours), permanent.getText().toString());
		assertEquals(View.VISIBLE, activite.findViewById(R.id.textViewEtatFauchageNon).getVisibility());
	}
}

/*
 * Drives the patrol screen with a circuit of three sections. Validating the current waypoint must
 * append a log line built from that section's road and description, and must move the spinner on
 * by one. Handing the controller an equal but separately built circuit must then leave the chosen
 * waypoint in place across a pause and resume. The rule starts the main screen, and the location
 * binding and agent connection are set up before the activity is built.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Patrouille : la validation d'un point de passage l'écrit à la main courante et passe au suivant,
 * et le même circuit rechargé garde le point choisi.
 */
@RunWith(RobolectricTestRunner.class)
public class PatrouillageActivityTest {

	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	private static Troncon troncon(String id, String description) {
		Troncon t = new Troncon();
		t.setId(id);
		t.setAxe("D 1");
		t.setDescription(description);
		return t;
	}

	private static Circuit circuit(List<Troncon> troncons) {
		Circuit c = new Circuit();
		// new String gives each built circuit its own id instance, so the selection kept after
		// reloading cannot come from the two ids being one and the same object.
		c.setId(new String("C1"));
		c.setNom("Circuit nord");
		c.setTroncons(troncons);
		return c;
	}

	@Test
	public void validerUnPassageLEcritEtPasseAuPointSuivant() throws Exception {
		List<Troncon> troncons = Arrays.asList(troncon("T1", "Pont"), troncon("T2", "Col"), troncon("T3", "Gare"));
		AgentDeTest.lierLocalisation();
		AgentDeTest.connecter(null, null, circuit(troncons));
		principal.demarrer();
		ActivityController<PatrouillageActivity> controleur = Robolectric.buildActivity(PatrouillageActivity.class).setup();
		// Drains the main looper after setup so that work the activity posted while starting has
		// run before the spinner is read.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner points = (Spinner) controleur.get().findViewById(R.id.valeurPointPassage);

		controleur.get().findViewById(R.id.boutonValiderPointPassage).performClick();
		List<String> commentaires = AgentDeTest.commentaires();
		// T1 is the first waypoint, so its axis "D 1" and description "Pont" give the expected
		// line, and the selection moves from position 0 to 1.
		assertEquals("Passage sur la D 1 - Pont", commentaires.get(commentaires.size() - 1));
		assertEquals(1, points.getSelectedItemPosition());

		IdentificationControleurFactory.getInstance().choisirCircuit(circuit(troncons));
		// Pausing and resuming lets the activity pick up the newly chosen circuit, and position 1
		// must still be selected afterwards.
		controleur.pause().resume();
		assertEquals(1, ((Spinner) controleur.get().findViewById(R.id.valeurPointPassage)).getSelectedItemPosition());
	}
}

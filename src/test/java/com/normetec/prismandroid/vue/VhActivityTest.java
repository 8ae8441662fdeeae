package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Viabilité hivernale : la CCH choisie va au service de localisation et à la main courante.
 */
@RunWith(RobolectricTestRunner.class)
public class VhActivityTest {

	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	@Test
	public void laCchChoisieEstRelevee() throws Exception {
		LocalisationService.LocalisationBinder localisation = AgentDeTest.lierLocalisation();
		AgentDeTest.connecter(null, null, null);
		ModuleMetier vh = new ModuleMetier();
		vh.setCode(5);
		vh.setNom("vh");
		vh.setLibelle("Viabilité hivernale");
		IdentificationControleurFactory.getInstance().choisirModuleMetier(vh);
		principal.demarrer();
		VhActivity activite = Robolectric.buildActivity(VhActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		activite.findViewById(R.id.imageButtonC2).performClick();

		assertEquals("C2", localisation.getCch());
		List<String> commentaires = AgentDeTest.commentaires();
		assertTrue(commentaires.get(commentaires.size() - 1).endsWith("C2"));
	}
}

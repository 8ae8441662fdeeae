package com.normetec.prismandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.normetec.prismandroid.model.Centre;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismcentral.beans.Profil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Un agent connecté (données de pré-init écrites comme les reçoit l'application) et le service de
 * localisation lié, dont le journal se lit dans les traces.
 */
public class AgentDeTest {

	/**
	 * Connecte l'agent "agent1" (délégation et centre donnés, null admis, seuls connus), qui connaît les natures "ano" (relevé) et "nid", sur le circuit donné.
	 */
	public static void connecter(String delegation, String centre, Circuit circuit) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IIdentificationControleur identification = IdentificationControleurFactory.getInstance();
		// The controller is initialised before anything else is asked of it.
		identification.initialiser();
		Profil profil = new Profil();
		profil.setId(1L);
		Utilisateur agent = new Utilisateur();
		agent.setCode("agent1");
		agent.setNom("Agent");
		agent.setIdProfil(1L);
		agent.setDelegation(delegation);
		agent.setCentre(centre);
		PreInitReponse preinit = new PreInitReponse();
		preinit.setProfils(Collections.singletonList(profil));
		preinit.setUtilisateurs(Collections.singletonList(agent));
		preinit.setConfiguration(new HashMap<String, String>());
		List<Delegation> delegations = new ArrayList<Delegation>();
		// A null delegation leaves the delegation list empty. Otherwise the list holds exactly one
		// delegation with the one given centre, and that centre may be null.
		if (delegation != null) {
			Centre c = new Centre();
			c.setNom(centre);
			Delegation d = new Delegation();
			d.setNom(delegation);
			d.getCentres().add(c);
			delegations.add(d);
		}
		preinit.setDelegations(delegations);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// A real 8x8 ARGB PNG, encoded once. toByteArray returns a new array on each call, so
		// every nature gets its own copy of these bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
		List<NatureOuRaccourci> natures = new ArrayList<NatureOuRaccourci>();
		for (String code : new String[] { "ano", "nid" }) {
			Nature n = new Nature();
			n.setCode(code);
			n.setLabel(code);
			n.setImage(image.toByteArray());
			natures.add(n);
		}
		preinit.setNatures(natures);
		preinit.setDonneesMetiers(new HashMap<String, Object>());
		// try-with-resources closes the stream, so preinit.ser is complete before getUtilisateurs
		// runs below.
		try (ObjectOutputStream sortie = new ObjectOutputStream(app.openFileOutput("preinit.ser", Context.MODE_PRIVATE))) {
			sortie.writeObject(preinit);
		}
		identification.getUtilisateurs();
		Vehicule vehicule = new Vehicule();
		vehicule.setCode("VL1");
		identification.ScoopSeConnecter(agent, vehicule, null, circuit);
	}

	/**
	 * Les écrans qui se lient au service de localisation reçoivent celui-ci.
	 * 
	 * @return le lien que reçoivent les écrans
	 */
	public static LocalisationService.LocalisationBinder lierLocalisation() {
		Application app = RuntimeEnvironment.getApplication();
		LocalisationService service = Robolectric.setupService(LocalisationService.class);
		// The binder comes from the service's own onBind.
		LocalisationService.LocalisationBinder lien = (LocalisationService.LocalisationBinder) service.onBind(new Intent());
		// Registered with the shadow application, so every bindService to LocalisationService
		// hands out this same binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalisationService.class), lien);
		return lien;
	}

	/**
	 * @return les commentaires écrits au journal de la main courante, dans l'ordre
	 */
	public static List<String> commentaires() {
		List<String> commentaires = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalisationService")) {
			// The marker must not open the message (i > 0). Only the text after it is kept:
			// "journal : T commentaire Depart" gives "Depart".
			int i = item.msg.indexOf(" commentaire ");
			if (item.msg.startsWith("journal : ") && i > 0) {
				commentaires.add(item.msg.substring(i + " commentaire ".length()));
			}
		}
		return commentaires;
	}

	/**
	 * L'écran principal, démarré à la demande et détruit après le test (il est le contexte de
	 * l'application tant qu'il existe).
	 */
	public static class EcranPrincipal extends ExternalResource {
		private ActivityController<PrismAndroidActivity> controleur;

		public PrismAndroidActivity demarrer() {
			// setup() takes the activity through create, start, resume and visible.
			controleur = Robolectric.buildActivity(PrismAndroidActivity.class).setup();
			return controleur.get();
		}

		@Override
		protected void after() {
			// Null when demarrer was not called in this test.
			if (controleur != null) {
				// Destroyed after each test so the screen stops being the application context
				// before the next one.
				controleur.pause().stop().destroy();
			}
		}
	}
}

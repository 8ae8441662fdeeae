/*
 * Stands in for the vehicle's SCOOP business app with a stub service and checks that ScoopService
 * feeds the working day from it. Robolectric answers binds on the stub's action with the stub's
 * binder, and binds to LocalisationService with a real binder. ScoopService is then started. The
 * stub's notifications for activity, an event, positions, a blade sensor and a pause must each
 * show up in the identification controller, the event store or the localisation binder. Several
 * results appear only after work posted to the main thread, so the test idles the main looper
 * while it waits.
 */
package com.normetec.prismandroid.service.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.neogls.scooptablette.beans.ScoopEvent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scoopstub.ScoopMetierStubService;

@RunWith(RobolectricTestRunner.class)
public class ScoopServiceTest {
	private ServeurCentral serveur;

	@After
	public void arreter() {
		serveur.arreter();
	}

	/** Laisse tourner le thread principal jusqu'à ce que la condition soit vraie (3 s au plus). */
	private static void attendre(Callable<Boolean> condition) throws Exception {
		// Runs 150 rounds of 20 ms, each starting with the work queued on the main looper so that
		// callbacks posted there can run.
		for (int i = 0; i < 150 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// This final check fails the test if the condition never held within the rounds.
		assertTrue(condition.call());
	}

	@Test
	public void lApplicationDuVehiculeIdentifieEtAlimenteLaJournee() throws Exception {
		serveur = ServeurDeTest.demarrer();
		Application application = RuntimeEnvironment.getApplication();
		final ScoopMetierStubService vehicule = Robolectric.buildService(ScoopMetierStubService.class).create().get();
		vehicule.utilisateurId = 1; // DUPONT, premier utilisateur du serveur
		vehicule.vehiculeId = 1;
		vehicule.activite = 1; // patrouillage
		// For a bind by action to resolve, the package manager must know the stub service and its
		// intent filter; the shadow application then returns the stub's own binder for that
		// intent.
		ComponentName composant = new ComponentName(application, ScoopMetierStubService.class);
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(composant);
		shadowOf(application.getPackageManager()).addIntentFilterForService(composant, new IntentFilter(ScoopMetierStubService.ACTION));
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(ScoopMetierStubService.ACTION).setComponent(composant),
				composant, vehicule.onBind(new Intent()));
		// Binding to LocalisationService by class returns this binder, so the test can watch what
		// ScoopService sends it.
		LocalisationService localisation = Robolectric.buildService(LocalisationService.class).create().get();
		final LocalisationService.LocalisationBinder binder = (LocalisationService.LocalisationBinder) localisation.onBind(new Intent());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, LocalisationService.class),
				new ComponentName(application, LocalisationService.class), binder);

		// startCommand with flags 0 and start ID 1 runs the service's start path, and the idle
		// lets its binding work complete on the main looper.
		Robolectric.buildService(ScoopService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(vehicule.attendre(90, 2000)); // causes de pause envoyées à la connexion

		// Notifying activity 1 makes the tablet identify the user set on the stub, expected here
		// to be DUPONT.
		vehicule.notifierActivite(1);
		attendre(() -> IdentificationControleurFactory.getInstance().getUtilisateur() != null);
		assertEquals("DUPONT", IdentificationControleurFactory.getInstance().getUtilisateur().getCode());

		// An anomaly event with tablet ID S-1 and a position must be stored so that
		// getEvenementFromId finds it by that ID.
		ScoopEvent evenement = new ScoopEvent();
		evenement.setEventType("ANO");
		evenement.setTabletId("S-1");
		evenement.setLat(43.665);
		evenement.setLon(3.87);
		vehicule.notifierEvenement(evenement, false);
		attendre(() -> ScoopUtils.instanceOf().getEvenementFromId(application, "S-1") != null);
		assertNotNull(vehicule.attendre(61, 2000)); // renvoyé à SCOOP

		// la première position lie le service de localisation, la suivante lui parvient
		vehicule.notifierPosition(43.6651, 3.8701, 12, 90);
		// The threshold 43.66515 lies between the first latitude, 43.6651, and the second,
		// 43.6652, so the wait ends only once the second position has reached the binder.
		attendre(() -> ScoopService.getInstance().getVehiclePosition() != null);
		shadowOf(Looper.getMainLooper()).idle();
		vehicule.notifierPosition(43.6652, 3.8702, 12, 90);
		attendre(() -> binder.getDernierePosition() != null && binder.getDernierePosition().getY() > 43.66515f);
		// Sensor HW_SNOWBLADE_S at 1 must set the binder's blade state to 1.
		vehicule.notifierCapteur("HW_SNOWBLADE_S", 1);
		attendre(() -> binder.getEtatLame() == 1);
		// A pause start marks a voluntary stop, and the pause end clears it.
		vehicule.notifierDebutPause("REPAS");
		attendre(() -> binder.getArretVolontaire());
		vehicule.notifierFinPause();
		attendre(() -> !binder.getArretVolontaire());
	}
}

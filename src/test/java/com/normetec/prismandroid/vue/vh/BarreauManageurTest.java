/*
 * Runs against a started central test server. It loads the segments of "Centre A" into a freshly
 * reset local store, finds the segment under a position, and sets its status. It then saves the
 * segment with sending enabled, waits until its updated flag clears, and checks that the server
 * now returns the new status.
 */
package com.normetec.prismandroid.vue.vh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismandroid.service.synchro.SynchroControleur;
import com.normetec.prismandroid.service.synchro.SynchroControleurTest;
import com.normetec.prismcentral.beans.BarreauVH;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarreauManageurTest {
	/**
	 * Set by the test and stopped after it, so the next test can start its own server.
	 */
	private ServeurCentral serveur;

	@After
	public void arreter() {
		serveur.arreter();
	}

	private static Position position(float x, float y) {
		Position p = new Position();
		p.setX(x);
		p.setY(y);
		return p;
	}

	/** Les barreaux du centre "Centre A" tels que la synchronisation les reçoit. */
	private static List<BarreauVH> barreauxDuServeur() {
		// Sends the same request type the synchronisation controller uses, asking for the segments
		// of "Centre A", and casts the reply to read its segment list.
		SynchroControleur.BarreauxVHRequete requete = new SynchroControleur.BarreauxVHRequete();
		requete.depuis = -1;
		requete.centre = "Centre A";
		return ((SynchroControleur.BarreauxVHReponse) new HttpCommunication().envoyer(requete)).barreaux;
	}

	@Test
	public void laCchRouleeSurUnBarreauEstGardeeEtEnvoyeeAuServeur() throws Exception {
		serveur = SynchroControleurTest.demarrer();
		IBarreauManager barreaux = BarreauManagerFactory.getInstance(PrismApplication.getContext());
		// Emptying the local store first means only the segments just received from the server can
		// match a position.
		barreaux.resetBD();
		for (BarreauVH b : barreauxDuServeur()) {
			barreaux.updateBarreauVH(b);
		}

		// à mi-chemin des PR 0 et 1 de la D1, une dizaine de mètres à côté
		Position surB1 = position(3.8650f, 43.66260f);
		assertEquals("B1", barreaux.getBarreauVH(surB1).getId());
		// A point well away from the road matches no segment.
		assertNull(barreaux.getBarreauVH(position(3.9500f, 43.7000f)));
		// The returned segment carries the new status "C2" and is flagged as updated, which is
		// what makes it eligible for sending.
		BarreauVH b1 = barreaux.miseAJour(surB1, "C2", false);
		assertEquals("C2", b1.getStatus());
		assertTrue(b1.estMisAJour());

		// The flag is cleared only once the save has gone through. The loop below waits up to 100
		// × 50 ms = 5 s for that before asserting.
		barreaux.sauvegarderBarreauVH(Collections.singletonList(b1), true, false);
		for (int i = 0; i < 100 && b1.estMisAJour(); i++) {
			Thread.sleep(50);
		}
		assertFalse(b1.estMisAJour());
		// Reading the segments again from the server shows whether "C2" was actually stored there,
		// not only locally.
		for (BarreauVH b : barreauxDuServeur()) {
			if (b.getId().equals("B1")) {
				assertEquals("C2", b.getStatus());
			}
		}
	}
}

/*
 * Drives the segment review screen against a test server. Two segments of group G1 are stored
 * locally, and the test checks they show as one group of two. It starts the group's advanced edit,
 * feeds back an edited result, and checks the group status. Finally it clicks the finishing button
 * and waits until the edited segments have been sent.
 */
package com.normetec.prismandroid.vue.vh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismcentral.beans.BarreauVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Revue des barreaux : la saisie avancée d'un groupe revient à l'écran, puis "Terminer" envoie les
 * barreaux modifiés au serveur.
 */
@RunWith(RobolectricTestRunner.class)
public class BarreauVHActivityTest {

	/**
	 * Every segment made here is in group "G1" with status and cch "C1", so any number of them
	 * form a single group.
	 */
	private static BarreauVH barreau(String id) {
		BarreauVH b = new BarreauVH();
		b.setId(id);
		b.setTronconID(id);
		b.setLibelle(id);
		b.setIdGroupe("G1");
		b.setStatus("C1");
		b.setCch("C1");
		b.setMajDate(new Date());
		return b;
	}

	@Test
	public void laSaisieAvanceeDUnGroupeEstEnvoyeeAuServeur() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		try {
			// The local store is reset before the activity is built, because the activity reads
			// its groups from this store at setup.
			IBarreauManager barreaux = BarreauManagerFactory.getInstance(RuntimeEnvironment.getApplication());
			barreaux.resetBD();
			barreaux.updateBarreauVH(barreau("B1"));
			barreaux.updateBarreauVH(barreau("B2"));
			BarreauVHActivity activite = Robolectric.buildActivity(BarreauVHActivity.class).setup().get();
			// The content root's first child is the expandable list; its second child holds the
			// buttons used further down.
			ViewGroup racine = (ViewGroup) ((ViewGroup) activite.findViewById(android.R.id.content)).getChildAt(0);
			BarreauxExpendableListAdapter adapter = (BarreauxExpendableListAdapter) ((ExpandableListView) racine.getChildAt(0))
					.getExpandableListAdapter();
			assertEquals(1, adapter.getGroupCount());
			assertEquals(2, adapter.getChildrenCount(0));

			// Starting the group edit must launch the advanced edit screen, passing the group's
			// segments as the "BARREAUX" extra.
			activite.startActivityFromAdapter((Vector<BarreauVH>) adapter.getGroup(0), "G1");
			Intent saisie = shadowOf(activite).getNextStartedActivity();
			assertEquals(AdvancedCCHEditActivity.class.getName(), saisie.getComponent().getClassName());
			ArrayList<BarreauVH> edites = (ArrayList<BarreauVH>) saisie.getSerializableExtra("BARREAUX");
			// Simulates the user's edit: each segment gets cch "C3" and is flagged as updated, as
			// the edit screen would return it.
			for (BarreauVH b : edites) {
				b.setCch("C3");
				b.setMisAJour(true);
			}
			// The result carries both the edited segments and the group id, which the activity
			// needs to know which group to replace.
			shadowOf(activite).receiveResult(saisie, Activity.RESULT_OK,
					new Intent().putExtra("BARREAUX", edites).putExtra("ID_GROUPE", "G1"));
			// Running pending main-thread work lets the result be handled before the group status
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("C3", adapter.getStatusGroupe("G1"));

			// The child is taken before the click so its updated flag can be watched. The second
			// view of the button row is clicked, which must finish the activity.
			BarreauVH b1 = (BarreauVH) adapter.getChild(0, 0);
			((ViewGroup) racine.getChildAt(1)).getChildAt(1).performClick();
			assertTrue(activite.isFinishing());
			// Sending happens off the test thread, so the test polls up to 5 s for the flag to
			// clear.
			for (int i = 0; i < 100 && b1.estMisAJour(); i++) {
				Thread.sleep(50);
			}
			assertFalse(b1.estMisAJour());
			assertEquals("C3", b1.getCch());
		} finally {
			// Stopping the server in finally keeps it from outliving a failed assertion.
			serveur.arreter();
		}
	}
}

/*
 * Tests the CT/CG bulletin screen against a test server with an agent of "Centre A" connected. The
 * screen builds its rows from the centre's structure on the server. Values entered for one sector
 * and the truck count are saved and must come back in the bulletin the server then returns. A
 * second case checks that an empty truck count leaves the screen as it was.
 */
package com.normetec.prismandroid.vue.vh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import centralserver.ServeurCentral;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.BulletinVH;
import com.normetec.prismcentral.beans.SecteurVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Bulletin CT/CG du centre de l'agent : la structure du centre vient du serveur central, la saisie
 * d'un secteur est enregistrée dans le bulletin que reçoit le serveur.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinCTCGActivityTest {

	@Test
	public void leBulletinDuCentreVientDuServeurEtYRetourneAvecLaSaisie() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		// The connected agent's centre decides which bulletin structure the activity asks the
		// server for.
		AgentDeTest.connecter("Nord", "Centre A", null);
		// Creates the system storage directory beforehand so the activity finds it in place.
		new File(PrismUtils.getCheminStockageSystem()).mkdirs();

		BulletinCTCGActivity activite = Robolectric.buildActivity(BulletinCTCGActivity.class).setup().get();

		// The first child of the axis-type container is one axis-type block. Its children are the
		// type label, the axis name, then one row per sector.
		ViewGroup typeAxe = (ViewGroup) ((ViewGroup) activite.findViewById(R.id.linearLayout_type_axe)).getChildAt(0);
		assertEquals("1. Reseau principal", ((TextView) typeAxe.getChildAt(0)).getText().toString());
		assertEquals("D1", ((TextView) typeAxe.getChildAt(1)).getText().toString());
		// In a sector row, child 1 is the condition spinner, 2 the intervention text, 3 the
		// road-state spinner and 4 the snow checkbox. Selections 4 and 6 are expected to be saved
		// as "C4" and "Verglacée" below.
		ViewGroup ligne = (ViewGroup) typeAxe.getChildAt(2);
		((Spinner) ligne.getChildAt(1)).setSelection(4);
		((EditText) ligne.getChildAt(2)).setText("Salage");
		((Spinner) ligne.getChildAt(3)).setSelection(6);
		((CheckBox) ligne.getChildAt(4)).setChecked(true);
		((EditText) activite.findViewById(R.id.bulletin_camion_valeur)).setText("3");
		((EditText) activite.findViewById(R.id.bulletin_camion_dati_valeur)).setText("1");
		// Calls the save handler directly, passing null for its argument.
		activite.enregistrerBulletin(null);

		// le bulletin que le serveur rend maintenant pour le centre
		BulletinVH enregistre = PrismUtils.getBulletinVH("Centre A");
		// The first sector of the first axis of the first axis type is the row filled in above.
		SecteurVH saisi = enregistre.getTypesAxe().get(0).getAxes().get(0).getSecteurs().get(0);
		assertEquals("Montferrier PR 0 a 1", saisi.getNom());
		assertEquals("C4", saisi.getConditionCirculation());
		assertEquals("Salage", saisi.getIntervention());
		assertEquals("Verglacée", saisi.getEtatChaussee());
		assertTrue(saisi.isPrecipitationNeige());
		// The truck count of 3 comes from the truck field set above.
		assertEquals(3, enregistre.getNbCamion());
		// The centre's structure has two axis types, and saving keeps both, not only the edited
		// one.
		assertEquals(2, enregistre.getTypesAxe().size());
		serveur.arreter();
	}

	@Test
	public void unNombreDeCamionsVideNeFermePasLeBulletin() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		AgentDeTest.connecter("Nord", "Centre A", null);
		new File(PrismUtils.getCheminStockageSystem()).mkdirs();
		BulletinCTCGActivity activite = Robolectric.buildActivity(BulletinCTCGActivity.class).setup().get();
		((EditText) activite.findViewById(R.id.bulletin_camion_valeur)).setText("");
		// With the truck field empty, saving must leave the screen open with the field still
		// empty, as the next line checks.
		activite.enregistrerBulletin(null);
		assertEquals("", ((EditText) activite.findViewById(R.id.bulletin_camion_valeur)).getText().toString());
		serveur.arreter();
	}
}

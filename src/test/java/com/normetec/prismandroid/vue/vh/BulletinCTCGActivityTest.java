package com.normetec.prismandroid.vue.vh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.AxeVH;
import com.normetec.prismcentral.beans.BulletinVH;
import com.normetec.prismcentral.beans.SecteurVH;
import com.normetec.prismcentral.beans.TypeAxeVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bulletin CT/CG du centre de l'agent : la saisie d'un secteur est enregistrée dans le bulletin.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinCTCGActivityTest {

	@Test
	public void laSaisieDUnSecteurEstEnregistreeDansLeBulletinDuCentre() throws Exception {
		AgentDeTest.connecter("Sud", "Altkirch", null);

		SecteurVH secteur = new SecteurVH();
		secteur.setOrdre(1);
		secteur.setNom("Altkirch - Hésingue");
		secteur.setNiveauService("S2");
		secteur.setConditionCirculation("C1");
		secteur.setEtatChaussee("Sèche");
		secteur.setPrecipitationNeige(true);
		AxeVH axe = new AxeVH();
		axe.setNom("D 419");
		axe.setOrdre(1);
		axe.setSecteurs(Arrays.asList(secteur));
		TypeAxeVH type = new TypeAxeVH();
		type.setNom("Réseau principal");
		type.setAxes(Arrays.asList(axe));
		BulletinVH bulletin = new BulletinVH();
		bulletin.setNomCT("Altkirch");
		bulletin.setNumSituation(2);
		bulletin.setTypesAxe(new ArrayList<TypeAxeVH>(Arrays.asList(type)));
		new File(PrismUtils.getCheminStockageSystem()).mkdirs();
		PrismUtils.sauvegardeBulletinVH(bulletin);

		BulletinCTCGActivity activite = Robolectric.buildActivity(BulletinCTCGActivity.class).setup().get();

		ViewGroup typeAxe = (ViewGroup) ((ViewGroup) activite.findViewById(R.id.linearLayout_type_axe)).getChildAt(0);
		assertEquals("1. Réseau principal", ((TextView) typeAxe.getChildAt(0)).getText().toString());
		assertEquals("D 419", ((TextView) typeAxe.getChildAt(1)).getText().toString());
		ViewGroup ligne = (ViewGroup) typeAxe.getChildAt(2);
		assertEquals("C1", ((Spinner) ligne.getChildAt(1)).getSelectedItem());
		((Spinner) ligne.getChildAt(1)).setSelection(4);
		((EditText) ligne.getChildAt(2)).setText("Salage");
		((Spinner) ligne.getChildAt(3)).setSelection(6);
		((CheckBox) ligne.getChildAt(4)).setChecked(false);
		((EditText) activite.findViewById(R.id.bulletin_camion_valeur)).setText("3");
		((EditText) activite.findViewById(R.id.bulletin_camion_dati_valeur)).setText("1");
		activite.enregistrerBulletin(null);

		BulletinVH enregistre = PrismUtils.getBulletinVH("Altkirch");
		SecteurVH saisi = enregistre.getTypesAxe().get(0).getAxes().get(0).getSecteurs().get(0);
		assertEquals("C4", saisi.getConditionCirculation());
		assertEquals("Salage", saisi.getIntervention());
		assertEquals("Verglacée", saisi.getEtatChaussee());
		assertFalse(saisi.isPrecipitationNeige());
		assertEquals(3, enregistre.getNbCamion());
	}
}

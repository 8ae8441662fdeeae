package com.normetec.prismandroid.service.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.evenement.EvenementManagerFacadeTest;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchroControleurTest {

	/** Démarre le serveur de remplacement, tablette du centre "Centre A", barreaux activés. */
	public static ServeurCentral demarrer() throws Exception {
		ServeurCentral serveur = ServeurDeTest.demarrer();
		ConfigurationControleurFactory.getInstance().set("centre", "Centre A");
		ConfigurationControleurFactory.getInstance().set("zoneRoutiere", "Z1");
		ConfigurationControleurFactory.getInstance().set("barreauxEnable", "true");
		ConfigurationControleurFactory.getInstance().save();
		// la pré-init (natures et leur code_mm), que l'application charge à son lancement
		IdentificationControleurFactory.getInstance().getUtilisateurs();
		return serveur;
	}

	@Test
	public void lesEvenementsSaisisPartentEtLesDonneesDuServeurArrivent() throws Exception {
		ServeurCentral serveur = demarrer();
		SynchroControleur synchro = (SynchroControleur) SynchroControleurFactory.getInstance();
		Evenement saisi = EvenementManagerFacadeTest.evenement("E-SYN", 3.87f, 43.665f);
		EvenementManagerFactory.getInstance(PrismApplication.getContext()).sauvegarderEvenement(saisi, false);

		synchro.synchroniser();
		assertEquals(EtatSynchro.OK, synchro.getEtatSynchro());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(PrismApplication.getContext()).getLong("DATE_DERNIER_RECEPTION_EVENEMENT", -1) > 0);
		// le serveur a numéroté l'événement, et la synchro a donné ce code à l'événement de la tablette
		assertEquals("1", EvenementManagerFactory.getInstance(PrismApplication.getContext()).listerEvenements(0).get(0).e.getCodeEvenement());
		assertEquals(2, BarreauManagerFactory.getInstance(PrismApplication.getContext()).getBarreauxVH().size());
		// une autre tablette du centre reçoit l'événement envoyé
		SynchroControleur.EvenementsRequete requete = new SynchroControleur.EvenementsRequete();
		requete.evenements = new ArrayList<Evenement>();
		requete.depuis = -1;
		requete.zoneRoutiere = "Z1";
		requete.centre = "Centre A";
		SynchroControleur.EvenementsReponse reponse = (SynchroControleur.EvenementsReponse) new HttpCommunication().envoyer(requete);
		assertEquals("E-SYN", reponse.evenements.get(0).getIdReference());

		serveur.arreter();
		synchro.synchroniser();
		assertEquals(EtatSynchro.ERREUR, synchro.getEtatSynchro());
	}
}

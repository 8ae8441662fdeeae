/*
 * Tests event synchronisation between the tablet and the test server. The first test saves an
 * event and runs one synchronisation. It checks the resulting state, the stored receive date, the
 * code the server gives the event, the road sections received, and that another tablet of the same
 * centre gets the event. It then checks the ERREUR state once the server is down. The second test
 * starts a whole simulated device and logs in through the startup dialog. It expects that login to
 * start a synchronisation that sends the tablet's event and brings in another tablet's.
 */
package com.normetec.prismandroid.service.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.DemarrageTest;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.evenement.EvenementManagerFacadeTest;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;

import hote.Appareil;
import hote.Onglets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Onglets.class)
public class SynchroControleurTest {

	/** Démarre le serveur de remplacement, tablette du centre "Centre A", barreaux activés. */
	public static ServeurCentral demarrer() throws Exception {
		// The settings go through set and then save, since set alone is not read back before save.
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
		// The event is only saved on the tablet; the synchronisation below is what sends it.
		Evenement saisi = EvenementManagerFacadeTest.evenement("E-SYN", 3.87f, 43.665f);
		EvenementManagerFactory.getInstance(PrismApplication.getContext()).sauvegarderEvenement(saisi, false);

		// The state is checked right after this call, so synchroniser has finished the exchange by
		// the time it returns.
		synchro.synchroniser();
		assertEquals(EtatSynchro.OK, synchro.getEtatSynchro());
		// -1 is the default when the key is missing, so a positive value means a receive date was
		// stored.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(PrismApplication.getContext()).getLong("DATE_DERNIER_RECEPTION_EVENEMENT", -1) > 0);
		// le serveur a numéroté l'événement, et la synchro a donné ce code à l'événement de la tablette
		assertEquals("1", EvenementManagerFactory.getInstance(PrismApplication.getContext()).listerEvenements(0).get(0).e.getCodeEvenement());
		// The server's data arrive as well: the section manager now holds two road sections.
		assertEquals(2, BarreauManagerFactory.getInstance(PrismApplication.getContext()).getBarreauxVH().size());
		// une autre tablette du centre reçoit l'événement envoyé
		SynchroControleur.EvenementsRequete requete = new SynchroControleur.EvenementsRequete();
		requete.evenements = new ArrayList<Evenement>();
		requete.depuis = -1;
		requete.zoneRoutiere = "Z1";
		requete.centre = "Centre A";
		SynchroControleur.EvenementsReponse reponse = (SynchroControleur.EvenementsReponse) new HttpCommunication().envoyer(requete);
		assertEquals("E-SYN", reponse.evenements.get(0).getIdReference());

		// With the server stopped, the same call ends in the ERREUR state and does not throw.
		serveur.arreter();
		synchro.synchroniser();
		assertEquals(EtatSynchro.ERREUR, synchro.getEtatSynchro());
	}

	/** Les événements que le serveur donne à une tablette de la zone 34 depuis la date (-1 : tous), après ceux qu'elle envoie. */
	private static List<Evenement> echanger(long depuis, Evenement... envoyes) {
		// The given events as a fixed list; with none given, the call only reads what the server
		// holds.
		SynchroControleur.EvenementsRequete requete = new SynchroControleur.EvenementsRequete();
		requete.evenements = Arrays.asList(envoyes);
		requete.depuis = depuis;
		requete.zoneRoutiere = "34";
		requete.centre = "";
		return ((SynchroControleur.EvenementsReponse) new HttpCommunication().envoyer(requete)).evenements;
	}

	@Test
	public void lIdentificationAuDemarrageLanceLaSynchronisation() throws Exception {
		// Starts the simulated device from the settings file named by Appareil.REGLAGES; its first
		// dialog is the identification dialog used below.
		Appareil appareil = Appareil.demarrer(new File(Appareil.REGLAGES));
		try {
			// une autre tablette de la zone envoie un événement, celle-ci en saisit un
			echanger(-1, EvenementManagerFacadeTest.evenement("E-AUTRE", 3.87f, 43.665f));
			EvenementManagerFactory.getInstance(PrismApplication.getContext())
					.sauvegarderEvenement(EvenementManagerFacadeTest.evenement("E-TABLETTE", 3.88f, 43.67f), false);
			AlertDialog identification = (AlertDialog) appareil.getDialogues().get(0);
			// Field 0 of the dialog gets dupont, the password the DUPONT user has in the other
			// tests.
			DemarrageTest.champs(identification.getWindow().getDecorView(), 0).setText("dupont");
			identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits up to 200 times 50 ms, about 10 s, for the login to bring the state to OK; the
			// loop itself never fails, and the assertions below do if the state never changes.
			for (int i = 0; i < 200 && SynchroControleurFactory.getInstance().getEtatSynchro() != EtatSynchro.OK; i++) {
				Thread.sleep(50);
			}
			// Asking the server for every event of the zone shows that the tablet's event reached
			// it.
			assertTrue(echanger(-1).stream().anyMatch(e -> "E-TABLETTE".equals(e.getIdReference())));
			// A position at E-AUTRE's coordinates, so the first event listed near it must be the
			// one received from the other tablet.
			Position proche = new Position();
			proche.setX(3.87f);
			proche.setY(43.665f);
			assertEquals("E-AUTRE", EvenementManagerFactory.getInstance(PrismApplication.getContext()).listerEvenements(proche, 10)
					.get(0).e.getIdReference());
		} finally {
			// The device is stopped even when an assertion fails.
			appareil.arreter();
		}
	}
}

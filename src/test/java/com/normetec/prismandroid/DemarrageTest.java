package com.normetec.prismandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.ActionInterventionActivity;
import com.normetec.prismandroid.vue.PatrouillageActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.RelevesActivity;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.ListeDestinataireMail;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;

import hote.Appareil;
import hote.Onglets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Onglets.class)
public class DemarrageTest {

	@Test
	public void leLanceurSOuvreSurLIdentificationAvecLesUtilisateursDuServeur() throws Exception {
		Appareil appareil = Appareil.demarrer(new File(Appareil.REGLAGES));
		try {
			assertEquals(1, appareil.getDialogues().size());
			AlertDialog identification = (AlertDialog) appareil.getDialogues().get(0);
			assertEquals(PrismAndroidActivity.getInstance().getString(R.string.identification) + " - Zone de demonstration",
					shadowOf(identification).getTitle().toString());
		} finally {
			appareil.arreter();
		}
	}

	@After
	public void finDeSession() {
		IdentificationControleurFactory.getInstance().finDeService();
		IdentificationControleurFactory.getInstance().clear();
	}

	/**
	 * Démarre l'application, puis identification de DUPONT, module Patrouillage, circuit nord et
	 * paramètre de prise de service "kilometrage" saisi.
	 */
	private static Appareil jusquAuModule() throws Exception {
		Appareil appareil = Appareil.demarrer(new File(Appareil.REGLAGES));
		ParametrePatrouille kilometrage = new ParametrePatrouille();
		kilometrage.setNom("kilometrage");
		kilometrage.setTypeChamp(ParametrePatrouille.TypeChamp.TEXTE);
		kilometrage.setTypeSaisie(ParametrePatrouille.TypeSaisie.PRISE_SERVICE);
		IdentificationControleurFactory.getInstance().getDonneesMetiers().put("parametresPatrouille", Collections.singletonList(kilometrage));
		AlertDialog identification = (AlertDialog) appareil.getDialogues().get(0);
		champs(identification.getWindow().getDecorView(), 0).setText("dupont");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		choisir(0, 0);
		AlertDialog parametres = ShadowAlertDialog.getLatestAlertDialog();
		champs(parametres.getWindow().getDecorView(), 0).setText("12345");
		parametres.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		return appareil;
	}

	@Test
	public void identificationModuleCircuitEtParametresDePriseDeServiceMenentALOngletDuModule() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			assertEquals("12345", PrismUtils.getParametresActionInterventions().get("kilometrage"));
			assertEquals("Circuit nord", IdentificationControleurFactory.getInstance().getCircuit().getNom());
			assertOnglet(PatrouillageActivity.class);
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void chaqueEntreeDuMenuFaitSonAction() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
			PrismAndroidActivity principale = PrismAndroidActivity.getInstance();
			menu(R.id.menuNouvelEvenement);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(CreerEvenementActivity.class.getName(), shadowOf((Activity) principale).getNextStartedActivity().getComponent().getClassName());

			menu(R.id.menuCommentaire);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.commentaireIntervention).isShown());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			menu(R.id.menuPause);
			assertTrue(ic.aUnePatrouilleEnCours());
			menu(R.id.menuReprise);
			assertEquals("Circuit nord", ic.getCircuit().getNom());

			menu(R.id.menuDepartIntervention);
			assertOnglet(ActionInterventionActivity.class);

			menu(R.id.menuChangementModule);
			choisir(0, 1);
			assertEquals("Circuit sud", ic.getCircuit().getNom());
			assertOnglet(PatrouillageActivity.class);

			menu(R.id.menuFinMission);
			assertEquals(null, ic.getModuleMetier());
			assertEquals(principale.getString(R.string.choixModule), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			choisir(0, 0);

			menu(R.id.menuDeconnexion);
			assertFalse(PrismUtils.estDejaIdentifie());
			assertTrue(principale.isFinishing());
			assertEquals(principale.getPackageName(), shadowOf((AlarmManager) principale.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm().operation.getCreatorPackage());

			menu(R.id.menuQuitter);
			assertEquals(LocalisationService.class.getName(), shadowOf((Activity) principale).getNextStoppedService().getComponent().getClassName());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void leMailDuRapportDeVisiteJointLesFichiersOneDriveChoisis() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			ListeDestinataireMail destinataires = new ListeDestinataireMail();
			destinataires.setDestinataires(Collections.singletonList("centre@exemple.fr"));
			IdentificationControleurFactory.getInstance().getDonneesMetiers().put("destinatairesRapportVisite", destinataires);
			ValeurNature valeurs = new ValeurNature("ano");
			valeurs.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
			Evenement releve = new Evenement(valeurs);
			releve.setIdReference("R1");
			releve.setIdSituation("R1");
			releve.setCodeUtilisateur("DUPONT");
			releve.setDateCreation(System.currentTimeMillis());
			EvenementManagerFactory.getInstance(PrismApplication.getContext()).sauvegarderEvenement(releve, true);
			RelevesActivity releves = Robolectric.buildActivity(RelevesActivity.class).setup().get();
			for (int i = 0; i < 100 && ((Spinner) releves.findViewById(R.id.dateVisite)).getCount() < 2; i++) {
				Thread.sleep(20);
				idle();
			}
			releves.findViewById(R.id.boutonMailRapportVisite).performClick();
			idle();

			// le dialogue offre les fichiers du drive d'exemple : l'un d'eux est choisi
			AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
			GridView grille = grille(mail.getWindow().getDecorView());
			int i = 0;
			while (!(grille.getItemAtPosition(i) instanceof PrismOneDriveFile)
					|| !"plan_viabilite.txt".equals(((PrismOneDriveFile) grille.getItemAtPosition(i)).getFileName())) {
				i++;
			}
			grille.performItemClick(null, i, i);
			mail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();

			Intent choix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			List<Uri> pieces = ((Intent) choix.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			assertEquals(2, pieces.size());
			assertEquals("plan_viabilite.txt", pieces.get(1).getLastPathSegment());
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/onedrive/exemple/documents/plan_viabilite.txt")),
					Files.readAllBytes(new File(RessourcesControleurFactory.getInstance().getCheminRepertoireTemporaire(), "plan_viabilite.txt").toPath()));
		} finally {
			appareil.arreter();
		}
	}

	private static GridView grille(View vue) {
		if (vue instanceof GridView) {
			return (GridView) vue;
		}
		for (int i = 0; vue instanceof ViewGroup && i < ((ViewGroup) vue).getChildCount(); i++) {
			GridView trouvee = grille(((ViewGroup) vue).getChildAt(i));
			if (trouvee != null) {
				return trouvee;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Choix du module puis du circuit, par leur rang. */
	private static void choisir(int module, int circuit) {
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(module);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(circuit);
		idle();
	}

	/** Le menu de l'écran principal, puis l'entrée de l'action donnée. */
	private static void menu(int action) {
		PrismAndroidActivity.getInstance().findViewById(R.id.boutonMenu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entrees = menu.getListView().getAdapter();
		int i = 0;
		while (((MenuListAdapter.MenuItem) entrees.getItem(i)).action != action) {
			i++;
		}
		shadowOf(menu).clickOnItem(i);
		idle();
	}

	private static void assertOnglet(Class<?> ecran) {
		TabHost onglets = PrismAndroidActivity.getInstance().getTabHost();
		assertEquals("mm", onglets.getCurrentTabTag());
		assertEquals(ecran.getName(), shadowOf(shadowOf(onglets).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	/** Le n-ième champ de saisie de la vue. */
	static EditText champs(View vue, int n) {
		List<EditText> trouves = new ArrayList<EditText>();
		chercher(vue, trouves);
		return trouves.get(n);
	}

	private static void chercher(View vue, List<EditText> trouves) {
		if (vue instanceof EditText && vue.isShown()) {
			trouves.add((EditText) vue);
		} else if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				chercher(((ViewGroup) vue).getChildAt(i), trouves);
			}
		}
	}
}

package com.normetec.prismandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;

import androidx.fragment.app.ListFragment;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.ActionInterventionActivity;
import com.normetec.prismandroid.vue.AstreinteActivity;
import com.normetec.prismandroid.vue.PatrouillageActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.map.PrismMapsActivity;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;

import hote.Appareil;
import hote.Onglets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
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

	/**
	 * Intervention depuis le menu, puis "Commencer une nouvelle intervention" au départ du site :
	 * le départ en intervention est daté de l'instant.
	 */
	@Test
	public void uneNouvelleInterventionEstDateeDeLInstant() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			long debut = System.currentTimeMillis();
			menu(R.id.menuDepartIntervention);
			Activity intervention = Robolectric.buildActivity(ActionInterventionActivity.class,
					shadowOf(shadowOf(PrismAndroidActivity.getInstance().getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
			idle();
			intervention.findViewById(R.id.boutonActionEnCours).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();

			long depart = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalisationService")) {
				if (item.msg.endsWith(" commentaire " + intervention.getString(R.string.departintervention))) {
					depart = Long.parseLong(item.msg.split(" ")[2]);
				}
			}
			assertTrue(String.valueOf(depart), depart >= debut);
			assertOnglet(ActionInterventionActivity.class);
		} finally {
			appareil.arreter();
		}
	}

	/**
	 * Astreinte : "Nouvelle intervention" (provenance et date de déclenchement), puis le lieu touché
	 * sur la carte ; l'intervention est enregistrée, listée à l'onglet et s'ouvre en modification.
	 */
	@Test
	public void uneInterventionDAstreintePointeeSurLaCarteEstListeeEtSeModifie() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			menu(R.id.menuChangementModule);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			idle();
			ActivityController<AstreinteActivity> onglet = Robolectric.buildActivity(AstreinteActivity.class,
					shadowOf(shadowOf(PrismAndroidActivity.getInstance().getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
			AstreinteActivity astreinte = onglet.get();
			PrismMapsActivity carte = Robolectric.buildActivity(PrismMapsActivity.class).setup().get();
			((ViewGroup) ((ViewGroup) astreinte.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			// l'appareil passe à l'onglet carte en mode astreinte (Robolectric n'ouvre pas les onglets)
			onglet.pause();
			carte.activerAstreinteMode();
			// le lieu touché : la carte passe la touche à ses calques, du dernier au premier (sous
			// Robolectric, sans image de la carte, elle ne sait pas la convertir en coordonnées)
			Layers couches = ((MapView) carte.findViewById(R.id.mapView)).getLayerManager().getLayers();
			couches.get(couches.size() - 1).onTap(new LatLong(43.6, 3.02), null, null);
			onglet.resume();
			idle();

			ListFragment liste = (ListFragment) astreinte.getSupportFragmentManager().findFragmentById(R.id.conteneurdefragment);
			for (int i = 0; i < 100 && liste.getListAdapter().getCount() == 0; i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(1, liste.getListAdapter().getCount());
			liste.getListAdapter().getView(0, null, liste.getListView()).findViewById(R.id.btModif).performClick();
			Evenement modifie = (Evenement) shadowOf(astreinte).getNextStartedActivity().getSerializableExtra("EVENEMENT_MODIF_EXTRA");
			assertEquals("AST", modifie.getValeurNature().getCode());
			assertEquals(9, EvenementManagerFactory.getInstance(astreinte).listerEvenements(0).get(0).codeMM);
		} finally {
			appareil.arreter();
		}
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

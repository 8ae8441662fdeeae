/*
 * Drives the whole app under Robolectric through user-level scenarios. Each test starts a
 * simulated device from a settings file and usually goes through login, module and circuit choice
 * and the service-start parameters via jusquAuModule. It then clicks menus, dialogs and tab
 * screens and checks the screens, stored events, launched intents and logs that result. Dialogs
 * are reached through ShadowAlertDialog.getLatestAlertDialog, so each step relies on the click
 * before it having opened the expected dialog, and idle() after clicks runs the queued main-looper
 * work before the next lookup. The controller singletons keep server data between tests, so
 * finDeSession clears the identification controller after each test and some tests put back data
 * they change.
 */
package com.normetec.prismandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.champs.ChampCoucheBox;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.evenement.EvenementManagerFacadeTest;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.vue.ActionInterventionActivity;
import com.normetec.prismandroid.vue.ActionPermanenteView;
import com.normetec.prismandroid.vue.ActiviteFauchageActivity;
import com.normetec.prismandroid.vue.MiseAJourLocalisationTempReelActivity;
import com.normetec.prismandroid.vue.AstreinteActivity;
import com.normetec.prismandroid.vue.PatrouillageActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.RelevesActivity;
import com.normetec.prismandroid.vue.VhActivity;
import com.normetec.prismandroid.vue.ZoneSensibleActivity;
import com.normetec.prismandroid.vue.ZoneSensibleFauchageActivity;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.evenements.manager.ComposantCoucheBoxManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantManager;
import com.normetec.prismandroid.vue.map.PrismMapsActivity;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.BulletinCTCGActivity;
import com.normetec.prismcentral.beans.onedrive.PrismOneDriveFile;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import symelin.localisation.LocalisationTempsReel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Native graphics mode lets views be drawn into real bitmaps, as the sensitive-zone test needs,
 * and the Onglets class is registered as a Robolectric shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Onglets.class)
public class DemarrageTest {

	/**
	 * Startup must show exactly one dialog, the login dialog, whose title is the localized
	 * identification string followed by the zone name.
	 */
	@Test
	public void leLanceurSOuvreSurLIdentificationAvecLesUtilisateursDuServeur() throws Exception {
		// Appareil.REGLAGES names the default settings file; the device is stopped in finally so a
		// failed assertion doesn't leave it running into the next test.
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

	/**
	 * Ends the service and clears the identification controller after each test, since the
	 * singleton would otherwise carry the logged-in session into the next one.
	 */
	@After
	public void finDeSession() {
		IdentificationControleurFactory.getInstance().finDeService();
		IdentificationControleurFactory.getInstance().clear();
	}

	/**
	 * Démarre l'application, puis identification de DUPONT, module Patrouillage, circuit nord et
	 * paramètre de prise de service "kilometrage" (du serveur) saisi.
	 */
	private static Appareil jusquAuModule() throws Exception {
		Appareil appareil = Appareil.demarrer(new File(Appareil.REGLAGES));
		AlertDialog identification = (AlertDialog) appareil.getDialogues().get(0);
		// The first shown text field of the login dialog takes the user code, and the positive
		// button submits it.
		champs(identification.getWindow().getDecorView(), 0).setText("dupont");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Rank 0 in the module dialog, then rank 0 in the circuit dialog that follows.
		choisir(0, 0);
		// The service-start parameter dialog is the latest one after the circuit choice; the value
		// typed here is read back later through getParametresActionInterventions.
		AlertDialog parametres = ShadowAlertDialog.getLatestAlertDialog();
		champs(parametres.getWindow().getDecorView(), 0).setText("12345");
		parametres.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work queued by the validation so the module tab is in place before the caller
		// checks it.
		idle();
		return appareil;
	}

	@Test
	public void identificationModuleCircuitEtParametresDePriseDeServiceMenentALOngletDuModule() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// The typed value is stored under the server's parameter key, and circuit rank 0 is
			// the northern circuit.
			assertEquals("12345", PrismUtils.getParametresActionInterventions().get("kilometrage"));
			assertEquals("Circuit nord", IdentificationControleurFactory.getInstance().getCircuit().getNom());
			assertOnglet(PatrouillageActivity.class);
			// The patrol module shows the GPS capture action as its permanent button.
			assertEquals(ActionPermanenteView.TAG_CAPTURE_GPS, PrismAndroidActivity.getInstance().getActionPermanente().getTag());
			// GPS de démonstration coché : l'appui long propose les positions du fichier GPX
			ConfigurationControleurFactory.getInstance().set("demoGpsMode", "true");
			// The setting is saved before the long click so the demo mode is in the stored
			// configuration when the action runs.
			ConfigurationControleurFactory.getInstance().save();
			PrismAndroidActivity.getInstance().getActionPermanente().performLongClick();
			// The first position offered is the first point of the GPX file, labelled by road and
			// PR.
			assertEquals("D1 PR 1", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void lePatrouillageMontreLesPointsDePassageDuServeurPuisLeNouveauCircuit() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// les zones sensibles du serveur, que suivent la carte et la localisation en temps réel
			assertEquals("Virage sans visibilite", IdentificationControleurFactory.getInstance().getMapZonesSensibles().get("ZS1").getDescription());
			// The waypoint screen is built on its own because the tab host doesn't start tab
			// contents under Robolectric; the server data gives it two waypoints.
			ActivityController<PatrouillageActivity> patrouillage = Robolectric.buildActivity(PatrouillageActivity.class).setup();
			assertEquals(2, ((ListView) patrouillage.get().findViewById(R.id.listePointPassage)).getAdapter().getCount());
			// The screen is paused while the module dialog switches to circuit rank 1, and after
			// resume its circuit label must show the new circuit.
			patrouillage.pause();
			menu(R.id.menuChangementModule);
			choisir(0, 1);
			patrouillage.resume();
			assertEquals("Circuit sud", ((TextView) patrouillage.get().findViewById(R.id.valeurCircuit)).getText().toString());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void leFormulaireMontreLesChampsDeLaNatureEtRefuseLObligatoireVide() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			menu(R.id.menuNouvelEvenement);
			AlertDialog natures = ShadowAlertDialog.getLatestAlertDialog();
			// Scans the nature list for code OBS; if it were missing, getItem would run past the
			// adapter's end and the test would fail with an exception.
			int i = 0;
			while (!"OBS".equals(((NatureOuRaccourci) natures.getListView().getAdapter().getItem(i)).getCode())) {
				i++;
			}
			shadowOf(natures).clickOnItem(i);
			// Clicking the nature starts the form through an intent, which is replayed here into a
			// Robolectric-built form.
			Intent saisie = shadowOf((Activity) PrismAndroidActivity.getInstance()).getNextStartedActivity();
			CreerEvenementActivity formulaire = Robolectric.buildActivity(CreerEvenementActivity.class, saisie).setup().get();
			// The form's root layout holds the field list as its first child and the button bar as
			// its second.
			ListView champs = (ListView) ((ViewGroup) ((ViewGroup) formulaire.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			List<String> libelles = new ArrayList<String>();
			for (ComposantManager manager : ((ChampEvenementListAdapter) champs.getAdapter()).getManagers()) {
				libelles.add(manager.getChamp().getClass().getSimpleName() + " " + manager.getChamp().getLibelle());
			}
			// Each entry pairs the field's class with its label, in the order the adapter holds
			// the managers.
			assertEquals(Arrays.asList("ChampDropListe Description", "ChampTexte Espece de l'animal", "ChampTexte Commentaire", "ChampLocalisation Localisation",
					"ChampChoixImage Gravite", "ChampEntier Nombre d'objets", "ChampDecimal Largeur occupee (m)",
					"ChampMultiCheckBox Intervenants", "ChampDateHeure Date du constat", "ChampCoucheBox Voie",
					"ChampOneDrive Documents"), libelles);
			ViewGroup boutons = (ViewGroup) ((ViewGroup) ((ViewGroup) formulaire.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
			// The first button submits; the empty mandatory comment must block it with a message
			// and keep the form open.
			boutons.getChildAt(0).performClick();
			assertEquals("Le champ \"Commentaire\" est obligatoire", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(formulaire.isFinishing());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void chaqueModuleOuvreSonEcranDepuisLeChoixDuModule() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			menu(R.id.menuChangementModule);
			// Module ranks 3 and 4 lead to winter maintenance and mowing, and each choice replaces
			// the content of the module tab.
			choisir(3, 0);
			assertOnglet(VhActivity.class);
			menu(R.id.menuChangementModule);
			choisir(4, 0);
			assertOnglet(ActiviteFauchageActivity.class);
			menu(R.id.menuChangementModule);
			// Rank 5 is chosen with a single click instead of choisir, because no circuit dialog
			// follows it.
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
			idle();
			assertOnglet(RelevesActivity.class);
		} finally {
			appareil.arreter();
		}
	}

	/**
	 * Viabilité hivernale avec les données du serveur : bouton permanent du relevé d'état de la
	 * chaussée, boutons de salage, de déneigement, des barreaux (chargés) et d'intervention,
	 * bulletin CT/CG au menu.
	 */
	@Test
	public void laViabiliteHivernaleOffreSesBoutonsSesBarreauxEtLeBulletin() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			menu(R.id.menuChangementModule);
			choisir(3, 0);
			PrismAndroidActivity principale = PrismAndroidActivity.getInstance();
			// In winter maintenance the permanent button becomes the road-state report, and
			// clicking it starts the form for nature etatvh.
			assertEquals("Etat de la chaussee", principale.getActionPermanente().getText().toString());
			principale.getActionPermanente().performClick();
			assertEquals("etatvh", ((Nature) shadowOf((Activity) principale).getNextStartedActivity().getSerializableExtra("nature")).getCode());
			// The VH screen is built from the intent of the current tab, since the tab content
			// isn't started by itself.
			VhActivity vh = Robolectric.buildActivity(VhActivity.class,
					shadowOf(shadowOf(principale.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
			assertTrue(vh.findViewById(R.id.etatSalage).isShown() && vh.findViewById(R.id.etatLame).isShown());
			// The bars are loaded in the background, so the test polls until they are both shown
			// and enabled.
			attendre(() -> vh.findViewById(R.id.barreaux).isShown() && vh.findViewById(R.id.barreaux).isEnabled());
			vh.findViewById(R.id.buttonDeclenchementIntervention).performClick();
			assertEquals("intervh", ((Nature) shadowOf(vh).getNextStartedActivity().getSerializableExtra("nature")).getCode());
			// The bulletin entry of the main menu starts BulletinCTCGActivity.
			menu(R.id.menuBulletinVH);
			assertEquals(BulletinCTCGActivity.class.getName(), shadowOf((Activity) principale).getNextStartedActivity().getComponent().getClassName());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void sansNatureDEtatDeLaChausseeLaViabiliteNAfficheAucuneZoneVide() throws Exception {
		Appareil appareil = jusquAuModule();
		// les données du serveur restent en mémoire d'un test à l'autre : la nature est remise
		List<NatureOuRaccourci> natures = IdentificationControleurFactory.getInstance().getNatures();
		// get() throws if the server data has no etatvh nature.
		NatureOuRaccourci etatvh = natures.stream().filter(n -> "etatvh".equals(n.getCode())).findFirst().get();
		// The rank is kept so the finally block can put the nature back at the same position.
		int rang = natures.indexOf(etatvh);
		try {
			natures.remove(etatvh);
			// Ending the mission leads to a new module choice, so the module screen is rebuilt
			// from the reduced nature list.
			menu(R.id.menuFinMission);
			finDeService();
			choisir(3, 0);
			// Without the road-state nature, the area of the permanent button stays hidden instead
			// of showing empty.
			assertEquals(View.GONE, PrismAndroidActivity.getInstance().findViewById(R.id.zoneSud).getVisibility());
		} finally {
			natures.add(rang, etatvh);
			appareil.arreter();
		}
	}

	/**
	 * Fauchage sur le circuit sud : l'onglet des zones, puis, en roulant sur la D2 vers Prades, la
	 * zone de gauche et celle de droite devant le véhicule.
	 */
	@Test
	public void leFauchageMontreLesZonesDeGaucheEtDeDroiteDevantLeVehicule() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			menu(R.id.menuChangementModule);
			choisir(4, 0);
			TabHost onglets = PrismAndroidActivity.getInstance().getTabHost();
			// In the mowing module the tab tagged zs hosts the mowing-specific zone screen.
			onglets.setCurrentTabByTag("zs");
			assertEquals(ZoneSensibleFauchageActivity.class.getName(), shadowOf(shadowOf(onglets).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
			ShadowLocationManager gps = shadowOf((LocationManager) PrismApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			// Both the wall-clock and the elapsed-realtime bases are set, so the two fixes are 5 s
			// apart on each clock (5000 ms and 5,000,000,000 ns).
			long debut = System.currentTimeMillis();
			long horloge = SystemClock.elapsedRealtimeNanos();
			// Two fixes heading north along longitude 3.85: latitude 43.7005, then 43.7010, which
			// gives a direction of travel for the zones ahead.
			for (int i = 0; i < 2; i++) {
				double latitude = 43.7005 + i * 0.0005;
				Location position = new Location(LocationManager.GPS_PROVIDER);
				position.setLongitude(3.85);
				position.setLatitude(latitude);
				position.setTime(debut + i * 5000);
				position.setElapsedRealtimeNanos(horloge + i * 5000000000L);
				gps.simulateLocation(position);
				// Before the next fix is sent, waits until the real-time tracker holds this one,
				// matched on getY against the latitude within 1e-5 degrees.
				attendre(() -> LocalisationTempsReel.getInstance().getDernierePosition() != null
						&& Math.abs(LocalisationTempsReel.getInstance().getDernierePosition().getY() - latitude) < 1e-5);
			}
			MiseAJourLocalisationTempReelActivity maj = PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel();
			// Waits until the nearby-zone result has both its vg and its vd entries set, then
			// checks ZF1 through vg and ZF2 through vd.
			attendre(() -> maj.getZoneSensibleAProximite() != null && maj.getZoneSensibleAProximite().vg != null && maj.getZoneSensibleAProximite().vd != null);
			assertEquals("ZF1", maj.getZoneSensibleAProximite().vg.z.getId());
			assertEquals("ZF2", maj.getZoneSensibleAProximite().vd.z.getId());
		} finally {
			appareil.arreter();
		}
	}

	/** Le champ de couche du formulaire prend le nom de la route de la cartographie au point GPS. */
	@Test
	public void leChampDeCoucheDuFormulairePrendLaVoieDeLaPositionGps() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// Starts the form for nature OBS directly, without going through the menu.
			ActionUtils.creationEvenement(PrismAndroidActivity.getInstance(), "OBS");
			CreerEvenementActivity formulaire = Robolectric.buildActivity(CreerEvenementActivity.class,
					shadowOf((Activity) PrismAndroidActivity.getInstance()).getNextStartedActivity()).setup().get();
			ListView champs = (ListView) ((ViewGroup) ((ViewGroup) formulaire.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			// The first ComposantCoucheBoxManager among the form's managers is the one for the
			// Voie field.
			ComposantManager voie = ((ChampEvenementListAdapter) champs.getAdapter()).getManagers().stream()
					.filter(m -> m instanceof ComposantCoucheBoxManager).findFirst().get();
			// à 10 m de la D12 de la cartographie (UTM 31 N : 501000, 4828010)
			Location position = new Location(LocationManager.GPS_PROVIDER);
			position.setLongitude(3.0123910);
			position.setLatitude(43.6050661);
			position.setTime(System.currentTimeMillis());
			ShadowLocationManager gps = shadowOf((LocationManager) formulaire.getSystemService(Context.LOCATION_SERVICE));
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			gps.simulateLocation(position);
			// Once the queued work has run, the field must hold the road name of the map layer at
			// that point.
			idle();
			assertEquals("Route de Villeb", ((ChampCoucheBox) voie.getChamp()).getValeur());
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
			// Rank 0 in the nature list opens the event form.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(CreerEvenementActivity.class.getName(), shadowOf((Activity) principale).getNextStartedActivity().getComponent().getClassName());

			menu(R.id.menuCommentaire);
			// The comment entry shows a dialog holding the comment field, which is dismissed
			// before the next menu action.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.commentaireIntervention).isShown());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			menu(R.id.menuPause);
			// Pause keeps the patrol in progress, and resume brings back the same circuit.
			assertTrue(ic.aUnePatrouilleEnCours());
			menu(R.id.menuReprise);
			assertEquals("Circuit nord", ic.getCircuit().getNom());

			menu(R.id.menuDepartIntervention);
			assertOnglet(ActionInterventionActivity.class);

			menu(R.id.menuChangementModule);
			choisir(0, 1);
			// Switching to circuit rank 1 through the module menu changes the circuit and keeps
			// the patrol screen.
			assertEquals("Circuit sud", ic.getCircuit().getNom());
			assertOnglet(PatrouillageActivity.class);

			menu(R.id.menuFinMission);
			finDeService();
			// Ending the mission asks for the end-of-service parameters, clears the business
			// module and reopens the module choice.
			assertEquals(null, ic.getModuleMetier());
			assertEquals(principale.getString(R.string.choixModule), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			choisir(0, 0);

			// The menu dialog is kept: after logout the main screen is finishing and no longer
			// opens a menu, so Quitter is picked from this same dialog.
			AlertDialog menu = menu(R.id.menuDeconnexion);
			finDeService();
			assertFalse(PrismUtils.estDejaIdentifie());
			assertTrue(principale.isFinishing());
			// Logout schedules an alarm whose pending intent was created by the app's own package.
			assertEquals(principale.getPackageName(), shadowOf((AlarmManager) principale.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm().operation.getCreatorPackage());

			// l'écran qui se ferme n'ouvre plus de menu : l'entrée du menu encore affiché
			entree(menu, R.id.menuQuitter);
			// Quitting stops LocalisationService.
			assertEquals(LocalisationService.class.getName(), shadowOf((Activity) principale).getNextStoppedService().getComponent().getClassName());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void leMailDuRapportDeVisiteJointLesFichiersOneDriveChoisis() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// Builds a minimal event of nature ano with an empty localisation value and saves it,
			// so the visit-report screen has data to offer.
			ValeurNature valeurs = new ValeurNature("ano");
			valeurs.ajouterValeurChamp(new ValeurChampLocalisation("localisation"));
			Evenement releve = new Evenement(valeurs);
			releve.setIdReference("R1");
			releve.setIdSituation("R1");
			releve.setCodeUtilisateur("DUPONT");
			releve.setDateCreation(System.currentTimeMillis());
			EvenementManagerFactory.getInstance(PrismApplication.getContext()).sauvegarderEvenement(releve, true);
			RelevesActivity releves = Robolectric.buildActivity(RelevesActivity.class).setup().get();
			// Waits until the visit-date spinner holds at least two entries before the mail button
			// is used.
			attendre(() -> ((Spinner) releves.findViewById(R.id.dateVisite)).getCount() >= 2);
			releves.findViewById(R.id.boutonMailRapportVisite).performClick();
			idle();

			// le dialogue offre les fichiers du drive d'exemple : l'un d'eux est choisi
			AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
			// The grid is found by walking the dialog's view tree, since no id is used to reach
			// it.
			GridView grille = grille(mail.getWindow().getDecorView());
			int i = 0;
			// The grid can hold items that aren't OneDrive files, so each position is checked for
			// type before its file name is compared.
			while (!(grille.getItemAtPosition(i) instanceof PrismOneDriveFile)
					|| !"plan_viabilite.txt".equals(((PrismOneDriveFile) grille.getItemAtPosition(i)).getFileName())) {
				i++;
			}
			// A click with a null view selects the item by its position alone.
			grille.performItemClick(null, i, i);
			mail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();

			// The mail goes out as a chooser intent; the actual send intent is its EXTRA_INTENT
			// and lists the attachments in EXTRA_STREAM.
			Intent choix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			List<Uri> pieces = ((Intent) choix.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			// Two attachments, and the chosen drive file is the second.
			assertEquals(2, pieces.size());
			assertEquals("plan_viabilite.txt", pieces.get(1).getLastPathSegment());
			// The copy in the temporary directory must match the sample drive file byte for byte.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/onedrive/exemple/documents/plan_viabilite.txt")),
					Files.readAllBytes(new File(RessourcesControleurFactory.getInstance().getCheminRepertoireTemporaire(), "plan_viabilite.txt").toPath()));
		} finally {
			appareil.arreter();
		}
	}


	/**
	 * Deux interventions de suite aux actions provenance, départ, arrivée et départ du site :
	 * chacune repart du choix de la provenance, la seconde sans l'état de la première, et chaque
	 * départ en intervention est daté de l'instant.
	 */
	@Test
	public void deuxInterventionsDeSuiteRepartentChacuneDuChoixDeLaProvenance() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// Log lines dated before this instant come from earlier tests and are not counted.
			long debut = System.currentTimeMillis();
			menu(R.id.menuDepartIntervention);
			for (int i = 0; i < 2; i++) {
				Activity intervention = Robolectric.buildActivity(ActionInterventionActivity.class,
						shadowOf(shadowOf(PrismAndroidActivity.getInstance().getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
				// Opening the intervention screen shows the provenance dialog, which the idle
				// makes available.
				idle();
				assertEquals(intervention.getString(R.string.departintervention), ((TextView) intervention.findViewById(R.id.boutonActionEnCours)).getText().toString());
				// Rank 0 is chosen in the provenance dialog.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				// Three clicks on the current-action button go through departure, arrival and
				// leaving the site.
				for (int etape = 0; etape < 3; etape++) {
					intervention.findViewById(R.id.boutonActionEnCours).performClick();
					idle();
				}
				// The positive button of the final dialog ends the intervention, and the next
				// screen built in the loop must start again at the departure action.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
			int departs = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalisationService")) {
				// A departure counts when its LocalisationService log line ends with the departure
				// comment and its third space-separated field, read as a time in ms, is not before
				// the test start; two interventions must give exactly two.
				if (item.msg.endsWith(" commentaire " + PrismApplication.getContext().getString(R.string.departintervention))
						&& Long.parseLong(item.msg.split(" ")[2]) >= debut) {
					departs++;
				}
			}
			assertEquals(2, departs);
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
			// Rank 2 is the on-call module, chosen with one click because no circuit dialog
			// follows.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			idle();
			ActivityController<AstreinteActivity> onglet = Robolectric.buildActivity(AstreinteActivity.class,
					shadowOf(shadowOf(PrismAndroidActivity.getInstance().getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
			AstreinteActivity astreinte = onglet.get();
			// The map screen is built separately because tab contents aren't started; the first
			// child of the on-call screen's layout is then clicked as the new-intervention button.
			PrismMapsActivity carte = Robolectric.buildActivity(PrismMapsActivity.class).setup().get();
			((ViewGroup) ((ViewGroup) astreinte.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
			idle();
			// The new-intervention dialog is closed through its negative button, the way the
			// parameter dialogs in this file are validated.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			// l'appareil passe à l'onglet carte en mode astreinte (Robolectric n'ouvre pas les onglets)
			onglet.pause();
			// The tab is paused while the map takes the touched place, and resumed afterwards so
			// its list can show the result.
			carte.activerAstreinteMode();
			// le lieu touché : la carte passe la touche à ses calques, du dernier au premier (sous
			// Robolectric, sans image de la carte, elle ne sait pas la convertir en coordonnées)
			Layers couches = ((MapView) carte.findViewById(R.id.mapView)).getLayerManager().getLayers();
			// Mapsforge's onTap takes the position and two screen points, which are passed as null
			// since no map image exists to give them.
			couches.get(couches.size() - 1).onTap(new LatLong(43.6652, 3.8702), null, null);
			onglet.resume();
			idle();

			ListFragment liste = (ListFragment) astreinte.getSupportFragmentManager().findFragmentById(R.id.conteneurdefragment);
			// Waits for the list to fill, then expects exactly one intervention.
			attendre(() -> liste.getListAdapter().getCount() > 0);
			assertEquals(1, liste.getListAdapter().getCount());
			View ligne = liste.getListAdapter().getView(0, null, liste.getListView());
			// le lieu touché, localisé par le serveur : sa route, son PR et sa commune
			assertEquals("D1 - PR(34)1+26 / Montferrier", ((TextView) ligne.findViewById(R.id.textesecondeligne)).getText().toString());
			// la nature servie garde sa localisation vide pour l'intervention suivante
			assertNull(((ValeurChampLocalisation) IdentificationControleurFactory.getInstance().natureForCode("AST").getLocalisation().getValeurChamp()).getAxe());
			ligne.findViewById(R.id.btModif).performClick();
			// The edit button starts the form with the saved event in the EVENEMENT_MODIF_EXTRA
			// extra.
			Evenement modifie = (Evenement) shadowOf(astreinte).getNextStartedActivity().getSerializableExtra("EVENEMENT_MODIF_EXTRA");
			assertEquals("AST", modifie.getValeurNature().getCode());
			// The stored events listed from 0 must include one with codeMM 9 and nature code AST.
			assertTrue(EvenementManagerFactory.getInstance(astreinte).listerEvenements(0).stream()
					.anyMatch(ead -> ead.codeMM == 9 && "AST".equals(ead.e.getValeurNature().getCode())));
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void laBarreDEtatMontreLeModuleEtSonneAProximiteDUnEvenement() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			Context context = PrismApplication.getContext();
			// The list is synchronized and copied before each scan, so players added while the
			// condition runs don't disturb the stream.
			List<ShadowMediaPlayer> joues = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
			// Every media player created from here on is recorded through its shadow.
			ShadowMediaPlayer.setCreateListener((mp, shadow) -> joues.add(shadow));
			EvenementManagerFactory.getInstance(context).sauvegarderEvenement(EvenementManagerFacadeTest.evenement("E-PROCHE", 3.87f, 43.665f), true);
			// à 30 m de l'événement
			Location position = new Location(LocationManager.GPS_PROVIDER);
			// The event sits at 3.87, 43.665; the fix is 0.00027 degrees of latitude north of it,
			// about 0.00027 × 111 km, or 30 m.
			position.setLongitude(3.87);
			position.setLatitude(43.66527);
			position.setTime(System.currentTimeMillis());
			ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			gps.simulateLocation(position);
			// Waits for a player on the eventspeek sound that has a completion listener set.
			attendre(() -> new ArrayList<ShadowMediaPlayer>(joues).stream().anyMatch(joue -> joue.getSourceResId() == R.raw.eventspeek && joue.getOnCompletionListener() != null));
			// The status-bar text ends with the module name in parentheses.
			assertTrue(((TextView) PrismAndroidActivity.getInstance().findViewById(R.id.mmEnCours)).getText().toString().endsWith("(Patrouillage)"));
		} finally {
			appareil.arreter();
		}
	}

	/**
	 * Au passage à niveau du serveur (D2 PR 11, une zone d'ombre d'un seul point, dont la fin est
	 * à 0 m du véhicule qui y est) : l'onglet des zones sensibles écrit sa distance dans la vue.
	 */
	@Test
	public void dansUneZoneSensibleLOngletEnMontreLaDistance() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			Location position = new Location(LocationManager.GPS_PROVIDER);
			// Longitude 3.85 and latitude 43.709 put the vehicle on the single-point shadow zone
			// of the level crossing.
			position.setLongitude(3.85);
			position.setLatitude(43.709);
			position.setTime(System.currentTimeMillis());
			ShadowLocationManager gps = shadowOf((LocationManager) PrismApplication.getContext().getSystemService(Context.LOCATION_SERVICE));
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			gps.simulateLocation(position);
			ActivityController<ZoneSensibleActivity> onglet = Robolectric.buildActivity(ZoneSensibleActivity.class).setup();
			View barre = onglet.get().findViewById(R.id.zonesensibleview);
			// The view is drawn into a bitmap of its own size, which native graphics mode fills
			// with real pixels.
			Bitmap image = Bitmap.createBitmap(barre.getWidth(), barre.getHeight(), Bitmap.Config.ARGB_8888);
			int[] pixels = new int[barre.getWidth() * barre.getHeight()];
			// le texte (blanc) de la zone, une fois la barre mise à jour
			attendre(() -> {
				barre.draw(new Canvas(image));
				image.getPixels(pixels, 0, barre.getWidth(), 0, 0, barre.getWidth(), barre.getHeight());
				// Any pure white pixel counts as the zone's text being drawn.
				return Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.WHITE);
			});
			onglet.pause();
		} finally {
			appareil.arreter();
		}
	}

	/**
	 * Depth-first search of the view tree for the first GridView; it returns null when there is
	 * none.
	 */
	private static GridView grille(View vue) {
		if (vue instanceof GridView) {
			return (GridView) vue;
		}
		// The loop condition also checks for a view group, so a leaf that isn't a grid ends at
		// null.
		for (int i = 0; vue instanceof ViewGroup && i < ((ViewGroup) vue).getChildCount(); i++) {
			GridView trouvee = grille(((ViewGroup) vue).getChildAt(i));
			if (trouvee != null) {
				return trouvee;
			}
		}
		return null;
	}

	@Test
	public void leDemarrageAvecLeGpsBluetoothSOuvreSurLIdentification() throws Exception {
		// The default settings plus one line enabling the Bluetooth GPS; startup must still show
		// the single login dialog.
		Appareil appareil = Appareil.demarrer(reglages("preference.gpsBluetoothUtilise=true"));
		try {
			assertEquals(1, appareil.getDialogues().size());
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void horsCaptureGpsLaPatrouilleNAfficheAucunBoutonVide() throws Exception {
		Appareil appareil = jusquAuModule();
		try {
			// un module de patrouille sans capture GPS (les données du serveur restent en mémoire
			// d'un test à l'autre : elles sont remises à la fin)
			MapDescription parametres = IdentificationControleurFactory.getInstance().getModuleMetier().getParametres();
			// An empty parameter map gives a patrol module without GPS capture; the earlier map
			// was kept so it can be put back.
			IdentificationControleurFactory.getInstance().getModuleMetier().setParametres(new MapDescription());
			// Rebuilds the main screen for the module with its new parameters.
			PrismAndroidActivity.getInstance().refreshNouvelEcranModule();
			idle();
			TabHost onglets = PrismAndroidActivity.getInstance().getTabHost();
			// The patrol screen is built from the current tab's intent so it can act on the main
			// screen's permanent-button area.
			Robolectric.buildActivity(PatrouillageActivity.class, shadowOf(shadowOf(onglets).getCurrentTabSpec()).getContentAsIntent()).setup();
			assertEquals(View.GONE, PrismAndroidActivity.getInstance().findViewById(R.id.zoneSud).getVisibility());
			IdentificationControleurFactory.getInstance().getModuleMetier().setParametres(parametres);
		} finally {
			appareil.arreter();
		}
	}

	@Test
	public void lEquipageIdentifieParLeCompagnonArriveSurLOngletDuModule() throws Exception {
		// Enables the scoop preference, so the crew is identified through the companion instead of
		// the login dialog.
		Appareil appareil = Appareil.demarrer(reglages("preference.scoopActive=true"));
		try {
			// The companion reports an activity, after which the main screen must reach the module
			// tab tagged mm.
			appareil.getCompagnon().notifierActivite(1);
			attendre(() -> "mm".equals(PrismAndroidActivity.getInstance().getTabHost().getCurrentTabTag()));
			// The login dialog shown at startup must be closed by then.
			assertFalse(appareil.getDialogues().get(0).isShowing());
			assertOnglet(PatrouillageActivity.class);
		} finally {
			appareil.arreter();
		}
	}

	/** Les réglages de l'appareil et une ligne de plus (qui l'emporte sur la sienne). */
	private static File reglages(String ligne) throws Exception {
		// A fresh temporary file, deleted when the JVM exits, holds the default settings and the
		// extra line.
		File fichier = File.createTempFile("appareil", ".properties");
		fichier.deleteOnExit();
		// The text is read as UTF-8 and the line is added after a newline; being last, it wins
		// over an earlier entry for the same key when the file is loaded as properties.
		Files.write(fichier.toPath(), (new String(Files.readAllBytes(new File(Appareil.REGLAGES).toPath()), StandardCharsets.UTF_8)
				+ "\n" + ligne + "\n").getBytes(StandardCharsets.UTF_8));
		return fichier;
	}

	/** Laisse tourner l'application jusqu'à ce que la condition soit vraie (10 s au plus). */
	private static void attendre(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of idle plus a 50 ms sleep, about 10 s, ending as soon as the condition
		// holds.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		// The condition is called once more, so a timeout becomes an assertion failure.
		assertTrue(condition.call());
	}

	/**
	 * Runs the tasks queued on the main looper, so a click's effects, such as a new dialog, exist
	 * before the next lookup.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Choix du module puis du circuit, par leur rang. */
	private static void choisir(int module, int circuit) {
		// Idles first so that the module dialog is the latest one.
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(module);
		// The second click goes to the circuit dialog that the module click opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(circuit);
		idle();
	}

	/** Paramètres de fin de service du serveur (kilométrage à l'arrivée) saisis et validés. */
	private static void finDeService() {
		AlertDialog parametres = ShadowAlertDialog.getLatestAlertDialog();
		// The first shown field of the end-of-service dialog takes the arrival mileage, validated
		// by the negative button as at service start.
		champs(parametres.getWindow().getDecorView(), 0).setText("12400");
		parametres.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Le menu de l'écran principal, puis l'entrée de l'action donnée ; rend le menu. */
	private static AlertDialog menu(int action) {
		// The menu button of the main activity opens the menu dialog, which is the latest one when
		// entree searches it.
		PrismAndroidActivity.getInstance().findViewById(R.id.boutonMenu).performClick();
		return entree(ShadowAlertDialog.getLatestAlertDialog(), action);
	}

	/** L'entrée de l'action donnée dans le menu. */
	private static AlertDialog entree(AlertDialog menu, int action) {
		// Finds the entry by its action id rather than its rank; an action that isn't in the menu
		// makes getItem run past the end and throw.
		ListAdapter entrees = menu.getListView().getAdapter();
		int i = 0;
		while (((MenuListAdapter.MenuItem) entrees.getItem(i)).action != action) {
			i++;
		}
		shadowOf(menu).clickOnItem(i);
		idle();
		// Returns the same dialog so a caller can pick another entry from it later, as the logout
		// test does.
		return menu;
	}

	/**
	 * The module screen lives in the tab tagged mm; checks that this tab is current and that its
	 * content intent targets the given activity class.
	 */
	private static void assertOnglet(Class<?> ecran) {
		TabHost onglets = PrismAndroidActivity.getInstance().getTabHost();
		assertEquals("mm", onglets.getCurrentTabTag());
		assertEquals(ecran.getName(), shadowOf(shadowOf(onglets).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	/** Le n-ième champ de saisie de la vue. */
	public static EditText champs(View vue, int n) {
		// Collects the shown EditText views in depth-first order and returns the n-th one; an
		// index past the count throws.
		List<EditText> trouves = new ArrayList<EditText>();
		chercher(vue, trouves);
		return trouves.get(n);
	}

	/**
	 * Hidden text fields are skipped, so the ranks used by champs count only the fields that are
	 * shown.
	 */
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

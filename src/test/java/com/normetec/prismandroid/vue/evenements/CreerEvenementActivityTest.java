/*
 * Drives CreerEvenementActivity under Robolectric through the form's managers and views, then
 * reads the saved events back from the event manager. Each test starts from a logged-in agent set
 * up in connecter, builds its nature with the helpers at the bottom of the class, fills fields
 * through the first view of a given type in each manager, and calls enregistrer directly. The
 * tests cover required fields, OneDrive file choice against a local HTTP server, GPS and manual
 * localisation, the choice-image dialog and its behaviour on rotation, new versions on edit,
 * display restrictions, and shortcut preselection.
 */
package com.normetec.prismandroid.vue.evenements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.RaccourciNature;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.champs.ChampAbstrait;
import com.normetec.prismandroid.model.evenements.champs.ChampChoixImage;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampEntier;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.champs.ChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.champs.ChampOneDrive;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionAbstrait;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionChoixUnique;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionDefinition;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionEtatEvenement;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionProfil;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampEntier;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.evenements.manager.ComposantManager;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismcentral.beans.Profil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saisie d'un événement : création, modification et restrictions du formulaire, jusqu'à la base des événements.
 */
@RunWith(RobolectricTestRunner.class)
public class CreerEvenementActivityTest {

	/**
	 * This is the Robolectric application, used for system services, the activity intents and the
	 * event manager.
	 */
	private Context context;

	@Before
	public void connecter() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		context = app;
		// Fine location is granted by default; the test without position permission revokes it
		// again.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		IIdentificationControleur identification = IdentificationControleurFactory.getInstance();
		identification.initialiser();
		Profil profil = new Profil();
		profil.setId(1L);
		profil.setName("Agent");
		// The profile name "Agent" differs from the "Chef" profile tested by the profile
		// restriction, so that field stays disabled.
		profil.setActions(Arrays.asList(42, 44));
		Utilisateur agent = new Utilisateur();
		agent.setCode("agent1");
		agent.setNom("Agent");
		agent.setIdProfil(1L);
		PreInitReponse preinit = new PreInitReponse();
		preinit.setProfils(Collections.singletonList(profil));
		preinit.setUtilisateurs(Collections.singletonList(agent));
		preinit.setConfiguration(new HashMap<String, String>());
		preinit.setNatures(Collections.<NatureOuRaccourci> singletonList(nature()));
		// The pre-init data is written to the app's private file and closed by try-with-resources
		// before identification is used any further.
		try (ObjectOutputStream sortie = new ObjectOutputStream(app.openFileOutput("preinit.ser", Context.MODE_PRIVATE))) {
			sortie.writeObject(preinit);
		}
		identification.getUtilisateurs();
		Vehicule vehicule = new Vehicule();
		vehicule.setCode("VL1");
		// After this login, saved events carry the code agent1, as the first test checks.
		identification.ScoopSeConnecter(agent, vehicule, null, null);
	}

	@Test
	public void champObligatoireVideRefusePuisEvenementEnregistreEtListe() {
		// A bare host activity is used so that ActionUtils can fire its intent; that intent is
		// then taken from the shadow and used to start the real screen.
		Activity hote = Robolectric.buildActivity(Activity.class).setup().get();
		ActionUtils.creationEvenement(hote, "NID");
		CreerEvenementActivity activite = demarrer(Shadows.shadowOf(hote).getNextStartedActivity());
		// The required comment is still empty, so saving is refused and the event list stays
		// empty.
		assertFalse(activite.enregistrer());
		assertTrue(evenements().isEmpty());

		vue(manager(activite, "commentaire"), EditText.class).setText("Chaussée déformée");
		ComposantManager description = manager(activite, "description");
		// Index 2 is "Autre", the other-choice index of this field, so the free text typed next
		// becomes the stored description "Très grand".
		choisir(vue(description, Spinner.class), 2);
		vue(description, EditText.class).setText("Très grand");
		// The first CheckBox in the view is "Gauche", which is why only Gauche appears in the
		// selection.
		vue(manager(activite, "voies"), CheckBox.class).setChecked(true);
		// The text "3" is stored as the integer 3 in ValeurChampEntier.
		vue(manager(activite, "nombre"), EditText.class).setText("3");
		assertTrue(activite.enregistrer());

		List<EvenementAvecDistance> liste2 = evenements();
		assertEquals(1, liste2.size());
		ValeurNature vn = liste2.get(0).e.getValeurNature();
		assertEquals("NID", vn.getCode());
		assertEquals("Chaussée déformée", ((ValeurChampTexte) vn.getValeurChamp("commentaire")).getValeur());
		assertEquals("Très grand", ((ValeurChampCollectionChoixUnique) vn.getValeurChamp("description")).getValeur());
		assertEquals(Arrays.asList("Gauche"), ((ValeurChampMultiCheckBox) vn.getValeurChamp("voies")).getValeursSelectionnee());
		assertEquals(3, ((ValeurChampEntier) vn.getValeurChamp("nombre")).getValeur());
		assertEquals("agent1", liste2.get(0).e.getCodeUtilisateur());
		// A successful save also finishes the activity.
		assertTrue(activite.isFinishing());
	}

	@Test
	public void fichierOneDriveChoisiDansLeDossierRacine() throws Exception {
		HttpServer serveur = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		serveur.createContext("/", echange -> {
			// Requests whose path ends in /token get an access token, and every other request gets
			// a root listing with one folder, "Plans", and one file, "rapport.pdf".
			byte[] corps = (echange.getRequestURI().getPath().endsWith("/token") ? "{\"access_token\":\"j\",\"expires_in\":3600}"
					: "{\"value\":[{\"id\":\"d1\",\"name\":\"Plans\",\"folder\":{}},{\"id\":\"f1\",\"name\":\"rapport.pdf\"}]}")
					.getBytes("UTF-8");
			echange.sendResponseHeaders(200, corps.length);
			echange.getResponseBody().write(corps);
			echange.close();
		});
		serveur.start();
		try {
			Map<String, String> configuration = IdentificationControleurFactory.getInstance().getConfigurationMap();
			// Both the login and Graph URLs point at the local server, so no outside service is
			// contacted.
			configuration.put("mce.onedrive.login.url", "http://localhost:" + serveur.getAddress().getPort());
			configuration.put("mce.onedrive.graph.url", "http://localhost:" + serveur.getAddress().getPort());
			configuration.put("mce.onedrive.drive", "drive1");
			configuration.put("oneDriveAuthorityID", "tenant");
			Nature n = nature();
			ChampOneDrive fichiers = new ChampOneDrive("fichiers");
			// The new field is required, so saving is refused until a file is picked, even with
			// the comment filled in.
			fichiers.setObligatoire(true);
			ajouter(n, fichiers, null);
			CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", n));
			vue(manager(activite, "commentaire"), EditText.class).setText("Plan joint");
			assertFalse(activite.enregistrer());

			GridView grille = vue(manager(activite, "fichiers"), GridView.class);
			// Both entries of the root listing are shown.
			assertEquals(2, grille.getAdapter().getCount());
			// Position 1 is rapport.pdf, the second entry of the listing, and it is the value
			// saved.
			grille.performItemClick(null, 1, 1);
			assertTrue(activite.enregistrer());
			assertEquals(Arrays.asList("rapport.pdf"),
					((ValeurChampMultiCheckBox) evenements().get(0).e.getValeurNature().getValeurChamp("fichiers")).getValeursSelectionnee());
		} finally {
			serveur.stop(0);
		}
	}

	@Test
	public void localisationParLaPositionGps() {
		// The provider comes from configuration so the simulated fix reaches the same provider the
		// activity listens to.
		String fournisseur = ConfigurationControleurFactory.getInstance().getLocalisationProvider();
		ShadowLocationManager positions = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		positions.setProviderEnabled(fournisseur, true);
		Nature n = nature();
		// The known position from nature() is replaced by the value of a new ChampLocalisation,
		// which has no position set.
		n.getLocalisation().setValeurChamp(new ChampLocalisation("localisation").getValeurChamp());
		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", n).putExtra("repositionnement", true));
		vue(manager(activite, "commentaire"), EditText.class).setText("Glissière arrachée");
		// With no position yet, saving is refused even though the comment is filled in.
		assertFalse(activite.enregistrer());

		Location fix = new Location(fournisseur);
		fix.setLongitude(5.72);
		fix.setLatitude(45.19);
		fix.setTime(System.currentTimeMillis());
		positions.simulateLocation(fix);
		// Running the main looper lets the posted location callbacks run before the next save.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activite.enregistrer());
		Position debut = evenements().get(0).e.getLocalisation().getPositionDebut();
		// X receives the longitude and Y the latitude of the fix.
		assertEquals(5.72f, debut.getX(), 1e-4);
		assertEquals(45.19f, debut.getY(), 1e-4);
	}

	@Test
	public void localisationSaisieSansPermissionDePosition() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Nature n = nature();
		n.getLocalisation().setValeurChamp(new ChampLocalisation("localisation").getValeurChamp());
		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", n));
		// Without the permission, the manual PR entry view is still present in the localisation
		// view.
		assertTrue(manager(activite, "localisation").getView().findViewById(R.id.prDebut) != null);
	}

	@Test
	public void boutonPrDepuisLeGpsSansCartographie() {
		String fournisseur = ConfigurationControleurFactory.getInstance().getLocalisationProvider();
		ShadowLocationManager positions = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		positions.setProviderEnabled(fournisseur, true);
		Nature n = nature();
		n.getLocalisation().setValeurChamp(new ChampLocalisation("localisation").getValeurChamp());
		// There is no repositionnement extra here, so the position reaches the field only through
		// the button click.
		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", n));
		vue(manager(activite, "commentaire"), EditText.class).setText("Panneau couché");
		Location fix = new Location(fournisseur);
		fix.setLongitude(3.88);
		fix.setLatitude(43.61);
		fix.setTime(System.currentTimeMillis());
		positions.simulateLocation(fix);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		manager(activite, "localisation").getView().findViewById(R.id.buttonPrDebutFromGps).performClick();
		assertTrue(activite.enregistrer());
		// The saved latitude is the one from the simulated fix, 43.61.
		assertEquals(43.61f, evenements().get(0).e.getLocalisation().getPositionDebut().getY(), 1e-4);
	}

	@Test
	public void choixImageSansAutreChoixOuvertEtEnregistre() {
		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", natureAvecChoixImage()));
		vue(manager(activite, "commentaire"), EditText.class).setText("Revêtement");
		// The button opens DialogChoixImage, and running the looper shows it.
		manager(activite, "etat").getView().findViewById(R.id.button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Item 1 is "Mauvais", the second value of etat, and it is passed to the manager through
		// the dialog's click handler.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(activite.enregistrer());
		assertEquals("Mauvais", ((ValeurChampCollectionChoixUnique) evenements().get(0).e.getValeurNature().getValeurChamp("etat")).getValeur());
	}

	@Test
	public void choixImageOuvertFermeApresUneRotation() {
		ActivityController<CreerEvenementActivity> ecran = ecran(new Intent().putExtra("nature", natureAvecChoixImage()));
		manager(ecran.get(), "etat").getView().findViewById(R.id.button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The rebuilt dialog fragment has no manager, so its onCreate dismisses it and no fragment
		// with the CHOIX_IMAGE tag is left.
		ecran.recreate();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ecran.get().getFragmentManager().findFragmentByTag("CHOIX_IMAGE"));
	}

	@Test
	public void modificationEnregistreUneNouvelleVersion() {
		CreerEvenementActivity creation = demarrer(new Intent().putExtra("nature", nature()));
		vue(manager(creation, "commentaire"), EditText.class).setText("Avant");
		assertTrue(creation.enregistrer());
		Evenement evenement = evenements().get(0).e;

		Activity hote = Robolectric.buildActivity(Activity.class).setup().get();
		// Opening the saved event for editing must prefill the form with its stored values.
		ActionUtils.modificationEvenement(hote, evenement);
		CreerEvenementActivity modification = demarrer(Shadows.shadowOf(hote).getNextStartedActivity());
		EditText commentaire = vue(manager(modification, "commentaire"), EditText.class);
		assertEquals("Avant", commentaire.getText().toString());
		commentaire.setText("Après");
		assertTrue(modification.enregistrer());

		List<EvenementAvecDistance> liste = evenements();
		assertEquals(1, liste.size());
		// Editing keeps a single event with the same reference id and raises its version number to
		// 2.
		assertEquals(evenement.getIdReference(), liste.get(0).e.getIdReference());
		assertEquals(2, liste.get(0).e.getNumVersion());
		assertEquals("Après", ((ValeurChampTexte) liste.get(0).e.getValeurNature().getValeurChamp("commentaire")).getValeur());
	}

	@Test
	public void restrictionsDeValeurEtatEtProfil() {
		Nature n = nature();
		// mesure is shown only when description equals "Grand"; cloture and reserve depend on the
		// event state and on the profile.
		ajouter(n, new ChampTexte("mesure"), new RestrictionChoixUnique(definition("description", "=", "Grand", null)));
		ajouter(n, new ChampTexte("cloture"), new RestrictionEtatEvenement(definition(null, "=", "modification", "false")));
		ajouter(n, new ChampTexte("reserve"), new RestrictionProfil(definition(null, "=", "Chef", "true")));
		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", n));
		// The adapter items list only the displayed fields: mesure is absent because description
		// is not yet Grand, and cloture is absent here, while reserve is listed but disabled.
		assertEquals(Arrays.asList("commentaire", "description", "voies", "nombre", "localisation", "reserve"), affiches(activite));
		assertFalse(vue(manager(activite, "reserve"), EditText.class).isEnabled());

		// Index 1 is "Grand", which satisfies the restriction, so mesure appears.
		choisir(vue(manager(activite, "description"), Spinner.class), 1);
		assertTrue(affiches(activite).contains("mesure"));
	}

	@Test
	public void raccourciChoisiPreselectionneSaDescription() {
		RaccourciNature raccourci = new RaccourciNature();
		raccourci.setCode("NID_GRAND");
		raccourci.setLabel("Gros nid de poule");
		raccourci.setNature(nature());
		raccourci.setIndexDescription(1);
		// Item 1 of the adapter is the shortcut, whose nature and description index are passed as
		// extras in the next step.
		NatureAdapter natures = new NatureAdapter(context, Arrays.<NatureOuRaccourci> asList(nature(), raccourci), false);
		assertEquals(2, natures.getCount());
		RaccourciNature choix = (RaccourciNature) natures.getItem(1);

		CreerEvenementActivity activite = demarrer(new Intent().putExtra("nature", choix.getNature()).putExtra("indexDescription",
				choix.getIndexDescription()));
		assertEquals(1, vue(manager(activite, "description"), Spinner.class).getSelectedItemPosition());
		// indexDescription 1 selects "Grand" both in the Spinner and as the value of the field.
		assertEquals("Grand", ((ChampDropListe) manager(activite, "description").getChamp()).getValeurSelectionnee());
	}

	/**
	 * Builds a new NID nature on every call, so fields added by one test never reach another; each
	 * label equals the field name.
	 */
	private static Nature nature() {
		Nature n = new Nature();
		n.setCode("NID");
		n.setLabel("Nid de poule");
		ChampTexte commentaire = new ChampTexte("commentaire");
		commentaire.setObligatoire(true);
		ChampDropListe description = new ChampDropListe("description");
		description.setValeurs(new ArrayList<String>(Arrays.asList("Petit", "Grand", "Autre")));
		// Index 2, "Autre", is the choice that switches the field to free text.
		description.setIndiceAutreChoix(2);
		ChampMultiCheckBox voies = new ChampMultiCheckBox("voies");
		voies.setValeurs(Arrays.asList("Gauche", "Droite"));
		// Localisation déjà connue, comme pour un événement associé
		ChampLocalisation localisation = new ChampLocalisation("localisation");
		Position position = new Position();
		position.setX(5.72f);
		position.setY(45.19f);
		localisation.setPositionDebut(position);
		localisation.setX(new float[] { 5.72f });
		localisation.setY(new float[] { 45.19f });
		for (ChampAbstrait champ : Arrays.asList(commentaire, description, voies, new ChampEntier("nombre"), localisation)) {
			champ.setLibelle(champ.getNom());
			n.getChamps().add(champ);
		}
		return n;
	}

	/**
	 * A null restriction adds the field with no display condition.
	 */
	private static void ajouter(Nature n, ChampAbstrait champ, RestrictionAbstrait restriction) {
		champ.setLibelle(champ.getNom());
		if (restriction != null) {
			champ.getRestrictions().add(restriction);
		}
		n.getChamps().add(champ);
	}

	/**
	 * The CHAMP_AFFICHAGE key of RestrictionEtatEvenement is set for every restriction type, and
	 * null values are stored as given.
	 */
	private static RestrictionDefinition definition(String champ, String operateur, String valeur, String affichage) {
		RestrictionDefinition d = new RestrictionDefinition();
		d.put(RestrictionDefinition.CHAMP, champ);
		d.put(RestrictionDefinition.OPERATEUR, operateur);
		d.put(RestrictionDefinition.VALEUR, valeur);
		d.put(RestrictionEtatEvenement.CHAMP_AFFICHAGE, affichage);
		return d;
	}

	/** Choix de l'agent dans une liste déroulante */
	private static void choisir(Spinner liste, int position) {
		liste.setSelection(position);
		// The listener is called directly so the manager reacts at once, without waiting for the
		// widget to notify it.
		liste.getOnItemSelectedListener().onItemSelected(liste, null, position, position);
	}

	private CreerEvenementActivity demarrer(Intent intent) {
		return ecran(intent).get();
	}

	private ActivityController<CreerEvenementActivity> ecran(Intent intent) {
		// setup runs the activity through creation and resume, so its form is built when this
		// returns; the controller is kept for tests that recreate the screen.
		return Robolectric.buildActivity(CreerEvenementActivity.class, intent.setClass(context, CreerEvenementActivity.class)).setup();
	}

	/** nature avec un champ choix image "etat" : Bon, Mauvais */
	private Nature natureAvecChoixImage() {
		Nature n = nature();
		ChampChoixImage etat = new ChampChoixImage("etat");
		etat.setValeurs(Arrays.asList("Bon", "Mauvais"));
		ajouter(n, etat, null);
		return n;
	}

	private List<EvenementAvecDistance> evenements() {
		return EvenementManagerFactory.getInstance(context).listerEvenements(0);
	}

	/**
	 * This relies on the layout shape: the first child of the content root is a LinearLayout whose
	 * first child is the form ListView.
	 */
	private static ChampEvenementListAdapter adapter(CreerEvenementActivity activite) {
		LinearLayout vue = (LinearLayout) ((ViewGroup) activite.findViewById(android.R.id.content)).getChildAt(0);
		return (ChampEvenementListAdapter) ((ListView) vue.getChildAt(0)).getAdapter();
	}

	/**
	 * Searches all managers, including those of hidden fields; an unknown name fails with an
	 * AssertionError carrying the name.
	 */
	private static ComposantManager manager(CreerEvenementActivity activite, String nom) {
		for (ComposantManager m : adapter(activite).getManagers()) {
			if (m.getChamp().getNom().equals(nom)) {
				return m;
			}
		}
		throw new AssertionError(nom);
	}

	/**
	 * Reads adapter items up to getCount, so it lists only the fields currently displayed, in
	 * display order.
	 */
	private static List<String> affiches(CreerEvenementActivity activite) {
		List<String> noms = new ArrayList<String>();
		for (int i = 0; i < adapter(activite).getCount(); i++) {
			noms.add(((ComposantManager) adapter(activite).getItem(i)).getChamp().getNom());
		}
		return noms;
	}

	/** Première vue du type donné dans la vue du composant */
	private static <T extends View> T vue(ComposantManager manager, Class<T> type) {
		// The views are walked breadth first, so the match closest to the root wins, and among
		// siblings the first child wins.
		List<View> aVoir = new ArrayList<View>(Collections.singletonList(manager.getView()));
		while (!aVoir.isEmpty()) {
			View v = aVoir.remove(0);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					aVoir.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		// No view of the type means the test is wrong, so it fails with the type's simple name.
		throw new AssertionError(type.getSimpleName());
	}
}

/*
 * Exercises the launcher activity under Robolectric from several angles. It covers the permission
 * path the launcher starts, how a first and a second refusal are handled, and the battery and
 * overlay settings screens that follow a full grant. It also covers the permanent action button,
 * the menu, the preferences screen reached on first launch with its init, restore and save
 * buttons, and the identification dialog fed from a serialized pre-initialisation file. The static
 * flag of PermissionsActivity is reset before each test, and several tests grant the full
 * permission set through a shared helper before building the activity. Asynchronous work is
 * awaited by sleeping and draining the main looper in bounded loops.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrismAndroidActivityTest {

	@Before
	public void oublieLaVerificationDesPermissions() throws Exception {
		// PermissionsActivity garde le résultat de sa vérification pour tout le processus.
		Field dejaVerifie = PermissionsActivity.class.getDeclaredField("alreadyCheck");
		// The field is private and static, so it is opened by reflection and written with a null
		// target; left true by an earlier test, it would change which path the launcher takes.
		dejaVerifie.setAccessible(true);
		dejaVerifie.setBoolean(null, false);
	}

	@Test
	public void sansPermissionLeLanceurOuvreLeParcoursDesPermissions() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();

		// This test grants no permission, so the first activity the launcher starts is the
		// permission path; getNextStartedActivity also removes that intent from the shadow's
		// queue.
		Intent suivant = shadowOf(activity).getNextStartedActivity();

		assertEquals(PermissionsActivity.class.getName(), suivant.getComponent().getClassName());
		// Building the launcher also makes it the instance returned by the static getter.
		assertEquals(activity, PrismAndroidActivity.getInstance());
	}

	/** Le parcours des permissions ouvert par le lanceur. */
	private static PermissionsActivity parcours(PrismAndroidActivity principale) {
		// Consumes the launcher's next started intent, so it must be called once per launcher and
		// before anything else reads that queue.
		return Robolectric.buildActivity(PermissionsActivity.class, shadowOf(principale).getNextStartedActivity()).setup().get();
	}

	/** La réponse de l'utilisateur à la dernière demande de permission, rendue comme par le système. */
	private static void repondre(PermissionsActivity parcours, int reponse) {
		// Replays the answer the way the framework does: the hidden
		// Activity.dispatchRequestPermissionsResult is called by reflection with the last
		// request's code and an intent holding the requested names and a one-entry result array,
		// which the framework routes to onRequestPermissionsResult.
		ShadowActivity.PermissionsRequest demande = shadowOf(parcours).getLastRequestedPermission();
		Intent resultat = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, demande.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { reponse });
		ReflectionHelpers.callInstanceMethod(Activity.class, parcours, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, demande.requestCode), ClassParameter.from(Intent.class, resultat));
	}

	@Test
	public void unPremierRefusEstRetenuEtLeSecondTermineLApplication() {
		PrismAndroidActivity principale = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		PermissionsActivity parcours = parcours(principale);
		// The first permission asked for; after the first refusal the same one is expected to be
		// asked again.
		String permission = shadowOf(parcours).getLastRequestedPermission().requestedPermissions[0];

		repondre(parcours, PackageManager.PERMISSION_DENIED);
		// The first refusal is stored in the default preferences under the permission name
		// followed by "_refused", and the path stays open.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(parcours).getBoolean(permission + "_refused", false));
		assertFalse(parcours.isFinishing());
		assertEquals(permission, shadowOf(parcours).getLastRequestedPermission().requestedPermissions[0]);

		repondre(parcours, PackageManager.PERMISSION_DENIED);
		// A second refusal clears the application's user data and finishes both the path and the
		// launcher.
		assertTrue(shadowOf((ActivityManager) parcours.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
		assertTrue(parcours.isFinishing());
		assertTrue(principale.isFinishing());
	}

	@Test
	public void toutAccordeLApplicationRepart() {
		Application app = toutesPermissions();
		// Everything is granted except the camera, so the path still has the camera to ask for.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		PrismAndroidActivity principale = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		PermissionsActivity parcours = parcours(principale);
		// The camera is granted before the answer is replayed, so any check made while handling
		// the answer sees it as granted.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		repondre(parcours, PackageManager.PERMISSION_GRANTED);
		// l'écran des réglages de la batterie, puis celui de la superposition
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("com.normetec.prismandroid.cd34.rec", true);
		// Answers the battery screen, the first screen started for a result, after battery
		// optimizations have been marked as ignored for that package.
		shadowOf(parcours).receiveResult(shadowOf(parcours).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent superposition = shadowOf(parcours).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, superposition.getAction());
		// Overlay drawing is allowed before the overlay screen returns, and the idle then runs
		// what the path posts after that last step.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(parcours).receiveResult(superposition, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		// Once every step has passed, the path starts the launcher again and an alarm created by
		// the application's own package is scheduled.
		assertEquals(PrismAndroidActivity.class.getName(), shadowOf(parcours).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getPackageName(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation.getCreatorPackage());
	}

	@Test
	public void leBoutonPermanentPasseDUnModeALAutreEtTransmetLesNotifications() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		// Records each notification as type, state and message; the two-argument call arrives with
		// a null message, as the expected "SPEED 12 null" shows.
		final List<String> recues = new ArrayList<String>();
		activity.setActionPermanenteListener(new IActionPermanente() {
			@Override
			public void init() {
			}

			@Override
			public void setActionPermanente(Button bouton) {
			}

			@Override
			public void notifyAction(ACTION_TYPE type, int etat, String message, Object donnee) {
				recues.add(type + " " + etat + " " + message);
			}
		});

		activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.SPEED, 12);
		activity.notifyActionPermanente(IActionPermanente.ACTION_TYPE.POINT_PASSAGE, 1, "Pont", null);
		// Lets anything the notifications queued on the main looper run before the button is set
		// up and checked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.getActionPermanenteView().initVuePointParticulier("Pont");

		assertEquals("[SPEED 12 null, POINT_PASSAGE 1 Pont]", recues.toString());
		assertEquals(ActionPermanenteView.TAG_POINT_PASSAGE, activity.getActionPermanente().getTag());
		// After initVuePointParticulier the permanent button is the waypoint button: it is tagged
		// TAG_POINT_PASSAGE and labelled with the name given.
		assertEquals("Pont", activity.getActionPermanente().getText().toString());
	}

	@Test
	public void leMenuOuvreLesPreferences() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		// Drops the intent the launcher started during setup, so the next one read is the one the
		// menu starts.
		shadowOf(activity).getNextStartedActivity();

		activity.findViewById(R.id.boutonMenu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entrees = menu.getListView().getAdapter();
		// The preferences entry is found by its action id rather than by its position; if no entry
		// matches, nothing is clicked and the next started intent is null.
		for (int i = 0; i < entrees.getCount(); i++) {
			if (((MenuListAdapter.MenuItem) entrees.getItem(i)).action == R.id.menuPreferences) {
				shadowOf(menu).clickOnItem(i);
			}
		}

		assertEquals(PrismPreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static Application toutesPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		// le stockage partagé de l'appareil, que l'accès à tous les fichiers couvre
		ShadowEnvironment.addExternalDir("stockage");
		// Grants the permission set these tests need, so the launcher does not open the permission
		// path.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
		return app;
	}

	@Test
	public void auPremierLancementLaConfigurationSOuvre() {
		// With every permission granted and no configuration stored, the launcher's first start is
		// the preferences screen.
		toutesPermissions();
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();

		Intent suivant = shadowOf(activity).getNextStartedActivity();

		assertEquals(PrismPreferencesActivity.class.getName(), suivant.getComponent().getClassName());
	}

	/** L'écran des préférences ouvert au premier lancement, la zone routière saisie, puis l'un de ses boutons. */
	private static void preferences(Intent premierLancement, String zone, int bouton) throws Exception {
		// Starts the preferences screen from the launcher's first-launch intent, so it behaves as
		// it would on a first start.
		ActivityController<PrismPreferencesActivity> ecran = Robolectric.buildActivity(PrismPreferencesActivity.class, premierLancement).setup();
		// commit writes synchronously, so the button below reads the zone just set.
		PreferenceManager.getDefaultSharedPreferences(ecran.get()).edit().putString("zoneRoutiere", zone).commit();
		Preference p = ecran.get().findPreference(ecran.get().getString(bouton));
		// Calls the click listener directly with the preference found under the button's string
		// key, as a tap would.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		assertTrue(ecran.get().isFinishing());
		// Tearing the screen down runs its closing steps; the sleep lets work running off the main
		// thread progress, and the idle then runs what it posted back.
		ecran.pause().stop().destroy();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lesPreferencesEnregistrentReinitialisentLesEvenementsEtRestaurentLesValeursParDefaut() throws Exception {
		Application app = toutesPermissions();
		SharedPreferences valeurs = PreferenceManager.getDefaultSharedPreferences(app);
		PrismAndroidActivity principale = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		Intent premierLancement = shadowOf(principale).getNextStartedActivity();
		// An empty pre-init file is created so that each button's effect on it can be seen.
		app.openFileOutput("preinit.ser", 0).close();

		valeurs.edit().putLong("DATE_DERNIER_RECEPTION_EVENEMENT", 5).commit();
		// Init with an empty zone resets the last event reception date from 5 to -1 and keeps the
		// pre-init file.
		preferences(premierLancement, "", R.string.init);
		assertEquals(-1, valeurs.getLong("DATE_DERNIER_RECEPTION_EVENEMENT", 0));
		assertTrue(app.getFileStreamPath("preinit.ser").exists());

		// Restore removes the stored zone and deletes the pre-init file.
		preferences(premierLancement, "34", R.string.restore);
		assertFalse(valeurs.contains("zoneRoutiere"));
		assertFalse(app.getFileStreamPath("preinit.ser").exists());

		// enregistrée, une autre zone efface les données de pré-init ; chaque fermeture relance l'application
		app.openFileOutput("preinit.ser", 0).close();
		preferences(premierLancement, "12", R.string.save);
		assertFalse(app.getFileStreamPath("preinit.ser").exists());
		assertEquals(app.getPackageName(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation.getCreatorPackage());
	}

	@Test
	public void barreDEtatPuisMotDePasseFauxRefuseEtBonMotDePasseVersLeChoixDuModule() throws Exception {
		Application app = toutesPermissions();
		// The configuration flag set to true keeps the launcher from opening the preferences
		// screen, so it goes on to identification.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(IConfigurationControleur.CONFIGURATION_INITIALISEE_KEY, true).commit();
		Utilisateur utilisateur = new Utilisateur();
		utilisateur.setCode("jdupont");
		utilisateur.setNom("Dupont");
		// Only the hash of "secret" is stored, built with MetierCommun's hashing, so typing
		// "secret" must match it.
		utilisateur.setPasswordHash(MetierCommun.instanceOf().hashPassword("secret"));
		Vehicule vehicule = new Vehicule();
		vehicule.setCode("V1");
		PreInitReponse preInit = new PreInitReponse();
		preInit.setUtilisateurs(Collections.singletonList(utilisateur));
		preInit.setVehicules(Collections.singletonList(vehicule));
		// Written to preinit.ser in the app's private files, where the launcher is expected to
		// find one user and one vehicle.
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("preinit.ser", 0))) {
			out.writeObject(preInit);
		}

		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		// Waits at most 100 rounds of 50 ms, about 5 s, for a dialog to appear, draining the main
		// looper each round.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView heure = (TextView) activity.findViewById(R.id.textViewHeure);
		// Same bounded wait, this time for the status bar clock to get its first text.
		for (int i = 0; i < 100 && heure.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The clock shows hours, minutes and seconds as two digits each, for example 09:05:30.
		assertTrue(heure.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		AlertDialog identification = ShadowAlertDialog.getLatestAlertDialog();
		// The password field has no id lookup here; it is found by walking the dialog's view tree.
		EditText motDePasse = champMotDePasse(identification.getWindow().getDecorView());

		motDePasse.setText("faux");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A wrong password leaves the dialog open, with the invalid password message set as the
		// field's error.
		assertEquals(activity.getString(R.string.motDePasseInvalide), String.valueOf(motDePasse.getError()));

		motDePasse.setText("secret");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The right password closes identification and opens the module choice dialog, which is
		// recognised by its title.
		assertFalse(identification.isShowing());
		assertEquals(activity.getString(R.string.choixModule),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static EditText champMotDePasse(View vue) {
		// Depth-first search that returns the first EditText whose input type has the password
		// variation bit set, or null when the tree has none; since this is a bit mask, any
		// variation sharing that bit also matches.
		if (vue instanceof EditText && (((EditText) vue).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
			return (EditText) vue;
		}
		if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				EditText trouve = champMotDePasse(((ViewGroup) vue).getChildAt(i));
				if (trouve != null) {
					return trouve;
				}
			}
		}
		return null;
	}
}

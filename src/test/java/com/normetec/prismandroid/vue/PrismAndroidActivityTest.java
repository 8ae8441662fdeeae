package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
		dejaVerifie.setAccessible(true);
		dejaVerifie.setBoolean(null, false);
	}

	@Test
	public void sansPermissionLeLanceurOuvreLeParcoursDesPermissions() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();

		Intent suivant = shadowOf(activity).getNextStartedActivity();

		assertEquals(PermissionsActivity.class.getName(), suivant.getComponent().getClassName());
		assertEquals(activity, PrismAndroidActivity.getInstance());
	}

	@Test
	public void leBoutonPermanentPasseDUnModeALAutreEtTransmetLesNotifications() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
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
		shadowOf(Looper.getMainLooper()).idle();
		activity.getActionPermanenteView().initVuePointParticulier("Pont");

		assertEquals("[SPEED 12 null, POINT_PASSAGE 1 Pont]", recues.toString());
		assertEquals(ActionPermanenteView.TAG_POINT_PASSAGE, activity.getActionPermanente().getTag());
		assertEquals("Pont", activity.getActionPermanente().getText().toString());
	}

	@Test
	public void leMenuOuvreLesPreferences() {
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivity();

		activity.findViewById(R.id.boutonMenu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entrees = menu.getListView().getAdapter();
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
		toutesPermissions();
		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();

		Intent suivant = shadowOf(activity).getNextStartedActivity();

		assertEquals(PrismPreferencesActivity.class.getName(), suivant.getComponent().getClassName());
	}

	@Test
	public void barreDEtatPuisMotDePasseFauxRefuseEtBonMotDePasseVersLeChoixDuModule() throws Exception {
		Application app = toutesPermissions();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(IConfigurationControleur.CONFIGURATION_INITIALISEE_KEY, true).commit();
		Utilisateur utilisateur = new Utilisateur();
		utilisateur.setCode("jdupont");
		utilisateur.setNom("Dupont");
		utilisateur.setPasswordHash(MetierCommun.instanceOf().hashPassword("secret"));
		Vehicule vehicule = new Vehicule();
		vehicule.setCode("V1");
		PreInitReponse preInit = new PreInitReponse();
		preInit.setUtilisateurs(Collections.singletonList(utilisateur));
		preInit.setVehicules(Collections.singletonList(vehicule));
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("preinit.ser", 0))) {
			out.writeObject(preInit);
		}

		PrismAndroidActivity activity = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView heure = (TextView) activity.findViewById(R.id.textViewHeure);
		for (int i = 0; i < 100 && heure.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(heure.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		AlertDialog identification = ShadowAlertDialog.getLatestAlertDialog();
		EditText motDePasse = champMotDePasse(identification.getWindow().getDecorView());

		motDePasse.setText("faux");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(activity.getString(R.string.motDePasseInvalide), String.valueOf(motDePasse.getError()));

		motDePasse.setText("secret");
		identification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(identification.isShowing());
		assertEquals(activity.getString(R.string.choixModule),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static EditText champMotDePasse(View vue) {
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

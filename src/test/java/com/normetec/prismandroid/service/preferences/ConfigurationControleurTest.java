/*
 * Tests the configuration controller against the app's default shared preferences. Values given to
 * set are held back until save writes them, and the getters read the stored keys. The first-launch
 * check opens the preferences screen on its first call and not on the repeat with the same
 * argument, 7.
 */
package com.normetec.prismandroid.service.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.vue.PrismPreferencesActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationControleurTest {
	private final IConfigurationControleur<Activity> config = ConfigurationControleurFactory.getInstance();

	/**
	 * The app context's default shared preferences, where the assertions expect the controller's
	 * keys to be stored.
	 */
	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(PrismApplication.getContext());
	}

	@Test
	public void lesReglagesSontEcritsAuSaveEtLusSousLeursCles() {
		// A value passed to set is not visible yet: the getter still returns an empty string until
		// save runs.
		config.set("serveur", "http://localhost:8080/prism/servlet/Prism");
		assertEquals("", config.getServeurUrl());
		config.save();
		assertEquals("http://localhost:8080/prism/servlet/Prism", preferences().getString("serveur", null));
		assertEquals("http://localhost:8080/prism/servlet/Prism", config.getServeurUrl());

		// Keys written straight into the preferences are read by the controller with no save, and
		// the thermosonde setting, never written, reads as false.
		preferences().edit().putBoolean("saleuseUtilisee", true).putString("cheminRepertoireStockage", "/data/prism").commit();
		assertTrue(config.isSaleuseUtilisee());
		assertFalse(config.isThermosondeUtilisee());
		// The storage path comes back with a trailing File.separator, so /data/prism becomes
		// /data/prism/ on Unix.
		assertEquals("/data/prism" + File.separator, config.getCheminRepertoireStockage());
	}

	@Test
	public void lePremierLancementOuvreLaConfigurationUneSeuleFois() {
		// A started activity gives Robolectric a place to record the intent the controller
		// launches.
		Activity activite = Robolectric.buildActivity(Activity.class).setup().get();

		assertTrue(config.afficherConfigurationPremierLancement(7));
		assertEquals(PrismPreferencesActivity.class.getName(), shadowOf(activite).getNextStartedActivity().getComponent().getClassName());
		// The second call with the same value returns false and starts nothing.
		assertFalse(config.afficherConfigurationPremierLancement(7));
		assertEquals(null, shadowOf(activite).getNextStartedActivity());
	}
}

/*
 * Covers the winter service screen. Picking a road condition button must reach the bound location
 * service and the log. A paired temperature probe's line must then show in the status bar, with
 * each value labelled and readable inside the alert frame. The second test needs a stored probe
 * address, a matching bonded Bluetooth device, every permission the manifest requests and a bound
 * SaleuseService before the main screen starts, and it then feeds the probe's line through the
 * shadow socket.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.AgentDeTest;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.saleuse.SaleuseService;

import hote.Onglets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Viabilité hivernale : la CCH choisie va au service de localisation et à la main courante.
 */
@RunWith(RobolectricTestRunner.class)
public class VhActivityTest {

	@Rule
	public AgentDeTest.EcranPrincipal principal = new AgentDeTest.EcranPrincipal();

	@Test
	public void laCchChoisieEstRelevee() throws Exception {
		LocalisationService.LocalisationBinder localisation = AgentDeTest.lierLocalisation();
		AgentDeTest.connecter(null, null, null);
		ModuleMetier vh = new ModuleMetier();
		// The module is chosen before the main screen starts, so the screen comes up in that
		// module.
		vh.setCode(5);
		vh.setNom("vh");
		vh.setLibelle("Viabilité hivernale");
		IdentificationControleurFactory.getInstance().choisirModuleMetier(vh);
		principal.demarrer();
		VhActivity activite = Robolectric.buildActivity(VhActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// C2 must become the location binder's current CCH and must end the latest log line.
		activite.findViewById(R.id.imageButtonC2).performClick();

		assertEquals("C2", localisation.getCch());
		List<String> commentaires = AgentDeTest.commentaires();
		assertTrue(commentaires.get(commentaires.size() - 1).endsWith("C2"));
	}

	/**
	 * La thermosonde appairée envoie sa ligne ; la barre d'état nomme chaque valeur, lisible dans
	 * le cadre rouge de l'alerte (chaussée sous 0 °C).
	 */
	@Test
	@Config(shadows = { Sonde.class, Onglets.class })
	public void lesValeursDeLaThermosondeSontNommeesEtLisiblesEnAlerte() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The address stored here must match the bonded device created below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("configurationInitialisee", true)
				.putBoolean("thermosondeUtilisee", true).putString("thermosondeBtAdress", "00:11:22:33:44:55").commit();
		ShadowEnvironment.addExternalDir("stockage");
		// Grants every permission the package's manifest requests, as read back from the package
		// manager.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		BluetoothDevice sonde = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Bluetooth is enabled and the probe bonded, so it can be found among the bonded devices
		// by its address.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(sonde));
		AgentDeTest.lierLocalisation();
		AgentDeTest.connecter(null, null, null);
		ModuleMetier vh = new ModuleMetier();
		vh.setNom("patrouillagevh");
		vh.setLibelle("Viabilité hivernale");
		IdentificationControleurFactory.getInstance().choisirModuleMetier(vh);
		// The service is created by Robolectric and its binder registered, so a bindService with
		// that intent connects to this instance.
		SaleuseService saleuse = Robolectric.setupService(SaleuseService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SaleuseService.class),
				new ComponentName(app, SaleuseService.class), saleuse.onBind(new Intent()));
		PrismAndroidActivity ecran = principal.demarrer();
		// The probe's line, ended by a newline: air 2.5, ground -0.5, humidity 85 and dew point
		// 0.5.
		shadowOf(sonde.createRfcommSocketToServiceRecord(null)).getInputStreamFeeder()
				.write("temperatureAir=2.5;temperatureSol=-0.5;tauxHumidite=85;temperaturePointRose=0.5\n".getBytes("UTF-8"));

		ViewGroup zone = (ViewGroup) ecran.findViewById(R.id.zoneTemperature);
		// The alert frame is set as the zone's background, so its appearance ends the wait of up
		// to 100 rounds of 50 ms.
		for (int i = 0; i < 100 && zone.getBackground() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> textes = new ArrayList<String>();
		for (int i = 0; i < zone.getChildCount(); i++) {
			textes.add(((TextView) zone.getChildAt(i)).getText().toString());
		}
		// Each value follows its label; humidity sent as 85 is shown as 85.0, so values are
		// displayed as parsed decimal numbers rather than as the raw text.
		assertEquals(Arrays.asList("Air", "2.5", "Route", "-0.5", "Humidité", "85.0", "Rosée", "0.5"), textes);
		// le cadre de l'alerte, 10 px, ne couvre pas les valeurs
		assertTrue(zone.getChildAt(0).getLeft() >= 10 && zone.getChildAt(0).getTop() >= 10);
	}

	/** La liaison série de la sonde appairée : la prise Bluetooth de Robolectric. */
	@Implements(BluetoothDevice.class)
	public static class Sonde extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Serves the insecure RFCOMM request from the shadow's regular RFCOMM socket, the kind
			// the test writes the probe line into.
			return createRfcommSocketToServiceRecord(uuid);
		}
	}
}

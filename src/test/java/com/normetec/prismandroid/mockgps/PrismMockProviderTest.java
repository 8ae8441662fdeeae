/*
 * Checks that a GPX file named by the gpxFilePath preference feeds the demo location provider,
 * under the FournisseursDeTest shadows. The choice dialog lists the file's points, and picking one
 * makes that point the last known location of PrismMockProvider.PROVIDER in the LocationManager.
 */
package com.normetec.prismandroid.mockgps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import positions.FournisseursDeTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FournisseursDeTest.class)
public class PrismMockProviderTest {

	@Test
	public void lePointChoisiDuGpxDevientLaPositionDeDemonstration() throws Exception {
		File gpx = File.createTempFile("demo", ".gpx");
		// One named waypoint and one track with a single point: the dialog lists the waypoint name
		// at index 0, and clicking index 1 picks the track, whose point 43.7/3.85 is expected
		// below.
		Files.write(gpx.toPath(), ("<gpx><wpt lat=\"43.665\" lon=\"3.87\"><name>PR 1 de la D1</name></wpt>"
				+ "<trk><name>Tournee nord</name><trkseg><trkpt lat=\"43.7\" lon=\"3.85\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		// Set and saved before the dialog is built, so the list can be filled from this file.
		ConfigurationControleurFactory.getInstance().set("gpxFilePath", gpx.getPath());
		ConfigurationControleurFactory.getInstance().save();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PrismMockProvider.getInstance().afficherChoixPosition(activity);
		AlertDialog choix = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("PR 1 de la D1", choix.getListView().getAdapter().getItem(0));
		shadowOf(choix).clickOnItem(1);

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// The position may arrive after the click returns, so the test polls up to 100 times every
		// 20 ms, about two seconds in all, before reading the coordinates.
		for (int i = 0; i < 100 && location == null; i++) {
			Thread.sleep(20);
			location = lm.getLastKnownLocation(PrismMockProvider.PROVIDER);
		}
		assertEquals(43.7, location.getLatitude(), 1e-6);
		assertEquals(3.85, location.getLongitude(), 1e-6);
	}
}

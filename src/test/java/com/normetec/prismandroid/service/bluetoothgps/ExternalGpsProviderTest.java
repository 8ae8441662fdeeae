/*
 * Checks that an NMEA sentence handed to the Bluetooth GPS provider becomes the last known
 * location of its provider in the Android LocationManager, under the FournisseursDeTest shadows.
 */
package com.normetec.prismandroid.service.bluetoothgps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.service.gps.parser.ExternalGpsParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import positions.FournisseursDeTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FournisseursDeTest.class)
public class ExternalGpsProviderTest {

	@Test
	public void uneTrameDuGpsBluetoothDevientLaPositionDuFournisseurDeTest() {
		ExternalGpsProvider provider = ExternalGpsProvider.getInstance();
		provider.start();
		// The RMC sentence gives 48 degrees 07.038 minutes north and 11 degrees 31.000 minutes
		// east, which are 48.1173 and 11.516667 in decimal degrees.
		provider.onLocationReceived(ExternalGpsParserFactory.parserForGps("NMEA")
				.parse("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A"));
		// Runs the update task once by hand, between start and stop, to publish the received
		// position without waiting for a timer.
		provider.new LocationUpdateTimeTask().run();
		provider.stop();

		LocationManager lm = (LocationManager) PrismApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(ExternalGpsProvider.BLUETOOTH_GPS_PROVIDER);
		assertEquals(48.1173, location.getLatitude(), 1e-4);
		assertEquals(11.516667, location.getLongitude(), 1e-4);
	}
}

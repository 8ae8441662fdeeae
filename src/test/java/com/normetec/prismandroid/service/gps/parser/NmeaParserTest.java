/*
 * Checks the NMEA parser from the factory. RMC and GGA sentences give longitude in x and latitude
 * in y, and RMC also gives speed, heading and time. A sentence without a fix gives null, a bad
 * checksum throws, and an unknown GPS type gets no parser.
 */
package com.normetec.prismandroid.service.gps.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.normetec.prismandroid.model.Position;

import org.junit.Test;

public class NmeaParserTest {
	private final IExternalGpsParser parser = ExternalGpsParserFactory.parserForGps("NMEA");

	@Test
	public void lesTramesRmcEtGgaDonnentLaLongitudeEnXEtLaLatitudeEnY() {
		Position rmc = parser.parse("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A");
		assertEquals(11.516667, rmc.getX(), 1e-5);
		assertEquals(48.117300, rmc.getY(), 1e-5);
		// RMC speed is in knots; the factor 0.514444 converts it to metres per second.
		assertEquals(22.4 * 0.514444, rmc.getVitesse(), 1e-4);
		assertEquals(84.4, rmc.getCap(), 1e-4);
		// The hhmmss and ddmmyy fields are read as UTC and combined into epoch milliseconds.
		assertEquals(764426119000L, rmc.getDate());

		Position gga = parser.parse("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
		assertEquals(rmc.getX(), gga.getX(), 1e-6);
		assertEquals(rmc.getY(), gga.getY(), 1e-6);
	}

	@Test
	public void sansPointLaTrameNeDonneRienEtUneTrameFausseEstRefusee() {
		// Status V means no valid fix; the checksum matches this sentence, so the null comes from
		// the status alone.
		assertNull(parser.parse("$GPRMC,123519,V,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*7D"));
		try {
			// The *00 checksum does not match the sentence, so parse throws a RuntimeException.
			parser.parse("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*00");
			fail("somme de contr\u00f4le fausse accept\u00e9e");
		} catch (RuntimeException attendue) {
			// la ligne est écartée par BluetoothGpsService
		}
		assertNull(ExternalGpsParserFactory.parserForGps("SIRF"));
	}
}

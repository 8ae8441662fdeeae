package com.normetec.prismandroid.service.gps.parser;

/**
 * Fabrique des décodeurs de GPS externe selon le type de GPS.
 */
public class ExternalGpsParserFactory {

	/**
	 * @param type type de GPS ("NMEA")
	 * @return le décodeur, ou null pour un type inconnu
	 */
	public static IExternalGpsParser parserForGps(String type) {
		// The match ignores case, so "nmea" works. Callers must handle null for any other type.
		if ("NMEA".equalsIgnoreCase(type)) {
			return new NmeaParser();
		}
		return null;
	}
}

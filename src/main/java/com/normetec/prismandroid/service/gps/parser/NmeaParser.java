package com.normetec.prismandroid.service.gps.parser;

import com.normetec.prismandroid.model.Position;

import gls.gps.module.TrameNMEA;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Décodeur des trames NMEA 0183 RMC et GGA (tout émetteur : $GP, $GN...). x reçoit la longitude,
 * y la latitude, en degrés décimaux ; la vitesse RMC passe des noeuds aux m/s.
 */
class NmeaParser implements IExternalGpsParser {

	private static final float NOEUD_EN_METRES_SECONDE = 0.514444f;

	@Override
	public Position parse(String ligne) {
		// A missing "$" or "*" is rejected before the checksum check, and the caller must catch
		// the exception.
		if (ligne == null || !ligne.startsWith("$") || ligne.indexOf('*') < 0) {
			throw new IllegalArgumentException("Trame NMEA illisible : " + ligne);
		}
		if (!TrameNMEA.isValide(ligne)) {
			throw new IllegalArgumentException("Somme de contr\u00f4le NMEA invalide : " + ligne);
		}
		TrameNMEA trame = new TrameNMEA(ligne);
		String type = trame.getType();
		// The check uses endsWith, so any talker prefix ($GP, $GN...) is accepted.
		if (type.endsWith("RMC")) {
			// 1 heure, 2 statut (A = valide), 3-4 latitude, 5-6 longitude, 7 vitesse, 8 cap, 9 date
			if (!"A".equals(trame.getVal(2))) {
				// Status "V" (or any value but "A") means no fix and gives null.
				return null;
			}
			Position position = position(trame.getVal(3), trame.getVal(4), trame.getVal(5), trame.getVal(6));
			if (trame.getVal(7).length() > 0) {
				// An empty speed or heading field keeps the default. For example, 10 knots becomes
				// 5.14 m/s.
				position.setVitesse(Float.parseFloat(trame.getVal(7)) * NOEUD_EN_METRES_SECONDE);
			}
			if (trame.getVal(8).length() > 0) {
				position.setCap(Float.parseFloat(trame.getVal(8)));
			}
			position.setDate(date(trame.getVal(1), trame.getVal(9)));
			return position;
		} else if (type.endsWith("GGA")) {
			// 1 heure, 2-3 latitude, 4-5 longitude, 6 qualité du point (0 = pas de point)
			String qualite = trame.getVal(6);
			if (qualite.length() == 0 || "0".equals(qualite)) {
				return null;
			}
			Position position = position(trame.getVal(2), trame.getVal(3), trame.getVal(4), trame.getVal(5));
			// GGA carries no date, so the reception time is used.
			position.setDate(System.currentTimeMillis());
			return position;
		}
		return null;
	}

	private static Position position(String lat, String ns, String lon, String eo) {
		Position position = new Position();
		// South and west give negative values.
		position.setY(degres(lat, 2) * ("S".equals(ns) ? -1 : 1));
		position.setX(degres(lon, 3) * ("W".equals(eo) ? -1 : 1));
		return position;
	}

	/**
	 * "ddmm.mmmm" (ou "dddmm.mmmm") en degrés décimaux.
	 */
	private static float degres(String valeur, int chiffresDegres) {
		// The degree digits are fixed: "4807.038" with 2 gives 48 + 7.038/60 = 48.1173, and
		// "01131.000" with 3 gives 11.5167.
		double degres = Double.parseDouble(valeur.substring(0, chiffresDegres));
		double minutes = Double.parseDouble(valeur.substring(chiffresDegres));
		return (float) (degres + minutes / 60d);
	}

	/**
	 * Date UTC de la trame ("hhmmss.ss" et "ddmmyy", années 80 à 99 au XXe siècle), l'heure
	 * courante si elle manque.
	 */
	private static long date(String heure, String jour) {
		// A short or empty time or date field falls back to the current time instead of failing.
		if (heure.length() < 6 || jour.length() < 6) {
			return System.currentTimeMillis();
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clearing first sets the milliseconds to zero.
		c.clear();
		int annee = Integer.parseInt(jour.substring(4, 6));
		// Calendar months start at 0. Year "79" maps to 2079 and "80" to 1980.
		c.set(annee < 80 ? 2000 + annee : 1900 + annee, Integer.parseInt(jour.substring(2, 4)) - 1, Integer.parseInt(jour.substring(0, 2)),
				Integer.parseInt(heure.substring(0, 2)), Integer.parseInt(heure.substring(2, 4)), Integer.parseInt(heure.substring(4, 6)));
		return c.getTimeInMillis();
	}
}

package gls.gps.module;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dernier point recu du GPS, lu dans ses trames NMEA : position (GGA), vitesse (RMC), precision
 * (HDOP) et heure.
 */
public class DonneeGps {
	private double latitude;
	private double longitude;
	private double vitesse;
	private float hdop;
	private String heure;
	private int nbSatellites;
	private final boolean fiable;
	private final int nbFiable;

	/**
	 * @param gga derniere trame GGA (position)
	 * @param rmc derniere trame RMC (vitesse)
	 * @param gsa derniere trame GSA
	 * @param nbFiable nombre de points fiables recus juste avant celui-ci
	 * @param heureGps vrai pour l'heure de la trame, faux pour l'heure de l'ordinateur
	 */
	public DonneeGps(String gga, String rmc, String gsa, int nbFiable, boolean heureGps) {
		this.nbFiable = nbFiable;
		// Computer time is the default. It stays when heureGps is false or the GGA time is shorter
		// than six characters.
		heure = new SimpleDateFormat("HH:mm:ss").format(new Date());
		boolean lu = false;
		try {
			// GGA fields used: 1 time, 2-3 latitude, 4-5 longitude, 6 fix quality, 7 satellites, 8
			// HDOP.
			if (gga != null && TrameNMEA.isValide(gga) && gga.indexOf(',') != -1) {
				TrameNMEA t = new TrameNMEA(gga);
				latitude = degres(t.getVal(2), 2, t.getVal(3).equals("S"));
				longitude = degres(t.getVal(4), 3, t.getVal(5).equals("W"));
				nbSatellites = Integer.parseInt(t.getVal(7));
				hdop = Float.parseFloat(t.getVal(8));
				String h = t.getVal(1);
				if (heureGps && h.length() >= 6) {
					// Example: "123519.00" becomes "12:35:19".
					heure = h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6);
				}
				// A fix quality of 0 means no position, so the point is not reliable.
				lu = Integer.parseInt(t.getVal(6)) > 0;
			}
			if (rmc != null && TrameNMEA.isValide(rmc) && rmc.indexOf(',') != -1) {
				// RMC field 7 is the speed in knots. Example: 10 knots times 1.852 gives 18.52
				// km/h.
				vitesse = Double.parseDouble(new TrameNMEA(rmc).getVal(7)) * 1.852;
			}
		} catch (RuntimeException e) {
			// Any parse error marks the point unreliable. Fields parsed before the error keep
			// their values.
			lu = false;
		}
		fiable = lu;
	}

	/**
	 * Angle NMEA (degres puis minutes, ex. 4807.038) en degres decimaux.
	 */
	private static double degres(String valeur, int nbChiffresDegres, boolean negatif) {
		// Example: "4807.038" with 2 degree digits gives 48 + 7.038 / 60 = 48.1173. Longitude uses
		// 3 digits.
		double d = Integer.parseInt(valeur.substring(0, nbChiffresDegres))
				+ Double.parseDouble(valeur.substring(nbChiffresDegres)) / 60;
		return negatif ? -d : d;
	}

	/**
	 * @return vrai si la trame de position est complete et donne un point
	 */
	public boolean isFiable() {
		return fiable;
	}

	@Override
	public String toString() {
		if (!fiable) {
			return heure + " : pas de position";
		}
		// Locale.ROOT keeps a decimal point whatever the default locale.
		return String.format(java.util.Locale.ROOT, "%s : lat %.6f, long %.6f, %.1f km/h, HDOP %.1f, %d satellites, %d points fiables",
				heure, latitude, longitude, vitesse, hdop, nbSatellites, nbFiable);
	}
}

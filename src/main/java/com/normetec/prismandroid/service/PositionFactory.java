package com.normetec.prismandroid.service;

import android.location.Location;

import com.normetec.prismandroid.model.Position;

/**
 * Construit les positions de l'application a partir des positions Android.
 */
public class PositionFactory {

	/**
	 * x = longitude, y = latitude, date du point, vitesse (m/s) et cap (degres).
	 */
	public static Position positionDepuisLocation(Location location) {
		// No location gives no position.
		if (location == null) {
			return null;
		}
		Position position = new Position();
		// Narrowing to float keeps about 7 significant digits, about a metre at these magnitudes.
		position.setX((float) location.getLongitude());
		position.setY((float) location.getLatitude());
		position.setDate(location.getTime());
		position.setVitesse(location.getSpeed());
		position.setCap(location.getBearing());
		return position;
	}
}

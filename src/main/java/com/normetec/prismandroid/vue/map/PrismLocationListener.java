package com.normetec.prismandroid.vue.map;

import android.location.Location;

/**
 * Écouteur des positions reçues d'une autre source que le LocationManager.
 */
public interface PrismLocationListener {

	/**
	 * Receives each position delivered by that source.
	 */
	void notificationPositionChanged(Location location);
}

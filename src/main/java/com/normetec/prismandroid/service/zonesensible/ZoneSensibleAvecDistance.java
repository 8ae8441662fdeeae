package com.normetec.prismandroid.service.zonesensible;

import com.normetec.prismandroid.model.ZoneSensible;

/**
 * Une zone sensible vue depuis la position courante : dedans ou non, distances (mètres) au début
 * et à la fin de la zone, -1 quand elles sont inconnues.
 */
public class ZoneSensibleAvecDistance {

	public ZoneSensible z;

	public boolean estDedans;

	/**
	 * Stays -1 until a distance is known, so a negative value means unknown, not zero.
	 */
	public int distanceDebut = -1;

	public int distanceFin = -1;
}

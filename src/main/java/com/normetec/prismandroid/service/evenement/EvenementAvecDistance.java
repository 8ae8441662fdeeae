package com.normetec.prismandroid.service.evenement;

import com.normetec.prismandroid.model.evenements.Evenement;

/**
 * Un événement de la base locale avec son module métier et, quand une position est connue, sa
 * distance (mètres) et son cap (degrés) depuis cette position.
 */
public class EvenementAvecDistance {

	public Evenement e;

	/**
	 * This is the module code the event belongs to.
	 */
	public int codeMM;

	public boolean avecDistance;

	/**
	 * distance and bearing hold meaningful values only when avecDistance is true.
	 */
	public float distance;

	public float bearing;

	public EvenementAvecDistance() {
	}
}

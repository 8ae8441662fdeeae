package com.normetec.prismandroid.service.zonesensible;

/**
 * Les zones sensibles proches, à gauche (vg) et à droite (vd) ; null quand il n'y en a pas de ce
 * côté.
 */
public class ZoneSensibleAProximite {

	public ZoneSensibleAvecDistance vg;

	public ZoneSensibleAvecDistance vd;

	/** Dans une zone d'un côté ou de l'autre. */
	public boolean estDedans() {
		// True when either side is inside. A null side counts as outside.
		return estVgDedans() || estVdDedans();
	}

	public boolean estVdDedans() {
		return vd != null && vd.estDedans;
	}

	public boolean estVgDedans() {
		return vg != null && vg.estDedans;
	}
}

package com.normetec.prismandroid.model.echanges;

import java.io.Serializable;

/**
 * Demande des données de référence de la tablette au serveur central.
 */
public class PreInitRequete implements Serializable {

	/**
	 * Serialized and sent to the central server. A changed value breaks the exchange.
	 */
	private static final long serialVersionUID = -636382991931532909L;

	/** Date des données déjà reçues, -1 si la tablette n'en a aucune. */
	private long derniereMiseAJour;
	private String zoneRoutiere;
	private String appVersion;
	private String delegation;

	public long getDerniereMiseAJour() {
		return derniereMiseAJour;
	}

	/**
	 * Use -1 on a tablet with no stored data, as the field comment requires, not 0.
	 */
	public void setDerniereMiseAJour(long derniereMiseAJour) {
		this.derniereMiseAJour = derniereMiseAJour;
	}

	public String getZoneRoutiere() {
		return zoneRoutiere;
	}

	public void setZoneRoutiere(String zoneRoutiere) {
		this.zoneRoutiere = zoneRoutiere;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDelegation() {
		return delegation;
	}

	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}
}

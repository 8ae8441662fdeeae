/*
 * Carries the server's single yes/no verdict on an authentication request; ok stays false unless a
 * setter changes it.
 */
package com.normetec.prismandroid.model.echanges;

import java.io.Serializable;

/**
 * Réponse du serveur à une demande d'authentification.
 */
public class AuthentificationReponse implements Serializable {

	private static final long serialVersionUID = -2848195158938231333L;

	private boolean ok;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}

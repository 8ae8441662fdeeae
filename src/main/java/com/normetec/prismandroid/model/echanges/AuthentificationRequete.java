package com.normetec.prismandroid.model.echanges;

import java.io.Serializable;

/**
 * Demande de vérification d'un mot de passe par le serveur (annuaire LDAP).
 */
public class AuthentificationRequete implements Serializable {

	/**
	 * This is serialized to the server. login holds the user's code, and the password is sent only
	 * as hashMdp.
	 */
	private static final long serialVersionUID = 3160680518098348710L;

	/** Code de l'utilisateur. */
	private String login;
	/** Mot de passe chiffré. */
	private String hashMdp;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getHashMdp() {
		return hashMdp;
	}

	public void setHashMdp(String hashMdp) {
		this.hashMdp = hashMdp;
	}
}

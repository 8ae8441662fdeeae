package com.normetec.prismandroid.vue.util;

import android.util.Log;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPURL;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Connexion directe a l'annuaire LDAP : une authentification simple (bind) avec le DN de
 * l'utilisateur. L'adresse ("mce.ldap.url", ex. ldap://hote:389) et le modele de DN ("mce.ldap.dn",
 * {0} = identifiant) viennent de la configuration du serveur.
 */
public class LdapUtils {
	private static final String LOGCAT_TAG = "LdapUtils";
	private static final int DELAI_MS = 10000;
	/**
	 * Threads are created as needed and idle ones reused, so concurrent logins do not wait on each
	 * other.
	 */
	private static final ExecutorService EXECUTEUR = Executors.newCachedThreadPool();

	/**
	 * Vrai si l'annuaire accepte l'identifiant et le mot de passe ; faux sur toute erreur. Le
	 * dialogue reseau se fait sur un thread de travail.
	 */
	public static boolean connection(final String login, final String motDePasse) {
		// An empty password is refused before any network call: an LDAP simple bind with an empty
		// password is an unauthenticated bind that the server accepts.
		if (login == null || motDePasse == null || motDePasse.isEmpty()) {
			return false;
		}
		final String url = PrismUtils.getString("mce.ldap.url", "");
		// Every {0} in the pattern is replaced by the login as typed.
		final String dn = PrismUtils.getString("mce.ldap.dn", "uid={0}").replace("{0}", login);
		try {
			return EXECUTEUR.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					LDAPURL ldapUrl = new LDAPURL(url);
					// The ldaps scheme uses a TLS socket from the default factory; any other
					// scheme opens a plain connection.
					LDAPConnection connexion = "ldaps".equalsIgnoreCase(ldapUrl.getScheme())
							? new LDAPConnection(SSLSocketFactory.getDefault(), ldapUrl.getHost(), ldapUrl.getPort())
							: new LDAPConnection(ldapUrl.getHost(), ldapUrl.getPort());
					try {
						// bind throws on refusal, so reaching return means the directory accepted
						// the credentials; the connection is closed either way.
						connexion.bind(dn, motDePasse);
						return true;
					} finally {
						connexion.close();
					}
				}
			}).get(DELAI_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Connexion LDAP refusee pour " + dn, e);
			return false;
		}
	}
}

/*
 * Checks login through the identification controller against the test server from ServeurDeTest.
 * It covers password checks, the log the server keeps after a login, and the pre-init saved on
 * disk for offline use. It also covers LDAP checks done either from the device or by the server,
 * with an offline fallback. Each test ends the previous service first, starts its own server with
 * any extra configuration lines, and stops that server afterwards.
 */
package com.normetec.prismandroid.service.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.ServeurDeTest;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.echanges.MainCouranteReponse;
import com.normetec.prismandroid.model.echanges.MainCouranteRequete;
import com.normetec.prismandroid.service.HttpCommunication;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentificationControleurTest {
	private ServeurCentral serveur;

	@Before
	public void finDuServicePrecedent() {
		// The controller comes from a shared factory instance, so a session from an earlier test
		// would otherwise carry over.
		ident().finDeService();
	}

	@After
	public void arreter() {
		serveur.arreter();
	}

	private static IIdentificationControleur ident() {
		return IdentificationControleurFactory.getInstance();
	}

	/**
	 * Logs the test user in on the first vehicle; the remaining arguments are left empty or null.
	 */
	private static ETAT_IDENTIFICATION connexion(String motDePasse) {
		Utilisateur dupont = ident().getUtilisateur("DUPONT");
		Vehicule vehicule = ident().getVehicules().get(0);
		return ident().seConnecter(dupont, motDePasse, vehicule, "", null, null);
	}

	@Test
	public void seulLeBonMotDePasseOuvreLaMainCouranteQueLeServeurRestitue() throws Exception {
		serveur = ServeurDeTest.demarrer();

		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion("mauvais"));
		// An empty password is refused just as a wrong one is.
		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion(""));
		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_OK, connexion("dupont"));

		MainCouranteRequete requete = new MainCouranteRequete();
		requete.setMc(ident().getMainCourrante());
		// The log is read from the server with the id the controller kept after login; its first
		// entry records the start of service.
		MainCouranteReponse journal = new HttpCommunication().chargerMainCouranteHTML(requete);
		assertTrue(journal.getValeurs().get(0).valeur.startsWith("Prise de service DUPONT"));
	}

	@Test
	public void uneDelegationInconnueDuServeurNEmpechePasLaConnexionScoop() throws Exception {
		// The extra line gives the user a delegation the server does not know, and the connection
		// must still succeed.
		serveur = ServeurDeTest.demarrer("utilisateur.DUPONT.delegation=Ouest");

		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_OK,
				ident().ScoopSeConnecter(ident().getUtilisateur("DUPONT"), "", null, ident().getVehicules().get(0), null, null));
	}

	@Test
	public void laPreInitEstGardeeDansPreinitSerEtRelueHorsConnexion() throws Exception {
		serveur = ServeurDeTest.demarrer();

		// Loading the users fetches the pre-init from the server and writes preinit.ser to the app
		// files dir.
		assertEquals(2, ident().getUtilisateurs().size());
		assertTrue(new File(PrismApplication.getContext().getFilesDir(), "preinit.ser").exists());
		serveur.arreter();
		// With the server stopped, a new controller still finds the 2 users by reading that file.
		assertEquals(2, new IdentificationControleur().getUtilisateurs().size());
	}

	@Test
	public void connexionLdapDirecteALAnnuaire() throws Exception {
		// An in-memory LDAP directory on a free port holds one entry whose password differs from
		// the local one, so the results show which check was used.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=prism");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		InMemoryDirectoryServer annuaire = new InMemoryDirectoryServer(config);
		annuaire.add("dn: dc=prism", "objectClass: top", "objectClass: domain", "dc: prism");
		annuaire.add("dn: uid=DUPONT,dc=prism", "objectClass: inetOrgPerson", "uid: DUPONT", "cn: Jean Dupont", "sn: Dupont",
				"userPassword: secret-ldap");
		annuaire.startListening();
		try {
			// ldap.local=true has the device check the directory itself; the DN pattern has {0}
			// where the user code goes.
			serveur = ServeurDeTest.demarrer("configuration.mce.ldap=true", "configuration.mce.ldap.local=true",
					"configuration.mce.ldap.url=ldap://localhost:" + annuaire.getListenPort(), "configuration.mce.ldap.dn=uid={0},dc=prism");

			// The local password is now refused, and only the directory password opens the
			// session.
			assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion("dupont"));
			assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion(""));
			assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_OK, connexion("secret-ldap"));
		} finally {
			annuaire.shutDown(true);
		}
	}

	@Test
	public void ldapParLeServeurPuisHorsConnexionSurLEmpreinteGardee() throws Exception {
		// Without the local flag, the LDAP check is left to the server.
		serveur = ServeurDeTest.demarrer("configuration.mce.ldap=true");

		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion("mauvais"));
		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_OK, connexion("dupont"));
		// After the service ends and the server stops, the same passwords give the same results,
		// checked against the hash kept from the last good login.
		ident().finDeService();
		serveur.arreter();

		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE, connexion("mauvais"));
		assertEquals(ETAT_IDENTIFICATION.IDENTIFICATION_OK, connexion("dupont"));
	}
}

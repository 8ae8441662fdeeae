package com.normetec.prismandroid;

import centralserver.ServeurCentral;

import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Demarre le serveur central de remplacement (stubs/centralserver) sur un port libre avec ses
 * donnees, completees de lignes propres au test, y dirige la preference "serveur", termine le
 * service en cours et efface les donnees de pre-init de l'application.
 */
public class ServeurDeTest {

	/**
	 * Each extra line is appended after the stub's own data, so a test can add entries without
	 * touching the shared file.
	 */
	public static ServeurCentral demarrer(String... lignesEnPlus) throws Exception {
		File donnees = File.createTempFile("donnees", ".properties");
		donnees.deleteOnExit();
		StringBuilder contenu = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/centralserver/donnees.properties")), StandardCharsets.UTF_8));
		for (String ligne : lignesEnPlus) {
			contenu.append('\n').append(ligne);
		}
		Files.write(donnees.toPath(), contenu.toString().getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system choose a free port. getUrl then gives the address actually bound.
		ServeurCentral serveur = new ServeurCentral(0, donnees);
		ConfigurationControleurFactory.getInstance().set("serveur", serveur.getUrl());
		ConfigurationControleurFactory.getInstance().save();
		// The preference is saved before the service restarts, so the restarted service targets
		// the test server.
		IdentificationControleurFactory.getInstance().finDeService();
		IdentificationControleurFactory.getInstance().initialiser();
		return serveur;
	}
}

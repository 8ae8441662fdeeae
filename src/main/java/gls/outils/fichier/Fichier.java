package gls.outils.fichier;

import java.io.File;

/**
 * Fichier texte des outils GLS (lecture et ecriture par {@link MonFichier}).
 */
public class Fichier extends MonFichier {

	/**
	 * Complete un chemin de dossier par le separateur de fichiers s'il n'y est pas.
	 *
	 * @param chemin chemin d'un dossier
	 * @return le chemin termine par le separateur
	 */
	public static String completerChemin(String chemin) {
		// For example, "data" becomes "data" followed by the separator. A path ending in the other
		// platform's separator still gets one added.
		return chemin.endsWith(File.separator) ? chemin : chemin + File.separator;
	}
}

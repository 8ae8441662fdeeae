package gls.outils.ui.carto;

import gls.outils.fichier.MonFichier;

import java.io.File;
import java.io.FilenameFilter;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Création d'un fichier projet pour l'affichage de contours de cartes sous le
 * logiciel AtlasPack. Le constructeur prend en paramètre,
 * un chemin d'accès et un nom de répertoire. Dans ce dossier, doivent se
 * trouver un ensemble de fichier .ctr qui sont inclus dans le fichier projet
 * (ATTENTION : ils doivent avoir leur couple de fichier DON).
 *
 */
public class GenerateurFichierProjet
		implements ConstantesCarto {
	private static final Logger LOG = Logger
			.getLogger(GenerateurFichierProjet.class);

	/**
	 * Matches names ending in ".ctr" or ".don" whatever their case; the empty prefix accepts every
	 * start of name.
	 */
	private final FiltreCarto filtreCartoCTR = new FiltreCarto("", ".ctr");
	private final FiltreCarto filtreCartoDON = new FiltreCarto("", ".don");

	private String cheminParametres;
	private String nomCarto;

	public GenerateurFichierProjet(String cheminParametres, String nomCarto) {
		this.cheminParametres = cheminParametres;
		this.nomCarto = nomCarto;
	}

	/**
	 * Supprime l'extension de fichier
	 *
	 * @param nomFichier
	 *            String
	 * @return String
	 */
	private String getNomFichierSansExtension(String nomFichier) {
		// Cuts the last four characters, i.e. a three-letter extension and its dot: "zone1.ctr"
		// gives "zone1".
		return nomFichier.substring(0, nomFichier.length() - 4);
	}

	/**
	 * Vérifie si le fichier contour a bien un fichier don de même nom
	 *
	 * @param fichiersDON
	 *            File[]
	 * @param fichierCTR
	 *            File
	 * @return boolean
	 */
	private boolean aUnFichierDON(File[] fichiersDON, File fichierCTR) {

		String nomFichier = getNomFichierSansExtension(fichierCTR.getName());
		String nomFichierDonCourant;
		boolean trouve = false;
		// Loop stops at the first DON with the same base name, or after the last one; an empty
		// list gives false without reading.
		boolean fini = fichiersDON.length == 0;
		int i = 0;

		while (!trouve && !fini) {
			nomFichierDonCourant = getNomFichierSansExtension(
					fichiersDON[i].getName());

			System.out.println("+--> Fichier CTR " + nomFichier
					+ " -- Fichier DON Courant - " + nomFichierDonCourant);

			if (nomFichier.equals(nomFichierDonCourant)) {
				trouve = true;

			}

			i++;

			fini = i == fichiersDON.length;
		}

		return trouve;
	}

	/**
	 * Génére le fichier projet pour l'affichage à partir d'un lot de fichiers
	 * contours.
	 */
	public void genererFichierProjet() {
		String logMessage;
		String cheminCarto = cheminParametres.concat(nomCarto).concat(
				"/carto/");
		MonFichier fichierCarto = null;

		try {
			logMessage = "+ Creation fichier projet " + cheminCarto + " -- "
					+ GregorianCalendar.getInstance().getTime().toString()
					+ "\r";
			LOG.debug(logMessage);
		} catch (Exception e) {
			System.out.println("#--> ERREUR ECRITURE FICHIER");
			return;
		}

		File dossierCartoProjet;
		try {
			dossierCartoProjet = new File(cheminCarto);
		} catch (Exception e) {
			try {
				logMessage = "# ERREUR OUVERTURE DOSSIER CARTO PROJET # "
						+ e.toString() + "\r";
				LOG.debug(logMessage);
			} catch (Exception ed) {
			}
			return;
		}
		if (!dossierCartoProjet.isDirectory()) {
			try {
				logMessage = "# LE CHEMIN SPECIFIE NE DESIGNE PAS UN DOSSIER # "
						+ cheminCarto + "\r";
				LOG.debug(logMessage);
			} catch (Exception e) {
			}
			return;
		}

		File[] fichiersTXT;
		File[] fichiersDON;
		File fichierCTR;
		int indiceCTR = 0;
		int indiceDON;
		int nombreFichierCTR;
		int nombreFichierDON;

		// Boucle sur les fichiers -.ctr
		try {
			fichiersTXT = dossierCartoProjet.listFiles(filtreCartoCTR);
			nombreFichierCTR = fichiersTXT.length;

			fichiersDON = dossierCartoProjet.listFiles(filtreCartoDON);
			nombreFichierDON = fichiersDON.length;

			System.out.println("! Nombre de fichiers carto -- DON = "
					+ nombreFichierDON + " -- CTR = " + nombreFichierCTR);

			logMessage = "! Nombre de fichiers carto -- DON = "
					+ nombreFichierDON + " -- CTR = " + nombreFichierCTR + "\r";
			LOG.debug(logMessage);

			// Counts must match before pairs are checked; with equal counts and every CTR having a
			// DON of the same name, the project lists both sets.
			if (nombreFichierCTR != nombreFichierDON) {
				logMessage = "# LE NOMBRE DE FICHIER DON N'EST PAS LE MEME QUE CELUI DES CTR # "
						+ cheminCarto
						+ " --- CTR "
						+ nombreFichierCTR
						+ " --- DON "
						+ nombreFichierDON
						+ "\r";
				LOG.debug(logMessage);
				return;
			} else {
				// Vérification des couples CTR/DON
				for (indiceCTR = 0; indiceCTR < nombreFichierCTR; indiceCTR++) {
					fichierCTR = fichiersTXT[indiceCTR];

					if (!aUnFichierDON(fichiersDON, fichierCTR)) {
						logMessage = "# ERREUR LE FICHIER CONTOUR "
								+ fichierCTR.getName()
								+ " N'A PAS DE FICHIER DON" + "\r";
						LOG.debug(logMessage);
						return;
					}
				}

				// Creation du fichier projet
				String nomFichierCarto = cheminParametres + nomCarto
						+ "/carto/" + nomCarto + ".prj";

				LOG.debug("# VERIFICATION DON CTR OK ! " + nomCarto);
				System.out.println("+--> ECRITURE DU FICHIER PROJET");
				// Test l'écrasement du fichier projet (si fichier existe
				// l'écraser)
				try {
					// An existing project file is removed first so the new content replaces it
					// rather than being appended.
					if (MonFichier.existe(nomFichierCarto)) {
						MonFichier.supprimer(nomFichierCarto);
					}
				} catch (Exception e) {
					System.out.println("#--> ERREUR SUPPRESSION FICHIER");
					return;
				}
				fichierCarto = new MonFichier(nomFichierCarto, 1);

				// Ligne d'entete
				fichierCarto.ecrire("atlasprj\r");
				fichierCarto.ecrire(cheminParametres + nomCarto + "/carto/\r");
				fichierCarto.ecrire(nomCarto + "\r");
				fichierCarto.ecrire("\r");

				// Ecriture de la description des fichiers contours
				String listeDON = "";
				String listeCTR = "";

				// All names but the last get a trailing comma and the last one none, e.g.
				// "a.don,b.don". Both lists are built from DON names, which the pairing check
				// makes match the CTR names.
				for (indiceDON = 0; indiceDON < (nombreFichierDON - 1); indiceDON++) {
					String nomCarteTrad = getNomFichierSansExtension(
							fichiersDON[indiceDON].getName());

					listeDON = listeDON + nomCarteTrad + ".don,";
					listeCTR = listeCTR + nomCarteTrad + ".ctr,";
				}
				String nomCarteTrad = getNomFichierSansExtension(
						fichiersDON[indiceDON].getName());

				listeDON = listeDON + nomCarteTrad + ".don";
				listeCTR = listeCTR + nomCarteTrad + ".ctr";

				fichierCarto.ecrire(listeDON + "\r");
				fichierCarto.ecrire("" + "\r");
				fichierCarto.ecrire(listeCTR + "\r");
				fichierCarto.ecrire("" + "\r");

				// Niveaux d'affichages + attributs
				fichierCarto.ecrire("route,");

				// After "route," one "n,n,0" group is written per file from 1 to the count,
				// comma-separated with none after the last: two files give "route,1,1,0,2,2,0".
				for (indiceCTR = 1; indiceCTR < nombreFichierDON; indiceCTR++) {

					fichierCarto.ecrire(indiceCTR + "," + indiceCTR + ",0,");
				}
				fichierCarto.ecrire(indiceCTR + "," + indiceCTR + ",0");
			}
		} catch (Exception e) {
			try {
				logMessage = "# ERREUR LISTAGE FICHIERS # " + e.toString()
						+ "\r";

				LOG.debug(logMessage);
			} catch (Exception ed) {
			}
			if (fichierCarto != null) {
				try {
					fichierCarto.fermer();
					MonFichier.supprimer(cheminParametres + nomCarto
							+ "/carto/" + nomCarto + ".prj");
				} catch (Exception ef) {
					System.out.println("#--> ERREUR FERMETURE FICHIERS");
				}
			}
			return;
		}

		// Fin de l'ecriture du fichier projet

		try {
			logMessage = "+ Fin du traitement du fichier projet -- "
					+ GregorianCalendar.getInstance().getTime().toString()
					+ "\r";
			LOG.debug(logMessage);
		} catch (Exception e) {
			System.out.println("#--> ERREUR ECRITURE FICHIER");
		}

		try {
			// Reached only after the project file was opened, because every earlier failure
			// returns first.
			fichierCarto.fermer();
		} catch (Exception e) {
			System.out.println("#--> ERREUR FERMETURE FICHIERS");
		}
	}

	/**
	 * Définition du filtre nécessaire au FilenameFilter sur mesure
	 */
	class FiltreCarto
			implements FilenameFilter {
		private String filtreDebutFichier;
		private String filtreExtensionFichier;

		public FiltreCarto(String debutNomFichier, String extension) {
			this.filtreDebutFichier = debutNomFichier;

			this.filtreExtensionFichier = extension.toLowerCase();
		}

		public boolean accept(File repertoire, String nomFichier) {

			// Only the extension is compared without case; the prefix test is case-sensitive.
			return nomFichier.startsWith(filtreDebutFichier)
					&& nomFichier.toLowerCase().endsWith(
					filtreExtensionFichier);
		}
	}
}

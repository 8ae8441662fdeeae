/*
 * Runs one transfer pass between two FTP servers using settings from config.jcfg. Files on the
 * source server whose names match the configured prefix and suffix are downloaded into the local
 * tmp folder and then deleted remotely. Every entry in tmp is then uploaded to the destination
 * server, and each local entry whose upload did not throw is deleted. Download and upload are each
 * switched by a config flag. A ten-minute Swing timer ends the JVM if the pass runs that long. The
 * constructor performs the whole pass and then calls System.exit.
 */
package gls.outils.ftp;

import gls.outils.fichier.FichierCONFIG;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.GregorianCalendar;

import javax.swing.Timer;

/**
 * Receives timer events from tim and timClose through actionPerformed.
 */
public class TransfertFTP implements ActionListener {
	Timer tim;
	/**
	 * Per-pass switches, read from the "download" and "upload" config keys.
	 */
	boolean download, upload;
	FichierCONFIG config;
	String cheminFTPSOURCE, 
	utilisateurFTPSOURCE, 
	passwordFTPSOURCE;
	int interval;
	int modeSource, modeDestination;
	int portServeurSource, portServeurDestination;
	String cheminFTPDESTINATION, 
	utilisateurFTPDESTINATION, 
	passwordFTPDESTINATION;
	/**
	 * Remote names must start with prefixeFichier and end with suffixeFichier to be downloaded.
	 */
	String prefixeFichier, suffixeFichier;
	//-------------------------------------------
	Timer timClose;
	//===========================================

	public TransfertFTP() {
		// These initial values are replaced by config.getBoolean further down, which also defaults
		// to true.
		download = true;
		upload = true;
		//-----------------------------
		config = new FichierCONFIG("config.jcfg");
		//-----------------------------
		//cheminFTPSOURCE,
		cheminFTPSOURCE = config.rechercherValeur("cheminftpsource");
		//utilisateurFTPSOURCE,
		utilisateurFTPSOURCE = config.rechercherValeur("utilisateurftpsource");
		//passwordFTPSOURCE;
		passwordFTPSOURCE = config.rechercherValeur("passwordftpsource");
		//interval;
		interval = Integer.parseInt((String) config.get("interval"));
		//modeSource : 1 = actif, 0 = passif
		if (config.rechercherValeur("modeftpsource").equals("actif")) {
			// Only the exact text "actif" selects active mode. Any other value, "ACTIF" included,
			// gives passive mode (0).
			modeSource = 1;
		} else {
			modeSource = 0;
		}
		//portServeurSource;
		if (config.rechercherValeur("portserveursource").equals("")) {
			portServeurSource = 21;
		} else {
			// The port is 21 when the key is empty, otherwise the configured number.
			portServeurSource = Integer.parseInt(config.rechercherValeur("portserveursource"));
		}
		//cheminFTPDESTINATION, 
		cheminFTPDESTINATION = config.rechercherValeur("cheminftpdestination");
		//utilisateurFTPDESTINATION, 
		utilisateurFTPDESTINATION = (String) config.get("utilisateurftpdestination");
		//passwordFTPDESTINATION;
		passwordFTPDESTINATION = (String) config.get("passwordftpdestination");
		//modeDestination : 1 = actif, 0 = passif
		if (config.rechercherValeur("modeftpdestination").equals("actif")) {
			modeDestination = 1;
		} else {
			modeDestination = 0;
		}
		//portServeurDestination;
		if (!config.rechercherValeur("portserveurdestination").equals("")) {
			// Same rule as the source port, with the test inverted.
			portServeurDestination = Integer.parseInt(config.rechercherValeur("portserveurdestination"));
		} else {
			portServeurDestination = 21;
		}
		//prefixe,
		prefixeFichier = config.rechercherValeur("prefixe");
		//suffixe
		suffixeFichier = config.rechercherValeur("suffixe");
		//-----------------------------
		download = config.getBoolean("download", true);
		// The Timer below waits 600000 ms, which is ten minutes.
		upload = config.getBoolean("upload", true);
		//-----------------------------
		timClose = new Timer(600000, this);

		//-----------------------------
		try {
			// lancement runs the whole pass synchronously. The exit that follows ends the program
			// once the pass returns.
			lancement();
		} catch (Exception err) {
			System.out.println("ERREUR LANCEMENT DEMARRAGE " + err.toString());
		}
		//-----------------------------
		System.exit(0);
	}

	public void creerFichierFlag() {
		File f = new File("tmp/download.tmp");
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception err) {
			System.out.println("#--> ERREUR CREATION FLAG " + err.toString());
		}
	}

	public void supprimerFichierFlag() {
		File f = new File("tmp/download.tmp");
		try {
			f.delete();
		} catch (Exception err) {
		}
	}

	/**
	 * Download runs before upload, so files fetched in this pass are sent in the same pass. A
	 * failure in one step is printed and does not stop the other. Stopping timClose at the end
	 * keeps the ten-minute exit from firing after a pass that finished in time.
	 */
	public void lancement() {
		try {
			timClose.start();
		} catch (Exception err) {
		}
		//-----------------------------------
		if (download) {
			try {
				lancerDownload();
			} catch (Exception err) {
				System.out.println("ERREUR LANCEMENT " + err.toString());
			}
		}
		//-----------------------------------
		if (upload) {
			try {
				lancerUpload();
			} catch (Exception err) {
				System.out.println("ERREUR LANCEMENT " + err.toString());
			}
		}
		//-----------------------------------
		try {
			timClose.stop();
		} catch (Exception err) {
		}
	}

	/**
	 * A tim event reruns the pass, with the timer stopped meanwhile so ticks cannot overlap. A
	 * timClose event ends the JVM.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this.tim) {
			try {
				tim.stop();
			} catch (Exception err) {
				System.out.println("ERREUR STOP " + err.toString());
			}
			//--------------------------------------
			this.lancement();
			//--------------------------------------
			try {
				tim.start();
			} catch (Exception err) {
				System.out.println("ERREUR START " + err.toString());
			}
		} else if (e.getSource() == this.timClose) {
			System.exit(0);
		}
	}

	/**
	 * Case-sensitive name filter. With prefix "CMD" and suffix ".txt", "CMD01.txt" passes, while
	 * "cmd01.txt", "CMD01.TXT", null and "" fail.
	 */
	public boolean estFichierOk(String nomFichier) {
		boolean resultat;
		if (nomFichier == null || nomFichier.equals("")) {
			resultat = false;
		} else {
			if (!nomFichier.startsWith(this.prefixeFichier)) {
				resultat = false;
			} else if (!nomFichier.endsWith(this.suffixeFichier)) {
				resultat = false;
			} else {
				resultat = true;
			}
		}
		return resultat;
	}

	/**
	 * Resolves the name against the absolute tmp folder and requires the result to stay strictly
	 * inside it. "a.txt" passes; "../a.txt" normalizes outside tmp and fails; "" or "." equals tmp
	 * itself and fails. A name the platform cannot parse also fails.
	 */
	private boolean estDansDossierTmp(String nomFichier) {
		try {
			Path base = Paths.get("tmp").toAbsolutePath().normalize();
			Path cible = base.resolve(nomFichier).normalize();
			return cible.startsWith(base) && !cible.equals(base);
		} catch (InvalidPathException err) {
			return false;
		}
	}

	/**
	 * Opens a destination connection with the destination mode and port. A false return or an
	 * exception from connect or login becomes a generic exception. After a login failure the
	 * connection is disconnected first.
	 */
	public FtpConnection connexionFtp() throws Exception {
		FtpConnection conn = new FtpConnection(false, this.modeDestination);
		try {
			System.out.println("+--> Connexion à " + this.cheminFTPDESTINATION);
			if (!conn.connect(this.cheminFTPDESTINATION, this.portServeurDestination)) {
				throw new Exception("ERREUR CONNEXION SERVEUR DESTINATION");
			}
		} catch (Exception err) {
			err.toString();
			throw new Exception("ERREUR CONNEXION SERVEUR DESTINATION");
		}
		//-----------------------------
		try {
			System.out.println("+--> Authentification - " + this.utilisateurFTPDESTINATION);
			if (!conn.login(this.utilisateurFTPDESTINATION, this.passwordFTPDESTINATION)) {
				throw new Exception("ERREUR AUTHENTIFICATION SERVEUR DESTINATION");
			}
		} catch (Exception err) {
			err.toString();
			conn.disconnect();
			throw new Exception("ERREUR AUTHENTIFICATION SERVEUR DESTINATION");
		}
		//-----------------------------
		return conn;
	}
	
	/**
	 * Needs the destination connection first. If it fails, the method throws before touching tmp.
	 */
	public void lancerUpload() throws Exception {
		System.out.println("+--> Début du lancement : " + GregorianCalendar.getInstance().getTime().toString());
		//-----------------------------
		String[] listFichiers;
		//-----------------------------
		FtpConnection conn;
		try {
			conn = this.connexionFtp();
		} catch (Exception err) {
			throw new Exception("ERREUR FTP");
		}
		//-----------------------------
		System.out.println("+--> Upload des fichiers");
		try {
			// File.list returns null when tmp is missing or not a directory. An empty tmp gives a
			// zero-length array and takes the normal path.
			listFichiers = new File("tmp").list();
		} catch (Exception err) {
			System.out.println("#--> ERREUR REP TMP");
			listFichiers = null;
		}
		if(listFichiers != null) {
			// Marks entries whose upload returned without throwing. Only those are deleted
			// locally, so failed files stay in tmp for a later pass.
			boolean[] envoyes = new boolean[listFichiers.length];
			for(int i = 0; i < listFichiers.length; i ++) {
				if(conn != null) {
					try {
						conn.uploadFile(listFichiers[i], "tmp/"+ listFichiers[i]);
						envoyes[i] = true;
					} catch (Exception err) {
						System.out.println("ERREUR UPLOAD FICHIER " + err.toString());
					}
				}
			}
			//---------------------------------
			System.out.println("+--> Suppression des fichiers en local");
			// Only local files whose upload returned without throwing are deleted after the
			// upload loop.
			for(int i = 0; i < listFichiers.length; i ++) {
				if (!envoyes[i]) {
					continue;
				}
				try {
					(new File("tmp/" + listFichiers[i])).delete();
				} catch (Exception err) {
					System.out.println("ERREUR SUPPRESSION FICHIER " + err.toString());
				}
			}
			//---------------------------------
			if(conn != null) {
				try {
					 conn.logout();
					 conn.disconnect();
		        } catch (Exception err) {
		        	System.out.println("#--> ERREUR LOGOUT FTP");
		        }
			}
			//---------------------------------
			System.out.println("+--> Fin du traitement");
		} else {
			// With no listing, the session is closed and the pass reports failure to lancement by
			// throwing.
			try {
				 conn.logout();
				 conn.disconnect();
	        } catch (Exception err) {
	        	System.out.println("#--> ERREUR LOGOUT FTP VIDE");
	        }
			throw new Exception("ERREUR TMP VIDE");
		}
	}
	
	/**
	 * Runs the same download-then-delete sequence on the source server as lancerDownload, without
	 * per-file messages.
	 */
	public void lancerSuppression() throws Exception {
		System.out.println("+--> Début du lancement : " + GregorianCalendar.getInstance().getTime().toString());
		//-----------------------------
		String[] listFichiers;
		int i;
		//-----------------------------
		FtpConnection conn = new FtpConnection(false, this.modeSource);
		//-----------------------------
		try {
			System.out.println("+--> Connexion à " + this.cheminFTPSOURCE);
			conn.connect(this.cheminFTPSOURCE, this.portServeurSource);
		} catch (Exception err) {
			throw new Exception("ERREUR CONNEXION SERVEUR SOURCE");
		}
		//-----------------------------
		try {
			System.out.println("+--> Authentification - " + this.utilisateurFTPSOURCE);
			conn.login(this.utilisateurFTPSOURCE, this.passwordFTPSOURCE);
		} catch (Exception err) {
			conn.disconnect();
			throw new Exception("ERREUR AUTHENTIFICATION SERVEUR SOURCE");
		}
		//-----------------------------
		try {
			System.out.println("+--> Recherche des fichiers...");
			// Each line of the listing text is taken as one remote name.
			listFichiers = conn.listFiles().split("\n");
			//-----------------------------------------
			System.out.println("+--> Nb fichiers " + listFichiers.length);
			//-----------------------------------------
			System.out.println("+--> Telechargement des fichiers");
			for(i = 0; i < listFichiers.length; i ++) {
				if (this.estFichierOk(listFichiers[i]) && this.estDansDossierTmp(listFichiers[i])) {
					try {
						conn.downloadFile(listFichiers[i], "tmp/" + listFichiers[i]);
						try {
							conn.deleteFile(listFichiers[i]);
						} catch (Exception err) {
							System.out.println("ERREUR SUPPRESSION FICHIER " + err.toString());
						}
					} catch (Exception err) {
						System.out.println("ERREUR TELECHARGEMENT FICHIER " + err.toString());
					}
				}
			}
			//--------------------------
			System.out.println("+--> Fin du traitement");
			conn.logout();
			conn.disconnect();
		} catch (Exception err) {
			conn.logout();
			conn.disconnect();
			
		}
		
	}

	/**
	 * Only an exception from connect or login aborts this step, and a login exception disconnects
	 * first.
	 */
	public void lancerDownload() throws Exception {
		System.out.println("+--> Début du lancement : " + GregorianCalendar.getInstance().getTime().toString());
		//-----------------------------
		String[] listFichiers;
		int i;
		//-----------------------------
		FtpConnection conn = new FtpConnection(false, this.modeSource);
		//-----------------------------
		try {
			System.out.println("+--> Connexion à " + this.cheminFTPSOURCE);
			conn.connect(this.cheminFTPSOURCE, this.portServeurSource);
		} catch (Exception err) {
			throw new Exception("ERREUR CONNEXION SERVEUR SOURCE");
		}
		//-----------------------------
		try {
			System.out.println("+--> Authentification - " + this.utilisateurFTPSOURCE);
			conn.login(this.utilisateurFTPSOURCE, this.passwordFTPSOURCE);
		} catch (Exception err) {
			conn.disconnect();
			throw new Exception("ERREUR AUTHENTIFICATION SERVEUR SOURCE");
		}
		//-----------------------------
		try {
			System.out.println("+--> Recherche des fichiers...");
			listFichiers = conn.listFiles().split("\n");
			//-----------------------------------------
			System.out.println("+--> Nb fichiers " + listFichiers.length);
			//-----------------------------------------
			System.out.println("+--> Telechargement des fichiers");
			for(i = 0; i < listFichiers.length; i ++) {
				System.out.println("+--> Telechargement du fichier " + listFichiers[i]);
				// A name is downloaded only if it passes the prefix/suffix filter and resolves
				// inside tmp. The local copy goes to tmp/ under the same name.
				if (this.estFichierOk(listFichiers[i]) && this.estDansDossierTmp(listFichiers[i])) {
					try {
						conn.downloadFile(listFichiers[i], "tmp/" + listFichiers[i]);
						try {
							// Reached only after the download returned without throwing. A failed
							// remote delete is only printed, and the local copy is kept.
							conn.deleteFile(listFichiers[i]);
						} catch (Exception err) {
							System.out.println("ERREUR SUPPRESSION FICHIER " + err.toString());
						}
					} catch (Exception err) {
						System.out.println("ERREUR TELECHARGEMENT FICHIER " + err.toString());
					}
				} else {
					System.out.println("#----> Le fichier n'est pas correct");
				}
			}
			//--------------------------
			System.out.println("+--> Fin du traitement");
			conn.logout();
			conn.disconnect();
		} catch (Exception err) {
			// An error from listing or from the closing calls ends here after logout and
			// disconnect. Nothing is rethrown, so lancement prints no error for it.
			conn.logout();
			conn.disconnect();
			
		}
		
	}

	/**
	 * All the work happens in the constructor, which ends the JVM itself.
	 */
	public static void main(String[] args) {
		new TransfertFTP();
	}
}

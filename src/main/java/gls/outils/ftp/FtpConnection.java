package gls.outils.ftp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Connexion a un serveur FTP (client Apache commons-net), en mode actif ou passif.
 */
public class FtpConnection {
	/** MODE ACTIF (LE MODE PASSIF VAUT 0). */
	public static final int MODE_ACTIF = 1;

	private final FTPClient client = new FTPClient();
	private final int mode;

	/**
	 * @param debug vrai pour afficher les echanges avec le serveur
	 * @param mode 1 = actif, 0 = passif
	 */
	public FtpConnection(boolean debug, int mode) {
		// Any value other than 1 means passive.
		this.mode = mode;
		if (debug) {
			client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
		}
	}

	/**
	 * @return vrai si le serveur a accepte la connexion
	 */
	public boolean connect(String hote, int port) throws IOException {
		// commons-net resets the data mode to local active on connect, so the mode must be set
		// after this call.
		client.connect(hote, port);
		if (mode == MODE_ACTIF) {
			client.enterLocalActiveMode();
		} else {
			client.enterLocalPassiveMode();
		}
		// Checks the server greeting. On false the socket is still connected, so disconnect still
		// applies.
		return FTPReply.isPositiveCompletion(client.getReplyCode());
	}

	/**
	 * Authentification, puis transferts en binaire.
	 *
	 * @return vrai si l'authentification a reussi
	 */
	public boolean login(String utilisateur, String motDePasse) throws IOException {
		// The file type is set only after a successful login. Binary stops the ASCII default from
		// rewriting line endings.
		return client.login(utilisateur, motDePasse) && client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	public void logout() throws IOException {
		client.logout();
	}

	public void disconnect() throws IOException {
		client.disconnect();
	}

	/**
	 * @return les noms des fichiers du dossier distant courant, un par ligne
	 */
	public String listFiles() throws IOException {
		String[] noms = client.listNames();
		// listNames returns null when the listing fails; that gives "".
		return noms == null ? "" : String.join("\n", noms);
	}

	/**
	 * Telecharge le fichier distant dans le fichier local.
	 */
	public boolean downloadFile(String distant, String local) throws IOException {
		// The local file is created or truncated before the transfer and can stay partial on
		// failure. Failures throw with the server reply, so the result is always true.
		try (OutputStream os = new FileOutputStream(local)) {
			if (!client.retrieveFile(distant, os)) {
				throw new IOException(client.getReplyString());
			}
		}
		return true;
	}

	/**
	 * Envoie le fichier local sous le nom distant.
	 */
	public boolean uploadFile(String distant, String local) throws IOException {
		try (InputStream is = new FileInputStream(local)) {
			// Failures throw with the server reply, so the result is always true.
			if (!client.storeFile(distant, is)) {
				throw new IOException(client.getReplyString());
			}
		}
		return true;
	}

	public boolean deleteFile(String distant) throws IOException {
		// Failures throw with the server reply, so the result is always true.
		if (!client.deleteFile(distant)) {
			throw new IOException(client.getReplyString());
		}
		return true;
	}
}

package gls.gps.module;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Port serie du GPS, ouvert comme un flux sur son fichier de peripherique (par exemple
 * /dev/ttyUSB0). La vitesse et le format des octets sont ceux deja regles sur le port (stty).
 */
public class ConnexionSerie {
	private BufferedReader entree;
	private OutputStream sortie;

	/**
	 * Ouvre le port.
	 *
	 * @param port chemin du peripherique
	 * @param baud vitesse attendue (reglee sur le port)
	 * @param bitsDonnees bits de donnees attendus
	 * @param parite parite attendue (0 = aucune)
	 * @param bitsStop bits de stop attendus
	 */
	public ConnexionSerie(String port, int baud, int bitsDonnees, int parite, int bitsStop) throws IOException {
		// Speed, data bits, parity and stop bits are not applied here; the device must already be
		// set to them.
		entree = new BufferedReader(new InputStreamReader(new FileInputStream(port), StandardCharsets.US_ASCII));
		// Append mode opens the device path for writing without truncating it.
		sortie = new FileOutputStream(port, true);
	}

	public boolean isOpen() {
		// Only the reader marks the port as open, because Fermer nulls the reader alone.
		return entree != null;
	}

	public void Write(String texte) throws IOException, GpsInterruptedException {
		Write(texte.getBytes(StandardCharsets.US_ASCII));
	}

	public void Write(byte[] octets) throws IOException, GpsInterruptedException {
		if (!isOpen()) {
			throw new GpsInterruptedException("PORT FERME");
		}
		sortie.write(octets);
		// Flushing sends the command at once instead of leaving it in a buffer.
		sortie.flush();
	}

	/**
	 * @return les lignes deja recues, jointes par des retours a la ligne
	 */
	public String ReadBuffer() throws IOException, GpsInterruptedException {
		// Gives an empty string when no line is pending.
		return String.join("\n", getBuffer());
	}

	/**
	 * @return les lignes deja recues, sans attendre
	 */
	public Vector<String> getBuffer() throws IOException, GpsInterruptedException {
		Vector<String> lignes = new Vector<String>();
		// ready() only promises that a character is waiting, so readLine can still wait for the
		// end of a partial line. Gives an empty vector when nothing is pending or the port is
		// closed.
		while (isOpen() && entree.ready()) {
			lignes.add(entree.readLine());
		}
		return lignes;
	}

	/**
	 * Attend et lit la ligne suivante.
	 *
	 * @return la ligne, null a la fin du flux
	 */
	public String readLine() throws IOException, GpsInterruptedException {
		if (!isOpen()) {
			throw new GpsInterruptedException("PORT FERME");
		}
		return entree.readLine();
	}

	public void Fermer() throws IOException, GpsInterruptedException {
		// A second call does nothing, since the reader is already null.
		if (isOpen()) {
			entree.close();
			sortie.close();
			entree = null;
		}
	}
}

package gls.gps.module;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Ce module s'occupe du GPS, il fonctionne en tâche de fond et s'occupe
 * d'enregistrer les données nécessaire au logiciel de façon à ce que celles ci puissent
 * être interprétées par tous.
 */
public class Gps extends Thread
{
	// service de log
	private static final Logger log = Logger.getLogger(Gps.class);

	/**
	 * le port série sur lequel est connecté le GPS
	 */
	protected ConnexionSerie _portCom;

	public DonneeGps getLastValue()
	{
		return this.getLastValue(true);
	}

	public DonneeGps getLastValue(boolean time)
	{
		DonneeGps d = new DonneeGps(_lastGGA, _lastRMC, _lastGSA, _nbFiable, time);
		if(d.isFiable()) _nbFiable++; else _nbFiable = 0;
		return d;
	}
	private String _lastGGA;
	private String _lastRMC;
	private String _lastGSA;
	private File _log;
	private FileWriter _logWriter;
	private boolean _mustStop;
	private boolean _mustLog;
	private int _nbFiable;

	/**
	 * fait une pause de la valeur demandée (en millisecondes)
	 * @param millisecondes
	 */
	private void attendre(int millisecondes)
	{
		try
		{
			Thread.sleep(millisecondes);
		}
		catch (InterruptedException ex)
		{
			log.error("", ex);
		}
	}

	/**
	 * effectue l'initialisation du GPS pour la réception de trames NMEA
	 */
	protected void initialisation()
	{
		try
		{
			// On réveille le GPS
			_portCom.Write("");
			_portCom.Write("");
			_portCom.Write("");

			attendre(50);

			// on demande la coupure des différentes trames NMEA
			_portCom.Write("$PASHS,NME,ALL,A,OFF\r\n");
			_portCom.Write("$PASHS,OUT,A\r\n");

			// on active les trames NMEA
			_portCom.Write("$PASHS,OUT,A,NMEA\r\n");

			// on redemande le passage en mode connexion GPS
			_portCom.Write("");
			_portCom.Write("");
			_portCom.Write("");

			attendre(50);

			// on redemande le passage en mode connexion GPS
			_portCom.Write("");
			_portCom.Write("");
			_portCom.Write("");

			attendre(50);

			// on redemande le passage en mode connexion GPS
			_portCom.Write(new byte[] {});
			_portCom.Write(new byte[] {});
			_portCom.Write(new byte[] {});

			attendre(1000);

			System.out.println("" + _portCom.ReadBuffer());

		}
		catch (IOException ex)
		{
			log.error("", ex);
		}
		catch (GpsInterruptedException ex)
		{
			log.error("", ex);
		}
	}

	/**
	 * lance la récupération et l'affichage des données du GPS
	 * 
	 * @param nomPort
	 *            le port série sur lequel est connecté le GPS
	 * @param vitesse
	 *            la vitesse de connexion du GPS (en baud)
	 * @param enregistrer
	 *            vrai si l'on veut enregistrer sur un fichier les données du
	 *            GPS
	 * @return vrai si la connexion a réussit, faux sinon (port non ouvert)
	 */
	public boolean start(String nomPort, int vitesse, boolean enregistrer)
	{
		_mustStop = false;
		_mustLog = enregistrer;
		_nbFiable = 0;

		if (enregistrer)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd.MM.yyyy_HH'h'mm'min'ss's'");
			_log = new File(System.getProperty("user.dir")
					+ File.separatorChar + nomPort.replace('/', '_')
					+ "" + sdf.format(new Date()) + ".log");
			try
			{
				_log.createNewFile();
				_logWriter = new FileWriter(_log);
				_logWriter.append("#log rï¿½alisï¿½ par le module GPS de Gï¿½olocSystem\r\n#seules les trames GGA, RMC et GSA seront enregistrï¿½es\r\n\r\n");
				_logWriter.flush();
			}
			catch (IOException ex)
			{
				log.error("", ex);
				_mustLog = false;
			}
		}

		if (nomPort.equals(""))
		{
			_lastGGA = "";
			_lastGSA = "";
			_lastRMC = "";
			return true;
		}

		_lastGGA = "";
		_lastGSA = "";
		_lastRMC = "";

		try
		{
			_portCom = new ConnexionSerie(nomPort, vitesse, 8, 0, 1);
		}
		catch (Exception ex)
		{
			log.error("", ex);
			return false;
		}

		if (!_portCom.isOpen()) return false;

		this.lancer();
		return true;
	}

	public void lancer()
	{
		start();
	}

	public void arreter()
	{
		_mustStop = true;
	}

	public void traiterTrames()
	{

		try
		{
			Vector trames = _portCom.getBuffer();

			// la dernière trame peut être incomplète
			if (!trames.isEmpty())
			{
				String dern = (String) trames.lastElement();
				if (!TrameNMEA.isValide(dern)) trames.removeElementAt(trames
						.size() - 1);
			}
			for (Object trame : trames)
			{
				traiterTrame((String) trame);
			}
		}
		catch (Exception es)
		{
			log.error("", es);
		}
	}

	/**
	 * lit les trames jusqu'à l'arrêt, puis ferme le log et le port série
	 */
	@Override
	public void run()
	{
		try
		{
			lectureBuffer();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			_logWriter.close();
		}
		catch (Exception ex)
		{
		}

		try
		{
			_portCom.Write("$PASHS,NME,ALL,A,OFF\r\n");
			_portCom.Write("$PASHS,OUT,A\r\n");
			_portCom.Fermer();
		}
		catch (NullPointerException ex)
		{
			System.out.println("impossible de fermer le port COM");
		}
		catch (IOException e)
		{
		}
		catch (GpsInterruptedException e)
		{
		}
	}

	/**
	 * traite la trame passée en paramètre, la trame doit être entière
	 * @param trame la trame à traiter
	 */
	protected void traiterTrame(String trame)
	{
		if (trame == null || trame.equals("")) return;

		enregistrerTrame(trame);

		if (trame.startsWith("")) _lastGGA = trame; // stockage de la
														// dernière trame
														// GGA reçue
		else if (trame.startsWith("")) _lastGSA = trame; // stockage de la
														// dernière trame GSA
														// reçue
		else if (trame.startsWith("")) _lastRMC = trame;
		return;
	}

	/**
	 * lecture des trames NMEA
	 * 
	 * @throws IOException
	 */
	protected void lectureBuffer() throws IOException
	{
		String trame = "";
		try
		{
			trame = _portCom.readLine();
		}
		catch (Exception es)
		{
		}

		while (trame != null && !_mustStop)
		{
			traiterTrame(trame);
			trame = "";
			try
			{
				trame = _portCom.readLine();
			}
			catch (Exception es)
			{
			}
			if ("".equals(trame)) attendre(100);
		}
	}

	/**
	 * enregistre la trame sur le support
	 * 
	 * @param trame
	 *            la trame à enregistrer
	 */
	protected void enregistrerTrame(String trame)
	{
		if (_mustLog)
		try
		{
			_logWriter.append((System.currentTimeMillis() + " " + trame) 
					+ "\n");
			_logWriter.flush();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(null,
					"erreur : " + ex.getMessage(),
					"Erreur lors de l'ï¿½criture du log",
					JOptionPane.WARNING_MESSAGE);
			_mustLog = false;
		}
	}

	private void traitementCartoDynamique(String trame)
	{
	}

}

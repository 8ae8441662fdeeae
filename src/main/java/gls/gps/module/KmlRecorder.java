package gls.gps.module;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * cette classe s'occupe de l'enregistrement des points GPS sur un fichier KML
 */
public class KmlRecorder
{
	private String nomEnregistrement;

	private File _file;

	private FileWriter _fileWriter;

	public KmlRecorder()
	{
		/* initialisation de la variable _file */
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH'h'mm'min'ss's'");
		this._file = new File(System.getProperty("user.dir") + File.separatorChar + sdf.format(new Date()) + "");
		try
		{
			this._file.createNewFile(); // tentative de création du fichier
			this._fileWriter = new FileWriter(this._file); // création du fileWriter
			this.ecrireEntete(); // ajout de l'entête du fichier KML
			this._fileWriter.flush();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "impossible de créer le fichier KML", "Erreur lors de l'enregistrement du fichier KML", JOptionPane.ERROR_MESSAGE);

		}
	}

	public KmlRecorder(String nomEnregistrement)
	{
		/* initialisation de la variable _file */
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH'h'mm'min'ss's'");
		this._file = new File(System.getProperty("user.dir") + File.separatorChar + sdf.format(new Date()) + "_" + nomEnregistrement + "");
		try
		{
			this._file.createNewFile(); // tentative de création du fichier
			this._fileWriter = new FileWriter(this._file); // création du fileWriter
			this.ecrireEntete(); // ajout de l'entête du fichier KML
			this._fileWriter.flush();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "impossible de créer le fichier KML", "Erreur lors de l'enregistrement du fichier KML", JOptionPane.ERROR_MESSAGE);

		}
	}

	/**
	 * écrit l'entête du fichier KML, c'est à dire les premières lignes du fichier
	 * 
	 * @throws IOException
	 */
	private void ecrireEntete() throws IOException
	{
		this._fileWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n" + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");
		String titre = this.nomEnregistrement = "Enregistrement du " + new SimpleDateFormat("dd.MM.yyyy' à 'HH'h'mm'min'ss's'").format(new Date());
		this._fileWriter.write("<Document><Folder><name>" + titre + "</name>\r\n");
	}

	/**
	 * ajoute le point GPS dans le fichier KML
	 * 
	 * @param Latitude
	 *            la latitude du point
	 * @param Longitude
	 *            la longitude du point
	 * @param vitesse
	 *            en Km/h
	 * @param heuredelaposition
	 *            l'heure à laquelle le point a été pris
	 */
	public void addPoint(double Latitude, double Longitude, double vitesse, String heuredelaposition, float hdop)
	{
		try
		{
			this._fileWriter.write("<Placemark>\r\n" + "<description>Pdop : " + hdop +
			"\n\r" + "Vitesse : " + vitesse + "km/h" + "</description>\n" + "<Point><coordinates>" + Longitude + "," + Latitude + "</coordinates></Point>\r\n</Placemark>\r\n");
			this._fileWriter.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * ferme le fichier en écrivant la fin du fichier KML
	 */
	public void FermerFichier()
	{
		try
		{
			this._fileWriter.write("</Folder></Document></kml>\r\n");
			this._fileWriter.flush();
			this._fileWriter.close();
		}
		catch (IOException e)
		{
		}
	}

}

/*
 * Draws a tiled raster. The subclass supplies a stream for a level file that lists tiles as rows
 * of image name, left x, top y, width and height in map coordinates, and it loads each tile's
 * image. initialiserMinMaxXY must run first, because it reads the level file into matImages and
 * sets the overall bounds. dessinerRaster then picks the tiles that meet the display area and
 * copies each visible part to the screen, turning upward map y into downward screen y.
 */
package symelin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class Raster {

	protected int niveau;

	/**
	 * Holds one row per tile, all as text parsed on each use: column 0 is the image name, 1 left
	 * x, 2 top y, 3 width and 4 height.
	 */
	protected String[][] matImages = new String[0][];

	protected String cheminFicNiv = "";

	protected String cheminFicIm = "";

	/**
	 * Tile indexes found by the latest dessinerRaster call.
	 */
	protected Vector vecteurIndex = null;

	private static final String REPERTOIRE_CARTO = "carto\\";

	private static final String REPERTOIRE_RASTER = "rasters\\";

	private float minx;

	private float miny;

	private float maxx;

	private float maxy;

	protected String fichierRaster;

	protected static Logger logger = Logger.getLogger(Raster.class);

	/**
	 * Bounds start at opposite extremes so that the first tile sets them. With no tiles they keep
	 * these values.
	 */
	public Raster() {
		this.minx = Float.MAX_VALUE;
		this.miny = Float.MAX_VALUE;
		this.maxx = -Float.MAX_VALUE;
		this.maxy = -Float.MAX_VALUE;
	}

	/**
	 * Lit le fichier de niveau : niveau, nombre de lignes, nombre de colonnes,
	 * puis les cellules de la matrice d'images jusqu'à la ligne ";".
	 */
	protected int lireFichierNiveau()
		{
			// The method always returns 1. Read errors are only logged and leave matImages
			// unchanged.
			int ret = 1;
			try
				{
					int[] dimTab;
					dimTab = new int[2];
					int i, j;
					InputStream inputStream = this.getInputStreamFromRasterImp();
					BufferedReader f = new BufferedReader(new InputStreamReader(inputStream));
					this.niveau = Integer.parseInt(f.readLine());
					dimTab[0] = Integer.parseInt(f.readLine());
					dimTab[1] = j = Integer.parseInt(f.readLine());
					this.matImages = (String[][])Array.newInstance(String.class, dimTab);
					String lect;
					i = 0;
					j = 0;
					lect = f.readLine();
					// Cells fill the matrix row by row, so with 5 columns the sixth cell goes to
					// [1][0]. The file must give exactly rows times columns cells before the ";"
					// line.
					while (!lect.equals(";"))
						{
							this.matImages[i][j] = lect;
							lect = f.readLine();
							if (j == this.matImages[i].length - 1)
								{
									i++;
									j = 0;
								}
							else
								j++;
						}
				}
			catch (FileNotFoundException e)
				{
					this.logger.error("Fichier " + Raster.this.fichierRaster + "non trouve");
				}
			catch (IOException e)
				{
					this.logger.error("Erreur de lecture du fichier " + Raster.this.fichierRaster);
				}
			return ret;
		}

	protected Vector rechercherImages(Rectangle2D.Float aire)
		{
			Vector listeIndex = new Vector();
			for (int i = 0; i < this.matImages.length; i++)
				{
					// A tile spans from its top y down by its height: top 200 with height 30 gives
					// y from 170 to 200.
					Rectangle2D.Float carreA = new Rectangle2D.Float(Float.valueOf(this.matImages[i][1]).floatValue(), Float.valueOf(
							this.matImages[i][2]).floatValue() - Float.valueOf(this.matImages[i][4]).floatValue(), Float.valueOf(
							this.matImages[i][3]).floatValue(), Float.valueOf(this.matImages[i][4]).floatValue());
					// The intersection must have area, so a tile that only touches the area's edge
					// is left out.
					if (!carreA.createIntersection(aire).isEmpty())
						{
							listeIndex.addElement(new Integer(i));
						}
				}
			return (listeIndex);
		}

	protected void initialiserMinMaxXY()
		{
			this.lireFichierNiveau();
			for (int i = 0; i < this.matImages.length; i++)
				{
					this.maxx = Math.max(this.maxx, new Float(this.matImages[i][1]).floatValue() + new Float(this.matImages[i][3]).floatValue());
					this.maxy = Math.max(this.maxy, new Float(this.matImages[i][2]).floatValue());
					this.minx = Math.min(this.minx, new Float(this.matImages[i][1]).floatValue());
					this.miny = Math.min(this.miny, new Float(this.matImages[i][2]).floatValue()
							- new Float(this.matImages[i][4]).floatValue());
				}
		}

	protected abstract InputStream getInputStreamFromRasterImp() throws FileNotFoundException;

	protected abstract Image getImageFromRasterImp(String rq);

	public void dessinerRaster(Graphics g, double zoom, int largeurFenetre, int largeurFenetre2, Rectangle2D.Float aireAffichage)
		{

			Image img;
			String rq;
			double resolutionX;
			double resolutionY;
			double facteurAffichageX;
			double facteurAffichageY;
			double decalX, decalY;
			Rectangle2D.Float rectImage;
			Rectangle2D.Float intersect;
			this.vecteurIndex = null;
			this.vecteurIndex = this.rechercherImages(aireAffichage);
			for (int zzz = 0; zzz < this.vecteurIndex.size(); zzz++)
				{
					int n = ((Integer)this.vecteurIndex.elementAt(zzz)).intValue();
					rq = this.matImages[n][0];
					img = this.getImageFromRasterImp(rq);
					if (img != null)
						{
							// These are tile pixels per map unit and screen pixels per map unit.
							// largeurFenetre2 serves as the window height.
							resolutionX = (double) img.getWidth(null) / Float.valueOf(this.matImages[n][3]).floatValue();
							resolutionY = (double) img.getHeight(null) / Float.valueOf(this.matImages[n][4]).floatValue();
							facteurAffichageX = largeurFenetre / aireAffichage.getWidth();
							facteurAffichageY = largeurFenetre2 / aireAffichage.getHeight();
							rectImage = new Rectangle2D.Float(Float.valueOf(this.matImages[n][1]).floatValue(), Float.valueOf(this.matImages[n][2]).floatValue()
									- Float.valueOf(this.matImages[n][4]).floatValue(), Float.valueOf(this.matImages[n][3]).floatValue(), Float.valueOf(
									this.matImages[n][4]).floatValue());
							intersect = new Rectangle2D.Float();
							Rectangle2D.intersect(rectImage, aireAffichage, intersect);
							decalX = Math.abs(aireAffichage.getX() - intersect.getX());
							// This is the distance from the area's top to the intersection's top.
							// Take a tile at x 100, top 200, 50 by 50 units and 500 by 500 pixels,
							// and an area at x 120, y 160, 100 by 100 in a 400 by 400 window. The
							// intersection is x 120 to 150 and y 160 to 200, so decalX is 0 and
							// decalY is 100 - 40 = 60.
							decalY = Math.abs(aireAffichage.getY() - intersect.getY() + aireAffichage.getHeight() - intersect.getHeight());
							// Continuing the example, screen (0, 240) to (120, 400) receives tile
							// pixels (200, 0) to (500, 400), with source y measured down from the
							// tile's top.
							g.drawImage(img,
									(int)(decalX * facteurAffichageX),
									(int)(decalY * facteurAffichageY),
									(int)((decalX + intersect.getWidth()) * facteurAffichageX),
									(int)((decalY + intersect.getHeight()) * facteurAffichageY),
									(int)((intersect.getX() - Float.valueOf(this.matImages[n][1]).floatValue()) * resolutionX),
									(int)((-intersect.getY() - intersect.getHeight() + Float.valueOf(this.matImages[n][2]).floatValue())
											* resolutionY),
									(int)((intersect.getX() + intersect.getWidth() - Float.valueOf(this.matImages[n][1]).floatValue()) * resolutionX),
									(int)((-intersect.getY() + Float.valueOf(this.matImages[n][2]).floatValue()) * resolutionY),
									null);
						}
				}
		}

	public int getNiveau()
		{
			return this.niveau;
		}

	public float getMaxx()
		{
			return this.maxx;
		}

	public float getMaxy()
		{
			return this.maxy;
		}

	public float getMinx()
		{
			return this.minx;
		}

	public float getMiny()
		{
			return this.miny;
		}

	public void setMaxx(float maxx)
		{
			this.maxx = maxx;
		}

	public void setMaxy(float maxy)
		{
			this.maxy = maxy;
		}

	public void setMinx(float minx)
		{
			this.minx = minx;
		}

	public void setMiny(float miny)
		{
			this.miny = miny;
		}

}

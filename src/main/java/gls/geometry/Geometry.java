package gls.geometry;

import symelin.Couche;
import symelin.Enregistrement;
import symelin.IFichierCont;

import gls.localisation.InfoTroncon;
import gls.localisation.LocalisationInfo;
import gls.localisation.tri.Tri;
import gls.outils.GLS;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

import org.postgis.LineString;
import org.postgis.MultiLineString;
import org.postgis.PGgeometry;
import org.postgis.Point;

public class Geometry
{
	public final static String SEPARATEUR_POINTS = ":";

	public final static String SEPARATEUR_COORDONNEES = ";";

	public final static double distance(float x1, float y1, float x2, float y2)
	{
		Point2D.Float p1 = new Point2D.Float();
		p1.x = x1;
		p1.y = y1;
		return p1.distance(x2, y2);
	}

	public static double getEchelle(int w1, int h1, int w2, int h2)
	{
		// The larger of the height and width ratios, which is the factor needed for w1 x h1 to fit
		// inside w2 x h2. For example, 200x100 into 100x100 gives 2. A zero w2 or h2 gives
		// infinity or NaN.
		double echelle = Math.max((double) h1 / h2, (double) w1 / w2);
		return echelle;
	}

	public static double getEchelle(double w1, double h1, double w2, double h2)
	{
		double echelle = Math.max(h1 / h2, w1 / w2);
		return echelle;
	}

	public static double distanceLL(double geoLat1, double geoLong1, double geoLat2, double geoLong2)
	{

		double dLat = Geometry.toRadians(geoLat2 - geoLat1);
		double dLong = Geometry.toRadians(geoLong2 - geoLong1);

		double a = Math.sin(dLat / 2)
				* Math.sin(dLat / 2)
				+ Math.cos(Geometry.toRadians(geoLat1))
				* Math.cos(Geometry.toRadians(geoLat2))
				* Math.sin(dLong / 2) * Math.sin(dLong / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Haversine formula with an Earth radius of 6,378,000 m, so the result is in metres. The
		// inputs are in degrees.
		double d = 6378000 * c;
		return d;
	}

	public static int calculerLongueur(Couche couche, Enregistrement enreg)
	{
		return calculerLongueur(couche.getCont().getX(enreg.getNum()), couche.getCont().getY(enreg.getNum()));

	}

	/**
	 * Calcule la longueur du troncon en projection
	 * 
	 * @param points
	 *            Points du troncon
	 * @return La longueur
	 */
	public static int calculerLongueur(Vector<GeoPoint> points)
	{
		// The length is truncated to an int after each segment, not once at the end. For example,
		// three segments of 1.9 sum to 3, not 5.
		int longueur = 0;
		if (!GLS.estVide(points))
			for (int i = 0; i < points.size() - 1; i++)
				longueur += points.get(i).distance(
						points.get(i + 1));
		return longueur;
	}

	/**
	 * Calcule la longueur du troncon en projection
	 * 
	 * @param dataX
	 *            Coordonnees X du troncon
	 * @param dataY
	 *            Coordonnees Y du troncon
	 * @return La longueur
	 */
	public static int calculerLongueur(
			float dataX[],
			float dataY[])
	{
		int longueur = 0;
		// The per-segment truncation to an int applies here as well. dataY must be at least as
		// long as dataX.
		for (int i = 0; i < dataX.length - 1; i++)
			longueur += distance(dataX[i], dataY[i], dataX[i + 1],
					dataY[i + 1]);

		return longueur;
	}

	/**
	 * Calcule la longueur du troncon en lat/long
	 * 
	 * @param dataX
	 *            Coordonnees X du troncon
	 * @param dataY
	 *            Coordonnees Y du troncon
	 * @return La longueur
	 */
	public static int calculerLongueurLL(
			float dataX[],
			float dataY[])
	{
		int longueur = 0;
		// Each step is truncated to whole metres. Note that the X array is passed as latitude and
		// Y as longitude to distanceLL.
		for (int i = 0; i < dataX.length - 1; i++)
			longueur += distanceLL(dataX[i], dataY[i], dataX[i + 1],
					dataY[i + 1]);

		return longueur;
	}

	public static Point2D.Double getCoordonneesEnregistrement(
			IFichierCont cont,
			Enregistrement enreg)
	{
		float[] dataX = null;
		float[] dataY = null;
		if (enreg != null && cont != null)
		{
			int nbPt = enreg.getNum();
			dataX = cont.getX(nbPt);
			dataY = cont.getY(nbPt);
			// Only the first vertex of the record is returned.
			return new Point2D.Double(dataX[0], dataY[0]);
		}
		else
			return null;
	}

	public static double[] getCoordonneesEnregistrementDouble(
			IFichierCont cont,
			Enregistrement enreg)
	{
		float[] dataX = null;
		float[] dataY = null;
		if (enreg != null && cont != null)
		{
			int nbPt = enreg.getNum();
			dataX = cont.getX(nbPt);
			dataY = cont.getY(nbPt);
			return new double[]
			{
					dataX[0], dataY[0]
			};
		}
		else
			return null;
	}

	public static float[][] getListeCoordonneesEnregistrement(
			IFichierCont cont,
			Enregistrement enreg)
	{
		float[] dataX = null;
		float[] dataY = null;
		if (enreg != null && cont != null)
		{
			int nbPt = enreg.getNum();
			dataX = cont.getX(nbPt);
			dataY = cont.getY(nbPt);
			float[][] points = new float[][]
			{
					dataX, dataY
			};
			return points;
		}
		else
			return null;
	}

	public static float[][] toLL(float[][] coordonnees)
	{
		float[][] retour = null;
		if (coordonnees != null)
		{
			// Converts every point to latitude/longitude through GeoPoint.toLL and returns new
			// arrays. Only coordonnees[0].length points are read, so coordonnees[1] must be at
			// least as long.
			int taille = coordonnees[0].length;
			float[] X = new float[taille];
			float[] Y = new float[coordonnees[1].length];
			retour = new float[2][];

			for (int i = 0; i < taille; i++)
			{
				GeoPoint point = new GeoPoint(coordonnees[0][i], coordonnees[1][i]);
				point = point.toLL();
				X[i] = (float) point.getX();
				Y[i] = (float) point.getY();
			}
			retour[0] = X;
			retour[1] = Y;
		}
		return retour;
	}

	public static String[] getFloatToString(float[][][] coordonnees)
	{
		if (coordonnees != null && coordonnees.length > 0)
		{
			String[] retour = new String[coordonnees.length];
			// Any failure, for example mismatched array lengths, leaves the remaining entries
			// null, while the entries already built are kept.
			try
			{
				for (int i = 0; i < retour.length; i++)
				{
					StringBuffer buffer = new StringBuffer();

					int taille = coordonnees[i][0].length;
					if (taille > 0)
					{
						// Produces x;y:x;y... with no trailing separator. An empty input yields an
						// empty string.
						for (int j = 0; j < taille - 1; j++)
						{
							buffer.append(coordonnees[i][0][j]);
							buffer.append(Geometry.SEPARATEUR_COORDONNEES);
							buffer.append(coordonnees[i][1][j]);
							buffer.append(SEPARATEUR_POINTS);
						}
						buffer.append(coordonnees[i][0][taille - 1]);
						buffer.append(Geometry.SEPARATEUR_COORDONNEES);
						buffer.append(coordonnees[i][1][taille - 1]);
					}
					retour[i] = buffer.toString();
				}
			}
			catch (Exception e)
			{
			}
			return retour;
		}
		else
			return null;
	}

	public static String getFloatToString(float[][] coordonnees)
	{
		StringBuffer buffer = new StringBuffer();
		if (coordonnees != null)
			try
			{

				int taille = coordonnees[0].length;
				if (taille > 0)
				{
					for (int j = 0; j < taille - 1; j++)
					{
						buffer.append(coordonnees[0][j]);
						buffer.append(Geometry.SEPARATEUR_COORDONNEES);
						buffer.append(coordonnees[1][j]);
						buffer.append(SEPARATEUR_POINTS);
					}
					buffer.append(coordonnees[0][taille - 1]);
					buffer.append(Geometry.SEPARATEUR_COORDONNEES);
					buffer.append(coordonnees[1][taille - 1]);
				}

			}
			catch (Exception e)
			{
			}
		return buffer.toString();

	}

	public static String getFloatToString(float[] coordX, float[] coordY)
	{

		StringBuffer buffer = new StringBuffer();
		// Unlike the ';' ':' format, this writes "x y,x y", which is a space between coordinates
		// and a comma between points.
		if (coordX != null && coordY != null && coordX.length == coordY.length)
			try
			{
				int taille = coordX.length;
				if (taille > 0)
				{
					for (int j = 0; j < taille - 1; j++)
					{
						buffer.append(coordX[j]);
						buffer.append(" ");
						buffer.append(coordY[j]);
						buffer.append(",");
					}

					buffer.append(coordX[taille - 1]);
					buffer.append(" ");
					buffer.append(coordY[taille - 1]);

				}
			}
			catch (Exception e)
			{
			}

		return buffer.toString();
	}

	public static String getFloatToStringUTM(float coordX[], float coordY[])
	{

		StringBuffer buffer = new StringBuffer();
		if (coordX != null && coordY != null && coordX.length == coordY.length)
			try
			{
				int taille = coordX.length;
				if (taille > 0)
				{
					for (int j = 0; j < taille - 1; j++)
					{
						GeoPoint pt = new GeoPoint(coordX[j], coordY[j]);
						// Each point is converted to UTM before being written. A conversion
						// failure leaves a partial string.
						pt = pt.toUTM();
						buffer.append(pt.getX());
						buffer.append(" ");
						buffer.append(pt.getY());
						buffer.append(",");
					}

					GeoPoint pt = new GeoPoint(
							coordX[taille - 1],
							coordY[taille - 1]);
					pt = pt.toUTM();

					buffer.append(pt.getX());
					buffer.append(" ");
					buffer.append(pt.getY());

				}
			}
			catch (Exception e)
			{
			}

		return buffer.toString();
	}

	public static GeoPoint getProjectionPointTroncon(InfoTroncon troncon, GeoPoint point)
	{
		try
		{
			return initialiserPositionnement(troncon.getX(), troncon.getY(),
					point);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	public static GeoPoint getProjectionPointTroncon(IFichierCont cont, Enregistrement enreg, GeoPoint point)
	{
		int nbPt = enreg.getNum();
		GeoPoint copy = new GeoPoint(point.getX(), point.getY());
		float dataX[] = cont.getX(nbPt);
		float dataY[] = cont.getY(nbPt);
		return initialiserPositionnement(dataX, dataY, copy);
	}

	/**
	 * Recherche du point le plus proche et de sa projection sur le troncon
	 * 
	 * @param xTroncon
	 *            coordonnees X des points du troncon
	 * @param yTroncon
	 *            coordonnees Y des points du troncon
	 * @param point
	 *            position initiale a projeter
	 * @return le point projete, son tag_int contenant l'indice du segment retenu
	 */
	public static GeoPoint initialiserPositionnement(
			float[] xTroncon,
			float[] yTroncon,
			GeoPoint point)
	{
		// recherche du point du troncon le plus proche de notre position
		int indSelDer = 0;
		double dist_xy = point.distance(new GeoPoint(
				xTroncon[0], yTroncon[0]));
		double dist_new_xy;
		for (int i = 1; i < xTroncon.length; i++)
		{
			dist_new_xy = point.distance(xTroncon[i],
					yTroncon[i]);
			// en cas d'egalite on retient le dernier point rencontre
			if (dist_new_xy <= dist_xy)
			{
				dist_xy = dist_new_xy;
				indSelDer = i;
			}
		}

		GeoPoint projection = new GeoPoint(
				xTroncon[indSelDer],
				yTroncon[indSelDer]);
		int iNbPts = xTroncon.length - 1;

		// A distance of zero means the point lies exactly on a vertex, and no projection is
		// needed. This is handled in the else branch.
		if (dist_xy > 0)
		{
			if (indSelDer != 0)
			{
				// The nearest vertex is the last one. Only the segment before it can be used, so
				// the index is moved back to the start of that segment.
				if (indSelDer == iNbPts)
				{
					// When the last two vertices are identical, the segment between them has zero
					// length. Stepping back one extra vertex makes the projection use a real
					// segment. On a two-point line, there is no earlier vertex to step back to.
					if (xTroncon.length > 2)
					{
						if (projection.equals(
								xTroncon[indSelDer - 1],
								yTroncon[indSelDer - 1]))
							indSelDer--;
					}
					indSelDer--;

					// on recherche si on peut projeter
					projection = point
							.projection(
									xTroncon[indSelDer],
									yTroncon[indSelDer],
									xTroncon[indSelDer + 1],
									yTroncon[indSelDer + 1]);

					if (!projection.estDansLePlan(
							xTroncon[indSelDer], yTroncon[indSelDer],
							xTroncon[indSelDer + 1], yTroncon[indSelDer + 1]))
					{
						projection = rechercherProjectionProche(point,
								xTroncon,
								yTroncon,
								iNbPts);

						// si aucune projection sur l'ensemble du troncon on prend
						// le dernier point
						if (projection == null)
							projection = new GeoPoint(
									xTroncon[iNbPts],
									yTroncon[iNbPts]);
						else
							indSelDer = (int) projection.tag_int;
					}
				}
				else
				// le premier point selectionne n'est pas l'un des deux
				// extremes
				{
					// on recherche si on projette sur le segment qui suit
					GeoPoint projectionSuivante = point.projection(
							xTroncon[indSelDer],
							yTroncon[indSelDer],
							xTroncon[indSelDer + 1],
							yTroncon[indSelDer + 1]);
					// test validation point sur segment suivant
					if (!projectionSuivante.estDansLePlan(
							xTroncon[indSelDer], yTroncon[indSelDer],
							xTroncon[indSelDer + 1], yTroncon[indSelDer + 1]))
					{
						// on verifie que le point precedent n'est pas
						// confondu avec le point selectionne
						if (!projection.equals(xTroncon[indSelDer - 1],
								yTroncon[indSelDer - 1]))
						{
							GeoPoint projectionPrecedente = point.projection(
									xTroncon[indSelDer - 1],
									yTroncon[indSelDer - 1],
									xTroncon[indSelDer],
									yTroncon[indSelDer]);
							// test validation en tenant compte du segment
							// precedent
							if (!projectionPrecedente.estDansLePlan(
									xTroncon[indSelDer - 1],
									yTroncon[indSelDer - 1],
									xTroncon[indSelDer],
									yTroncon[indSelDer]))
							{
								GeoPoint projectionProche = rechercherProjectionProche(point,
										xTroncon,
										yTroncon, iNbPts);
								// si aucune projection sur l'ensemble du troncon
								// on garde le point selectionne
								if (projectionProche != null)
								{
									indSelDer = (int) projectionProche.tag_int;
									projection = projectionProche;
								}
							}
							else
							{
								indSelDer--;
								projection = projectionPrecedente;
							}
						}
						else
						// le point precedent est confondu avec le point
						// selectionne
						{
							// With indSelDer equal to 1, the coincident previous vertex is vertex
							// 0, and there is no index -1 to step back to. So the search over the
							// whole line is the only option left.
							if (indSelDer == 1)
							{
								GeoPoint projectionProche = rechercherProjectionProche(point,
										xTroncon,
										yTroncon, iNbPts);
								// si aucune projection sur l'ensemble du troncon
								// on garde le point selectionne
								if (projectionProche != null)
								{
									indSelDer = (int) projectionProche.tag_int;
									projection = projectionProche;
								}
							}
							else
							{
								// Projects onto the segment from indSelDer-2 to indSelDer, which
								// skips the doubled vertex. If it is accepted, tag_int becomes
								// indSelDer-2, the start of that segment.
								projectionSuivante = point.projection(
										xTroncon[indSelDer - 2],
										yTroncon[indSelDer - 2],
										xTroncon[indSelDer],
										yTroncon[indSelDer]);
								if (!projectionSuivante.estDansLePlan(
										xTroncon[indSelDer - 2],
										yTroncon[indSelDer - 2],
										xTroncon[indSelDer],
										yTroncon[indSelDer]))
								{
									GeoPoint projectionProche = rechercherProjectionProche(
											point, xTroncon,
											yTroncon, iNbPts);
									// si aucune projection sur l'ensemble du
									// troncon on garde le point selectionne
									if (projectionProche != null)
									{
										indSelDer = (int) projectionProche.tag_int;
										projection = projectionProche;
									}

								}
								else
								{
									indSelDer -= 2;
									projection = projectionSuivante;
								}

							}

						}

					}
					else
						projection = projectionSuivante;
				}
			}
			else
			// le premier point selectionne est le premier du troncon
			{
				GeoPoint projectionSuivante = point
						.projection(
								xTroncon[indSelDer],
								yTroncon[indSelDer],
								xTroncon[indSelDer + 1],
								yTroncon[indSelDer + 1]);

				if (!projectionSuivante.estDansLePlan(
						xTroncon[indSelDer], yTroncon[indSelDer],
						xTroncon[indSelDer + 1], yTroncon[indSelDer + 1]))
				{
					GeoPoint projectionProche = rechercherProjectionProche(
							point, xTroncon, yTroncon,
							iNbPts);

					// si aucune projection sur l'ensemble du troncon
					// on garde le premier point
					if (projectionProche != null)
					{
						indSelDer = (int) projectionProche.tag_int;
						projection = projectionProche;
					}
				}
				else
					projection = projectionSuivante;

			}

		}
		else
		// le point est sur un point du troncon
		{
			projection = new GeoPoint(xTroncon[indSelDer],
					yTroncon[indSelDer]);
			// On the last vertex, tag_int has to name the segment that ends at it. This keeps the
			// invariant that tag_int+1 is a valid index.
			if (indSelDer == iNbPts) // acces au dernier point
				indSelDer--;
		}
		// tag_string is carried over from the input point, and tag_int records the segment index
		// for callers.
		projection.tag_string = point.tag_string;
		projection.tag_int = indSelDer;

		projection.tag_int = indSelDer;

		return projection;
	}

	/**
	 * Retourne le point d'intersection de deux troncons
	 * 
	 * @param cheminement1 premier troncon
	 * @param cheminement2 second troncon
	 * @return Retourne le point d'intersection
	 * @throws Exception si aucune intersection n'est trouvee
	 */
	public static GeoPoint getIntersectionPoint(InfoTroncon cheminement1,
			InfoTroncon cheminement2) throws Exception
	{
		float dataX0[] = cheminement1.getX();
		float dataY0[] = cheminement1.getY();
		float dataX1[] = cheminement2.getX();
		float dataY1[] = cheminement2.getY();
		Point2D.Float interSection = null;
		boolean estTrouve = false;
		boolean estTrouveE = false;
		boolean estTrouveB = false;
		int i = 0;
		int j = 0;
		// Nested scan of every segment pair, stopping at the first pair that intersects. The inner
		// loop runs j over the segments of cheminement2, and the outer loop runs i over those of
		// cheminement1. The first hit in this order is returned, not the one closest to any
		// particular end.
		while (!estTrouveE && !estTrouve)
		{
			while (!estTrouveB && !estTrouve)
			{
				try
				{
					// On recupere les segments correspondants
					float x00 = dataX0[i];
					float y00 = dataY0[i];
					float x01 = dataX0[i + 1];
					float y01 = dataY0[i + 1];
					float x10 = dataX1[j];
					float y10 = dataY1[j];
					float x11 = dataX1[j + 1];
					float y11 = dataY1[j + 1];

					try
					{
						interSection = getIntersectionPoint(
								x00, y00, x01, y01, x10, y10, x11, y11);
					}
					catch (Exception e)
					{
						// les segments ne se croisent pas
					}
				}
				catch (Exception e)
				{
					// segment hors des coordonnees disponibles
				}

				j++;
				estTrouve = interSection != null;
				// j is already incremented here, so each inner pass covers j from 0 to
				// dataX1.length-2. With a single-point second line, the pass ends after one
				// attempt.
				estTrouveB = j >= dataX1.length - 1;
			}
			i++;
			j = 0;
			estTrouveB = false;
			estTrouveE = i >= dataX0.length - 1;
		}

		// No intersection between any pair of segments ends in an exception, not a null return.
		if (!estTrouve)
			throw new Exception();
		return new GeoPoint(interSection);
	}

	public Point2D.Float getIntersectionPoint(Line2D.Float segment1, Line2D.Float segment2) throws Exception
	{
		return getIntersectionPoint(segment1.getX1(), segment1.getY1(), segment1.getX2(),
				segment1.getY2(), segment2.getX1(), segment2.getY1(), segment2.getX2(), segment2.getY2());
	}

	/**
	 * Retourne le point d'intersection de deux segments
	 * 
	 * @param x00
	 * @param y00
	 * @param x01
	 * @param y01
	 * @param x10
	 * @param y10
	 * @param x11
	 * @param y11
	 * @return Retourne le point d'intersection si les deux segments se croisent
	 * @throws Exception si les segments ne se croisent pas
	 */
	public static Point2D.Float getIntersectionPoint(double x00, double y00, double x01, double y01,
			double x10, double y10, double x11, double y11) throws Exception
	{
		Point2D.Float retour = null;

		// linesIntersect treats touching and collinear segments as intersecting. Parallel or
		// collinear overlaps are then rejected by the divisor test below.
		boolean estSegIntersection = Line2D.linesIntersect(x00,
				y00, x01, y01, x10, y10, x11, y11);
		if (estSegIntersection)
		{
			double x00TmpX10 = x00 - x10;
			double y10TmpY00 = y10 - y00;
			double x11TmpX10 = x11 - x10;
			double y11TmpY10 = y11 - y10;
			double x01TmpX00 = x01 - x00;
			double y01TmpY00 = y01 - y00;

			// This is the cross product of the two direction vectors. It is zero when the segments
			// are parallel, in which case t cannot be computed.
			double diviseur = (x11TmpX10 * y01TmpY00 - y11TmpY10
					* x01TmpX00);
			if (diviseur != 0)
			{
				// position relative de l'intersection sur le premier segment
				double t = (x11TmpX10 * y10TmpY00 + y11TmpY10 * x00TmpX10)
						/ diviseur;

				// When t is exactly 0 or 1, the crossing is at an end of the first segment. In
				// that case, the shared end point is required exactly, so a touch at a vertex must
				// be a true common vertex, or an exception is thrown.
				if (t != 0 && t != 1)
					retour = new Point2D.Float((float) (x01TmpX00 * t + x00), (float) (y00 + t * y01TmpY00));
				else
				{
					// test sur les extremites pour savoir si on les accepte
					retour = getIntersectionPointExtreme(x00,
							y00, x01, y01, x10, y10, x11, y11);
				}

				// Final check that the computed point lies within the first segment's extent.
				estSegIntersection = GeoPoint.estDansLePlan(
						retour.x, retour.y, (float) x00, (float) y00, (float) x01, (float) y01);

				if (!estSegIntersection)
					throw new Exception("POINT PAS DANS LE PLAN");
			}
			else
				throw new Exception("DET NULL INTERSECTION");
		}
		else
			throw new Exception("NO INTERSECTION");
		return retour;
	}

	/**
	 * Retourne le point d'intersection de deux segments en partant du principe que les segments se croisent a une extremite
	 * 
	 * @param x00
	 * @param y00
	 * @param x01
	 * @param y01
	 * @param x10
	 * @param y10
	 * @param x11
	 * @param y11
	 * @return Retourne l'extremite commune aux deux segments
	 * @throws Exception si aucune extremite n'est commune
	 */
	public static Point2D.Float getIntersectionPointExtreme(double x00, double y00, double x01, double y01,
			double x10, double y10, double x11, double y11) throws Exception
	{
		// On recherche l'extremite et on prend les coordonnees de cette
		// extremite
		if (x00 == x10 && y00 == y10 || x00 == x11 && y00 == y11)
			return new Point2D.Float((float) x00, (float) y00);
		else
		// On recherche l'extremite et on prend les coordonnees de cette
		// extremite
		if (x01 == x10 && y01 == y10 || x01 == x11 && y01 == y11)
			return new Point2D.Float((float) x01, (float) y01);
		else
			throw new Exception("ERREUR POINT EXTREME");
	}

	public static Vector<GeoPoint> epurerListePoints(Vector<GeoPoint> listePoint)
	{
		// Walks backwards so that removing index i+1 does not shift the indices still to be
		// visited. It collapses runs of equal consecutive points to one copy. The vector is
		// modified in place and also returned. It throws on an empty vector.
		GeoPoint pt1 = listePoint.get(listePoint.size() - 1);
		for (int i = listePoint.size() - 2; i >= 0; i--)
		{
			GeoPoint pt2 = listePoint.get(i);
			if (pt2.equals(pt1))
				listePoint.remove(i + 1);
			pt1 = pt2;

		}
		return listePoint;
	}

	public static Vector<GeoPoint> toGeoPoints(float[] coordinateX, float[] coordinateY, boolean BIsUTM)
	{
		if (coordinateX != null && coordinateY != null && coordinateX.length == coordinateY.length)
		{
			Vector<GeoPoint> points = new Vector<GeoPoint>();
			GeoPoint pt;
			for (int i = 0; i < coordinateX.length; i++)
			{
				pt = new GeoPoint(coordinateX[i], coordinateY[i]);
				if (BIsUTM)
					pt.toUTM();
				points.add(pt);
			}
			return points;
		}
		else
			return null;
	}

	public static Vector<GeoPoint> toGeoPoints(float[] coordinateX, float[] coordinateY)
	{
		return toGeoPoints(coordinateX, coordinateY, false);
	}

	public boolean estIntersecte(Shape _shape, float coordX[], float coordY[])
	{
		boolean BIntersecte = true;
		int NumeroSegment = 0;
		// Stops at the first segment that touches the shape. ++NumeroSegment is evaluated between
		// the x and y of the end point, so both use index+1. BIntersecte holds "empty so far", so
		// it is negated on return.
		while (NumeroSegment < (coordX.length - 1) && BIntersecte)
		{
			Line2D.Float segColl = new Line2D.Float(coordX[NumeroSegment], coordY[NumeroSegment],
					coordX[++NumeroSegment], coordY[NumeroSegment]);
			Area zoneColl = new Area(_shape);
			zoneColl.intersect(new Area(segColl));
			BIntersecte = zoneColl.isEmpty();
		}
		return !BIntersecte;
	}

	/**
	 * Retourne les points
	 * 
	 * @param coordinate float[][]
	 * @return Vector
	 */
	public static Vector toGeoPoints(float[][] coordinate)
	{
		if (coordinate != null && coordinate.length == 2 && coordinate[0].length == coordinate[1].length)
		{
			Vector vPoint = new Vector();

			for (int i = 0; i < coordinate[0].length; i++)
				vPoint.add(new GeoPoint(coordinate[0][i], coordinate[1][i]));
			return vPoint;
		}
		else
			return null;
	}

	/**
	 * Retourne les points
	 * 
	 * @param vPointsGeoPoint
	 *            Vector<GeoPoint>
	 * @return Vector<Point2D.Double>
	 */
	public static Vector<Point2D.Double> toPoint2D(Vector<GeoPoint> vPointsGeoPoint)
	{
		if (vPointsGeoPoint != null)
		{
			Vector<Point2D.Double> vPoint = new Vector<Point2D.Double>();

			for (Iterator<GeoPoint> iterator = vPointsGeoPoint.iterator(); iterator.hasNext();)
				vPoint.add(iterator
						.next().toPoint2D());

			return vPoint;
		}
		else
			return null;
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param strChemin String
	 * @return Vector<Point2D.Double>
	 */
	public static Vector<Point2D.Double> getStringToPoints(String strChemin)
	{
		Vector<Point2D.Double> vCoord = new Vector<Point2D.Double>();
		String[] points = strChemin.split(Geometry.SEPARATEUR_POINTS);
		for (int i = 0; i < points.length; i++)
		{
			String[] coords = points[i].split(Geometry.SEPARATEUR_COORDONNEES);
			if (!GLS.estVide(coords) && coords.length >= 2)
			{
				Point2D.Double point = new Point2D.Double(GLS.getDouble(coords[0]),
						GLS.getDouble(coords[1]));
				vCoord.add(point);
			}
		}
		return vCoord;

	}

	/**
	 * Retourne les coordonnees d'une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param strChemin String
	 * @return float[][]
	 */
	public static float[][] getStringToFloat(String strChemin) throws Exception
	{
		// Sized from the point count. Any piece without two coordinates raises an exception, so no
		// slot is left unset.
		float[][] coords = new float[2][strChemin.split(Geometry.SEPARATEUR_POINTS).length];
		String[] points = strChemin.split(Geometry.SEPARATEUR_POINTS);
		int ind = 0;
		for (int i = 0; i < points.length; i++)
		{
			String[] coordsPt = points[i]
					.split(Geometry.SEPARATEUR_COORDONNEES);
			if (!GLS.estVide(coordsPt) && coordsPt.length >= 2)
			{

				coords[0][ind] = Float.valueOf(coordsPt[0]);
				coords[1][ind] = Float.valueOf(coordsPt[1]);
				ind++;
			}
			else
				throw new Exception(
						"COORDONNEES INVALIDES " + points[i]);

		}
		return coords;

	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param strChemin String
	 * @return Vector<GeoPoint>
	 */
	public static Vector<GeoPoint> getStringToGeopoints(String strChemin)
	{
		Vector<GeoPoint> vCoord = new Vector<GeoPoint>();
		String[] points = strChemin.split(Geometry.SEPARATEUR_POINTS);
		GeoPoint point;
		for (int i = 0; i < points.length; i++)
		{
			String[] coords = points[i].split(Geometry.SEPARATEUR_COORDONNEES);
			if (!GLS.estVide(coords) && coords.length >= 2)
			{
				point = new GeoPoint();
				point.set(GLS.getDouble(coords[0]), GLS.getDouble(coords[1]));
				// An optional third value is read as Z.
				if (coords.length >= 3)
					point.setZ(GLS.getDouble(coords[2]));
				vCoord.add(point);
			}
		}
		return vCoord;

	}

	/**
	 * Retourne les coordonnees d'une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param strChemin String
	 * @return double[]
	 */
	public static double[] getStringToDoubleSDO(String strChemin)
	{
		Vector vCoord = new Vector();
		String[] points = strChemin.split(Geometry.SEPARATEUR_POINTS);
		for (int i = 0; i < points.length; i++)
		{
			String[] coords = points[i].split(Geometry.SEPARATEUR_COORDONNEES);
			// Only pieces with exactly two values are kept. The output is flat: x0,y0,x1,y1...
			if (!GLS.estVide(coords) && coords.length == 2)
			{
				vCoord.add(Double.valueOf(GLS.getDouble(coords[0])));
				vCoord.add(Double.valueOf(GLS.getDouble(coords[1])));
			}
		}

		double[] sdoCoords = new double[vCoord.size()];
		for (int i = 0; i < vCoord.size(); i++)
			sdoCoords[i] = ((Double) vCoord.get(i)).doubleValue();
		return sdoCoords;
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param vPoint Vector
	 * @return String
	 */
	public static String getGeopointsToString(Vector<GeoPoint> vPoint)
	{
		return getGeopointsToString(vPoint, false);
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param vPoint Vector
	 * @param BWithZ boolean
	 * @return String
	 */
	public static String getGeopointsToString(Vector<GeoPoint> vPoint, boolean BWithZ)
	{
		StringBuffer sb = new StringBuffer();
		if (!GLS.estVide(vPoint))
		{

			for (int i = 0; i < vPoint.size() - 1; i++)
			{
				sb.append(getPointToString(vPoint.get(i), BWithZ));
				sb.append(SEPARATEUR_POINTS);
			}

			// A single point is written twice, as p:p, so that the output always has at least two
			// points.
			if (vPoint.size() == 1)
			{
				sb.append(getPointToString(vPoint.firstElement(), BWithZ));
				sb.append(SEPARATEUR_POINTS);
			}
			sb.append(getPointToString(vPoint.lastElement(), BWithZ));

		}
		return sb.toString();
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param vPoint Vector
	 * @return String
	 */
	public static String getPointsToString(Vector<Point2D.Double> vPoint)
	{
		StringBuffer sb = new StringBuffer();
		if (!GLS.estVide(vPoint))
		{

			for (int i = 0; i < vPoint.size() - 1; i++)
			{
				sb.append(getPointToString(vPoint.get(i)));
				sb.append(SEPARATEUR_POINTS);
			}
			if (vPoint.size() == 1)
			{
				sb.append(getPointToString(vPoint.firstElement()));
				sb.append(SEPARATEUR_POINTS);
			}
			sb.append(getPointToString(vPoint.lastElement()));
		}
		return sb.toString();
	}

	/**
	 * Retourne les coordonnees suivant une structure float[0][i] et float[1][i]
	 * 
	 * @param geometrie
	 * @return float[][]
	 */
	public static float[][] getPointsToFloat(PGgeometry geometrie)
	{
		if (geometrie != null && geometrie.getGeometry() instanceof LineString)
		{
			return getPointsToFloat((LineString) geometrie
					.getGeometry());
		}
		else if (geometrie != null && geometrie.getGeometry() instanceof Point)
		{
			return getPointToFloat((Point) geometrie
					.getGeometry());
		}
		else if (geometrie != null && geometrie.getGeometry() instanceof MultiLineString)
		{
			return getPointsToFloat((MultiLineString) geometrie
					.getGeometry());
		}
		else
			return null;

	}

	/**
	 * Retourne les coordonnees suivant une structure float[0][i] et float[1][i]
	 * 
	 * @param geometrie
	 * @return float[][]
	 */
	public static float[][] getPointsToFloat(LineString geometrie)
	{

		float[][] coordinate;
		if (!GLS.estVide(geometrie.getPoints()))
		{
			coordinate = new float[2][geometrie.getPoints().length];
			Point[] points = geometrie.getPoints();
			for (int i = 0; i < points.length; i++)
			{
				coordinate[0][i] = (float) points[i].getX();
				coordinate[1][i] = (float) points[i].getY();
			}
		}
		else
			coordinate = null;
		return coordinate;
	}

	/**
	 * Retourne les coordonnees suivant une structure float[0][i] et float[1][i]
	 * 
	 * @param geometrie
	 * @return float[][]
	 */
	public static float[][] getPointsToFloat(MultiLineString geometrie)
	{

		int taille = 0;
		for (int i = 0; i < geometrie.getLines().length; i++)
			taille += geometrie.getLines()[i]
					.getPoints().length;

		float[][] coordinate = new float[2][taille];

		int j = 0;
		LineString[] lines = geometrie.getLines();
		for (int i = 0; i < lines.length; i++)
		{
			Point[] points = lines[i].getPoints();
			for (int k = 0; k < points.length; k++)
			{
				coordinate[0][j] = (float) points[k].getX();
				coordinate[1][j] = (float) points[k].getY();
				j++;
			}
		}

		return coordinate;
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0:ptx1;pty1:ptx2;pty2:...
	 * 
	 * @param geometrie
	 * @return String
	 */
	public static String getPointsToString(PGgeometry geometrie)
	{
		if (geometrie != null && geometrie.getGeometry() instanceof LineString)
		{
			return getPointsToString((LineString) geometrie
					.getGeometry());
		}
		else
			return null;
	}

	/**
	 * Retourne les points suivants une structure ptx0;pty0;ptz0:ptx1;pty1;ptz1:...
	 * 
	 * @param geometrie
	 * @return String
	 */
	public static String getPointsToString(LineString geometrie)
	{
		StringBuffer sb = new StringBuffer();
		if (!GLS.estVide(geometrie.getPoints()))
		{
			Point[] points = geometrie.getPoints();
			for (int i = 0; i < points.length - 1; i++)
			{
				sb.append(getPointToString(points[i]));
				sb.append(SEPARATEUR_POINTS);
			}
			// Here every point but the last is followed by ':', and then the last point is
			// appended. A single point is written twice, as p:p.
			if (points.length == 1)
			{
				sb.append(getPointToString(geometrie.getPoint(0)));
				sb.append(SEPARATEUR_POINTS);
			}
			sb.append(getPointToString(points[points.length - 1]));

		}
		return sb.toString();
	}

	public static float[][] getLineToFloat(LineString coordinate)
	{

		float[][] retour = new float[2][];
		if (!GLS.estVide(coordinate.getPoints()))
		{
			Point[] pt = coordinate.getPoints();
			retour[0] = new float[pt.length];
			retour[1] = new float[pt.length];

			for (int i = 0; i < pt.length; i++)
			{
				retour[0][i] = (float) pt[i].getX();
				retour[1][i] = (float) pt[i].getY();

			}
		}
		return retour;

	}

	/**
	 * Retourne le point en double suivant une structure float[0][i] et float[1][i]
	 * 
	 * @param coordinate
	 * @return float[][]
	 */
	public static float[][] getPointToFloat(Point coordinate)
	{

		float[][] retour = new float[2][];
		if (coordinate != null)
		{
			retour[0] = new float[2];
			retour[1] = new float[2];

			// A single point is duplicated into a two-point line.
			for (int i = 0; i < 2; i++)
			{
				retour[0][i] = (float) coordinate.getX();
				retour[1][i] = (float) coordinate.getY();

			}
		}
		return retour;

	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0;ptz0
	 * 
	 * @param coordinate
	 * @return String
	 */
	public static String getPointToString(GeoPoint coordinate)
	{
		return getPointToString(coordinate, false);
	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0;ptz0
	 * 
	 * @param coordinate GeoPoint
	 * @param BWithZ boolean
	 * @return String
	 */
	public static String getPointToString(GeoPoint coordinate, boolean BWithZ)
	{
		// Z is written when it is above -1, or when it is requested, or when tag_double is
		// positive. In those cases the 4-field form x;y;z;tag_double is used instead of x;y.
		if (coordinate.getZ() > -1 || BWithZ || coordinate.tag_double > 0)
			return getPointToString(coordinate.getX(), coordinate.getY(),
					coordinate.getZ(), coordinate.tag_double);
		else
			return coordinate.getX() + SEPARATEUR_COORDONNEES + coordinate.getY();
	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0;ptz0;ptm0
	 * 
	 * @param dTypeCell double
	 * @param dCol double
	 * @param dRow double
	 * @param dValue double
	 * @return String
	 */
	public static String getPointToString(double dTypeCell, double dCol, double dRow, double dValue)
	{
		return dTypeCell + SEPARATEUR_COORDONNEES + dCol + SEPARATEUR_COORDONNEES + dRow + SEPARATEUR_COORDONNEES + dValue;
	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0;ptz0
	 * 
	 * @param dCol double
	 * @param dRow double
	 * @param dValue double
	 * @return String
	 */
	public static String getPointToString(double dCol, double dRow, double dValue)
	{
		return dCol + SEPARATEUR_COORDONNEES + dRow + SEPARATEUR_COORDONNEES + dValue;
	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0
	 * 
	 * @param coordinate Point2D.Double
	 * @return String
	 */
	public static String getPointToString(Point2D.Double coordinate)
	{
		return coordinate.getX() + SEPARATEUR_COORDONNEES + coordinate.getY();
	}

	/**
	 * Retourne une cellule suivant une structure ptx0;pty0;ptz0
	 * 
	 * @param coordinate
	 * @return String
	 */
	public static String getPointToString(Point coordinate)
	{
		return coordinate.getX() + SEPARATEUR_COORDONNEES + coordinate.getY()
				+ SEPARATEUR_COORDONNEES + coordinate.getZ();
	}

	/**
	 * Retourne les points suivants une structure float[0][i] et float[1][i]
	 * 
	 * @param vPoint Vector<GeoPoint>
	 * @return float[][]
	 */
	public static float[][] toFloat(Vector<GeoPoint> vPoint)
	{
		if (vPoint != null)
		{
			float[][] retour = new float[2][];

			// A single point is doubled into two identical entries so that the result always forms
			// a segment. An empty vector gives zero-length arrays.
			if (vPoint.size() != 1)
			{
				retour[0] = new float[vPoint.size()];
				retour[1] = new float[vPoint.size()];

				for (int i = 0; i < vPoint.size(); i++)
				{

					retour[0][i] = (float) vPoint.get(i).getX();
					retour[1][i] = (float) vPoint.get(i).getY();

				}
			}
			else
			{
				retour[0] = new float[2];
				retour[1] = new float[2];
				GeoPoint point = vPoint.get(0);
				for (int i = 0; i < 2; i++)
				{

					retour[0][i] = (float) point.getX();
					retour[1][i] = (float) point.getY();

				}

			}

			return retour;
		}
		else
			return null;
	}

	/**
	 * Retourne le point transforme en float en LL
	 * 
	 * @param geoPoint GeoPoint
	 * @return float[][]
	 */
	public static float[][] toFloatLL(GeoPoint geoPoint)
	{

		Vector<GeoPoint> vGeoPoint = new Vector<GeoPoint>(1);
		vGeoPoint.add(geoPoint);

		return toFloatLL(vGeoPoint);
	}

	/**
	 * Retourne les points suivants une structure float[0][i] et float[1][i] en LL
	 * 
	 * @param vPoint Vector<GeoPoint>
	 * @return float[][]
	 */
	public static float[][] toFloatLL(Vector<GeoPoint> vPoint)
	{
		if (vPoint != null)
		{
			float[][] retour = new float[2][];
			GeoPoint geoPointLL;
			if (vPoint.size() != 1)
			{
				retour[0] = new float[vPoint.size()];
				retour[1] = new float[vPoint.size()];

				for (int i = 0; i < vPoint.size(); i++)
				{
					// toNewLL returns a new point, so the input points stay unchanged.
					geoPointLL = vPoint.get(i).toNewLL();
					retour[0][i] = (float) geoPointLL.getX();
					retour[1][i] = (float) geoPointLL.getY();
				}
			}
			else
			{
				retour[0] = new float[2];
				retour[1] = new float[2];
				GeoPoint point = vPoint.get(0).toNewLL();
				for (int i = 0; i < 2; i++)
				{

					retour[0][i] = (float) point.getX();
					retour[1][i] = (float) point.getY();

				}

			}

			return retour;
		}
		else
			return null;
	}

	/**
	 * Retourne le point suivant une structure float[0][0] et float[1][0]
	 * 
	 * @param X float
	 * @param Y float
	 * @return float[][]
	 */
	public static float[][] toFloat(float X, float Y)
	{
		float[][] retour = new float[2][1];

		retour[0][0] = X;
		retour[1][0] = Y;

		return retour;
	}

	public static float[][] toFloat(GeoPoint pt)
	{
		if (pt != null)
			return toFloat((float) pt.getX(), (float) pt.getY());
		else
			return null;
	}

	/**
	 * Recherche le segment le plus proche du point et le projete. Recherche la projection la plus proche a l'interieur du troncon du point et on la prend.
	 * 
	 * @param point
	 *            position initiale a projeter
	 * @param ptDataX
	 *            coordonnees X des points du troncon
	 * @param ptDataY
	 *            coordonnees Y des points du troncon
	 * @param dernierPoint
	 *            indice max a atteindre
	 * @return le point projete sur le segment le plus proche, null si il n'y a pas de projection
	 */
	public static GeoPoint rechercherProjectionProche(GeoPoint point, float[] ptDataX, float[] ptDataY,
			int dernierPoint)
	{
		// Keeps the projection with the smallest distance among those falling inside their own
		// segment. Ties keep the earlier segment because the comparison is strict. Returns null
		// when no segment accepts a projection, and callers treat that as "keep the vertex".
		// dernierPoint is the last valid start index + 1, which means it is normally length-1.
		GeoPoint projTempNew = null;
		GeoPoint projTemp = null;
		double distance_proj = 0;
		double distance_proj_new = 0;
		for (int i = 0; i < dernierPoint; i++)
		{
			projTempNew = point.projection(ptDataX[i],
					ptDataY[i], ptDataX[i + 1],
					ptDataY[i + 1]);

			if (projTempNew.estDansLePlan(ptDataX[i],
					ptDataY[i], ptDataX[i + 1],
					ptDataY[i + 1]))
			{
				distance_proj_new = projTempNew.distance(point);
				if (projTemp == null
						|| distance_proj_new < distance_proj)
				{
					projTemp = projTempNew;
					// Records the segment start index, which initialiserPositionnement reads back
					// as its new indSelDer.
					projTemp.tag_int = i;
					distance_proj = distance_proj_new;
				}
			}

		}
		return projTemp;
	}

	/**
	 * Recherche le point sur le troncon a une distance d'un point origine
	 * 
	 * @param cheminement InfoTroncon
	 * @param distance double
	 * @return GeoPoint
	 */
	public static GeoPoint rechercherPointDistance(InfoTroncon cheminement, double distance)
	{
		if (cheminement != null)
			return rechercherPointDistance(cheminement.getX(), cheminement.getY(), distance);
		else
			return null;
	}

	/**
	 * Recherche le point sur le troncon a une distance d'un point origine
	 * 
	 * @param ptDataX float[]
	 * @param ptDataY float[]
	 * @param distance double
	 * @return GeoPoint
	 */
	public static GeoPoint rechercherPointDistance(float[] ptDataX, float[] ptDataY, double distance)
	{
		if (ptDataX != null && ptDataY != null)
		{
			GeoPoint point;
			// recherche du segment et du point pour la distance
			double longueurTemp = 0;
			double longueurSegment = -1;
			// Accumulates segment lengths until the running total passes distance, and then
			// interpolates inside that segment. Needs at least two points. If distance is never
			// exceeded, it logs and returns the last point.
			int i = 1;
			boolean isSegmentTrouve = false;
			boolean isTabFini = false;
			while (!isSegmentTrouve && !isTabFini)
			{
				longueurSegment = GeoPoint
						.distance(ptDataX[i - 1],
								ptDataY[i - 1], ptDataX[i],
								ptDataY[i]);
				longueurTemp += longueurSegment;
				i++;
				// The comparison is strict, so a distance exactly equal to the full length is not
				// found. In that case it takes the log branch and returns the last vertex.
				isSegmentTrouve = longueurTemp > distance;
				isTabFini = i == ptDataX.length;
			}

			// si on a trouve le segment
			if (isSegmentTrouve)
			{
				int indice_new_pt = i - 2;
				point = new GeoPoint(ptDataX[indice_new_pt],
						ptDataY[indice_new_pt]);

				// This is the distance into the found segment. For example, with segments 3 and 4
				// and distance 5, longueurTemp is 7, so new_longueur = 4 - (7-5) = 2 from vertex
				// 1.
				double new_longueur = longueurSegment
						- (longueurTemp - distance);
				point = GeoPoint
						.recalculLongueur(point,
								new GeoPoint(ptDataX[i - 1],
										ptDataY[i - 1]), 0,
								longueurSegment, new_longueur);
			}
			else
			{
				LocalisationInfo
						.ecrireLog("#--> ERREUR DISTANCE NON ATTEINTE POINT EVENEMENT "
								+ longueurTemp
								+ " _ "
								+ distance);

				point = new GeoPoint(ptDataX[i - 1],
						ptDataY[i - 1]);
			}

			return point;
		}
		else
			return null;
	}

	/**
	 * Recherche le point sur le troncon proche d'un point origine
	 * 
	 * @param ptDataX float[]
	 * @param ptDataY float[]
	 * @param point GeoPoint point reference
	 * @return int indice du premier point du troncon en dessous de la distance souhaitee
	 */
	public static int rechercherPointProche(float[] ptDataX, float[] ptDataY, GeoPoint point)
	{
		GeoPoint premierPoint = new GeoPoint(ptDataX[0], ptDataY[0]);
		GeoPoint dernierPoint = new GeoPoint(
				ptDataX[ptDataX.length - 1], ptDataY[ptDataY.length - 1]);
		double distancePremierPoint = point.distance(premierPoint);
		// The result of this call is discarded.
		point.distance(dernierPoint);

		double distanceTemp = 0;
		int i = 1;
		// on regarde si le premier point est plus loin que la distance souhaitee
		while (distanceTemp <= distancePremierPoint
				&& i < ptDataX.length)
		{
			distanceTemp = GeoPoint.distance(ptDataX[0],
					ptDataY[0], ptDataX[i], ptDataY[i]);
			if (distanceTemp >= distancePremierPoint)
				return i - 1;
			i++;
		}

		return 0;
	}

	/**
	 * Retourne le sens géographique
	 * 
	 * @param cheminement InfoTroncon
	 * @return int -2, -1, 0, 1 ou 2 selon l'orientation du troncon
	 */
	public static int getSensGeographique(InfoTroncon cheminement)
	{
		return getSensGeographique(cheminement.getPremierPoint(),
				cheminement.getDernierPoint());
	}

	/**
	 * Retourne le sens géographique
	 * 
	 * @param premierPoint
	 * @param dernierPoint
	 * @return int -2, -1, 0, 1 ou 2 selon l'orientation du troncon
	 */
	public static int getSensGeographique(GeoPoint premierPoint, GeoPoint dernierPoint)
	{

		int sensGeographique = 0;
		double x0 = premierPoint.getX();
		double y0 = premierPoint.getY();
		double xN_1 = dernierPoint.getX();
		double yN_1 = dernierPoint.getY();
		double dx = xN_1 - x0;
		double dy = yN_1 - y0;
		// A vertical line (dx == 0) always gives 0, whatever dy is.
		if (dx != 0)
		{
			// trouver le sens
			double alpha = dy / dx; // tan
			if ((-0.414214638 <= alpha && alpha <= 0.414214638 && dx > 0)
					|| (-0.784213387 <= alpha && alpha <= -0.414214638 && dx > 0))
				sensGeographique = -2;
			else
				if (((0.784213387 <= alpha || alpha <= -0.784213387) && dy < 0)
						|| (0.414214638 <= alpha && alpha <= 0.784213387 && dx < 0))
					sensGeographique = 1;
				else
					if ((-0.414214638 <= alpha && alpha <= 0.414214638 && dx < 0)
							|| (-0.784213387 <= alpha && alpha <= -0.414214638 && dx < 0))
						sensGeographique = 2;
					else
						if (((0.784213387 <= alpha || alpha <= -0.784213387) && dy > 0)
								|| (0.414214638 <= alpha && alpha <= 0.784213387 && dx > 0))
							sensGeographique = -1;
		}
		return sensGeographique;
	}

	/**
	 * Retourne le sens de circulation
	 * 
	 * @param tri
	 * @return boolean true: sens geographique, false: sens anti-geographique
	 */
	public static boolean getSensCirculation(Tri tri)
	{
		return getSensCirculation(tri.getPremierPoint(), tri.getDernierPoint());
	}

	/**
	 * Retourne le sens de circulation
	 * 
	 * @param premierPoint
	 * @param dernierPoint
	 * @return boolean true: sens geographique, false: sens anti-geographique
	 */
	public static boolean getSensCirculation(GeoPoint premierPoint, GeoPoint dernierPoint)
	{
		// Only the results 1 and 2 count as the geographic direction. The results 0, -1 and -2 all
		// map to false.
		return getSensGeographique(premierPoint, dernierPoint) > 0;
	}

	/**
	 * Convertit des degres en radians
	 */
	public static double toRadians(double degres)
	{
		// For example, 180 degrees gives PI.
		return degres * Math.PI / 180d;
	}
}

package gls.geometry;

import symelin.Enregistrement;
import symelin.ICouche;

import gls.localisation.InfoTroncon;
import gls.localisation.recherche.Recherche;
import gls.localisation.tri.Tri;
import gls.outils.GLS;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Cette classe permet de stocker les informations liees à un point de
 * positionnement (point, longueurs avant et apres, troncon, projection du clic)
 *                 </p>
 *  
 */

public class GeoPositionnement {

	private GeoPoint point;
	private int distanceDebut;
	private int distanceFin;
	private InfoTroncon troncon;
	private GeoPoint pointClic;
	private double distanceProjection;
	private Object objet;
	private GeoPoints pointsDebut;
	private GeoPoints pointsFin;
	private int indicePoint;
    private int indiceTri;
	/**
	 * Clicks projecting farther than this bound never count as positioned; the default accepts any
	 * distance.
	 */
	private double distanceProjectionMaximum = Double.MAX_VALUE;

	public GeoPositionnement() {
	}

	/**
	 * <p>Constructeur necessitant un point ou l'on souhaite se positionner</p>
	 *
	 * @param point clic ou l'on se trouve
	 */
	public GeoPositionnement(GeoPoint point) {
		setPointClic(point);
	}

	public GeoPositionnement(GeoPoint point, Enregistrement e, ICouche l) {
		repositionner(point, new InfoTroncon(e, l));
	}

	public GeoPositionnement(GeoPoint point, InfoTroncon it) {
		repositionner(point, it);
	}

	public GeoPositionnement(InfoTroncon it, double dist) {
		repositionnerAtDistance(it, dist);
	}

	/**
	 * <p>Repositionner ce geoPositionnement sur son point et ses infos</p>
	 *
	 */
	public void repositionner() {
		repositionner(point, troncon);
	}

	/**
	 * <p>Repositionner ce geoPositionnement sur un point donne</p>
	 *
	 * @param point nouveau point ou l'on se trouve
	 */
	public void repositionner(GeoPoint point) {
		repositionner(point, troncon);
	}

	/**
	 * <p>Repositionner ce geoPositionnement sur un troncon donne</p>
	 *
	 * @param it troncon
	 */
	public void repositionner(InfoTroncon it) {
		repositionner(pointClic, it);
	}

	/**
	 * <p>Allez trouver le departement d'un troncon donne a un abscisse donne</p>
	 *
	 * @param it troncon sur le quel on cherche le departement
	 * @param abscisse recherche
	 * @return numero du departement
	 */
	public static int getDepartement(InfoTroncon it, double abscisse) {
		return (Recherche.getDepartementAtPoint(new GeoPositionnement(it,
			abscisse).getPoint()));
	}

	/**
	 * <p>Aller trouver le numero du departement actuel</p>
	 *
	 * @return numero du departement
	 */
	public int getDepartement() {
		return (Recherche.getDepartementAtPoint(point));
	}

	/**
	 * <p>Effectue un repositionnement si le point est le plus proche</p>
	 *
	 * @param noeuds ou se trouve le point
	 * @return true si le point etait le plus proche
	 */
	public boolean repositionnerSiPlusProche(Tri noeuds) {
		boolean b = false;
		if (noeuds != null) {
			if (noeuds.getNbTroncons() > 0) {
				for (int i = 0; i < noeuds.getNbTroncons();
					 i++) {
					// Tries every segment and keeps the closest, but the return value reflects
					// only the last segment tried, not whether any of them matched.
					b = repositionnerSiPlusProche(noeuds.getTronconSansException(i));
				}
			}
		}
		return b;
	}

	/**
	 * Repositionne sur le troncon si le troncon est le plus proche
	 *
	 * @param v infoTroncon
	 * @return true si le clic etait le plus proche
	 */
	public boolean repositionnerSiPlusProche(Vector<InfoTroncon> v) {
		boolean b = false;
		if (!GLS.estVide(v)) {
			for (Iterator it = v.iterator(); it.hasNext(); ) {
				b = repositionnerSiPlusProche( (InfoTroncon) it.next());
			}
		}
		return b;
	}

	/**
	 * <p>Repositionner le geopositionnement au nouveau clic sur le troncon
	 * donné</p>
	 *
	 * <p>Le point de clic ne doit pas etre null</p>
	 *
	 * @param troncon modele sur le quel on travaille
	 * @return true si le point etait le plus proche
	 */
	public boolean repositionnerSiPlusProche(InfoTroncon troncon) {
		GeoPoint p = pointClic;
		if (p != null) {
			if (troncon != null) {
				// -1 marks "not projected" for estProjetee; it is widened here so the first
				// segment always wins the comparison.
				if (this.distanceProjection == -1) {
				    this.distanceProjection = Double.MAX_VALUE;
				}
				GeoPoint point_p = Geometry.getProjectionPointTroncon(troncon, p);
				double dist = point_p.distance(pointClic);
				// si le point est vraiment le plus proche alors on stocke les
				// informations
				// du positionnement
				if (dist < distanceProjectionMaximum && dist < this.distanceProjection) {
					this.point = point_p;
					this.distanceProjection = dist;
					// The projection tags the point with the index of the segment start, which
					// calculerDistance uses as its vertex index.
					this.indicePoint = point_p.tag_int;
					this.troncon = troncon;
					calculerDistance();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <p>Se repositionner sur un point a une certaine distance parcourue</p>
	 *
	 * @param troncon sur le quel se repositionner
	 * @param distanceParcourue distance parcourue
	 */
	public void repositionnerAtDistance(InfoTroncon troncon, double distanceParcourue) {
		// A distance equal to the length is compared exactly; a value that only approximates the
		// length goes through the interpolation branch instead.
		if (troncon != null && distanceParcourue > -1) {
			if (distanceParcourue == 0) {
				repositionnerPremierPoint(troncon);
			}
			else if (distanceParcourue == troncon.getLongueur()) {
				repositionnerDernierPoint(troncon);
			}
			else {
				GeoPoint point = Geometry.rechercherPointDistance(troncon,
					distanceParcourue);
				repositionner(point, troncon);
			}
		}
	}

	/**
	 * <p>Se repositionner sur un point a une certaine distance parcourue</p>
	 *
	 * @param distanceParcourue distance parcourue
	 */
	public void repositionnerAtDistance(double distanceParcourue) {
		repositionnerAtDistance(this.troncon, distanceParcourue);
	}

	public void initialisationListePoints() {
		if (pointsDebut != null) {
			pointsDebut.clear();
		}
		else {
			pointsDebut = new GeoPoints();
		}
		if (pointsFin != null) {
			pointsFin.clear();
		}
		else {
			pointsFin = new GeoPoints();
		}
	}

	/**
	 * <p>Remettre le positionnement a zero sauf le point de projection</p>
	 *
	 */
	public void initialiserPositionnement() {
		point = null;
		troncon = null;
		distanceDebut = -1;
		distanceFin = -1;
		indicePoint = -1;
		distanceProjection = Double.MAX_VALUE;
		// Nulling the lists makes the next calculerDistance allocate new ones instead of clearing
		// lists that callers may still hold.
		pointsDebut = null;
		pointsFin = null;
	}

	/**
	 * <p>R.A.Z.</p>
	 *
	 */
	public void initialiser() {
		initialiserPositionnement();
		pointClic = null;
	}

	/**
	 *
	 * @return true si un positionnement est positionné
	 */
	public boolean estPositionne() {
		return (troncon != null && point != null &&
				distanceProjection < distanceProjectionMaximum);
	}
	public boolean estProjetee() {
		return (troncon != null && distanceProjection != -1);
	}

	public boolean estVide() {
		return !estPositionne();
	}

	/**
	 * Measures along the polyline from the projected point back to vertex 0 and forward to the
	 * last vertex. For vertices at 0, 10 and 30 on a line with the point at 4 on segment 0: start
	 * distance 4, end distance 6 + 20 = 26.
	 */
	public void calculerDistance() {
		if (troncon != null && point != null) {
			float[] x = troncon.getX();
			float[] y = troncon.getY();
			initialisationListePoints();
			pointsDebut.ajouter(new GeoPoint(x[point.tag_int], y[point.tag_int]));
			double dist = point.distance(x[point.tag_int], y[point.tag_int]);
			for (int i = point.tag_int; i > 0; i--) {
				pointsDebut.ajouterAuDebut(new GeoPoint(x[i - 1], y[i - 1]));
				dist += GeoPoint.distance(x[i], y[i], x[i - 1], y[i - 1]);
			}
			int distint = (int) dist;
			// Truncation to int and a length rounded differently can disagree, so the start
			// distance is capped at the segment length.
			distanceDebut = (distint > troncon.getLongueur() ?
							 troncon.getLongueur() : distint);
			pointsFin.ajouter(new GeoPoint(x[point.tag_int + 1], y[point.tag_int + 1]));
			double dist2 = point.distance(x[point.tag_int + 1],
										  y[point.tag_int + 1]);
			for (int i = point.tag_int + 2; i < x.length; i++) {
				pointsFin.ajouter(new GeoPoint(x[i], y[i]));
				dist2 += GeoPoint.distance(x[i - 1], y[i - 1], x[i], y[i]);
			}
			int dist2int = (int) dist2;
			// If the two integer parts do not add up to the length, the end distance is taken as
			// the remainder, so start plus end always equals the length.
			distanceFin = (distanceDebut + dist2int != troncon.getLongueur() ?
						   troncon.getLongueur() - distanceDebut :
						   dist2int);
		}
		else {
			distanceDebut = -1;
			distanceFin = -1;
		}
	}

	public void repositionner(GeoPoint p, InfoTroncon it) {
		if (it != null && p != null) {
			this.pointClic = new GeoPoint(p.getX(), p.getY());
			this.point = Geometry.getProjectionPointTroncon(it, p);
			distanceProjection = pointClic.distance(this.point);
			indicePoint = this.point.tag_int;
			this.troncon = it;
			calculerDistance();
		}
		else {
			initialiser();
		}
	}

	public void repositionnerPremierPoint(InfoTroncon it) {
	    this.troncon = it;
	    this.point = it.getPremierPoint();
	    pointClic = this.point;
	    distanceProjection = 0;
	    indicePoint = 0;
	    calculerDistance();
	}

	public void repositionnerDernierPoint(InfoTroncon it) {
	    this.troncon = it;
	    this.point = it.getDernierPoint();
	    pointClic = this.point;
	    distanceProjection = 0;
	    indicePoint = it.getNbPoints() - 1;
	    // The tag must name the segment before the last vertex, because calculerDistance reads the
	    // vertex at tag + 1.
	    this.point.tag_int = indicePoint - 1;
	    calculerDistance();
	}

	/**
	 * Flips the segment direction only if it differs, then reprojects the stored point because the
	 * vertex order changes.
	 */
	public void inverser(boolean inverse) {
		if (troncon != null) {
			if (troncon.estInverse() != inverse) {
				troncon.setInverse(inverse);
			}
		}
		repositionner();
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public void setIndicePoint(int indicePoint) {
		this.indicePoint = indicePoint;
	}

	public void setTroncon(InfoTroncon troncon) {
		this.troncon = troncon;
	}

	public void setDistanceDebut(double distanceDebut) {
		this.distanceDebut = (int) distanceDebut;
	}

	public void setDistanceFin(double distanceFin) {
		this.distanceFin = (int) distanceFin;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public int getIndicePoint() {
		return indicePoint;
	}

	public InfoTroncon getTroncon() {
		return troncon;
	}

	public int getDistanceDebut() {
		return distanceDebut;
	}

	public int getDistanceFin() {
		return distanceFin;
	}

	/**
	 * On an inverted segment the stored start and end distances are swapped so they follow the
	 * segment's real direction.
	 */
	public int getDistanceDebutReelle() {
		if (this.estPositionne()) {
			if (troncon.estInverse()) {
				return distanceFin;
			}
			else {
				return distanceDebut;
			}
		}
		return -1;
	}

	public int getDistanceFinReelle() {
		if (this.estPositionne()) {
			if (troncon.estInverse()) {
				return distanceDebut;
			}
			else {
				return distanceFin;
			}
		}
		return -1;
	}

	public int getLongueur() {
		if (troncon != null) {
			if (troncon.estNull()) {
				return -1;
			}
			else {
				return troncon.getLongueur();
			}
		}
		return -1;
	}

	/**
	 * With a segment already set, the new click is reprojected at once; otherwise the distance is
	 * reset so any later candidate counts as closer.
	 */
	public void setPointClic(GeoPoint p) {
		pointClic = p;
		if (troncon != null) {
			repositionner(troncon);
		}
		else {
			distanceProjection = Double.MAX_VALUE;
		}
	}

	public void setDistanceProjection(double distanceProjection) {
		this.distanceProjection = distanceProjection;
	}

	public GeoPoint getPointClic() {
		return pointClic;
	}

	public double getDistanceProjection() {
		return distanceProjection;
	}

	@Override
	public String toString() {
		int dd = distanceDebut;
		GeoPoint p = point;
		int df = distanceFin;
		String t;
		if (troncon != null) {
			t = troncon.getIdgdf() + "(" + troncon.estInverse() + " - " +
				troncon.getDF() + ") -- " + troncon.getAbscisseMinimum() + " <--> " +
				troncon.getAbscisseMaximum();
		}
		else {
			t = "t null";
		}
		return "(" + dd + " -- " + p + " -- " + df + ") " + t;
	}

	public GeoPoints getPointsDebut() {
		return pointsDebut;
	}

	public void setPointsDebut(GeoPoints pointsDebut) {
		this.pointsDebut = pointsDebut;
	}

	public GeoPoints getPointsFin() {
		return pointsFin;
	}

	public void setPointsFin(GeoPoints pointsFin) {
		this.pointsFin = pointsFin;
	}

	public Object getObjet() {
		return objet;
	}

	public void setObjet(Object objet) {
		this.objet = objet;
	}

	public double getDistanceProjectionMaximum() {
		return distanceProjectionMaximum;
	}

	public void setDistanceProjectionMaximum(double distanceProjectionMaximum) {
		this.distanceProjectionMaximum = distanceProjectionMaximum;
	}

    public int getIndiceTri() {
        return indiceTri;
    }

    public void setIndiceTri(int indiceTri) {
        this.indiceTri = indiceTri;
    }

}

package symelin.localisation;

import symelin.Enregistrement;
import symelin.android.CartoInfo;
import symelin.donctr.FichierDonContSqlite;
import symelin.entgeo.EntGeoSQL;
import symelin.layer.LinearLayer;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import commun.UnPoint;

import gls.localisation.exception.ErreurAxeInconnu;
import gls.localisation.exception.ErreurPR;
import gls.localisation.pr.LocalisantPr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Localisation sur la base vectorielle de la tablette (coordonnées UTM) : fichiers de
 * cartographie, listes et emprises de la recherche de la carte, commune d'un point, PR d'une
 * position et position d'un PR.
 * <p>
 * Tables lues : <code>zonecommune</code> (colonne <code>nom_commune</code>, surfaces),
 * <code>class2</code> (routes, colonne <code>axe</code>), <code>pr</code> (colonnes
 * <code>route</code>, <code>num</code>, <code>dpt</code>), <code>plo</code> (colonnes
 * <code>route</code>, <code>numero</code>).
 */
public final class MetierLocalisation {

	static final String TABLE_COMMUNES = "zonecommune";
	static final String COLONNE_COMMUNE = "nom_commune";
	static final String TABLE_ROUTES = "class2";
	static final String COLONNE_AXE = "axe";
	private static final String TABLE_PR = "pr";
	private static final String TABLE_PLO = "plo";
	private static final String COLONNE_ROUTE = "route";
	private static final String COLONNE_NUM_PR = "num";
	private static final String COLONNE_DEPARTEMENT = "dpt";
	private static final String COLONNE_NUM_PLO = "numero";

	/** Rayon de recherche d'une route autour d'une position (mètres) */
	private static final int DISTANCE_MAX_RECHERCHE = 50;

	/** Une table ouverte par base et par nom : chaque accès garde sa connexion */
	private static final Map<String, FichierDonContSqlite> TABLES = new HashMap<>();

	private MetierLocalisation() {
	}

	// ------------------------------------------------------------------ fichiers

	/**
	 * Fichier de cartographie <code>&lt;stockage&gt;/carto/&lt;prefixe&gt;&lt;zone&gt;&lt;suffixe&gt;.&lt;extension&gt;</code>
	 * (le dossier est créé) ; s'il n'existe pas et que rechercheAllZone est vrai, le fichier sans
	 * suffixe.
	 */
	public static File getDatabaseName(String prefixe, String extension, String suffixe, boolean rechercheAllZone) {
		String zone = ConfigurationControleurFactory.getInstance().getZoneRoutiere();
		File dossier = new File(PrismUtils.getCheminStockageSystem() + File.separator + "carto");
		dossier.mkdirs();
		// The zone comes from the configuration on every call, so changing it changes the file.
		File fichier = new File(dossier, prefixe + zone + suffixe + "." + extension);
		// The fallback without suffix is only tried when the suffixed file is missing; the
		// returned file may still not exist.
		if (!fichier.exists() && rechercheAllZone) {
			fichier = new File(dossier, prefixe + zone + "." + extension);
		}
		return fichier;
	}

	public static File getDatabaseName(String extension, String suffixe, boolean rechercheAllZone) {
		return getDatabaseName("prism_carto_", extension, suffixe, rechercheAllZone);
	}

	public static File getDatabaseName(String extension, String suffixe) {
		return getDatabaseName(extension, suffixe, true);
	}

	public static File getDatabaseName(String extension) {
		return getDatabaseName(extension, "");
	}

	/**
	 * La table de la base vectorielle, null si la base n'existe pas.
	 */
	static synchronized FichierDonContSqlite table(String nom) {
		// Only the file for the current vector map version is opened.
		File base = getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());
		if (!base.exists()) {
			return null;
		}
		String cle = base.getPath() + "#" + nom;
		FichierDonContSqlite table = TABLES.get(cle);
		if (table == null) {
			// The "id" and "Geometry" columns are passed as the ignored list; PK_UID is the key
			// column.
			List<String> ignorees = new Vector<>(Arrays.asList("id", "Geometry"));
			table = new FichierDonContSqlite(base, nom, PrismUtils.getEpsg(), "PK_UID", ignorees);
			// Communes are read as surfaces; every other table keeps the default geometry type.
			if (nom.equals(TABLE_COMMUNES)) {
				table.setGeometryType('s');
			}
			TABLES.put(cle, table);
		}
		return table;
	}

	// ------------------------------------------------------------------ recherche sur la carte

	/** Communes dont l'emprise touche une route */
	public static List<String> getListeCommunesContenantAxe() {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		if (communes == null) {
			return new ArrayList<>();
		}
		return communes.rechercheParIntersection(TABLE_ROUTES, communes.getNumVar(COLONNE_COMMUNE));
	}

	/** Communes dont l'emprise touche l'axe */
	public static List<String> getListeCommune(String axe) {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		if (communes == null) {
			return new ArrayList<>();
		}
		return communes.rechercheParIntersection(TABLE_ROUTES, communes.getNumVar(COLONNE_COMMUNE),
				"ts." + COLONNE_AXE + " = '" + axe.replace("'", "''") + "'");
	}

	/** Tous les axes, triés */
	public static List<String> getListeAxe() {
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		if (routes == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(routes.getColonne(routes.getNumVar(COLONNE_AXE), true).getValeursToString()));
	}

	/** Axes dont l'emprise touche celle de la commune */
	public static List<String> getListeAxe(String commune) {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		if (communes == null || routes == null) {
			return new ArrayList<>();
		}
		List<List<double[]>> emprises = communes.getEnregBBox(communes.getNumVar(COLONNE_COMMUNE), commune);
		// LinkedHashSet removes axes repeated across bounding boxes while keeping first-seen
		// order.
		return new ArrayList<>(new LinkedHashSet<>(routes.getEnregColumnInBBox(emprises, routes.getNumVar(COLONNE_AXE), true)));
	}

	/**
	 * Numéros des PLO de l'axe, dans l'emprise de la commune si elle est donnée
	 */
	public static List<String> getListePLO(String commune, String axe) {
		List<String> numeros = new ArrayList<>();
		FichierDonContSqlite plo = table(TABLE_PLO);
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		if (plo == null || communes == null) {
			return numeros;
		}
		int route = plo.getNumVar(COLONNE_ROUTE);
		List<Enregistrement> enregs;
		if (commune == null || commune.isEmpty()) {
			// Without a commune, only records of the axis are read. With a commune, all records in
			// its box are read and filtered by axis below.
			enregs = Arrays.asList(plo.getEnreg(route, axe));
		} else {
			enregs = plo.getEnregInBBox(communes.getEnregBBox(communes.getNumVar(COLONNE_COMMUNE), commune));
		}
		for (Enregistrement e : enregs) {
			// Keeps each PLO number once, in the order found; axe must not be null.
			if (axe.equals(e.getValeur(route)) && !numeros.contains(e.getValeur(plo.getNumVar(COLONNE_NUM_PLO)))) {
				numeros.add(e.getValeur(plo.getNumVar(COLONNE_NUM_PLO)));
			}
		}
		return numeros;
	}

	/**
	 * Emprise {minLon, minLat, maxLon, maxLat} de la commune, dont le contour est donné au calque
	 * de sélection ; null si elle n'existe pas.
	 */
	public static Double[] getCommuneBounds(String commune, int projection, LinearLayer selection) {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		if (communes == null) {
			return null;
		}
		int colonne = communes.getNumVar(COLONNE_COMMUNE);
		List<double[]> emprise = communes.getEnregBBox(colonne, commune, projection);
		if (emprise.isEmpty()) {
			return null;
		}
		selection.setEntities(communes.getEntGeoSQL(colonne, commune, projection));
		// Index 0 holds the minimum corner and index 1 the maximum corner.
		return new Double[] { emprise.get(0)[0], emprise.get(0)[1], emprise.get(1)[0], emprise.get(1)[1] };
	}

	/**
	 * Emprise {minLon, minLat, maxLon, maxLat} de l'axe (dans l'emprise de la commune si elle est
	 * donnée), dont le tracé est donné au calque de sélection ; null si rien n'est trouvé.
	 */
	public static Double[] getAxeBounds(String commune, String axe, int projection, LinearLayer selection) {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		if (communes == null || routes == null) {
			return null;
		}
		int colonne = routes.getNumVar(COLONNE_AXE);
		List<EntGeoSQL> entites;
		if (commune == null || commune.isEmpty()) {
			entites = routes.getEntGeoSQL(colonne, axe, projection);
		} else {
			entites = routes.getEntGeoSQLInBBox(communes.getEnregBBox(communes.getNumVar(COLONNE_COMMUNE), commune), colonne,
					new int[] { colonne }, new String[] { axe }, projection);
		}
		if (entites.isEmpty()) {
			return null;
		}
		// Starts at the extremes so the first vertex sets all four bounds. -Double.MAX_VALUE is
		// used because Double.MIN_VALUE is positive.
		Double[] emprise = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (EntGeoSQL e : entites) {
			for (int i = 0; i < e.getX().length; i++) {
				emprise[0] = Math.min(emprise[0], e.getX()[i]);
				emprise[1] = Math.min(emprise[1], e.getY()[i]);
				emprise[2] = Math.max(emprise[2], e.getX()[i]);
				emprise[3] = Math.max(emprise[3], e.getY()[i]);
			}
		}
		selection.setEntities(entites);
		return emprise;
	}

	/**
	 * Position {lon, lat} du point particulier (déjà en WGS84), null s'il n'a pas de coordonnées
	 */
	public static Double[] getPointParticulierBounds(String commune, String axe, ZoneSensible poi, int projection) {
		if (poi.getX() == null || poi.getX().length == 0) {
			return null;
		}
		// The first vertex of the point is returned unchanged, whatever projection is requested.
		return new Double[] { (double) poi.getX()[0], (double) poi.getY()[0] };
	}

	/**
	 * Position {lon, lat} (ou UTM si la projection n'est pas 4326) du PLO de l'axe, null s'il
	 * n'existe pas
	 */
	public static Double[] getPLOBounds(String commune, String axe, String plo, int projection) {
		FichierDonContSqlite table = table(TABLE_PLO);
		if (table == null) {
			return null;
		}
		Enregistrement[] enregs = table.getEnreg(new int[] { table.getNumVar(COLONNE_ROUTE), table.getNumVar(COLONNE_NUM_PLO) },
				new String[] { axe, plo });
		if (enregs.length == 0) {
			return null;
		}
		float[] x = table.getX(enregs[0].getNum());
		float[] y = table.getY(enregs[0].getNum());
		if (x.length == 0) {
			return null;
		}
		UnPoint p = new UnPoint(x[0], y[0]);
		// The table holds UTM coordinates; they are converted only for EPSG:4326 and otherwise
		// returned as stored.
		if (projection == 4326) {
			p = p.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
		}
		return new Double[] { (double) p.x, (double) p.y };
	}

	/**
	 * Nom de la commune contenant le point UTM (à dist mètres près), null en dehors des communes
	 */
	public static String getCommune(double x, double y, int dist) {
		FichierDonContSqlite communes = table(TABLE_COMMUNES);
		if (communes == null) {
			return null;
		}
		// When several communes lie within dist, the first id returned wins.
		int[] ids = communes.getAllNumEntXY((float) x, (float) y, dist);
		if (ids.length == 0) {
			return null;
		}
		Enregistrement e = communes.getEnreg(ids[0]);
		return e == null ? null : e.getValeur(communes.getNumVar(COLONNE_COMMUNE));
	}

	// ------------------------------------------------------------------ PR

	/**
	 * Rayon (mètres) de recherche d'une route pour le champ de localisation
	 */
	public static int getDistanceMaxRecherche(ChampLocalisation champ) {
		// Returns the same radius whatever the field.
		return DISTANCE_MAX_RECHERCHE;
	}

	/**
	 * PR et abscisse de la position (WGS84) sur la route la plus proche, à moins de distance
	 * mètres ; retour "erreur" si aucune route n'est trouvée.
	 */
	public static HttpCommunication.RetourLocalisationPr getPrAtClic(Position pos, Voie voie, int distance) {
		List<HttpCommunication.RetourLocalisationPr> retours = getPrsAtClic(pos, voie, distance);
		if (retours.isEmpty()) {
			// RetourLocalisationPr is an inner class, so it needs an enclosing HttpCommunication.
			HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().new RetourLocalisationPr();
			retour.retour = "erreur";
			return retour;
		}
		return retours.get(0);
	}

	/**
	 * Localisations de la position (WGS84) sur chaque route à moins de distance mètres, la plus
	 * proche en premier ; liste vide si aucune.
	 */
	public static List<HttpCommunication.RetourLocalisationPr> getPrsAtClic(Position pos, Voie voie, int distance) {
		List<HttpCommunication.RetourLocalisationPr> retours = new ArrayList<>();
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		if (routes == null) {
			return retours;
		}
		UnPoint utm = new UnPoint(pos.getX(), pos.getY()).toUTM(PrismUtils.getZoneUTM());
		Object[] trouves = routes.getAllNumEntXYAndDistance(utm.x, utm.y, distance);
		// trouves[0] holds the ids and trouves[1] the distances, as parallel vectors.
		List<Integer> ids = new ArrayList<>((Vector<Integer>) trouves[0]);
		final List<Double> distances = new ArrayList<>((Vector<Double>) trouves[1]);
		List<Integer> ordre = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			ordre.add(i);
		}
		// Indices are sorted rather than ids so ids and distances stay paired. A route found
		// several times keeps its closest hit. Ids [4,7,4] with distances [30,10,5] give routes 4
		// then 7.
		Collections.sort(ordre, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
		List<Integer> vus = new ArrayList<>();
		for (int i : ordre) {
			if (!vus.contains(ids.get(i))) {
				vus.add(ids.get(i));
				// PRs are searched when there is no lane or when the lane is PR-based.
				retours.add(localiser(utm.x, utm.y, ids.get(i), voie == null || voie.isPr()));
			}
		}
		return retours;
	}

	/**
	 * Localisation du point UTM sur la route numéro idRoute : commune, axe, point projeté, PR
	 * précédent et abscisse (mètres le long de la route), ou "aucun PR".
	 */
	static HttpCommunication.RetourLocalisationPr localiser(float x, float y, int idRoute, boolean avecPr) {
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().new RetourLocalisationPr();
		retour.retour = "ok";
		// Callers check the routes table first; a null table would throw here.
		retour.axe = routes.getEnreg(idRoute).getValeur(routes.getNumVar(COLONNE_AXE));
		retour.commune = getCommune(x, y, 1);
		float[] rx = routes.getX(idRoute);
		float[] ry = routes.getY(idRoute);
		double abscisse = abscisse(rx, ry, x, y);
		double[] projete = pointA(rx, ry, abscisse);
		UnPoint ll = new UnPoint(projete[0], projete[1]).toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
		retour.x = String.valueOf(ll.x);
		retour.y = String.valueOf(ll.y);
		// Both fields stay "-1" unless a PR is found before the point.
		retour.pr = LayerUtil.getAucunPr();
		retour.abscissepr = LayerUtil.getAucunPr();
		FichierDonContSqlite prs = table(TABLE_PR);
		if (avecPr && prs != null) {
			double meilleure = -1;
			for (Enregistrement pr : prs.getEnreg(prs.getNumVar(COLONNE_ROUTE), retour.axe)) {
				// Each PR of the axis is projected onto this route section, using the PR's first
				// vertex.
				double a = abscisse(rx, ry, prs.getX(pr.getNum())[0], prs.getY(pr.getNum())[0]);
				// Keeps the furthest PR not beyond the point. With PRs at 100 and 900 m and the
				// point at 950 m, PR 900 is kept with abscissa "50". meilleure starts at -1 so a
				// PR at 0 qualifies.
				if (a <= abscisse && a > meilleure) {
					meilleure = a;
					retour.pr = pr.getValeur(prs.getNumVar(COLONNE_NUM_PR));
					retour.departementpr = pr.getValeur(prs.getNumVar(COLONNE_DEPARTEMENT));
					retour.abscissepr = String.valueOf(Math.round(abscisse - a));
				}
			}
		}
		return retour;
	}

	/**
	 * PR de début et de fin (fin nulle si le champ est ponctuel) saisis dans le champ
	 *
	 * @throws ErreurAxeInconnu si l'axe n'a pas de route
	 * @throws ErreurPR         si un PR n'existe pas sur l'axe
	 */
	public static LocalisantPr[] localisationPR(Voie voie, ValeurChampLocalisation valeur) throws ErreurAxeInconnu, ErreurPR {
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		if (routes == null || routes.getEnreg(routes.getNumVar(COLONNE_AXE), valeur.getAxe()).length == 0) {
			throw new ErreurAxeInconnu();
		}
		LocalisantPr debut = localisant(valeur.getAxe(), valeur.getPrDebut(), valeur.getAbsPrDebut(), valeur.getDeptDebut());
		LocalisantPr fin = null;
		// A PR fin of -1 marks a point field, which has no end.
		if (valeur.getPrFin() != -1) {
			fin = localisant(valeur.getAxe(), valeur.getPrFin(), valeur.getAbsPrFin(), valeur.getDeptFin());
		}
		return new LocalisantPr[] { debut, fin };
	}

	private static LocalisantPr localisant(String axe, int pr, int abscisse, String departement) throws ErreurPR {
		// Only the PR's existence on the axis is checked; the abscissa is not bounded.
		if (pointPr(axe, String.valueOf(pr)) == null) {
			throw new ErreurPR("Le PR " + pr + " n'existe pas sur l'axe " + axe);
		}
		LocalisantPr l = new LocalisantPr(pr, abscisse);
		l.setRoute(axe);
		if (departement != null && departement.matches("\\d+")) {
			l.setDepartement(Integer.parseInt(departement));
		}
		return l;
	}

	/** Position UTM {x, y} du PR de l'axe, null s'il n'existe pas */
	private static float[] pointPr(String axe, String numero) {
		FichierDonContSqlite prs = table(TABLE_PR);
		if (prs == null) {
			return null;
		}
		Enregistrement[] e = prs.getEnreg(new int[] { prs.getNumVar(COLONNE_ROUTE), prs.getNumVar(COLONNE_NUM_PR) },
				new String[] { axe, numero });
		return e.length == 0 ? null : new float[] { prs.getX(e[0].getNum())[0], prs.getY(e[0].getNum())[0] };
	}

	/**
	 * Positions (WGS84) des PR de début et de fin donnés par {@link #localisationPR}, et tracé de la
	 * route entre les deux.
	 */
	public static HttpCommunication.RetourLocalisationPr getPositionAtPr(LocalisantPr[] prs) {
		HttpCommunication.RetourLocalisationPr retour = new HttpCommunication().new RetourLocalisationPr();
		FichierDonContSqlite routes = table(TABLE_ROUTES);
		String axe = prs[0].getRoute();
		float[] p = pointPr(axe, String.valueOf(prs[0].getPr()));
		// la section de l'axe passant au plus près du PR de début
		int idRoute = -1;
		double dMin = Double.MAX_VALUE;
		for (Enregistrement e : routes.getEnreg(routes.getNumVar(COLONNE_AXE), axe)) {
			float[] rx = routes.getX(e.getNum());
			float[] ry = routes.getY(e.getNum());
			double[] q = pointA(rx, ry, abscisse(rx, ry, p[0], p[1]));
			double d = Math.hypot(q[0] - p[0], q[1] - p[1]);
			if (d < dMin) {
				dMin = d;
				idRoute = e.getNum();
			}
		}
		float[] rx = routes.getX(idRoute);
		float[] ry = routes.getY(idRoute);
		// The start is the projected PR plus its distance along that same section.
		double debut = abscisse(rx, ry, p[0], p[1]) + prs[0].getDistancePr();
		double fin = debut;
		retour.retour = "ok";
		retour.axe = axe;
		retour.pr = String.valueOf(prs[0].getPr());
		retour.abscissepr = String.valueOf(prs[0].getDistancePr());
		double[] ll = versLL(pointA(rx, ry, debut));
		retour.x = String.valueOf(ll[0]);
		retour.y = String.valueOf(ll[1]);
		retour.commune = getCommune(pointA(rx, ry, debut)[0], pointA(rx, ry, debut)[1], 1);
		if (prs[1] != null) {
			float[] pf = pointPr(axe, String.valueOf(prs[1].getPr()));
			// The end PR is projected on the start's section, even if another section of the axis
			// is closer to it.
			fin = abscisse(rx, ry, pf[0], pf[1]) + prs[1].getDistancePr();
			retour.prfin = String.valueOf(prs[1].getPr());
			retour.abscisseprfin = String.valueOf(prs[1].getDistancePr());
			ll = versLL(pointA(rx, ry, fin));
			retour.xfin = String.valueOf(ll[0]);
			retour.yfin = String.valueOf(ll[1]);
		}
		// tracé de la route entre le début et la fin, sommets intermédiaires compris
		List<double[]> trace = new ArrayList<>();
		// min/max let the trace follow the route direction whichever end comes first. Start 300
		// and end 120 trace from 120 to 300.
		trace.add(versLL(pointA(rx, ry, Math.min(debut, fin))));
		double cumul = 0;
		for (int i = 1; i < rx.length; i++) {
			// cumul is the abscissa of vertex i; only vertices strictly between the two ends are
			// added.
			cumul += GeometryUtils.distance(rx[i - 1], ry[i - 1], rx[i], ry[i]);
			if (cumul > Math.min(debut, fin) && cumul < Math.max(debut, fin)) {
				trace.add(versLL(new double[] { rx[i], ry[i] }));
			}
		}
		trace.add(versLL(pointA(rx, ry, Math.max(debut, fin))));
		// Row 0 holds longitudes and row 1 latitudes.
		retour.coorodonnees = new float[2][trace.size()];
		for (int i = 0; i < trace.size(); i++) {
			retour.coorodonnees[0][i] = (float) trace.get(i)[0];
			retour.coorodonnees[1][i] = (float) trace.get(i)[1];
		}
		return retour;
	}

	private static double[] versLL(double[] utm) {
		UnPoint ll = new UnPoint(utm[0], utm[1]).toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
		return new double[] { ll.x, ll.y };
	}

	/**
	 * Abscisse curviligne (depuis le premier sommet) du projeté du point sur la polyligne
	 */
	static double abscisse(float[] x, float[] y, double px, double py) {
		// A polyline with fewer than two vertices gives 0.
		double meilleure = 0;
		double dMin = Double.MAX_VALUE;
		double cumul = 0;
		for (int i = 1; i < x.length; i++) {
			double dx = x[i] - x[i - 1];
			double dy = y[i] - y[i - 1];
			double l = Math.hypot(dx, dy);
			// t is clamped to [0, 1] so the projection stays on the segment; zero-length segments
			// use t=0. For segment (0,0)-(10,0) and point (4,3): t=0.4, d=3, abscissa cumul+4.
			double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((px - x[i - 1]) * dx + (py - y[i - 1]) * dy) / (l * l)));
			double d = Math.hypot(px - (x[i - 1] + t * dx), py - (y[i - 1] + t * dy));
			if (d < dMin) {
				dMin = d;
				meilleure = cumul + t * l;
			}
			cumul += l;
		}
		return meilleure;
	}

	/**
	 * Point {x, y} de la polyligne à l'abscisse curviligne donnée (bornée à ses extrémités)
	 */
	static double[] pointA(float[] x, float[] y, double abscisse) {
		double cumul = 0;
		for (int i = 1; i < x.length; i++) {
			double l = GeometryUtils.distance(x[i - 1], y[i - 1], x[i], y[i]);
			// Zero-length segments are skipped. A negative abscissa gives t=0, which is the first
			// vertex.
			if (cumul + l >= abscisse && l > 0) {
				double t = Math.max(0, (abscisse - cumul) / l);
				return new double[] { x[i - 1] + t * (x[i] - x[i - 1]), y[i - 1] + t * (y[i] - y[i - 1]) };
			}
			cumul += l;
		}
		// An abscissa past the total length gives the last vertex. Empty arrays throw here.
		return new double[] { x[x.length - 1], y[y.length - 1] };
	}
}

package symelin.localisation;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAvecDistance;
import com.normetec.prismandroid.vue.util.PrismUtils;

import commun.UnPoint;

import gls.localisation.pr.LocalisantPr;

import java.util.List;
import java.util.Map;

/**
 * Localisation courante du véhicule (commune, axe, PR, sens de parcours des PR) et zones
 * sensibles proches, mises à jour à chaque position reçue.
 */
public final class LocalisationTempsReel {

	/** Rayon de recherche de la route (mètres) */
	private static final int DISTANCE_ROUTE = 50;

	/** Distance (mètres) en deçà de laquelle le véhicule est dans une zone sensible */
	private static final int DISTANCE_DANS_ZONE = 20;

	/** Portée (mètres) de la recherche des zones sensibles devant le véhicule */
	private static final int DISTANCE_ZONE_MAX = 500;

	private static final LocalisationTempsReel INSTANCE = new LocalisationTempsReel();

	private Position dernierePosition;

	private boolean memePosition;

	private String commune;

	private String axe;

	private LocalisantPr prCourant;

	/** -1 inconnu, 1 PR croissants, 0 PR décroissants */
	private int codeSensPr = -1;

	/** Cap (degrés depuis le nord) entre les deux dernières positions différentes */
	private double cap = Double.NaN;

	private LocalisationTempsReel() {
	}

	public static LocalisationTempsReel getInstance() {
		return INSTANCE;
	}

	/**
	 * Localise la position (WGS84) : commune, route la plus proche, PR et sens de parcours
	 * (comparé à la position précédente sur le même axe).
	 */
	public synchronized void miseAJourLocalisation(Position p) {
		// Set before the early return so estMemePosition reflects this call. Coordinates must
		// match exactly; any tiny difference counts as a move.
		memePosition = dernierePosition != null && dernierePosition.getX() == p.getX() && dernierePosition.getY() == p.getY();
		if (memePosition) {
			// A repeated position leaves the heading untouched; atan2(0, 0) would otherwise reset
			// it to 0.
			return;
		}
		// p must not be null; the null check in miseAJourZoneOmbre does not apply here.
		UnPoint utm = new UnPoint(p.getX(), p.getY()).toUTM(PrismUtils.getZoneUTM());
		if (dernierePosition != null) {
			UnPoint avant = new UnPoint(dernierePosition.getX(), dernierePosition.getY()).toUTM(PrismUtils.getZoneUTM());
			// atan2(dx, dy) measures clockwise from north, in the range -180 to 180. Moving 10 m
			// east (dx=10, dy=0) gives 90.
			cap = Math.toDegrees(Math.atan2(utm.x - avant.x, utm.y - avant.y));
		}
		dernierePosition = p;
		commune = MetierLocalisation.getCommune(utm.x, utm.y, 1);
		List<HttpCommunication.RetourLocalisationPr> routes = MetierLocalisation.getPrsAtClic(p, null, DISTANCE_ROUTE);
		// With no route within 50 m, axis, PR and direction are cleared, but the commune is kept.
		if (routes.isEmpty()) {
			axe = null;
			prCourant = null;
			codeSensPr = -1;
			return;
		}
		HttpCommunication.RetourLocalisationPr r = routes.get(0);
		LocalisantPr pr = null;
		// "-1" means no PR precedes the point on that route. Any other non-numeric pr or
		// abscissepr makes parseInt/parseLong throw.
		if (!LayerUtil.getAucunPr().equals(r.pr)) {
			pr = new LocalisantPr(Integer.parseInt(r.pr), Long.parseLong(r.abscissepr));
			pr.setRoute(r.axe);
			if (r.departementpr != null && r.departementpr.matches("\\d+")) {
				pr.setDepartement(Integer.parseInt(r.departementpr));
			}
		}
		// Direction is only known when PRs exist at both positions on the same axis; a change of
		// axis resets it.
		if (pr == null || prCourant == null || !r.axe.equals(axe)) {
			codeSensPr = -1;
		} else if (pr.getPr() != prCourant.getPr() || pr.getDistancePr() != prCourant.getDistancePr()) {
			boolean croissant = pr.getPr() > prCourant.getPr()
					|| (pr.getPr() == prCourant.getPr() && pr.getDistancePr() > prCourant.getDistancePr());
			codeSensPr = croissant ? 1 : 0;
		}
		axe = r.axe;
		prCourant = pr;
	}

	/** Vrai si la dernière position reçue est celle d'avant */
	public synchronized boolean estMemePosition() {
		return memePosition;
	}

	public synchronized Position getDernierePosition() {
		return dernierePosition;
	}

	/**
	 * Libellé "commune - axe PR pr+abscisse (sens)", ou defaut quand rien n'est connu
	 */
	public synchronized String getLibelleLocalisation(String defaut) {
		if (commune == null && axe == null) {
			return defaut;
		}
		StringBuilder sb = new StringBuilder();
		if (commune != null) {
			sb.append(commune);
		}
		if (axe != null) {
			sb.append(sb.length() > 0 ? " - " : "").append(axe);
			if (prCourant != null) {
				sb.append(" PR ").append(prCourant.getPr()).append('+').append(prCourant.getDistancePr());
			}
			sb.append(' ').append(getSensPr());
		}
		return sb.toString();
	}

	public synchronized String getCommune() {
		return commune;
	}

	public synchronized String getAxe() {
		return axe;
	}

	public synchronized LocalisantPr getPrCourant() {
		return prCourant;
	}

	/**
	 * Sens de parcours entre parenthèses : "(1)" PR croissants, "(2)" PR décroissants, "(?)"
	 * inconnu
	 */
	public synchronized String getSensPr() {
		// Code 0 (decreasing) is shown as "(2)", not "(0)".
		return codeSensPr == -1 ? "(?)" : codeSensPr == 1 ? "(1)" : "(2)";
	}

	/** -1 inconnu, 1 PR croissants, 0 PR décroissants */
	public synchronized int getCodeSensPr() {
		return codeSensPr;
	}

	/**
	 * Zones sensibles (zones d'ombre) les plus proches devant le véhicule, à droite et à gauche
	 */
	public ZoneSensibleAProximite miseAJourZoneOmbre(Position p) {
		// Not synchronized itself; the overload takes the lock.
		return miseAJourZoneOmbre(p, null, null);
	}

	/**
	 * Idem, limité aux zones des types donnés (tous si null). Les zones ne portant pas le circuit,
	 * idCircuit ne filtre rien.
	 */
	public synchronized ZoneSensibleAProximite miseAJourZoneOmbre(Position p, List<String> codes, String idCircuit) {
		Map<String, ZoneSensible> zones = IdentificationControleurFactory.getInstance().getMapZonesSensibles();
		if (zones == null || p == null) {
			return null;
		}
		UnPoint pos = new UnPoint(p.getX(), p.getY()).toUTM(PrismUtils.getZoneUTM());
		// Until two distinct positions have been received, the heading comes from the position
		// itself.
		double c = Math.toRadians(Double.isNaN(cap) ? p.getCap() : cap);
		// Unit heading vector in UTM axes, with x east and y north.
		double hx = Math.sin(c);
		double hy = Math.cos(c);
		ZoneSensibleAProximite retour = new ZoneSensibleAProximite();
		for (ZoneSensible z : zones.values()) {
			if (z.getX() == null || z.getX().length == 0 || (codes != null && !codes.contains(z.getCode()))) {
				continue;
			}
			ZoneSensibleAvecDistance zd = new ZoneSensibleAvecDistance();
			zd.z = z;
			double dMin = Double.MAX_VALUE;
			double[] proche = null;
			for (int i = 0; i < z.getX().length; i++) {
				// Assumes getY has at least as many points as getX.
				UnPoint q = new UnPoint(z.getX()[i], z.getY()[i]).toUTM(PrismUtils.getZoneUTM());
				double d = pos.distance(q);
				// distanceDebut is measured to the first vertex and distanceFin to the last, both
				// truncated to whole metres.
				if (i == 0) {
					zd.distanceDebut = (int) d;
				}
				zd.distanceFin = (int) d;
				if (d < dMin) {
					dMin = d;
					proche = new double[] { q.x - pos.x, q.y - pos.y };
				}
			}
			zd.estDedans = dMin <= DISTANCE_DANS_ZONE;
			// hors de la zone, seules les zones proches et devant le véhicule comptent
			if (!zd.estDedans && (dMin > DISTANCE_ZONE_MAX || proche[0] * hx + proche[1] * hy <= 0)) {
				continue;
			}
			// The cross product sign picks the side. Heading north (hx=0, hy=1) with a vertex at
			// (-5, 0) gives 5 > 0, so the vertex is on the left.
			boolean aGauche = hx * proche[1] - hy * proche[0] > 0;
			ZoneSensibleAvecDistance actuelle = aGauche ? retour.vg : retour.vd;
			// Each side keeps the zone whose nearer end is closest; on a tie, the zone met first
			// in map order stays.
			if (actuelle == null || Math.min(zd.distanceDebut, zd.distanceFin) < Math.min(actuelle.distanceDebut, actuelle.distanceFin)) {
				if (aGauche) {
					retour.vg = zd;
				} else {
					retour.vd = zd;
				}
			}
		}
		// Returns null rather than an empty result when neither side has a zone.
		return retour.vd == null && retour.vg == null ? null : retour;
	}
}

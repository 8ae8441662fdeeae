package com.normetec.prismandroid.vue.map;

import com.normetec.prismandroid.TronconMapMatching;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;

import commun.UnPoint;

import java.util.List;

/**
 * Guidage le long des tronçons d'un circuit : distance jusqu'à la fin du tronçon suivi et côté
 * du tronçon suivant.
 */
public final class NavigationCircuitUtil {

	public enum Direction {
		STRAIGHT, LEFT, RIGHT, FINISH
	}

	/**
	 * Instruction de guidage
	 */
	public static class NavigationInstruction {
		/** Distance (mètres) jusqu'à la fin du tronçon suivi */
		public double distanceTo;
		public Direction direction;
		/** Description du tronçon suivant */
		public String nextRoad;
		public TronconMapMatching.MatchResult<Troncon> match;

		@Override
		public String toString() {
			return direction + " " + (int) distanceTo + " m " + nextRoad;
		}
	}

	private NavigationCircuitUtil() {
	}

	/**
	 * Instruction pour la position (WGS84), null si elle n'est sur aucun tronçon du circuit
	 */
	public static NavigationInstruction getNextAction(List<TronconMapMatching.TronconUtm<Troncon>> troncons, Position position) {
		// Positions are converted to the configured UTM zone; the tronçons must use that same
		// zone.
		UnPoint utm = new UnPoint(position.getX(), position.getY()).toUTM(ConfigurationControleurFactory.getInstance().getZoneUtm());
		List<TronconMapMatching.MatchResult<Troncon>> matchs = TronconMapMatching.getInstance().match(utm.x, utm.y, position.getCap(), troncons);
		if (matchs.isEmpty()) {
			return null;
		}
		// The closest match wins; on equal distances the first one returned is kept.
		TronconMapMatching.MatchResult<Troncon> meilleur = matchs.get(0);
		for (TronconMapMatching.MatchResult<Troncon> m : matchs) {
			if (m.getDistance() < meilleur.getDistance()) {
				meilleur = m;
			}
		}
		TronconMapMatching.TronconUtm<Troncon> lane = meilleur.getLane();
		NavigationInstruction instruction = new NavigationInstruction();
		instruction.match = meilleur;
		double longueur = 0;
		// Polyline length: points (0,0), (3,4), (3,10) give 5 + 6 = 11 m.
		for (int i = 1; i < lane.x.length; i++) {
			longueur += Math.hypot(lane.x[i] - lane.x[i - 1], lane.y[i] - lane.y[i - 1]);
		}
		// Clamped so a position past the end reports 0 m rather than a negative distance.
		instruction.distanceTo = Math.max(0, longueur - meilleur.getOffset());
		int indice = troncons.indexOf(lane);
		// The last tronçon of the list ends the circuit, so there is no next road.
		if (indice == troncons.size() - 1) {
			instruction.direction = Direction.FINISH;
			return instruction;
		}
		TronconMapMatching.TronconUtm<Troncon> suivant = troncons.get(indice + 1);
		instruction.nextRoad = suivant.object.getDescription();
		// The followed tronçon needs at least two points, since its last segment is read.
		int n = lane.x.length - 1;
		// côté du tronçon suivant par rapport au dernier segment du tronçon suivi
		double vx = lane.x[n] - lane.x[n - 1];
		double vy = lane.y[n] - lane.y[n - 1];
		// The turn is measured toward the last point of the next tronçon, not its first.
		double wx = suivant.x[suivant.x.length - 1] - lane.x[n];
		double wy = suivant.y[suivant.y.length - 1] - lane.y[n];
		double produit = vx * wy - vy * wx;
		double angle = Math.toDegrees(Math.abs(Math.atan2(produit, vx * wx + vy * wy)));
		// With x east and y north, a positive cross product means left; v=(1,0), w=(0,1) gives
		// 90°, LEFT.
		instruction.direction = angle < 30 ? Direction.STRAIGHT : produit > 0 ? Direction.LEFT : Direction.RIGHT;
		return instruction;
	}
}

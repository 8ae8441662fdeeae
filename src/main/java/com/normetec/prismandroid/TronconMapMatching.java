/*
 * Matches a planar position and heading against polylines (lanes) and returns, for each lane that
 * qualifies, the perpendicular distance to it and the distance along it to the matched point. The
 * public match loops over the lanes and passes each one to the private match. That method walks
 * the lane's segments, using project to find the perpendicular foot, distance for lengths, and
 * bearing to reject segments whose direction differs from the heading by more than
 * MAX_BEARING_DEVIATION degrees. A lane with no segment within MAX_MAPMATCH_DISTANCE and the
 * heading tolerance is left out of the result list. All distances are in the same units as the
 * coordinates.
 */
package com.normetec.prismandroid;

import java.util.ArrayList;
import java.util.List;

public class TronconMapMatching {
	protected static final double MAX_BEARING_DEVIATION = 45.0;
	protected static final double MAX_MAPMATCH_DISTANCE = 30.0;
	private static TronconMapMatching instance;

	public static TronconMapMatching getInstance() {
		if (instance == null)
			instance = new TronconMapMatching();
		return instance;
	}

	private TronconMapMatching() {

	}

	/**
	 * Returns one MatchResult per matching lane, in input order; an empty lanes list gives an
	 * empty result.
	 */
	public <T> List<MatchResult<T>> match(float x, float y, double bearing,
			List<TronconUtm<T>> lanes) {
		List<MatchResult<T>> lanesWithinRange = new ArrayList<MatchResult<T>>();

		Point position = new Point(x, y);

		for (TronconUtm<T> lane : lanes) {
			MatchResult<T> inRange = match(position, bearing, lane);

			if (inRange != null) {
				lanesWithinRange.add(inRange);
			}
		}

		return lanesWithinRange;
	}

	private <T> MatchResult<T> match(Point position, double bearing,
			TronconUtm<T> lane) {
		// MAX_VALUE marks "no segment accepted yet", so the final check below returns null for
		// lanes with no qualifying segment, including lanes with fewer than two points.
		double minDistance = Double.MAX_VALUE;
		double accumulatedLaneLength = 0;
		double laneOffset = 0;

		// Assumes y has at least as many entries as x, since y[qq + 1] is read for each x segment.
		for (int qq = 0; qq < lane.x.length - 1; qq++) {
			Point laneStart = new Point(lane.x[qq], lane.y[qq]);
			Point laneEnd = new Point(lane.x[qq + 1], lane.y[qq + 1]);

			Point project = project(laneStart, laneEnd, position);

			if (project != null) {
				double distance = distance(position, project);
				// The offset is measured from this segment's start; adding accumulatedLaneLength
				// turns it into a position along the whole lane. Example: segments of length 10
				// and 10 with a projection 4 into the second give offset 14.
				double offsetInSubLane = distance(laneStart, project);

				if (distance < MAX_MAPMATCH_DISTANCE
						&& distance < minDistance
						&& Math.abs((bearing(laneStart, laneEnd) + 360) % 360 - bearing) <= MAX_BEARING_DEVIATION) {
					minDistance = distance;
					laneOffset = accumulatedLaneLength + offsetInSubLane;
				}
			}

			// Added for every segment, accepted or not, so later offsets stay correct.
			accumulatedLaneLength += distance(laneStart, laneEnd);
		}

		if (minDistance < 30) {
			return new MatchResult<T>(lane, minDistance, laneOffset);
		} else {
			return null;
		}
	}

	/**
	 * Converts the math angle (counterclockwise from +x) into a clockwise angle from +y. Example:
	 * dx=1, dy=0 gives 90; dx=-1, dy=0 gives -90, which match turns into 270.
	 */
	protected static double bearing(Point a, Point b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;

		return Math.toDegrees((Math.atan2(dy, dx) - Math.PI / 2) * -1);
	}

	/**
	 * Treats x as longitude and y as latitude in degrees and returns the initial great-circle
	 * bearing in [0, 360).
	 */
	protected static double bearinglatlon(Point a, Point b) {
		double aLon = a.x;
		double aLat = a.y;
		double bLon = b.x;
		double bLat = b.y;

		aLat = Math.toRadians(aLat);
		bLat = Math.toRadians(bLat);

		double pi = Math.toRadians(bLon - aLon);
		double theta = Math.atan2(Math.sin(pi) * Math.cos(bLat), Math.cos(aLat)
				* Math.sin(bLat) - Math.sin(aLat) * Math.cos(bLat)
				* Math.cos(pi));

		double bearing = (Math.toDegrees(theta) + 360) % 360;

		return bearing;
	}

	protected double distance(Point a, Point b) {
		return Math.sqrt(((a.x - b.x) * (a.x - b.x) + (a.y - b.y)
				* (a.y - b.y)));
	}

	/**
	 * Returns the foot of the perpendicular from M onto line AB, or null when it falls outside the
	 * segment. Example: A(0,0), B(2,2), M(2,0) gives slope 1, normal intercept 2, foot (1,1).
	 */
	protected Point project(Point A, Point B, Point M) {
		if (A.x == B.x) {
			Point projetéV = new Point();

			projetéV.x = A.x;
			projetéV.y = M.y;

			if (between(A.y, B.y, projetéV.y))
				return projetéV;
		} else if (A.y == B.y) {
			Point projetéH = new Point();

			projetéH.y = A.y;
			projetéH.x = M.x;

			if (between(A.x, B.x, projetéH.x))
				return projetéH;
		} else {
			double azD = (B.y - A.y) / (B.x - A.x);
			double azN = A.y - azD * A.x;
			double azNormalA = -1 / azD;
			double azNormalB = M.y - azNormalA * M.x;

			Point projeté = new Point();

			projeté.x = (azNormalB - azN) / (azD - azNormalA);
			projeté.y = azD * projeté.x + azN;

			// In the general case the segment is not vertical, so checking x alone bounds the foot
			// to the segment.
			if (between(A.x, B.x, projeté.x))
				return projeté;
		}

		return null;
	}

	protected boolean between(double a, double b, double v) {
		// Inclusive on both ends and independent of the order of a and b.
		return (a <= v && v <= b) || (b <= v && v <= a);
	}
	
	private static class Point {
		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public Point() {

		}

		public double x;
		public double y;

		@Override
		public String toString() {
			return "[" + x + "," + y + "]";
		}
	}

	public static class TronconUtm<T> {
		public float[] x;
		public float[] y;
		public T object;

		public TronconUtm(float[] x, float[] y, T object) {
			this.x = x;
			this.y = y;
			this.object = object;
		}
	}

	public static class MatchResult<T> {
		private TronconUtm<T> lane;
		private double distance;
		private double offset;

		public TronconUtm<T> getLane() {
			return lane;
		}

		public double getDistance() {
			return distance;
		}

		public double getOffset() {
			return offset;
		}

		public MatchResult(TronconUtm<T> lane, double distance, double offset) {
			this.lane = lane;
			this.distance = distance;
			this.offset = offset;
		}
	}
}

package com.normetec.prismandroid.model.tunnel;

/**
 * Le tunnel, le tube et le point particulier où se trouve un point.
 */
public class LocalisationTunnel {

	private final Tunnel tunnel;
	private final Tube tube;
	private final PointParticulier point;

	/**
	 * Any part may be null. Test estValide before using what the getters return.
	 */
	public LocalisationTunnel(Tunnel tunnel, Tube tube, PointParticulier point) {
		this.tunnel = tunnel;
		this.tube = tube;
		this.point = point;
	}

	/**
	 * @return vrai si le tunnel, le tube et le point sont connus
	 */
	public boolean estValide() {
		return tunnel != null && tube != null && point != null;
	}

	public Tunnel getTunnel() {
		return tunnel;
	}

	public Tube getTube() {
		return tube;
	}

	public PointParticulier getPoint() {
		return point;
	}
}

package gls.gps.module;

/**
 * Echange avec le GPS interrompu (port ferme ou lecture interrompue).
 */
public class GpsInterruptedException extends Exception {
	private static final long serialVersionUID = 1L;

	public GpsInterruptedException() {
		super();
	}

	/**
	 * The shown callers pass "PORT FERME" when the port is closed.
	 */
	public GpsInterruptedException(String message) {
		super(message);
	}
}

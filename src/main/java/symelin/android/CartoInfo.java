package symelin.android;

/**
 * Constantes des fichiers de cartographie de la tablette.
 */
public final class CartoInfo {

	/** Extension de la base vectorielle (SQLite) */
	public static final String VECTORIELLE = "sqlite";

	/**
	 * Private so the class is never instantiated; it only holds constants.
	 */
	private CartoInfo() {
	}
}

package symelin.localisation;

/**
 * Valeurs communes aux calques et à la localisation.
 */
public final class LayerUtil {

	/** PR renvoyé quand aucun PR n'a été trouvé */
	private static final String AUCUN_PR = "-1";

	private LayerUtil() {
	}

	/**
	 * Shared "no PR" sentinel, used for both the PR number and the abscissa fields.
	 */
	public static String getAucunPr() {
		return AUCUN_PR;
	}
}

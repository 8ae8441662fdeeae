package symelin;

/**
 * Tailles relatives à l'écran, rapportées à un écran de référence de 1024 x 768.
 */
public class AtlasEnv {

	private static final float LARGEUR_REFERENCE = 1024f;

	private static final float HAUTEUR_REFERENCE = 768f;

	/**
	 * A width of 1024 gives 1.0 and a width of 1280 gives 1.25.
	 */
	public static float getProportionEcranX(int largeurEcran) {
		return largeurEcran / LARGEUR_REFERENCE;
	}

	public static float getProportionEcranY(int hauteurEcran) {
		return hauteurEcran / HAUTEUR_REFERENCE;
	}

	/**
	 * Taille de police : 12 pour le niveau 1 (titre), 10 pour les autres, à l'échelle de l'écran.
	 */
	public static int getProportionPoliceX(int largeurEcran, int niveau) {
		// Width 1280 at level 1 gives round(12 × 1.25) = 15. The max keeps the size at least 1, so
		// width 0 gives 1.
		return Math.max(1, Math.round((niveau == 1 ? 12 : 10) * getProportionEcranX(largeurEcran)));
	}
}

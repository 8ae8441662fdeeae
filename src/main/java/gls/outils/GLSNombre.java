package gls.outils;

/**
 * Outils de calcul sur les nombres.
 */
public class GLSNombre {

	/**
	 * Arrondit une valeur au nombre de decimales demande.
	 *
	 * @param valeur valeur a arrondir
	 * @param nbDecimales nombre de decimales gardees
	 * @return la valeur arrondie
	 */
	public double getNombre(double valeur, int nbDecimales) {
		double facteur = Math.pow(10, nbDecimales);
		// For example, 2.456 with 2 decimals gives round(245.6) = 246, then 2.46. Math.round
		// rounds halves upward, so -2.5 gives -2.
		return Math.round(valeur * facteur) / facteur;
	}
}

package gls.outils;

/**
 * Tests de base partages par les outils GLS.
 */
public class ConstantesGLS {

	/**
	 * Indique si le caractere est un chiffre.
	 *
	 * @param c caractere a tester
	 * @return vrai pour un chiffre de 0 a 9
	 */
	public static boolean estNumerique(char c) {
		// Only ASCII 0 to 9 count; other Unicode digits give false.
		return c >= '0' && c <= '9';
	}

	/**
	 * Indique si la chaine est nulle ou ne contient que des blancs.
	 *
	 * @param s chaine a tester
	 * @return vrai si la chaine est vide
	 */
	public static boolean estVide(String s) {
		// trim removes every character up to the space, so a string of tabs and line breaks counts
		// as empty.
		return s == null || s.trim().length() == 0;
	}
}

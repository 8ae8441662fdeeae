package gls.comparator;

import gls.outils.GLS;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

/**
 * Comparaison de textes dans l'ordre francais, sans tenir compte des accents ni de la casse ;
 * le resultat vaut toujours -1, 0 ou 1.
 */
public class MyCollator implements Comparator<Object> {
	private final Collator collator = Collator.getInstance(Locale.FRENCH);

	private MyCollator() {
		// PRIMARY strength ignores accents and case, so "é" and "E" compare equal.
		collator.setStrength(Collator.PRIMARY);
	}

	public static MyCollator create() {
		return new MyCollator();
	}

	public int compare(Object a, Object b) {
		// String.valueOf turns null into the text "null", which is then compared like any word.
		// signum reduces the collator's result to -1, 0 or 1.
		return Integer.signum(collator.compare(String.valueOf(a), String.valueOf(b)));
	}

	/**
	 * Trie des nombres ecrits en texte par valeur (comme {@link GLS#sortPR(java.util.List)}).
	 *
	 * @return un nouveau vecteur trie
	 */
	public static Vector<String> sortInteger(Vector<String> v) {
		// The sorted result is wrapped in a new Vector.
		return new Vector<String>(GLS.sortPR(v));
	}
}

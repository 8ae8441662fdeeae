package gls.outils;

import gls.outils.fichier.Fichier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Outils statiques partages : tests de valeurs vides ou egales, conversions de textes et de
 * nombres, listes, dates et journal.
 */
public class GLS extends ConstantesGLS {

	/** SEPARATEUR DES VALEURS MULTIPLES DANS UNE CHAINE. */
	public static final String SEPARATEUR = ";";

	private static final Logger LOGS = Logger.getLogger("gls");
	private static final Random ALEATOIRE = new Random();
	private static final GLSNombre NOMBRE = new GLSNombre();
	private static final GLSDate DATE = new GLSDate();
	private static Fichier fichier;

	/**
	 * Egalite tolerant les valeurs nulles.
	 */
	public static boolean egal(Object a, Object b) {
		// Relies on the equals of a alone, so a must treat equality symmetrically.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean estVide(Object[] t) {
		return t == null || t.length == 0;
	}

	public static boolean estVide(int[] t) {
		return t == null || t.length == 0;
	}

	public static boolean estVide(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean estVide(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/**
	 * @return vrai pour l'indice -1 (objet non trouve)
	 */
	public static boolean estNulle(int v) {
		// Only -1 counts; other negative values do not.
		return v == -1;
	}

	/**
	 * @return vrai si la chaine est un entier
	 */
	public static boolean estNumerique(String s) {
		try {
			// A null s throws inside the try and is caught, so null gives false. Surrounding
			// blanks and a leading sign are accepted, while values beyond int range give false.
			Integer.parseInt(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean estDansLaListe(Vector<String> v, String s) {
		return v != null && v.contains(s);
	}

	/**
	 * @return l'entier lu, ou -1 si la chaine est nulle ou n'est pas un entier
	 */
	public static int getInt(String s) {
		try {
			// -1 is also a genuine result, so "-1" cannot be told from unreadable text.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * @return la valeur entiere d'un nombre ou d'un texte, sinon la valeur par defaut
	 */
	public static int getInt(Object v, int defaut) {
		if (v instanceof Number) {
			// Decimals are truncated, e.g. 3.9 gives 3.
			return ((Number) v).intValue();
		}
		if (v instanceof String) {
			try {
				return Integer.parseInt(((String) v).trim());
			} catch (NumberFormatException e) {
				return defaut;
			}
		}
		// Null and any type other than Number or String give the default.
		return defaut;
	}

	/**
	 * @return le reel lu, ou -1 si la chaine n'est pas un nombre
	 */
	public static double getDouble(String s) {
		try {
			// "NaN" and "Infinity" parse as numbers here.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getString(Object v) {
		return getString(v, SEPARATEUR);
	}

	/**
	 * @return la valeur en texte ; un tableau ou une liste donne ses elements joints par le
	 *         separateur, null donne ""
	 */
	public static String getString(Object v, String separateur) {
		if (v == null) {
			return "";
		}
		if (v instanceof Object[]) {
			// Arrays are turned into lists so they join like collections. Nested arrays and lists
			// are flattened with the same separator, e.g. [a, [b, c]] gives "a;b;c".
			v = Arrays.asList((Object[]) v);
		}
		if (v instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) v) {
				// Empty leading elements add no separator, e.g. ["", "b"] gives "b".
				if (sb.length() > 0) {
					sb.append(separateur);
				}
				sb.append(getString(o, separateur));
			}
			return sb.toString();
		}
		return v.toString();
	}

	/**
	 * @return le texte decoupe sur ";", ou les elements d'un tableau ou d'une liste
	 */
	public static String[] getTableauString(Object v) {
		if (v == null) {
			return new String[0];
		}
		if (v instanceof Object[]) {
			v = Arrays.asList((Object[]) v);
		}
		if (v instanceof Collection) {
			// Each element goes through getString, so nested lists come back as one joined string.
			return toTableauString(new Vector<Object>((Collection<?>) v));
		}
		return getTableauString(v.toString(), SEPARATEUR);
	}

	public static String[] getTableauString(String v, String separateur) {
		if (estVide(v)) {
			return new String[0];
		}
		// Pattern.quote makes the separator literal. split drops trailing empty parts, so "a;b;;"
		// gives [a, b].
		return v.split(java.util.regex.Pattern.quote(separateur));
	}

	public static String[] toTableauString(Vector v) {
		String[] t = new String[v.size()];
		for (int i = 0; i < t.length; i++) {
			// A null element gives "".
			t[i] = getString(v.get(i));
		}
		return t;
	}

	public static Vector getVector(Object[] t) {
		return new Vector<Object>(Arrays.asList(t));
	}

	/**
	 * @return l'indice de l'objet dans le modele de la liste, -1 s'il n'y est pas
	 */
	public static int getIndiceObjetListe(JList liste, Object o) {
		ListModel modele = liste.getModel();
		for (int i = 0; i < modele.getSize(); i++) {
			// Null-tolerant comparison, so a null o finds the first null element.
			if (egal(modele.getElementAt(i), o)) {
				return i;
			}
		}
		return -1;
	}

	public static int getIndiceObjetListe(Object[] t, Object o) {
		// A null array gives -1; matching uses equals.
		return t == null ? -1 : Arrays.asList(t).indexOf(o);
	}

	/**
	 * @return le libelle d'un bouton sur plusieurs lignes (retours a la ligne en HTML)
	 */
	public static String getLibelleComposantPlusieursLigne(String libelle) {
		// The label is not escaped, so its own HTML tags are interpreted.
		return "<html>" + libelle.replace("\n", "<br>") + "</html>";
	}

	/**
	 * Trie des PR par valeur numerique (les textes non numeriques a la suite, par ordre
	 * alphabetique).
	 *
	 * @return une nouvelle liste triee, modifiable
	 */
	public static List<String> sortPR(List<String> l) {
		// Works on a copy; the caller's list is left in its order.
		List<String> triee = new ArrayList<String>(l);
		Collections.sort(triee, (a, b) -> {
			// Both tests trim, so " 12" sorts as 12. For example, ["10", "2", "B", "A"] gives
			// ["2", "10", "A", "B"].
			boolean na = estNumerique(a), nb = estNumerique(b);
			if (na && nb) {
				return Integer.compare(getInt(a), getInt(b));
			}
			// Numbers come before text, and texts compare case-sensitively.
			return na ? -1 : nb ? 1 : a.compareTo(b);
		});
		return triee;
	}

	/**
	 * @return un reel aleatoire entre min et max
	 */
	public static float genereFloatAleatoire(int min, int max) {
		// nextFloat is in [0, 1), so the result runs from min up to but excluding max, e.g. 2 to
		// under 5.
		return min + ALEATOIRE.nextFloat() * (max - min);
	}

	public static GLSNombre getNombre() {
		return NOMBRE;
	}

	public static GLSDate getDate() {
		return DATE;
	}

	public static Logger getLogs() {
		return LOGS;
	}

	public static Fichier getFichier() {
		// Created on the first call and shared afterwards.
		if (fichier == null) {
			fichier = new Fichier();
		}
		return fichier;
	}
}

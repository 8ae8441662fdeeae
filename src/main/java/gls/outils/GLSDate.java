package gls.outils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Conversions entre dates et textes.
 */
public class GLSDate {

	/** FORMAT DES DATES ENREGISTREES SOUS FORME DE TEXTE. */
	public static String formatDate = "dd/MM/yyyy HH:mm:ss";

	/**
	 * @return la date et l'heure courantes
	 */
	public static Calendar maintenant() {
		return Calendar.getInstance();
	}

	/**
	 * @param millis date en millisecondes
	 * @return la date correspondante
	 */
	public static Calendar toDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/**
	 * @param c date a formater
	 * @return la date au format {@link #formatDate}
	 */
	public static String toDate(Calendar c) {
		// Reads formatDate at call time, so changing the public field changes every later result.
		return new SimpleDateFormat(formatDate).format(c.getTime());
	}

	/**
	 * @param texte date sous forme de texte
	 * @param format format du texte
	 * @return la date lue, ou null si le texte est vide ou illisible
	 */
	public static Calendar toDate(String texte, String format) {
		// Null or blank text gives null without parsing.
		if (ConstantesGLS.estVide(texte)) {
			return null;
		}
		try {
			Calendar c = Calendar.getInstance();
			// Parsing is lenient by default: an out-of-range day rolls into the next month, and
			// trailing text after a match is ignored.
			c.setTime(new SimpleDateFormat(format).parse(texte));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}

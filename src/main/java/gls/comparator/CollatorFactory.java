package gls.comparator;

import java.util.Comparator;

/**
 * Fournit le comparateur de textes par defaut des recherches.
 */
public class CollatorFactory {

	/**
	 * @return un {@link MyCollator}
	 */
	public static Comparator<Object> create() {
		// Each call builds a new comparator.
		return MyCollator.create();
	}
}

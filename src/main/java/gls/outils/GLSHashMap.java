package gls.outils;

import java.util.HashMap;

/**
 * Parametres nommes d'un composant de saisie (style, nom, libelle, definition, valeur,
 * formatSortie, longueurChamp, hauteur).
 */
public class GLSHashMap extends HashMap<String, Object> {
	/**
	 * HashMap is Serializable; the fixed id keeps the serialized form stable. Keys are
	 * case-sensitive.
	 */
	private static final long serialVersionUID = 1L;
}

package symelin;

/**
 * Réglages globaux de la bibliothèque, à fixer avant le chargement des entités.
 */
public class ConfigurationSymelin {

	/**
	 * Vrai : traits à bouts et jointures arrondis, chaque enregistrement surfacique reste une entité.
	 * Faux : bouts carrés, jointures biseautées, enregistrements surfaciques de même numéro fusionnés.
	 */
	public static boolean DESSIN_FACON_SERPE = false;
}

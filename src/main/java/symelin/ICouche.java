package symelin;

/**
 * Une couche de carte vue par le code qui ne dessine pas : son nom, sa visibilité, ses fichiers
 * contour et de données.
 */
public interface ICouche {

	String getNom();

	boolean isVisible();

	/**
	 * Contour file of the layer; its entity indices are its entity numbers.
	 */
	IFichierCont getCont();

	IFichierDon getDon();

	void seLiens(LiensCD lien);

	/**
	 * Reconstruit l'index spatial de la couche.
	 */
	void setIndex();
}

package symelin;

/**
 * Table d'attributs : des enregistrements (valeurs) décrits par des variables (colonnes).
 */
public interface IFichierDon {

	/** @return le nombre de variables */
	int getNbvar();

	/** @return le nombre d'enregistrements */
	int getNbval();

	/**
	 * i runs from 0 to getNbvar() - 1.
	 */
	Variable getVar(int i);

	Colonne getColonne(int i);

	/**
	 * LiensCD keeps record numbers below getNbval().
	 */
	Enregistrement getEnreg(int numEnreg);

	/** @return les enregistrements dont la colonne icol vaut cle */
	Enregistrement[] getEnreg(int icol, String cle);

	/** @return les enregistrements dont chaque colonne icol[k] vaut cles[k] */
	Enregistrement[] getEnreg(int[] icol, String[] cles);

	void ajouteEnreg(String[] valeurs);

	void modifieEnreg(int n, String[] valeurs);

	void supprimeEnreg(int n);
}

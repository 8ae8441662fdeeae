package symelin;

import commun.UnPoint;

/**
 * Fichier contour : un tableau ordonné d'entités géographiques. Les numéros d'entité sont les
 * indices dans ce tableau.
 */
public interface IFichierCont {

	String getNom();

	int getNbent();

	/** @return 'p' ponctuel, 'l' linéaire ou 's' surfacique */
	char getType();

	EntGeo getEnt(int n);

	float[] getX(int n);

	float[] getY(int n);

	float getMinx();

	float getMaxx();

	float getMiny();

	float getMaxy();

	/** @return la première entité à moins de dist de (x, y), -1 si aucune */
	int getNumEntXY(float x, float y, double dist);

	/** @return la distance de (x, y) à l'entité n si elle est à moins de dist, -1 sinon */
	double estDedans(int n, float x, float y, double dist);

	/**
	 * All entities within dist of (x, y), in index order; empty if none.
	 */
	int[] getAllNumEntXY(float x, float y, double dist);

	/** @return les entités dans le polygone (x, y) ou qui le traversent */
	int[] getAllNumEntXY(float[] x, float[] y, double dist);

	/**
	 * Same search from a point, with an integer distance.
	 */
	int[] getAllNumEntXY(UnPoint p, int dist);

	/** @return les entités à moins de dist qui partagent la plus petite distance */
	int[] getAllNumEntXYPlusProche(float x, float y, double dist);

	/**
	 * Appends at the end, so the new entity takes the index getNbent() had before the call.
	 */
	void ajouteEntite(String nom, int num, float[] x, float[] y);

	void modifieEntite(int n, float[] x, float[] y);

	/**
	 * Every later entity moves down one index.
	 */
	void supprimeEntite(int n);

	void setEntVisible(int n, boolean visible);

	boolean isEntVisible(int n);

	boolean isEntSelectionne(int n);

	void setEntSelectionne(int n, boolean selectionne);

	void setCoucheSelectionnee(boolean selectionnee);

	void enregistreFichier(String nomFichier);

	void liberationEntGeo();
}

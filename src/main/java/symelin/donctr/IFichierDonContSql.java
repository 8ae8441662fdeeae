package symelin.donctr;

import symelin.Colonne;
import symelin.Enregistrement;
import symelin.IFichierCont;
import symelin.IFichierDon;
import symelin.entgeo.EntGeoSQL;

import java.io.IOException;
import java.util.List;

/**
 * Table d'une base SQLite vue à la fois comme fichier de données (attributs) et comme fichier de
 * contours (géométries des tables <code>T_localisation</code> et <code>T_bounds_localisation</code>).
 * L'argument <code>projection</code> des méthodes est celui de l'appelant : 4326 demande la
 * conversion des coordonnées UTM de la table en WGS84 (et inversement pour les emprises données).
 */
public interface IFichierDonContSql extends IFichierDon, IFichierCont {

	/**
	 * This index is what getColonne and Enregistrement.getValeur take, as in
	 * LinearStylesLayerSQL's style lookup.
	 */
	int getNumVar(String nom);

	Colonne getColonne(int i, boolean triee);

	void modifieEnreg(Enregistrement enreg);

	/**
	 * The layers pass 4326 to the box queries when this is true, and -1 otherwise, so they always
	 * get WGS84 for the map.
	 */
	boolean estProjectionUTM();

	/**
	 * Takes 'p', 's' or 'l', as produced from geometry_columns by FichierDonContSql.
	 */
	void setGeometryType(char type);

	/** Met la même valeur dans la colonne de tous les enregistrements */
	void miseAJour(String colonne, int valeur);

	/** Entités dont l'emprise touche la boîte, placées sur le coin minimum de leur emprise */
	List<EntGeoSQL> getEntitesInBBox(double xa, double ya, double xb, double yb, int projection);

	/** Idem, avec le libellé lu dans la colonne donnée */
	List<EntGeoSQL> getEntitesInBBox(double xa, double ya, double xb, double yb, int projection, String labelColumn);

	/** Géométries (listes de points {x, y}) des entités de la boîte */
	List<List<double[]>> getEntiteBBox(double xa, double ya, double xb, double yb, int projection, byte idSerieSelecteur);

	/** Emprises {min, max} des enregistrements dont la colonne vaut la valeur */
	List<List<double[]>> getEnregBBox(int numeroChamps, String valeurChamps);

	List<double[]> getEnregBBox(int numeroChamps, String valeurChamps, int projectionSortie);

	List<String> getEnregColumnInBBox(List<List<double[]>> emprises, int varColonne, boolean distinct);

	List<Enregistrement> getEnregInBBox(List<List<double[]>> emprises);

	List<String> rechercheParIntersection(String table, int champRetour);

	List<String> rechercheParIntersection(String table, int champRetour, String condition);

	List<EntGeoSQL> getEntGeoSQL(int champsRecherche, String valeurRecherche, int projectionSortie);

	List<EntGeoSQL> getEntGeoSQLInBBox(List<List<double[]>> emprises, int varColonne, int[] icol, String[] cles, int projectionSortie);

	byte[] readPdf(int idPDF, int indexValeurRecherche);

	int getTailleEntete();

	int getTailleEnreg();

	void toFile(String path) throws IOException;
}

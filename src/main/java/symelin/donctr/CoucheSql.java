package symelin.donctr;

import symelin.ICouche;
import symelin.IFichierCont;
import symelin.IFichierDon;
import symelin.LiensCD;

/**
 * Couche d'une table SQLite : le fichier contour et le fichier de données de ses liens, sans
 * dessin (l'affichage se fait par les calques mapsforge).
 */
public class CoucheSql implements ICouche {

	private final String nom;

	private LiensCD liens;

	/**
	 * @param nomCouche nom de la couche (de la table)
	 */
	public CoucheSql(String nomCouche) {
		this.nom = nomCouche;
	}

	@Override
	public String getNom() {
		return nom;
	}

	@Override
	public boolean isVisible() {
		// Always visible, because drawing is left to the mapsforge layers.
		return true;
	}

	@Override
	public IFichierCont getCont() {
		// liens is set only by seLiens, so calling getCont or getDon before that throws
		// NullPointerException.
		return liens.getCont();
	}

	@Override
	public IFichierDon getDon() {
		return liens.getDon();
	}

	@Override
	public void seLiens(LiensCD lien) {
		this.liens = lien;
	}

	/** Les tables SQLite sont indexées par la base */
	@Override
	public void setIndex() {
	}
}

package symelin;

/**
 * Description d'une variable (colonne) d'un fichier de données : nom, commentaire affiché, type
 * ('C' caractère, 'D' décimal, 'I' non affiché), longueur.
 */
public class Variable {

	private final String nom;

	private final String comm;

	/**
	 * The constructor stores the given type as is, without checking it.
	 */
	private final char type;

	private final int longeur;

	/**
	 * @param don fichier de données de la variable
	 * @param nom nom de la variable
	 * @param comm libellé montré à l'utilisateur
	 * @param type type de la variable
	 * @param longeur longueur en caractères
	 * @param nbDecimales nombre de décimales
	 * @param position rang de la variable
	 */
	public Variable(IFichierDon don, String nom, String comm, char type, int longeur, int nbDecimales, int position) {
		this.nom = nom;
		this.comm = comm;
		this.type = type;
		this.longeur = longeur;
	}

	public String getNom() {
		return nom;
	}

	public String getComm() {
		return comm;
	}

	public char getType() {
		return type;
	}

	public int getLongeur() {
		return longeur;
	}
}

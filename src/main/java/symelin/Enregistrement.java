package symelin;

/**
 * Un enregistrement d'un fichier de données : son numéro et ses valeurs, une par variable.
 */
public class Enregistrement {

	private final int num;

	private final String[] valeurs;

	/**
	 * @param copie si vrai, les valeurs sont copiées ; sinon le tableau donné est gardé tel quel
	 */
	public Enregistrement(IFichierDon don, int num, String[] valeurs, boolean copie) {
		this.num = num;
		// With copie false, the caller's array is shared, and changes on either side show on the
		// other.
		this.valeurs = copie ? valeurs.clone() : valeurs;
	}

	public int getNum() {
		return num;
	}

	/** @return la valeur de la variable numVar, null si absente */
	public String getValeur(int numVar) {
		// An index out of range, negative included, gives null instead of an exception.
		return numVar >= 0 && numVar < valeurs.length ? valeurs[numVar] : null;
	}

	/** @return le tableau des valeurs lui-même (modifiable) */
	public String[] getValeurs() {
		return valeurs;
	}
}

package symelin;

/**
 * Toutes les valeurs d'une variable d'un fichier de données.
 */
public abstract class Colonne {

	private int numVar;

	private int nbval;

	/**
	 * numVar and nbval stay 0 until a subclass calls construitColonne.
	 */
	protected Colonne() {
	}

	protected void construitColonne(IFichierDon don, int numVar) {
		// The count is read once; later changes to the file are not reflected.
		construitColonne(numVar, don.getNbval());
	}

	protected void construitColonne(int numVar, int nbval) {
		this.numVar = numVar;
		this.nbval = nbval;
	}

	public int getNbval() {
		return nbval;
	}

	public int getNumVar() {
		return numVar;
	}

	/** @return les valeurs de la colonne sous forme de chaînes */
	public abstract String[] getValeursToString();
}

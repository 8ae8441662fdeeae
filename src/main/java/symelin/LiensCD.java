package symelin;

/**
 * Lien entre un fichier contour et un fichier de données : l'enregistrement de chaque entité.
 */
public class LiensCD {

	private IFichierCont cont;

	private IFichierDon don;

	private int[] liens;

	/**
	 * @param liens liens[nument] = numéro d'enregistrement ; null : l'entité n va avec
	 *            l'enregistrement n
	 */
	public LiensCD(IFichierCont cont, IFichierDon don, int[] liens) {
		this.cont = cont;
		this.don = don;
		this.liens = liens;
	}

	public IFichierCont getCont() {
		return cont;
	}

	public IFichierDon getDon() {
		return don;
	}

	/**
	 * @return l'enregistrement de l'entité, -1 si elle n'en a pas
	 */
	public int getNumDon(int nument) {
		if (liens != null)
			return nument < liens.length ? liens[nument] : -1;
		// Without a table, entity n goes with record n when don has more than n records. Example:
		// 10 records, entity 12 gives -1.
		return don != null && nument < don.getNbval() ? nument : -1;
	}

	/**
	 * Libère les entités et oublie les fichiers.
	 */
	public void liberation() {
		// cont must still be set here; a second call finds it null.
		cont.liberationEntGeo();
		cont = null;
		don = null;
		liens = null;
	}
}

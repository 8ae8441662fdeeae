package symelin.donctr;

import symelin.Colonne;

/**
 * Colonne (suite de valeurs) d'une variable d'une table SQLite, valeurs lues sous forme de texte.
 */
public class ColonneSQL extends Colonne {

	private final String[] valeurs;

	/**
	 * @param numVar  numéro de la variable
	 * @param valeurs valeurs de la colonne
	 */
	public ColonneSQL(int numVar, String[] valeurs) {
		super();
		// The superclass gets only the row count. The given array is kept as the values, without a
		// copy.
		construitColonne(numVar, valeurs.length);
		this.valeurs = valeurs;
	}

	@Override
	public String[] getValeursToString() {
		// Returns the stored array itself, so a caller writing into it changes the column.
		return valeurs;
	}
}

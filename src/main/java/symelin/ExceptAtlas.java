package symelin;

/**
 * Erreur de la bibliothèque : la classe, la méthode et le message qui la décrivent.
 */
public class ExceptAtlas extends Exception {

	private final String classe;

	private final String methode;

	public ExceptAtlas(String classe, String methode, String message) {
		super(message);
		this.classe = classe;
		this.methode = methode;
	}

	/**
	 * Affiche l'erreur sur la console d'erreur.
	 */
	public void AfficheToConsole() {
		// Prints class, method and message on one line of standard error, separated by " / ".
		System.err.println(classe + " / " + methode + " / " + getMessage());
	}
}

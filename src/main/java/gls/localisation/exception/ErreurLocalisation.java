package gls.localisation.exception;

/**
 * Signale une erreur générale de localisation.
 */
public class ErreurLocalisation extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurLocalisation() {
        super();
    }

    public ErreurLocalisation(String message) {
        super(message);
    }
}

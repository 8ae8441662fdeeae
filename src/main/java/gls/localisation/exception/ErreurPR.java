package gls.localisation.exception;

/**
 * Signale un PR absent, incomplet ou mal placé.
 */
public class ErreurPR extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurPR() {
        super();
    }

    public ErreurPR(String message) {
        super(message);
    }
}

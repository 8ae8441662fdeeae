package gls.localisation.exception;

/**
 * Signale une route inconnue des couches routières.
 */
public class ErreurAxeInconnu extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurAxeInconnu() {
        super();
    }

    public ErreurAxeInconnu(String message) {
        super(message);
    }
}

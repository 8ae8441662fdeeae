package gls.localisation.exception;

/**
 * Signale une erreur dans l'enchaînement des tronçons.
 */
public class ErreurTriTroncon extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurTriTroncon() {
        super();
    }

    public ErreurTriTroncon(String message) {
        super(message);
    }
}

package gls.localisation.exception;

/**
 * Signale une distance qui dépasse l'extrémité de la route.
 */
public class ErreurLimiteRoute extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurLimiteRoute() {
        super();
    }

    public ErreurLimiteRoute(String message) {
        super(message);
    }
}

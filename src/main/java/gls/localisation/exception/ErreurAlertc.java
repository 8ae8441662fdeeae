package gls.localisation.exception;

/**
 * Signale une erreur de localisation par points ALERT-C.
 */
public class ErreurAlertc extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public ErreurAlertc() {
        super();
    }

    public ErreurAlertc(String message) {
        super(message);
    }
}

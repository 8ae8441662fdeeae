package gls.localisation.exception;

/**
 * Signale une distance au PR plus longue que la distance réelle jusqu'au PR suivant.
 */
public class LocalisationErreurDistancePrpk extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public LocalisationErreurDistancePrpk() {
        super();
    }

    public LocalisationErreurDistancePrpk(String message) {
        super(message);
    }
}

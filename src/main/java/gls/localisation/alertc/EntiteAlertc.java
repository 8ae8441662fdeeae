package gls.localisation.alertc;

/**
 * Un point ALERT-C de la liste des points : son code, son libellé et son suivant dans le
 * chaînage (sens positif).
 */
public class EntiteAlertc {
    private String code;
    private String libelle;
    /**
     * Set by ListeEntiteAlertc once the whole file is read; null at the end of a chaining.
     */
    EntiteAlertc suivant;

    public EntiteAlertc(String code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }

    public String getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the code only; the label and the next point are ignored. The code must not be
        // null.
        return o instanceof EntiteAlertc && code.equals(((EntiteAlertc) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}

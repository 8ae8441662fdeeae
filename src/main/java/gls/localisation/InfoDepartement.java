package gls.localisation;

/**
 * Un département de la couche des départements.
 */
public class InfoDepartement {
    /**
     * Number as parsed by LocalisationInfo.getInt from the layer column.
     */
    private int numero;

    public InfoDepartement(int numero) {
        this.numero = numero;
    }

    public int getNumero() {
        return numero;
    }
}

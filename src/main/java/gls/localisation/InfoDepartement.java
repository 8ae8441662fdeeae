package gls.localisation;

/**
 * Un département de la couche des départements (nom et numéro).
 */
public class InfoDepartement {
    private String nom;
    private int numero;

    public InfoDepartement(String nom, int numero) {
        this.nom = nom;
        this.numero = numero;
    }

    public int getNumero() {
        return numero;
    }

    @Override
    public String toString() {
        return nom;
    }
}

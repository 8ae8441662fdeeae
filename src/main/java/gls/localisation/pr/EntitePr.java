package gls.localisation.pr;

import gls.localisation.LocalisationInfo;

/**
 * Un point de repère (PR) d'une route : son numéro, son département, sa route et son abscisse
 * (décalage du zéro d'un point baïonnette). Forme texte : "(dept)pr" ou "pr".
 */
public class EntitePr {
    /**
     * VAL_INT_NEANT marks a missing PR number or a missing department.
     */
    private int pr = LocalisationInfo.VAL_INT_NEANT;
    private int departement = LocalisationInfo.VAL_INT_NEANT;
    private String route;
    private int abscisse = 0;

    public EntitePr(int pr) {
        this.pr = pr;
    }

    /**
     * @param texte "(38)12" ou "12" ; un texte illisible donne un PR nul.
     */
    public EntitePr(String texte) {
        // texte must not be null.
        texte = texte.trim();
        int fin = texte.indexOf(')');
        // A department is read only when the text starts with "(" and holds a ")": "(38)12" gives
        // department 38 and PR 12.
        if (texte.startsWith("(") && fin > 0) {
            departement = LocalisationInfo.getInt(texte.substring(1, fin).trim());
            texte = texte.substring(fin + 1).trim();
        }
        pr = LocalisationInfo.getInt(texte);
    }

    public int getPr() {
        return pr;
    }

    public boolean estNulle() {
        return pr == LocalisationInfo.VAL_INT_NEANT;
    }

    public int getDepartement() {
        return departement;
    }

    public void setDepartement(int departement) {
        this.departement = departement;
    }

    public boolean aDepartement() {
        return departement != LocalisationInfo.VAL_INT_NEANT;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getAbscisse() {
        return abscisse;
    }

    public void setAbscisse(int abscisse) {
        this.abscisse = abscisse;
    }

    /** Un point baïonnette a son zéro décalé du PR. */
    public boolean estBaionnette() {
        // Any non-zero abscisse counts, negative ones included.
        return abscisse != 0;
    }

    public boolean estAbscisseNegatif() {
        return abscisse < 0;
    }

    /**
     * Même numéro, même département quand les deux en ont un, et même abscisse si avecDistance.
     */
    public boolean equals(EntitePr p, boolean avecDistance) {
        // A missing department on either side matches any department, and the abscisse is compared
        // only when avecDistance is set.
        return p != null && pr == p.pr
                && (!aDepartement() || !p.aDepartement() || departement == p.departement)
                && (!avecDistance || abscisse == p.abscisse);
    }

    @Override
    public String toString() {
        if (aDepartement()) {
            // Route and abscisse are never part of the text form.
            return LocalisantPr.toString(String.valueOf(pr), String.valueOf(departement));
        }
        return String.valueOf(pr);
    }
}

/*
 * Builds the in-memory map layers for localisation tests. Each layer pairs a contour file from the
 * test resources, emptied and refilled with shifted coordinates, with a Don table of string rows,
 * joined through LiensCD. couches() returns the four layers in a fixed order. initialiser() keys
 * them by name and passes them, with localisation.cfg, to LocalisationInfo.initialiser. Tests call
 * initialiser before using Localisation or Construction.
 */
package gls.localisation;

import symelin.Colonne;
import symelin.CoucheStatiqueD;
import symelin.Enregistrement;
import symelin.FichierContFichierString;
import symelin.IFichierDon;
import symelin.LiensCD;
import symelin.Variable;

import gls.outils.fichier.FichierCONFIG;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Couches de test (contours de symelin, données en mémoire) : la route D1 de x = X0 à X0 + 3000 en
 * trois tronçons de 1000 m (le deuxième numérisé à l'envers), ses PR 1, 2, 3 (à x = 0, 1100,
 * 2100) et ses points ALERT-C A1, A2, A3 (à x = 500, 1500, 2500), le département 38 et la commune
 * de Grenoble qui la couvrent.
 */
public class Routes {
    /**
     * Origin in metres. Every entity coordinate is shifted by it, and tests subtract X0 when they
     * check abscissas.
     */
    public static final float X0 = 500000, Y0 = 5000000;

    static {
        // Set in a static block so the property holds before couche() creates any Color or Font.
        System.setProperty("java.awt.headless", "true");
    }

    /** Données en mémoire : une ligne de valeurs par enregistrement. */
    static class Don implements IFichierDon {
        /**
         * One row per record. Row n lines up with entity n, because couche() passes the same index
         * i to ajouteEntite.
         */
        private final String[][] lignes;

        Don(String[][] lignes) {
            this.lignes = lignes;
        }

        /**
         * Reads the width of row 0, so an empty table would throw ArrayIndexOutOfBoundsException.
         * Every table built here has at least one row.
         */
        public int getNbvar() {
            return lignes[0].length;
        }

        public int getNbval() {
            return lignes.length;
        }

        public Variable getVar(int i) {
            return null;
        }

        /**
         * i is final so the anonymous Colonne can read it. Each call copies column i out of every
         * row into a new array.
         */
        public Colonne getColonne(final int i) {
            return new Colonne() {
                public String[] getValeursToString() {
                    String[] v = new String[lignes.length];
                    for (int n = 0; n < v.length; n++)
                        v[n] = lignes[n][i];
                    return v;
                }
            };
        }

        public Enregistrement getEnreg(int n) {
            return new Enregistrement(this, n, lignes[n], false);
        }

        public Enregistrement[] getEnreg(int icol, String cle) {
            return getEnreg(new int[] { icol }, new String[] { cle });
        }

        /**
         * Linear scan. A row matches only if every listed column equals its key exactly
         * (String.equals, case-sensitive). Results keep row order, and the array is empty when
         * nothing matches; for example, column 0 = "D1" on the pr table returns all three rows.
         */
        public Enregistrement[] getEnreg(int[] icol, String[] cles) {
            Vector<Enregistrement> v = new Vector<Enregistrement>();
            for (int n = 0; n < lignes.length; n++) {
                boolean ok = true;
                for (int k = 0; k < icol.length; k++)
                    ok &= lignes[n][icol[k]].equals(cles[k]);
                if (ok)
                    v.add(getEnreg(n));
            }
            return v.toArray(new Enregistrement[0]);
        }

        /**
         * The table is read-only: every write method throws UnsupportedOperationException.
         */
        public void ajouteEnreg(String[] valeurs) {
            throw new UnsupportedOperationException();
        }

        public void modifieEnreg(int n, String[] valeurs) {
            throw new UnsupportedOperationException();
        }

        public void supprimeEnreg(int n) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Goes through the URI so escaped characters such as spaces are decoded into a usable path. A
     * missing resource makes getResource return null, and toURI then throws NullPointerException.
     */
    public static String chemin(String ressource) throws Exception {
        return new File(Routes.class.getResource(ressource).toURI()).getPath();
    }

    /** Une couche nommée du type du fichier contour modèle, une entité par {x..., y...} (relatifs à X0, Y0). */
    static CoucheStatiqueD couche(String nom, String modele, float[][][] entites, String[][] valeurs) throws Exception {
        // The model file only provides the kind of contour. Its own entities are removed first by
        // repeatedly deleting index 0 until none remain.
        FichierContFichierString cont = new FichierContFichierString(chemin("/symelin/" + modele));
        while (cont.getNbent() > 0)
            cont.supprimeEntite(0);
        for (int i = 0; i < entites.length; i++) {
            // Cloned so arrays shared between layers are not shifted twice; zone is used by both
            // the department and the commune layer.
            float[] x = entites[i][0].clone(), y = entites[i][1].clone();
            for (int k = 0; k < x.length; k++) {
                x[k] += X0;
                y[k] += Y0;
            }
            // Entity ids are nom plus the index, and index i ties the entity to row i of valeurs.
            cont.ajouteEntite(nom + i, i, x, y);
        }
        return new CoucheStatiqueD(new LiensCD(cont, new Don(valeurs), null), nom, -1, Color.yellow, Color.black, 2, null,
                        new Font("Dialog", Font.PLAIN, 10), Color.black);
    }

    public static CoucheStatiqueD[] couches() throws Exception {
        // Closed rectangle from (-1000, -1000) to (4000, 1000), with its first point repeated at
        // the end. It covers the whole road and serves as both the department and the commune.
        float[][] zone = { { -1000, 4000, 4000, -1000, -1000 }, { -1000, -1000, 1000, 1000, -1000 } };
        // Segment i goes with row i. T1 is digitised from x = 2000 back to 1000, which
        // LocalisationTest expects to read as a direction opposite to the PRs.
        return new CoucheStatiqueD[] {
            couche("mainroad", "lignes.ctr", new float[][][] {
                { { 0, 1000 }, { 0, 0 } }, { { 2000, 1000 }, { 0, 0 } }, { { 2000, 3000 }, { 0, 0 } } }, new String[][] {
                { "T0", "D1", "", "", "1000", "", "1", "0", "A1", "500", "", "" },
                { "T1", "D1", "", "", "1000", "", "2", "900", "A2", "500", "", "" },
                { "T2", "D1", "", "", "1000", "", "3", "100", "A3", "500", "", "" } }),
            couche("pr", "points.ctr", new float[][][] { { { 0 }, { 0 } }, { { 1100 }, { 0 } }, { { 2100 }, { 0 } } },
                new String[][] { { "D1", "1", "38", "PR" }, { "D1", "2", "38", "PR" }, { "D1", "3", "38", "PR" } }),
            couche("zonedepartement", "surfaces.ctr", new float[][][] { zone }, new String[][] { { "Isère", "38" } }),
            couche("zonecommune", "surfaces.ctr", new float[][][] { zone }, new String[][] { { "Grenoble", "", "", "38" } }) };
    }

    /** Initialise la localisation sur ces couches, avec le fichier de réglages de test. */
    public static void initialiser() throws Exception {
        Map<String, symelin.ICouche> couches = new HashMap<String, symelin.ICouche>();
        // Keyed by getNom(), that is "mainroad", "pr", "zonedepartement" and "zonecommune", the
        // names LocalisationInfo.initialiser receives.
        for (CoucheStatiqueD c : couches())
            couches.put(c.getNom(), c);
        LocalisationInfo.initialiser(new FichierCONFIG(chemin("/gls/localisation/localisation.cfg")), couches);
    }
}

/*
 * Reads small CSV files written to a temporary folder. It checks the header, the data rows and the
 * row count, quoted fields and empty cells, a separator set after construction, and that one
 * reader's separator is not changed by creating another.
 */
package gls.csv.lecteur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVLecteurTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    private String fichier(String contenu) throws Exception {
        File f = dossier.newFile();
        Files.write(f.toPath(), contenu.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void litEnteteEtLignes() throws Exception {
        // "Pont; neuf" is quoted, so its semicolon stays inside one field. The two empty cells of
        // the RD2 row come back as null, and the row count of 2 leaves out the header line.
        CSVLecteur lecteur = new CSVLecteur(fichier("route;pr;nom\nRD1;12;\"Pont; neuf\"\nRD2;;\n"));
        assertEquals(2, lecteur.compterNombreLignes());
        assertEquals(Arrays.asList("route", "pr", "nom"), lecteur.getEntete());
        assertEquals(Arrays.asList("RD1", "12", "Pont; neuf"), lecteur.lireLigne());
        assertEquals(Arrays.asList("RD2", null, null), lecteur.lireLigne());
        // After the last row, reading returns null.
        assertNull(lecteur.lireLigne());
    }

    @Test
    public void changeDeSeparateur() throws Exception {
        CSVLecteur lecteur = new CSVLecteur(fichier("a,b\n1,2\n"));
        // The separator can be changed after construction, before any line is read.
        lecteur.setSeparateur(",");
        assertEquals(Arrays.asList("a", "b"), lecteur.getEntete());
        assertEquals(Arrays.asList("1", "2"), lecteur.lireLigne());
    }

    @Test
    public void chaqueLecteurGardeSonSeparateur() throws Exception {
        CSVLecteur pointVirgule = new CSVLecteur(fichier("a;b\n1;2\n"));
        // A second reader built with ',' must leave the first reader splitting on ';'.
        new CSVLecteur(fichier("a,b\n1,2\n"), ',');
        // Reading without asking for the header first still returns the first data row, so the
        // header is skipped on its own.
        assertEquals(Arrays.asList("1", "2"), pointVirgule.lireLigne());
        // Resetting starts the reading over, so the same first data row comes back.
        pointVirgule.reinitialisation();
        assertEquals(Arrays.asList("1", "2"), pointVirgule.lireLigne());
    }
}

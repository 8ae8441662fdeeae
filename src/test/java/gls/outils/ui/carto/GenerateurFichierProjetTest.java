/*
 * Tests that GenerateurFichierProjet writes carte.prj into <parameters>carte/carto/, listing each
 * contour and data file pair, as ISO-8859-1 text with CR separators. The project is written only
 * when every file pairs up.
 */
package gls.outils.ui.carto;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateurFichierProjetTest {
    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @Test
    public void ecritLeProjetDesCouplesCtrDon() throws Exception {
        File carto = dossier.newFolder("carte", "carto");
        new File(carto, "routes.ctr").createNewFile();
        new File(carto, "routes.DON").createNewFile();
        // The parameter path ends with "/", and the project file repeats it followed by
        // carte/carto/.
        String parametres = dossier.getRoot().getPath() + "/";
        new GenerateurFichierProjet(parametres, "carte").genererFichierProjet();
        File prj = new File(carto, "carte.prj");
        // Fields are split by "\r". The data file appears in lower case as routes.don, although it
        // was created as routes.DON.
        assertEquals("atlasprj\r" + parametres + "carte/carto/\rcarte\r\rroutes.don\r\rroutes.ctr\r\rroute,1,1,0",
                        new String(Files.readAllBytes(prj.toPath()), "ISO-8859-1"));

        // un contour sans données : pas de projet
        prj.delete();
        // zones.ctr has no zones.don and autre.don has no contour. With them present, no carte.prj
        // is written at all, even though routes is still paired.
        new File(carto, "zones.ctr").createNewFile();
        new File(carto, "autre.don").createNewFile();
        new GenerateurFichierProjet(parametres, "carte").genererFichierProjet();
        assertFalse(prj.exists());
    }
}

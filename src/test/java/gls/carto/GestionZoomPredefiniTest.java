/*
 * Drives the predefined-zoom dialog on a real display. Each answer starts the add-zoom action on
 * its own thread, waits for the dialog to show, types a name and presses a button on the Swing
 * event thread, then checks the action returned. OK appends the name with the current view's
 * centre and zoom to the file; Cancel leaves the file unchanged.
 */
package gls.carto;

import static org.junit.Assert.*;

import symelin.CartesG2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zoom prédéfini saisi dans la boîte de dialogue (sous Xvfb, comme le lance le README).
 */
public class GestionZoomPredefiniTest {

    static {
        // Must run before any AWT class loads; otherwise the dialog could not be shown.
        System.setProperty("java.awt.headless", "false");
    }

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @Test
    public void zoomEnregistreSousLeNomSaisiEtAnnulationSansEffet() throws Exception {
        File f = dossier.newFile("zooms.cfg");
        // Seeds one existing entry so the test can check that new ones are appended rather than
        // replacing the file.
        Files.write(f.toPath(), "ancien=1.0;2.0;1.0\n".getBytes(StandardCharsets.ISO_8859_1));
        CartesG2 carte = new CartesG2();
        // View (120.5, 80.0) at zoom 2.0 is expected to be written as "pont=120.5;80.0;2.0".
        carte.setVue(120.5, 80.0, 2.0);
        GestionZoomPredefini gestion = new GestionZoomPredefini(carte, f.getPath());

        repondre(gestion, "pont", 0);
        assertEquals("ancien=1.0;2.0;1.0\npont=120.5;80.0;2.0\n",
                new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));

        carte.setVue(10.0, 20.0, 4.0);
        // Pressing the second button, Annuler, with a new view must leave the file exactly as
        // after the first save.
        repondre(gestion, "autre", 1);
        assertEquals("ancien=1.0;2.0;1.0\npont=120.5;80.0;2.0\n",
                new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
    }

    /** Lance ajouterZoom, saisit le nom et presse le bouton (0 : OK, 1 : Annuler). */
    private static void repondre(GestionZoomPredefini gestion, String nom, int bouton) throws Exception {
        // The add-zoom action waits inside the modal dialog until it closes, so it runs on its own
        // thread while this thread answers.
        Thread t = new Thread(gestion::ajouterZoom);
        t.start();
        JDialog dialogue = null;
        // Polls every 50 ms, up to 5 s, for a showing dialog among all windows.
        for (int i = 0; i < 100 && dialogue == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialogue = (JDialog) w;
        }
        assertNotNull(dialogue);
        // A final copy is needed for the lambda, since the loop variable changes.
        JDialog d = dialogue;
        // Swing components are read and clicked on the event thread, and invokeAndWait returns
        // only after the click is handled.
        SwingUtilities.invokeAndWait(() -> {
            List<Component> champs = new ArrayList<>(), boutons = new ArrayList<>();
            trouver(d, champs, boutons);
            ((JTextField) champs.get(0)).setText(nom);
            ((AbstractButton) boutons.get(bouton)).doClick();
        });
        // The action thread must have ended within 5 s, showing the click closed the dialog and
        // the action returned.
        t.join(5000);
        assertFalse(t.isAlive());
    }

    /**
     * Walks the component tree depth first, collecting text fields and buttons in layout order.
     * That order makes index 0 OK and index 1 Annuler.
     */
    private static void trouver(Container c, List<Component> champs, List<Component> boutons) {
        for (Component e : c.getComponents()) {
            // Text fields and buttons are Containers too, so they are matched first and not
            // searched inside.
            if (e instanceof JTextField)
                champs.add(e);
            else if (e instanceof AbstractButton)
                boutons.add(e);
            else if (e instanceof Container)
                trouver((Container) e, champs, boutons);
        }
    }
}

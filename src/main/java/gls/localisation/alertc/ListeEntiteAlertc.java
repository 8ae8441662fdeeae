package gls.localisation.alertc;

import gls.localisation.LocalisationInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * La liste des points ALERT-C, lue dans un fichier texte (UTF-8) d'une ligne par point :
 * {@code code;libellé;route;code suivant} (la route n'est pas lue) (suivant dans le sens positif, vide en bout de
 * chaînage).
 */
public class ListeEntiteAlertc {
    private Map<String, EntiteAlertc> entites = new HashMap<String, EntiteAlertc>();

    public ListeEntiteAlertc(String fichier) {
        // Links are resolved in a second pass, so a next point may appear later in the file.
        Map<EntiteAlertc, String[]> liens = new HashMap<EntiteAlertc, String[]>();
        try (BufferedReader lecteur = new BufferedReader(new InputStreamReader(new FileInputStream(fichier), "UTF-8"))) {
            String ligne;
            while ((ligne = lecteur.readLine()) != null) {
                // The -1 limit keeps trailing empty fields. "A;lib;R;" gives four fields with an
                // empty next code instead of three and a skipped line.
                String[] champs = ligne.split(";", -1);
                // Shorter lines are skipped silently.
                if (champs.length >= 4) {
                    EntiteAlertc e = new EntiteAlertc(champs[0].trim(), champs[1].trim());
                    entites.put(e.getCode(), e);
                    liens.put(e, champs);
                }
            }
        } catch (Exception ex) {
            // The error is only logged. Points read before it are still linked, and the list may
            // be empty.
            LocalisationInfo.ecrireLogErreur("Lecture des points alertc impossible " + fichier + " : " + ex);
        }
        for (Map.Entry<EntiteAlertc, String[]> l : liens.entrySet()) {
            // An empty or unknown next code leaves null, which ends the chaining.
            l.getKey().suivant = entites.get(l.getValue()[3].trim());
        }
    }

    /** @return le point de ce code, null s'il n'existe pas */
    public EntiteAlertc get(String code) {
        // Trimmed like the keys stored at reading.
        return code == null ? null : entites.get(code.trim());
    }

    public static boolean sontDansLeMemeChainage(EntiteAlertc a, EntiteAlertc b) {
        // False when neither point is reached from the other.
        return estDansLeChainageAlertcSuivant(a, b) || estDansLeChainageAlertcSuivant(b, a);
    }

    /**
     * @return true si a est atteint depuis b en suivant le chaînage dans le sens positif (ou a est b)
     */
    public static boolean estDansLeChainageAlertcSuivant(EntiteAlertc a, EntiteAlertc b) {
        // A null b gives false.
        for (EntiteAlertc e = b; e != null; e = e.suivant) {
            if (e.equals(a)) {
                return true;
            }
            // Stops on returning to b, so a chaining that loops back to b ends.
            if (e.suivant == b) {
                return false;
            }
        }
        return false;
    }
}

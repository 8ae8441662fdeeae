/*
 * Builds the beans of a visa synthesis report from three patrol rows written here, sorts the rows,
 * attaches a total worked out by hand, and prints what the report would show. It then builds two
 * road-section dashboard beans and prints one line per section. Data goes one way only: the string
 * array feeds the setters, and only the getters are read back for output.
 */
import com.normetec.prismbirtbean.SyntheseTableauBordStatistiqueSchemaRoutierBean;
import com.normetec.prismbirtbean.SyntheseViseeBean;
import com.normetec.prismbirtbean.SyntheseViseeBeanCumul;
import com.normetec.prismbirtbean.SyntheseViseeBeanPatrouille;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Exemple : remplit les beans comme le ferait le jeu de données scripté d'un rapport, à partir de
 * quelques lignes écrites ici, puis imprime les lignes que le rapport afficherait.
 * Lancement (après mvn compile) : java -cp target/classes examples/ExempleRapportBeans.java
 */
public class ExempleRapportBeans {

    public static void main(String[] args) {
        // date affichée, clé de tri, cerd, véhicule, patrouilleur, heure de début, durée, longueur, visa
        String[][] lignes = {
            {"14/01/2026", "20260114", "CERD Nord", "VL 12", "Martin", "08:05", "2h10", "84 km", "Visé"},
            {"13/01/2026", "20260113", "CERD Sud", "VL 07", "Durand", "14:30", "1h45", "61 km", "Visé"},
            {"13/01/2026", "20260113", "CERD Nord", "VL 12", "Martin", "06:50", "2h30", "97 km", "Non visé"},
        };
        SyntheseViseeBean synthese = new SyntheseViseeBean();
        synthese.setTitre("Synthèse des patrouilles visées");
        synthese.setDateDebut("13/01/2026");
        synthese.setDateFin("14/01/2026");
        ArrayList<SyntheseViseeBeanPatrouille> patrouilles = new ArrayList<>();
        // Each row is copied column by column in the order the comment above gives; a row with
        // fewer than nine entries would throw ArrayIndexOutOfBoundsException.
        for (String[] l : lignes) {
            SyntheseViseeBeanPatrouille p = new SyntheseViseeBeanPatrouille();
            p.setDate(l[0]);
            // The sort key holds yyyyMMdd digits, which compare as text in the same order as the
            // dates, unlike the dd/MM/yyyy display value.
            p.setDateCompare(l[1]);
            p.setCerd(l[2]);
            p.setVehicule(l[3]);
            p.setPatrouilleur(l[4]);
            p.setHeureDebut(l[5]);
            p.setDuree(l[6]);
            p.setLongueur(l[7]);
            p.setVisa(l[8]);
            patrouilles.add(p);
        }
        // The list is sorted by the bean's own natural ordering before the report gets it, so the
        // printed order follows that ordering, not the order of the array.
        Collections.sort(patrouilles);
        synthese.setPatrouilles(patrouilles);
        SyntheseViseeBeanCumul cumul = new SyntheseViseeBeanCumul();
        // The count comes from the list size, so here it reads "3 patrouilles".
        cumul.setPatrouilleur(patrouilles.size() + " patrouilles");
        // The totals are typed by hand to match the rows: 2h10 + 1h45 + 2h30 = 6h25 and 84 + 61 +
        // 97 = 242 km. They must be edited whenever the rows change.
        cumul.setDuree("6h25");
        cumul.setLongueur("242 km");
        synthese.setCumul(cumul);

        System.out.println(synthese.getTitre() + " du " + synthese.getDateDebut() + " au " + synthese.getDateFin());
        for (SyntheseViseeBeanPatrouille p : synthese.getPatrouilles()) {
            System.out.println(String.join(" | ", p.getDate(), p.getCerd(), p.getHeureDebut(), p.getVehicule(),
                    p.getPatrouilleur(), p.getDuree(), p.getLongueur(), p.getVisa()));
        }
        System.out.println("Total : " + cumul.getPatrouilleur() + " | " + cumul.getDuree() + " | " + cumul.getLongueur());

        // Tableau de bord du schéma routier : un tronçon par ligne.
        Vector<double[]> xs = new Vector<>();
        // Both sections receive these same two vectors, so they share one coordinate pair.
        Vector<double[]> ys = new Vector<>();
        xs.add(new double[] {652000, 652800});
        ys.add(new double[] {6862000, 6862400});
        // The second section uses the constructor with one more trailing number, and passes null
        // for its string array and for both dates.
        SyntheseTableauBordStatistiqueSchemaRoutierBean[] troncons = {
            new SyntheseTableauBordStatistiqueSchemaRoutierBean("T1", "RD 12 Nord", 75, 4, new String[] {"P1", "P2", "P3"},
                    new Date(1768377600000L), new Date(1768464000000L), xs, ys, "12", "350", "15", "0",
                    "Circuit A", "Délégation Est", "Centre Meaux", "N1", 2650),
            new SyntheseTableauBordStatistiqueSchemaRoutierBean("T2", "RD 3", 0, 2, null,
                    null, null, xs, ys, "0", "0", "4", "120", "Circuit A", "Délégation Est", "Centre Meaux", "N2", 4120, 2650),
        };
        System.out.println();
        System.out.println("Tronçon | PR début | PR fin | fréquence | patrouilles | dernier passage");
        for (SyntheseTableauBordStatistiqueSchemaRoutierBean t : troncons) {
            // A null last-passage date prints "jamais"; any other date is formatted as dd/MM/yyyy
            // in the default time zone.
            System.out.println(String.join(" | ", t.getNomTroncon(), t.getPrAbsDebut(), t.getPrAbsFin(),
                    String.valueOf(t.getFrequence()), String.valueOf(t.getNbPatrouilles()),
                    t.getDateDernierPassage() == null ? "jamais" : new SimpleDateFormat("dd/MM/yyyy").format(t.getDateDernierPassage())));
        }
    }
}

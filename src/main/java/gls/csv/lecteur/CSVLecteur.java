/*
 * Reads a delimited text file line by line and splits each line into fields with a regex built
 * from the current separator. Opening a file counts its data lines, then reopens it and reads the
 * first non-empty line as the header, so later calls to lireLigne start at the first line after
 * it. The separator, compiled pattern, raw header and cached count are shared by all methods.
 */
package gls.csv.lecteur;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSVLecteur {

    public static final String SEPARATEUR = ";";
    private static final String VIDE = "";

    private String nomFichier = null;
    private BufferedReader fichierCVS = null;
    private Vector<String> entete = null;
    private int nombreLignes = -1;
    private String enteteLu = null;
    private String separateur = SEPARATEUR;
    private String ligneEnCours = VIDE;
    /**
     * Rebuilt by every constructor and setSeparateur from this reader's own separator.
     */
    private Pattern pattern;

    public CSVLecteur(String nomFichier) throws Exception {
        super();
        // The pattern must be compiled before initialisationFichier, because that call already
        // parses the header.
        pattern =  Pattern.compile(setRegex());
        initialisationFichier(nomFichier);
    }

    public CSVLecteur(String nomFichier, char separateur) throws Exception {
        super();
        this.separateur= ""+separateur;
        pattern = Pattern.compile(setRegex());
        initialisationFichier(nomFichier);
    }

    public void process(BufferedReader reader) throws IOException
    {
        String line;

        while ((line = reader.readLine()) != null)
        {
            parse(line);
        }
    }
    
    public Vector<String> parse(String line)
    { 
      Vector<String> data = new Vector<String>();
      String field;
      // un separateur final produit un dernier champ vide
      if(line.endsWith(separateur))
      {
          // Doubling the separator lets the lone-separator alternative match the final empty
          // field: "a;b;" becomes "a;b;;", matched as "a;", "b;", ";", giving "a", "b", null.
          line = line.concat(separateur);
      }
        Matcher matcher = pattern.matcher(line);
        while(matcher.find())
        {
            field = matcher.group();
            if(field == null)
                break;
            if (field.endsWith(separateur)) {
                field = field.substring(0, field.length()-1);
            }
            if(field.startsWith("\""))
            {
                
                // Once the trailing separator is removed, a quoted field still holds its opening
                // and closing quotes, and both are dropped here.
                field = field.substring(1, field.length()-1);
            }
            // Empty fields are returned as null, so "a;;b" yields "a", null, "b".
            if (field.length() == 0) field = null;
            

            data.add(field);
        }
        
      
      return data;
    }    
    
    public Vector<String> getEntete() throws IOException {
        if (entete == null) {
            if (enteteLu == null) {
                String enteteLu;
                // Blank lines before the header are skipped; at end of file enteteLu stays null
                // and the header is an empty vector.
                do {
                    enteteLu = fichierCVS.readLine ();
                    this.enteteLu = enteteLu;
                
                } while (enteteLu != null && enteteLu.equals(VIDE));
            }
            entete = this.enteteLu == null ? new Vector<String>() : parse(this.enteteLu);
        }
        return entete;
    }

    public int compterNombreLignes() throws Exception {
        // -1 means not yet counted; the result is cached, so later calls return it without
        // reading.
        if (nombreLignes == -1) {
            boolean continuer = true;
            int nombreLignes = 0;
            while (continuer) {
                String s = fichierCVS.readLine ();
                if (s != null) {
                    nombreLignes++;
                }
                else {
                    continuer = false;
                }
            }
            // The header line is not counted, so a file of 5 lines gives 4.
            nombreLignes--;
            this.nombreLignes = nombreLignes;
        }
        return nombreLignes;
    }

    private void initialisationFichier(String nomFichier) throws Exception {
        if (fichierCVS != null) fichierCVS.close();
        this.nomFichier = nomFichier;
        fichierCVS = new BufferedReader (new FileReader (nomFichier));
        // Counting reads the reader to its end, so it is closed and reopened to read the header
        // from the top.
        compterNombreLignes();
        fichierCVS.close();
        fichierCVS = new BufferedReader (new FileReader (nomFichier));
        getEntete();
    }

    /**
     * Returns null at end of file; ligneEnCours keeps the raw text of the last line read.
     */
    public Vector<String> lireLigne() throws Exception {
        Vector<String> ligne;
        String s = fichierCVS.readLine ();
        if (s != null) {
            this.ligneEnCours = s;
            ligne = parse(s);
        }
        else {
            ligne = null;
        }
        return ligne;
    }

    public String getNomFichier() {
        return nomFichier;
    }

    public static void main(String[] args) throws Exception {
        CSVLecteur dept = new CSVLecteur("D:/Donnees/donnees/TEST/LienSupCom/lien_virgule.csv");
        dept.setSeparateur(",");
    }

    /**
     * The line count is not reset here, so the cached value is kept.
     */
    public void reinitialisation() throws Exception {
        enteteLu = null;
        entete = null;
        initialisationFichier(nomFichier);
    }

    public String getSeparateur() {
        return separateur;
    }

    public void setSeparateur(String separateur) {
        // Only the parsed header is cleared; getEntete then re-parses the stored raw header with
        // the new separator without rereading the file.
        entete = null;
        this.separateur = separateur;
        pattern = Pattern.compile(setRegex());
    }
    private String setRegex()
    {
        String delim = this.separateur;
        // \" = " (in regex)
        // [^\"] = anything but a " (in regex)
        // + = 1 or more of anything but a " (in regex)
        String regex = "\"([^\"]+?)\"" + delim + "?"+"|([^" + delim + "]+)" + delim + "?"+"|" + delim;
        return regex;
    }

    public String getLigneEnCours() {
        return ligneEnCours;
    }

    public String getEnteteLu() {
        return enteteLu;
    }
}

/*
 * Wraps a text file opened for writing, reading or both, behind buffered readers and writers built
 * with java.nio.file.Files in a chosen charset. ouvrir stores the path and access mode, then
 * creates the reader, the writer or both. Every later read, write and close first checks that
 * stored mode, so the mode passed to ouvrir decides which calls have any effect. A typical
 * sequence is ouvrir, then lire/lireTout or ecrire, then fermer.
 */
package gls.outils.fichier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.Vector;

public class MonFichier {
    /**
     * Access modes stored in typeAcces. Any other value still opens a reader in ouvrir, but lire,
     * ecrire and fermer treat it as neither reading nor writing.
     */
    public static final int ECRITURE = 1;
    public static final int LECTURE = 2;
    public static final int LECTURE_ECRITURE = 3;
    /**
     * Charset used by the constructors and ouvrir overloads that take none.
     */
    public static final Charset DEFAUT_CHARSET = StandardCharsets.ISO_8859_1;
    private BufferedReader fileReader;
    private BufferedWriter fileWriter;
    protected int typeAcces;
    protected File fichier = null;
    protected String chemin = null;
    /**
     * Set true only when opening raised no IOException and the path exists afterwards.
     */
    protected boolean fichierOuvert = false;

    public MonFichier() {
    }

    public MonFichier(String chemin, int typeAcces) {
        this.ouvrir(chemin, typeAcces);
    }

    public MonFichier(String chemin, int typeAcces, Charset charset) {
        this.ouvrir(chemin, typeAcces, charset);
    }

    /**
     * Reopens with the stored path and mode. On a fresh instance chemin is null, so this takes the
     * null branch of ouvrir.
     */
    public void ouvrir() {
        this.ouvrir(this.chemin, this.typeAcces);
    }

    public void ouvrir(String chemin, int typeAcces) {
        this.ouvrir(chemin, typeAcces, DEFAUT_CHARSET);
    }

    /**
     * Both fields are stored before opening, so a failed open still leaves the new mode in place
     * for later calls.
     */
    public void ouvrir(String chemin, int typeAcces, Charset charset) {
        if (chemin != null) {
            this.chemin = chemin;
            this.typeAcces = typeAcces;

            try {
                switch (typeAcces) {
                    case ECRITURE:
                        // Files.newBufferedWriter with no options creates the file or truncates an
                        // existing one, so mode 1 starts from empty contents.
                        this.fileWriter = Files.newBufferedWriter(Paths.get(chemin), charset);
                        break;
                    case LECTURE:
                        this.fileReader = Files.newBufferedReader(Paths.get(chemin), charset);
                        break;
                    case LECTURE_ECRITURE:
                        this.fileReader = Files.newBufferedReader(Paths.get(chemin), charset);
                        // In mode 3 the writer is opened after the reader on the same path, in
                        // append mode, so the reader still sees the existing contents.
                        this.fileWriter = Files.newBufferedWriter(Paths.get(chemin), charset,
                                StandardOpenOption.WRITE, StandardOpenOption.APPEND);
                        break;
                    default:
                        this.fileReader = Files.newBufferedReader(Paths.get(chemin), charset);
                }

                // Checked after opening: in mode 1 the writer has just created the file, so the
                // flag becomes true.
                if (existe(chemin)) {
                    this.fichier = new File(chemin);
                    this.fichierOuvert = true;
                } else {
                    this.fichierOuvert = false;
                }
            } catch (FileNotFoundException fnfe) {
                this.fichierOuvert = false;
            } catch (IOException ioe) {
                // Files reports a missing file as an IOException subtype, so a read of an absent
                // path lands here and is printed.
                System.out.println("#--> ERREUR D'OUVERTURE " + ioe.toString());
                this.fichierOuvert = false;
            }

        } else {
            // A null path clears chemin to "" but leaves typeAcces unchanged.
            this.chemin = "";
            this.fichierOuvert = false;
        }
    }

    public boolean isOpen() {
        return this.fichierOuvert;
    }

    /**
     * True only in mode 2 when the reader reports data available. Any exception, including a null
     * reader after a failed open, yields false.
     */
    public boolean isReady() {
        if (this.typeAcces != LECTURE) {
            return false;
        } else {
            try {
                return this.fileReader.ready();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public String lire() throws Exception {
        // Returns "" in every mode but 2, including mode 3. In mode 2, readLine gives null at end
        // of stream.
        return this.typeAcces != LECTURE ? "" : this.fileReader.readLine();
    }

    /**
     * Reads lines while isReady holds and skips any line whose read throws. In any mode but 2 the
     * vector comes back empty.
     */
    public Vector<String> lireTout() throws Exception {
        Vector<String> v = new Vector();

        while (this.isReady()) {
            try {
                v.add(this.lire());
            } catch (Exception e) {
            }
        }

        return v;
    }

    public static boolean existe(String chemin) {
        File f = new File(chemin);
        return f.exists();
    }

    public boolean existe() {
        // Uses fichier, which ouvrir sets only when the path existed after opening.
        return this.fichier.exists();
    }

    public void supprimer() throws Exception {
        // File.delete reports failure by returning false, and that result is dropped here.
        this.fichier.delete();
    }

    public static void supprimer(String chemin) throws Exception {
        File f = new File(chemin);
        f.delete();
    }

    public void ecrire(String chaine) throws Exception {
        // Writes only in modes 1 and 3.
        if (this.typeAcces == ECRITURE || this.typeAcces == LECTURE_ECRITURE) {
            this.fileWriter.write(chaine);
        }
    }

    /**
     * Writes each element followed by "\n", converting non-String elements with toString. A null
     * vector writes nothing.
     */
    public void ecrire(Vector vect) throws Exception {
        if ((this.typeAcces == ECRITURE || this.typeAcces == LECTURE_ECRITURE) && vect != null) {
            Iterator iterator = vect.iterator();

            while(iterator.hasNext()) {
                Object obj = iterator.next();
                String chaine;
                if (obj instanceof String) {
                    chaine = (String)obj;
                } else {
                    chaine = obj.toString();
                }

                this.fileWriter.write(chaine + "\n");
            }
        }

    }

    public void ecrire(String[] vect) throws Exception {
        if (this.typeAcces == ECRITURE || this.typeAcces == LECTURE_ECRITURE) {
            for(int i = 0; i < vect.length; ++i) {
                // String concatenation turns a null element into the text "null".
                this.fileWriter.write(vect[i] + "\n");
            }
        }

    }

    /**
     * Closing the BufferedWriter flushes it, so text passed to ecrire may not reach the file until
     * this call.
     */
    public void fermer() throws Exception {
        if (this.typeAcces == LECTURE || this.typeAcces == LECTURE_ECRITURE) {
            this.fileReader.close();
        }

        if (this.typeAcces == ECRITURE || this.typeAcces == LECTURE_ECRITURE) {
            this.fileWriter.close();
        }

    }
}

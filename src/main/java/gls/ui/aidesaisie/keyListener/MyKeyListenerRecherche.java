package gls.ui.aidesaisie.keyListener;

import gls.comparator.CollatorFactory;
import gls.ui.aidesaisie.combobox.MyComboBoxAideSaisie;
import gls.ui.aidesaisie.combobox.MyComboBoxWithRenderer;
import gls.ui.aidesaisie.comboboxrenderer.ComboBoxAideRender;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;

// classe utilisé pour gérer la recherche dans une combo box

public class MyKeyListenerRecherche implements KeyListener {

    // nom du widget associé à la gestion de la recherche
    private JTextField   jtfTextField = null;

    // texte saisi
    private String            realTextEntered = "";

    // différents token possible pour un entré
    private static String      TOKENS = " -'";

    // Objet renderer associe a la combo
    private ComboBoxAideRender renderer = null;

    // comparator utilisé pour la recherche des chaines
    private Comparator  COMPARATOR = initComparateurDefaut();
    /**
     * The comparator defaults to the collator and can be replaced through setCompartor. It only
     * compares tokens that have already been lowercased.
     */
    private Comparator        compartor = COMPARATOR;

    // kache de recherche
    private HashMap           hashRecherche = new HashMap();

    private MyComboBoxWithRenderer myCombobox = null;


    /**
     * Registers a focus listener on the field, so each instance adds one more listener to it; the
     * field must not be null.
     */
    public MyKeyListenerRecherche(MyComboBoxWithRenderer combo,JTextField jtfTextField) {
        this.myCombobox = combo;
        this.jtfTextField = jtfTextField;
        this.jtfTextField.addFocusListener(new MyFocusListener());

    }


    private Comparator initComparateurDefaut() {
        return CollatorFactory.create();
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (realTextEntered.length()>0)
                realTextEntered = realTextEntered.substring(0,realTextEntered.length()-1);
        }
    }
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Dans le cas ou un keyUp correspond a une touche se deplacement on valide la
     * recherche, la saisi du caractere n'est donc pas pris en compte
     *
     */
    public void keyReleased(KeyEvent e) {

        // on change le curseur de souris pour tenir l'utilisateur informé du traitement
        jtfTextField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        int position = 0;
        
        // dans le cas du retour chariot on declenche l'event action de la combobox
        int keyCode = e.getKeyCode();
        // Enter and Tab fire the combo's listeners by hand, then resync the search text with what
        // the field displays.
        if (keyCode==KeyEvent.VK_ENTER || keyCode==KeyEvent.VK_TAB) {
            ActionListener[] listener = myCombobox.getActionListeners();
            for(int i=0;i<listener.length;i++)
                listener[i].actionPerformed(new ActionEvent(myCombobox,0,"comboBoxSelection"));
            realTextEntered = jtfTextField.getText();
        }

        // dans le cas du shift par exemple on ne fait rien
        if (keyCode==KeyEvent.VK_ENTER || keyCode==KeyEvent.VK_SHIFT) {
            jtfTextField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        // si le pop de la combobox est fermé, on le rouvre pour proposer plus
        // de possibilite
        if (! myCombobox.isPopupVisible()) {
            myCombobox.setPopupVisible(true);
        }

        // Backspace has already shortened realTextEntered in keyPressed, so the search reruns on
        // the shorter text and the field is overwritten with it.
        if (e.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
            String entree = jtfTextField.getText();
            position = rechercherText(myCombobox,realTextEntered);
            if (renderer != null) renderer.setTexteRecherche(realTextEntered);
            myCombobox.setSelectedIndex(position);
            jtfTextField.setText(realTextEntered);
        }
        else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
            // The field has already removed the selection, or the character at the caret, when
            // the key was pressed, so its text becomes the search text.
            realTextEntered = jtfTextField.getText();
            String entree = jtfTextField.getText();
            position = rechercherText(myCombobox,realTextEntered);
            if (renderer != null) renderer.setTexteRecherche(realTextEntered);
            myCombobox.setSelectedIndex(position);
            jtfTextField.setText(realTextEntered);
        } else if (e.getKeyCode()==KeyEvent.VK_DOWN ) {
            // Arrow navigation adopts the highlighted item as the new search text; the cast
            // requires String items.
            if (myCombobox.getSelectedItem() != null)
                realTextEntered = (String) myCombobox.getSelectedItem();
        } else if (e.getKeyCode()==KeyEvent.VK_UP ) {
            if (myCombobox.getSelectedItem() != null)
                realTextEntered = (String) myCombobox.getSelectedItem();
        } else if ( e.getKeyCode()==KeyEvent.VK_LEFT ||
                e.getKeyCode()==KeyEvent.VK_RIGHT) {
            // les fleches gauche/droite ne modifient pas la recherche
        }
        else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(e.getKeyChar())) {
            // on ajoute le nouveau caractere à la chaine de recherche
            realTextEntered += e.getKeyChar();
            String entree = jtfTextField.getText();
            position = rechercherText(myCombobox,realTextEntered);
            if (renderer != null) renderer.setTexteRecherche(realTextEntered);
            myCombobox.setSelectedIndex(position);
            jtfTextField.setText(realTextEntered);
        }

            // on change le curseur de souris pour tenir l'utilisateur informé du traitement
        jtfTextField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }



    /**
     * Methode utilisée en interne afin de positionner la recherche sur la chaine
     * dont le nom commence par la sous chaine passé en parametre
     */
    private int rechercherText_1 (MyComboBoxAideSaisie combo,String motif) {
        int taille = 0;

        Vector vecteur = new Vector();
        // Cache hit. The cached Vector is the same one refilled into the combo, so it must not be
        // changed by callers.
        if (hashRecherche.containsKey(motif)) vecteur = (Vector) hashRecherche.get(motif);
        else {
            taille = combo.getItemCount();
            for (int i=0;i<taille;i++) {
                String element = (String)combo.getItemAt(i);
                String elementLC = element.toLowerCase();
                StringTokenizer st = new StringTokenizer(elementLC,TOKENS);
                while (st.hasMoreTokens()) {
                    String element_token = st.nextToken();
                    if (element_token.startsWith(motif)) {
                        vecteur.add(element);
                        break;
                    }
                }
            }
            hashRecherche.put(motif,vecteur);
        }

        // affichage de la liste
        combo.removeAllItems(false);
        int taille_vecteur = vecteur.size();
        for (int i=0;i<taille_vecteur;i++) {
            combo.addItem( vecteur.get(i) );
        }

        return (taille_vecteur>0) ? 0:-1;
    }

    /**
     * Filters the combo down to the elements matching the lowercased pattern and returns 0 if any
     * matched, else -1, which is passed straight to setSelectedIndex. Results are cached per
     * pattern until raz() is called.
     */
    private int rechercherText (MyComboBoxWithRenderer combo,String motif) {

        int taille = 0;
        int taille_vecteur = 0;

        Vector vecteur = new Vector();

        // Lowercasing here makes the cache key and the tokens match the lowercased element tokens;
        // the comparator still decides equality.
        motif = motif.toLowerCase();
        // on regarde si l'on pas une recherche en cache
        // sinon on fait une recherche naive dans vecteur de element du renderer
        if (hashRecherche.containsKey(motif.toLowerCase())) {
            vecteur = (Vector) hashRecherche.get(motif.toLowerCase());
        } else {
            // recherche dans les elements du renderer
            Vector elements = combo.getElements();
            taille = elements.size();

            for (int i=0;i<taille;i++) {
                String element = elements.get(i).toString();
                String elementLC = element.toLowerCase();

                // A pattern with no space or hyphen goes through the prefix-only search. An
                // apostrophe alone still takes this path even though it is also a token separator.
                if (motif.indexOf(" ") == -1 && motif.indexOf("-")== -1) {
                    rechercheSimple(vecteur,motif,element);
                } else  {
                    rechercheMultiple(vecteur,motif,element);
                }
            }
            hashRecherche.put(motif.toLowerCase(),vecteur);
        }
        // on affiche uniquement la liste des reponses
        combo.removeAllItems(false);
        taille_vecteur = vecteur.size();

        for (int i=0;i<taille_vecteur;i++) {
            combo.addItem( vecteur.get(i) );
        }

        return (taille_vecteur>0) ? 0:-1;
    }

    /**
     * Every pattern word except the last must equal a whole element word under the comparator; the
     * last word only needs to be a prefix of some element word. Example: "sainte-cro" matches
     * "Sainte-Croix", because "sainte" equals "sainte" and "cro" is a prefix of "croix".
     */
    private void rechercheMultiple(Vector vecteur,String motif,String element) {
        StringTokenizer st_motif = new StringTokenizer(motif,TOKENS);
        while (st_motif.hasMoreTokens()) {
            String motif_token = st_motif.nextToken();
            StringTokenizer st_element = new StringTokenizer(element.toLowerCase(),TOKENS);
            boolean test = false;
            int taille=motif_token.length();
            while (st_element.hasMoreTokens()) {
                String element_token = st_element.nextToken();
                // While more pattern words remain, a whole-word match is required; only the final
                // word is tested as a prefix and added.
                if (st_motif.hasMoreTokens()) {
                    test = (compartor.compare(element_token.toLowerCase(),motif_token)==0);
                } else {
                    test = (element_token.length()>=taille?
                            (compartor.compare(element_token.substring(0, taille),
                                    motif_token) == 0) : false);
                    if (test) vecteur.add(element);
                }
                if (test) break;
            }
            // un mot du motif n'a pas été trouvé dans l'element : on arrete
            if (st_motif.hasMoreTokens() && ! st_element.hasMoreTokens())
                break;
        }
    }

    /**
     * Adds the element once for each pattern token that prefixes one of its words, so a pattern
     * with several tokens can add the same element more than once.
     */
    private void rechercheSimple(Vector vecteur,String motif,String element) {
        StringTokenizer st_motif = new StringTokenizer(motif,TOKENS);
        while (st_motif.hasMoreTokens()) {
            String motif_token = st_motif.nextToken();
            StringTokenizer st_element = new StringTokenizer(element.toLowerCase(),TOKENS);
            boolean test = false;
            int taille=motif_token.length();
            while (st_element.hasMoreTokens()) {
                String element_token = st_element.nextToken();
                // Element words shorter than the pattern word can never match; this also keeps
                // substring in range.
                test = (element_token.length()>=taille?
                        (compartor.compare(element_token.substring(0, taille),
                                motif_token) == 0) : false);
                if (test) {
                    vecteur.add(element);
                    break;
                }
            }
        }
    }

    public Comparator getCompartor() {
        return compartor;
    }

    public void setCompartor(Comparator compartor) {
        this.compartor = compartor;
    }

    public void raz() {
        realTextEntered = "";
        hashRecherche.clear();
    }

    /**
     * Seeds the empty-pattern cache entry so that an empty search restores the full list. raz()
     * clears this entry too.
     */
    public void initialisation(Vector container) {
        hashRecherche.put("" ,container);
    }

    public void setRenderer(ComboBoxAideRender renderer) {
        this.renderer = renderer;

    }


    private class MyFocusListener implements FocusListener {

        public void focusGained(FocusEvent e) {
            try {
                // Selects the previous text in red so the next keystroke replaces it, then
                // restarts the search text from empty.
                if (myCombobox.getSelectedIndex() != -1) {

                    jtfTextField.setSelectedTextColor(Color.red);
                    jtfTextField.setSelectionStart(0);
                    // realTextEntered can be longer than the field text, which makes
                    // setSelectionEnd throw; the catch then only resets the text.
                    jtfTextField.setSelectionEnd(realTextEntered.length() );

                    realTextEntered ="";
                    if (renderer != null) renderer.setTexteRecherche(realTextEntered);

                }
            } catch (Exception exc) {
                realTextEntered ="";                
            }
        }

        public void focusLost(FocusEvent e) {
            if (myCombobox.getSelectedIndex() != -1) {
                ActionListener[] listener = myCombobox.getActionListeners();
                for(int i=0;i<listener.length;i++)
                    listener[i].actionPerformed(new ActionEvent(myCombobox,0,"comboBoxSelectionTab"));
                // Once the combo's listeners have run, the search text is synced to the selection,
                // which must not be null at that point.
                realTextEntered = myCombobox.getSelectedItem().toString();
            }
        }

    }

    /**
     * Standalone check of the multi-word matching on a sample, using startsWith instead of the
     * comparator.
     */
    public static void main(String[] args) {

        rechercheMultipleMain(new Vector(),"sainte-cro","sainte-croix");

    }

    private static void rechercheMultipleMain(Vector vecteur,String motif,String element) {
        StringTokenizer st_motif = new StringTokenizer(motif,TOKENS);
        while (st_motif.hasMoreTokens()) {
            String motif_token = st_motif.nextToken();
            StringTokenizer st_element = new StringTokenizer(element.toLowerCase(),TOKENS);
            boolean test = false;
            while (st_element.hasMoreTokens()) {
                String element_token = st_element.nextToken();
                if (st_motif.hasMoreTokens()) {
                    test = (element_token.toLowerCase().compareTo(motif_token)==0);
                    if (test)  System.out.println("OK 1");
                } else {
                    test = (element_token.startsWith(motif_token));
                   if (test) {
                            System.out.println("Trouve");
                        vecteur.add(element);
                    }
                }
                if (test) break;
            }
            // un mot du motif n'a pas été trouvé dans l'element : on arrete
            if (st_motif.hasMoreTokens() && ! st_element.hasMoreTokens())
                break;
        }
    }


}

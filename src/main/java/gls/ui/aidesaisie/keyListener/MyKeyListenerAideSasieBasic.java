/*
 * Runs a type-ahead search on a combo box's text field without completing the text. The typed text
 * is kept in realTextEntered and changed from key events. After each edit it is lowercased and its
 * spaces become underscores, and the items are scanned with the collator for the first one that
 * matches or sorts after it. The text is passed to an optional renderer, the popup list is
 * scrolled to that item and selects it, and the field is reset to exactly the typed text. Enter,
 * Tab and losing focus call the combo's action listeners directly. A main method prints a trace of
 * the search on four sample items.
 */
package gls.ui.aidesaisie.keyListener;

import gls.comparator.CollatorFactory;
import gls.ui.aidesaisie.combobox.MyComboBoxAideSaisieBasic;
import gls.ui.aidesaisie.comboboxrenderer.ComboboxRenderer;

import java.awt.Color;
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

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class MyKeyListenerAideSasieBasic implements KeyListener {

    private static String TOKENS = " -'";

    /**
     * This may be null, and every call on it is skipped then; it receives the search text after
     * each edit and is turned off and back on around the selection change in ajusterSelection.
     */
    private ComboboxRenderer renderer = null;

    /**
     * Holds the typed text, which is written back into the field after each search, so unlike
     * plain completion the field never shows the rest of the matching item.
     */
    private String realTextEntered = "";
    private Comparator COMPARATOR;
    /**
     * One chained assignment gives both fields the same collator; only compartor is read by the
     * search and replaced by setCompartor.
     */
    private Comparator compartor = COMPARATOR = initComparateurDefaut();
    private HashMap hashRecherche = new HashMap();

    private MyComboBoxAideSaisieBasic myCombobox;
    private JTextField jtfTextField;

    public MyKeyListenerAideSasieBasic(MyComboBoxAideSaisieBasic combobox, JTextField textField) {
        super();
        myCombobox = combobox;
        jtfTextField = textField;
        jtfTextField.addFocusListener(new MyFocusListener());
    }

    private Comparator initComparateurDefaut() {
        //récupération du comparateur par défaut
        return CollatorFactory.create();
    }

    /**
     * Backspace only shortens the prefix on press, leaving an empty one empty; the search for it
     * runs on release.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (realTextEntered.length() > 0) {
                realTextEntered = realTextEntered.substring(0, realTextEntered.length() - 1);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB) {
            ActionListener[] listener = myCombobox.getActionListeners();
            for (int i = 0; i < listener.length; i++)
                listener[i].actionPerformed(new ActionEvent(myCombobox,
                        0,
                        "comboBoxSelection"));
            // After the listeners run, the prefix takes the field's text rather than the selected
            // item; Tab then also goes on to the search below with that text.
            realTextEntered = jtfTextField.getText();
        }

        if (key != KeyEvent.VK_ENTER && key != KeyEvent.VK_SHIFT) {

            if (!myCombobox.isPopupVisible()) {
                myCombobox.setPopupVisible(true);
            }

            if (key == KeyEvent.VK_BACK_SPACE) {
                String texte = jtfTextField.getText();
                int indice = rechercherText(myCombobox, realTextEntered);
                if (renderer != null) {
                    renderer.setTexteRecherche(realTextEntered);
                }
                ajusterSelection(myCombobox, indice);
                // Writing the prefix back replaces whatever the field holds, including a character
                // the field inserted in the middle, since appended characters always go to the end
                // of the prefix.
                jtfTextField.setText(realTextEntered);
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                String texte = jtfTextField.getText();
                // The field has already removed the characters on press, so its text becomes the
                // prefix.
                realTextEntered = texte;
                int indice = rechercherText(myCombobox, realTextEntered);
                if (renderer != null) {
                    renderer.setTexteRecherche(realTextEntered);
                }
                ajusterSelection(myCombobox, indice);
                jtfTextField.setText(realTextEntered);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                if (myCombobox.getSelectedItem() != null)
                    realTextEntered = (String) myCombobox.getSelectedItem();
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                if (myCombobox.getSelectedItem() != null)
                    realTextEntered = (String) myCombobox.getSelectedItem();
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
            } else {
                if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(e.getKeyChar())) {
                    realTextEntered = realTextEntered + e.getKeyChar();
                }
                String texte = jtfTextField.getText();
                int indice = rechercherText(myCombobox, realTextEntered);
                if (renderer != null) {
                    renderer.setTexteRecherche(realTextEntered);
                }
                ajusterSelection(myCombobox, indice);
                jtfTextField.setText(realTextEntered);
            }
        }
    }

    /**
     * Selects the row maximumRowCount below the match first, when it exists, and then the match,
     * so the popup list is scrolled past the match before coming back to it. With 8 rows, match 3
     * and 20 items, index 11 is selected, then 3; with 10 items only 3 is selected. Rendering
     * stays off during the first selection.
     */
    private void ajusterSelection(JComboBox combobox, int indice) {
        int comboboxItemCount = combobox.getItemCount();
        if (renderer != null) {
            renderer.noRender();
        }
        // With no match, the selection is left as it was and the renderer is not turned back on.
        if (indice == -1) {

        } else {
            if ((combobox.getMaximumRowCount() + indice) < comboboxItemCount) {
                combobox.setSelectedIndex(combobox.getMaximumRowCount() + indice);
            }
            if (renderer != null) {
                renderer.render();
            }
            combobox.setSelectedIndex(indice);
        }
    }

    public void keyTyped(KeyEvent e) {

    }

    /**
     * The text is lowercased and spaces become '_' before the search; the combo passed in is not
     * used, since rechercheSimple reads the field myCombobox. For example, "Franc S" becomes
     * "franc_s".
     */
    private int rechercherText(JComboBox myCombobox, String textEntered) {
        textEntered = textEntered.toLowerCase();
        textEntered = textEntered.replace( ' ' , '_');
        return rechercheSimple(textEntered);
    }

    /**
     * Scans the lowercased items in order and stops at the first that matches or sorts after the
     * text, so it needs the items in the comparator's order; the result is -1 for an empty combo
     * or when every item sorts before it.
     */
    private int rechercheSimple(String textEntered) {

        int indice = -1;
        int comboboxItemCount = myCombobox.getItemCount();
        int textEnteredLength = textEntered.length();

        for (int i = 0; i < comboboxItemCount; i++) {

            String itemEncours = ((String) myCombobox.getItemAt(i)).toLowerCase();
            int itemEnCoursLength = itemEncours.length();
            if (itemEnCoursLength < textEnteredLength) {

                String compare = textEntered.substring(0, itemEnCoursLength).replace(' ' , '_');
                int res = compartor.compare(itemEncours, compare);
                if (res > 0) {
                    // When a shorter item sorts after the text, the previous item, or item 0, is
                    // returned.
                    indice = i == 0 ? 0 : i - 1;
                    return indice;
                }

            } else {

                // Spaces in the item's prefix also become '_', so "franc sanson" cut to 7
                // characters gives "franc_s" and matches the text "franc_s".
                String compare = itemEncours.substring(0, textEnteredLength).replace(' ' , '_');
                int res = compartor.compare(compare, textEntered);

                if (res == 0) {
                    indice = i;
                    return indice;
                } else if (res == 1) {

                    // Both arms of the conditional give i, so the first item after the text is
                    // returned: with items "foy" and "fragolard" and text "fq", "fo" sorts before
                    // and "fr" after, giving 1.
                    indice = i == 0 ? 0 : i;
                    return indice;


                }
            }

        }
        return indice;
    }

    private int rechercherText_complet(MyComboBoxAideSaisieBasic myCombobox, String textEntered) {

        Vector vectorItemTrouves = new Vector();
        textEntered.toLowerCase();

        if (hashRecherche.containsKey(textEntered.toLowerCase())) {
            vectorItemTrouves = (Vector) hashRecherche.get(textEntered.toLowerCase());
        } else {

            Vector vectorRecherche = myCombobox.getElements();

            int comboboxItemCount = vectorRecherche.size();

            for (int i = 0; i < comboboxItemCount; i++) {

                String comboItem = (String) vectorRecherche.get(i);

                if (comboItem.toLowerCase().startsWith(textEntered)) {
                    vectorItemTrouves.add(comboItem);
                }
            }
            hashRecherche.put(textEntered.toLowerCase(), vectorItemTrouves);
        }

        myCombobox.removeAllItems(false);
        for (int i = 0; i < vectorItemTrouves.size(); i++) {
            myCombobox.addItem(vectorItemTrouves.get(i));
        }

        return (vectorItemTrouves.size() > 0) ? 0 : -1;

    }

    private void rechercheMultiple(Vector vectorItemTrouves, String textEntered, String comboItem) {

        StringTokenizer tokenizerTexte = new StringTokenizer(textEntered, TOKENS);
        int textLength;
        String texte;

        while (tokenizerTexte.hasMoreTokens()) { //Decoupage du texte recherche

            texte = tokenizerTexte.nextToken();
            textLength = texte.length();

            StringTokenizer tokenizerItem = new StringTokenizer(comboItem.toLowerCase(), TOKENS); //Decoupage du comboItem

            while (tokenizerItem.hasMoreTokens()) {

                String comboItemToken = tokenizerItem.nextToken();
                if (tokenizerTexte.hasMoreTokens()) {
                    if (compartor.compare(comboItemToken.toLowerCase(), texte) == 0) {
                        break;
                    }
                } else { // Dernier mot du texte recherche
                    if (comboItemToken.length() >= textLength) {
                        if (compartor.compare(comboItemToken.substring(0, textLength), texte) == 0) {
                            vectorItemTrouves.add(comboItem);
                            break;
                        }
                    }
                }
            }

            if (tokenizerTexte.hasMoreTokens() && !tokenizerItem.hasMoreTokens())
                return;

        }
        return;
    }

    private void rechercheSimple(Vector vectorItemTrouves, String textEntered, String comboItem) {

        StringTokenizer tokenizerTexte = new StringTokenizer(textEntered, TOKENS);
        int l;
        String texte;
        while (tokenizerTexte.hasMoreTokens()) {

            texte = tokenizerTexte.nextToken();

            l = texte.length();

            StringTokenizer tokenizerItem = new StringTokenizer(comboItem.toLowerCase(), TOKENS);
            while (tokenizerItem.hasMoreTokens()) {
                String comboItemToken = tokenizerItem.nextToken();
                if (comboItemToken.length() >= l) {
                    if (compartor.compare(comboItemToken.substring(0, l), texte) == 0) {
                        vectorItemTrouves.add(comboItem);
                        break;
                    }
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

    /**
     *Remise à 0 de la chaine de caractères mémorisée (String)
     */
    public void raz() {
        // This also clears the cache map, including the entry stored by initialisation.
        realTextEntered = "";
        hashRecherche.clear();
    }

    /**
     * This stores the vector under the empty key of the cache map; raz clears it, so it has to be
     * called again afterwards for the entry to exist.
     */
    public void initialisation(Vector vector) {
        hashRecherche.put("", vector);
    }

    public void setRenderer(ComboboxRenderer renderer) {
        this.renderer = renderer;
    }

    private class MyFocusListener implements FocusListener {

        public void focusGained(FocusEvent e) {
            try {
                // With a selection, the old text is selected in red from 0 to its length and the
                // prefix is reset, so the next keystroke replaces the field and starts a new
                // search; any exception also leaves an empty prefix.
                if (myCombobox.getSelectedIndex() != -1) {
                    jtfTextField.setSelectedTextColor(Color.red);
                    jtfTextField.setSelectionStart(0);
                    jtfTextField.setSelectionEnd(realTextEntered.length());
                    realTextEntered = "";
                    if (renderer != null) {
                        renderer.setTexteRecherche(realTextEntered);
                    }
                }
            } catch (Exception ex) {
                realTextEntered = "";
            }
        }

        public void focusLost(FocusEvent e) {
            // Leaving the field with a selection commits it with command "comboBoxSelectionTab"
            // and takes the selected item as the prefix.
            if (myCombobox.getSelectedIndex() != -1) {
                ActionListener[] listener = myCombobox.getActionListeners();
                for (int i = 0; i < listener.length; i++)
                    listener[i].actionPerformed(new ActionEvent(myCombobox,
                            0,
                            "comboBoxSelectionTab"));
                realTextEntered = (String) myCombobox.getSelectedItem();
            }
        }
    }// end INNER CLASS MyFocusListener

    /**
     * This prints each comparison and the result of searching "fran" in four sample items; with
     * letters in alphabetical order, "foy" and "fragolard" sort before and "franc sanson" matches,
     * so 2 is printed last.
     */
    public static void main(String[] args) {

        JComboBox combo0 = new JComboBox();

        combo0.addItem("Foy");
        combo0.addItem("Fragolard");
        combo0.addItem("Franc Sanson");
        combo0.addItem("Franc-Sanson");

        System.out.println(rechercherText_main(combo0, "fran"));
    }

    /**
     * This is the search of the first listener with a fresh comparator on each call and a print of
     * each comparison; it does not map spaces, and when an item sorts after the text it returns
     * the previous index.
     */
    private static int rechercherText_main(JComboBox myCombobox, String textEntered) {

        Comparator compartor = CollatorFactory.create();

        int indice = -1;
        int comboboxItemCount = myCombobox.getItemCount();
        int textEnteredLength = textEntered.length();

        for (int i = 0; i < comboboxItemCount; i++) {

            String itemEncours = ((String) myCombobox.getItemAt(i)).toLowerCase();
            int itemEnCoursLength = itemEncours.length();
            if (itemEnCoursLength < textEnteredLength) {

                String compare = textEntered.substring(0, itemEnCoursLength);
                int res = compartor.compare(itemEncours, compare);
                System.out.println(itemEncours + ", " + compare + " = " + res);
                if (res > 0) {
                    indice = i == 0 ? 0 : i - 1;
                    return indice;
                }

            } else {

                String compare = itemEncours.substring(0, textEnteredLength);
                int res = compartor.compare(compare, textEntered);
                System.out.println(compare + ", " + textEntered + " = " + res);

                if (res == 0) {
                    indice = i;
                    return indice;
                } else if (res == 1) {
                    indice = i == 0 ? 0 : i - 1;
                    return indice;
                }
            }

        }

        return indice;
    }

    private static void rechercheMultipleMain(Vector vectorItemTrouves, String textEntered, String comboItem) {

        StringTokenizer tokenizerTexte = new StringTokenizer(textEntered, MyKeyListenerAideSasieBasic.TOKENS);
        String texte;
        while (tokenizerTexte.hasMoreTokens()) {

            texte = tokenizerTexte.nextToken();

            StringTokenizer tokenizerItem = new StringTokenizer(comboItem.toLowerCase(), MyKeyListenerAideSasieBasic.TOKENS);
            while (tokenizerItem.hasMoreTokens()) {
                String comboItemToken = tokenizerItem.nextToken();
                if (tokenizerTexte.hasMoreTokens()) {
                    if (comboItemToken.toLowerCase().compareTo(texte) == 0) {
                        System.out.println("OK 1");
                        break;
                    }
                } else { // Dernier mot du texte recherche

                    if (comboItemToken.startsWith(texte)) {
                        vectorItemTrouves.add(comboItem);
                        break;
                    }

                }

            }

            if (tokenizerTexte.hasMoreTokens() && !tokenizerItem.hasMoreTokens()) {
                return;
            }
        }
        return;
    }

}// end MyKeyListener

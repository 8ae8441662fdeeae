/*
 * Autocompletes a combo box's text field as the user types. The prefix the user typed is kept in
 * realTextEntered and updated from key events. After each edit the search scans the items with the
 * collator comparator for the first item that starts with the prefix, selects it, and fills the
 * field with the whole item. The untyped tail is left selected so that the next keystroke
 * overwrites it. Enter, Tab and losing focus call the combo's action listeners directly. A focus
 * listener is registered in the constructor, and raz clears the prefix.
 */
package gls.ui.aidesaisie.keyListener;

import gls.comparator.CollatorFactory;
import gls.ui.aidesaisie.combobox.MyComboBoxAideSaisie;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Comparator;

import javax.swing.JTextField;

public class MyKeyListener implements KeyListener {

    /**
     * Holds what the user typed, kept apart from the field, because the field is overwritten with
     * the whole matching item; arrow keys, Enter, Tab and focus changes replace it with the
     * selected item or the field text.
     */
    private String realTextEntered = "";
    private Comparator COMPARATOR;
    /**
     * One chained assignment gives both fields the same collator; only compartor is read by the
     * search and replaced by setCompartor, so COMPARATOR keeps the first one.
     */
    private Comparator compartor = COMPARATOR = initComparateurDefaut();

    private MyComboBoxAideSaisie myCombobox;
    private JTextField           jtfTextField;

    public MyKeyListener(MyComboBoxAideSaisie combobox, JTextField textField) {
        super();
        myCombobox = combobox;
        jtfTextField = textField;
        jtfTextField.addFocusListener(new MyFocusListener());
    }

    private Comparator initComparateurDefaut() {
        //récupération du comparateur par défaut
        return CollatorFactory.create();
    }

    public void keyPressed(KeyEvent e) {

        // Backspace is handled on press, before the field deletes anything; keyReleased then
        // searches again with the already shortened prefix without shortening it twice, and an
        // empty prefix stays empty.
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (realTextEntered.length() > 0) {
                realTextEntered = realTextEntered.substring(0, realTextEntered.length() - 1);
            }
            String texte = jtfTextField.getText();
            int indice = rechercherText(myCombobox, realTextEntered);
            // An index of -1 clears the combo selection and leaves the field text as the field
            // itself edited it.
            myCombobox.setSelectedIndex(indice);
            if (indice != -1) {
                jtfTextField.setText((String) myCombobox.getItemAt(indice));
                jtfTextField.setSelectedTextColor(Color.red);
                // Selecting from the end of the prefix to the end of the item highlights the
                // completed tail; with prefix "fra" and item "Fragolard" the selection runs from 3
                // to 9.
                jtfTextField.setSelectionStart(realTextEntered.length());
                jtfTextField.setSelectionEnd(((String) myCombobox.getSelectedItem()).length());
            }

        }
    }

    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();

        // Enter and Tab commit by calling each combo action listener with command
        // "comboBoxSelection"; Tab then also enters the block below, where its control character
        // is not appended but the search and completion run again.
        if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB) {
            ActionListener[] listener = myCombobox.getActionListeners();
            for (int i = 0; i < listener.length; i++)
                listener[i].actionPerformed(new ActionEvent(myCombobox,
                                                            0,
                                                            "comboBoxSelection"));
            // getSelectedItem can be null when nothing is selected; the typed text is then kept.
            if (myCombobox.getSelectedItem() != null)
                realTextEntered = (String) myCombobox.getSelectedItem();
        }

        // Enter and Shift alone neither open the popup nor search; every other key shows the popup
        // first.
        if (key != KeyEvent.VK_ENTER && key != KeyEvent.VK_SHIFT) {
            if (!myCombobox.isPopupVisible())
                myCombobox.setPopupVisible(true);

            if (key == KeyEvent.VK_BACK_SPACE) {
                String texte = jtfTextField.getText();
                int indice = rechercherText(myCombobox, realTextEntered);
                myCombobox.setSelectedIndex(indice);
                if (indice != -1) {
                    jtfTextField.setText((String) myCombobox.getItemAt(indice));
                    jtfTextField.setSelectedTextColor(Color.red);
                    jtfTextField.setSelectionStart(realTextEntered.length());
                    jtfTextField.setSelectionEnd(((String) myCombobox.getSelectedItem()).length());
                }
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                String texte = jtfTextField.getText();
                // The field has already removed the selected part, or the character at the caret,
                // when the key was pressed, so its text becomes the typed text.
                realTextEntered = texte;
                int indice = rechercherText(myCombobox, realTextEntered);
                myCombobox.setSelectedIndex(indice);
                if (indice != -1) {
                    jtfTextField.setText((String) myCombobox.getItemAt(indice));
                    jtfTextField.setSelectedTextColor(Color.red);
                    jtfTextField.setSelectionStart(realTextEntered.length());
                    jtfTextField.setSelectionEnd(((String) myCombobox.getSelectedItem()).length());
                }
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                if (myCombobox.getSelectedItem() != null)
                    realTextEntered =  (String) myCombobox.getSelectedItem();
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                if (myCombobox.getSelectedItem() != null)
                    realTextEntered =  (String) myCombobox.getSelectedItem();
            } else {
                // Any other key is appended as its key character when that character is
                // printable.
                char c = e.getKeyChar();
                // Left, right and other keys with no printable character leave the prefix
                // unchanged but still rerun the search and completion.
                if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c))
                    realTextEntered = realTextEntered + c;
                String texte = jtfTextField.getText();
                int indice = rechercherText(myCombobox, realTextEntered);
                myCombobox.setSelectedIndex(indice);

                if (indice != -1) {
                    jtfTextField.setText((String) myCombobox.getItemAt(indice));
                    jtfTextField.setSelectedTextColor(Color.red);
                    jtfTextField.setSelectionStart(realTextEntered.length());
                    jtfTextField.setSelectionEnd(((String) myCombobox.getSelectedItem()).length());
                }
            }

        }
    }

    public void keyTyped(KeyEvent e) {

    }

    /**
     * Scans the items in order, lowercasing each, and returns at the first item that equals the
     * text on the text's length or sorts after it, so it finds the right place only when the items
     * follow the comparator's order. With items "foy", "fragolard", "franc sanson" and text
     * "fran", "foy" vs "fra" and "frag" vs "fran" sort before, and "fran" equals "fran", so 2 is
     * returned.
     */
    private int rechercherText(MyComboBoxAideSaisie myCombobox, String textEntered) {
        int indice = -1;
        int comboboxItemCount = myCombobox.getItemCount();
        int textEnteredLength = textEntered.length();
        for (int i = 0; i < comboboxItemCount; i++) {
            String itemEncours = ((String) myCombobox.getItemAt(i)).toLowerCase();
            int itemEnCoursLength = itemEncours.length();
            // If the item is shorter than the text, the item is compared with the text cut to the
            // item's length; if the item sorts after it, the position has been passed and the
            // previous item, or item 0, is returned.
            if (itemEnCoursLength < textEnteredLength) {
                String compare = textEntered.substring(0, itemEnCoursLength);
                int res = compartor.compare(itemEncours, compare);
                if (res > 0) {
                    indice = i == 0 ? 0 : i - 1;
                    return indice;
                }

            } else {
                String compare = itemEncours.substring(0, textEnteredLength);
                int res = compartor.compare(compare, textEntered);
                if (res == 0) {
                    indice = i;
                    return indice;
                } else if (res == 1) {
                    indice = i == 0 ? 0 : i - 1;
                    return indice;
                }
            }
        }
        // The result stays -1 for an empty combo or when every item sorts before the text.
        return indice;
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
        realTextEntered = "";
    }

    private class MyFocusListener implements FocusListener {

        public void focusGained(FocusEvent e) {
            try {
                // With an item selected, the prefix restarts from the field text, which after
                // completion is the whole item; any exception leaves an empty prefix.
                if (myCombobox.getSelectedIndex() != -1) {
                    realTextEntered = jtfTextField.getText();
                }
            } catch (Exception ex) {
                realTextEntered = "";
            }
        }

        public void focusLost(FocusEvent e) {
            // Leaving the field with a selection commits it like Enter, with command
            // "comboBoxSelectionTab", and takes the selected item as the prefix; with no selection
            // nothing happens.
            if (myCombobox.getSelectedIndex() != -1) {
                ActionListener[] listener = myCombobox.getActionListeners();
                for (int i = 0; i < listener.length; i++)
                    listener[i].actionPerformed(new ActionEvent(myCombobox ,
                                    0,
                                    "comboBoxSelectionTab"));
                realTextEntered = (String) myCombobox.getSelectedItem();
            }
        }

    }// end INNER CLASS MyFocusListener
}// end MyKeyListener

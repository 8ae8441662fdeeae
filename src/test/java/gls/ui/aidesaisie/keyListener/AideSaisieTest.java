/*
 * Tests the type-ahead key listeners of editable combo boxes by calling them with synthetic key
 * events, with no window shown. Each test builds a combo, takes its editor text field and attaches
 * a listener. It then checks the selected entry, the field text and, for MyKeyListenerRecherche,
 * how many items remain after filtering. Matching ignores accents and case: "SAINT-ET" reaches
 * "Saint-Étienne".
 */
package gls.ui.aidesaisie.keyListener;

import static org.junit.Assert.assertEquals;

import gls.ui.aidesaisie.combobox.MyComboBoxAideSaisie;
import gls.ui.aidesaisie.combobox.MyComboBoxAideSaisieBasic;
import gls.ui.aidesaisie.combobox.MyComboBoxWithRenderer;
import gls.ui.aidesaisie.comboboxrenderer.ComboBoxAideRender;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Recherche pendant la frappe dans les listes d'aide a la saisie (sans tenir compte des accents
 * ni de la casse).
 */
public class AideSaisieTest {

	/**
	 * Casts the combo's editor component, which must be a JTextField as with Swing's default combo
	 * editor.
	 */
	private static JTextField champ(JComboBox combo) {
		return (JTextField) combo.getEditor().getEditorComponent();
	}

	/**
	 * Calls the listener methods directly instead of dispatching events to the field. The field's
	 * own text is therefore never changed by the keystroke itself, and any text it shows was set
	 * by the listener.
	 */
	private static void taper(KeyListener ecouteur, JTextField champ, String texte) {
		for (char c : texte.toCharArray()) {
			KeyEvent e = new KeyEvent(champ, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c);
			ecouteur.keyPressed(e);
			ecouteur.keyReleased(e);
		}
	}

	@Test
	public void myKeyListenerCompleteLeChampAvecLEntreeTrouvee() {
		MyComboBoxAideSaisie combo = new MyComboBoxAideSaisie(
				new Vector<String>(Arrays.asList("Foy", "Franc Sanson", "Saint-Denis", "Saint-Étienne")));
		JTextField champ = champ(combo);
		MyKeyListener ecouteur = new MyKeyListener(combo, champ);
		// Also registered on the field, though taper calls the listener directly.
		champ.addKeyListener(ecouteur);
		taper(ecouteur, champ, "SAINT-ET");
		assertEquals("Saint-Étienne", combo.getSelectedItem());
		assertEquals("Saint-Étienne", champ.getText());
		// The selection starts after the 8 typed characters, so the completed rest "ienne" is
		// selected.
		assertEquals(8, champ.getSelectionStart());
	}

	@Test
	public void myKeyListenerAideSasieBasicSelectionneLEntreeEtGardeLeTexteTape() {
		MyComboBoxAideSaisieBasic combo = new MyComboBoxAideSaisieBasic(
				new Vector<String>(Arrays.asList("Foy", "Fragolard", "Franc Sanson", "Franc-Sanson")));
		JTextField champ = champ(combo);
		MyKeyListenerAideSasieBasic ecouteur = new MyKeyListenerAideSasieBasic(combo, champ);
		champ.addKeyListener(ecouteur);
		taper(ecouteur, champ, "Fran");
		// Index 2 is "Franc Sanson", the first entry starting with "Fran", since "Fragolard"
		// diverges at its fourth letter.
		assertEquals(2, combo.getSelectedIndex());
		assertEquals("Fran", champ.getText());
	}

	@Test
	public void myKeyListenerRechercheNeGardeQueLesEntreesTrouvees() {
		MyComboBoxWithRenderer combo = new MyComboBoxWithRenderer(
				new Vector<String>(Arrays.asList("Foy", "Sainte-Croix", "Saint-Étienne")));
		JTextField champ = champ(combo);
		MyKeyListenerRecherche ecouteur = new MyKeyListenerRecherche(combo, champ);
		ecouteur.setRenderer((ComboBoxAideRender) combo.getRenderer());
		champ.addKeyListener(ecouteur);
		taper(ecouteur, champ, "sainte-cro");
		// Only "Sainte-Croix" is left in the list.
		assertEquals(1, combo.getItemCount());
		assertEquals("Sainte-Croix", combo.getSelectedItem());
		// raz clears the search typed so far, so "ETIEN" starts a new search. It finds
		// "Saint-Étienne" inside the entry, not at its start.
		ecouteur.raz();
		taper(ecouteur, champ, "ETIEN");
		assertEquals(1, combo.getItemCount());
		assertEquals("Saint-Étienne", combo.getSelectedItem());
		assertEquals("ETIEN", champ.getText());
	}

	@Test
	public void myKeyListenerRechercheSupprimeLaSelection() {
		MyComboBoxWithRenderer combo = new MyComboBoxWithRenderer(
				new Vector<String>(Arrays.asList("Foy", "Sainte-Croix", "Saint-Étienne")));
		JTextField champ = champ(combo);
		MyKeyListenerRecherche ecouteur = new MyKeyListenerRecherche(combo, champ);
		champ.addKeyListener(ecouteur);
		taper(ecouteur, champ, "sainte");
		// Selects "inte" in "sainte". Deleting it leaves "sa", which matches both "Sainte-Croix"
		// and "Saint-Étienne".
		champ.select(2, 6);
		// comme Swing : l'ecouteur voit l'appui, puis le champ supprime la selection
		KeyEvent suppr = new KeyEvent(champ, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		ecouteur.keyPressed(suppr);
		champ.replaceSelection("");
		// keyReleased comes after the removal, so the listener filters again on the text "sa".
		ecouteur.keyReleased(suppr);
		assertEquals("sa", champ.getText());
		assertEquals(2, combo.getItemCount());
	}

	@Test
	public void lesMainsTrouventLesEntrees() {
		// Redirects System.out to capture the lines printed by both main methods, and restores it
		// in finally even if one throws.
		PrintStream sortie = System.out;
		ByteArrayOutputStream texte = new ByteArrayOutputStream();
		System.setOut(new PrintStream(texte, true));
		try {
			MyKeyListenerAideSasieBasic.main(new String[0]);
			MyKeyListenerRecherche.main(new String[0]);
		} finally {
			System.setOut(sortie);
		}
		// \R matches any kind of line break, so the split does not depend on the platform.
		String[] lignes = texte.toString().split("\\R");
		assertEquals(Arrays.asList("foy, fra = -1", "frag, fran = -1", "fran, fran = 0", "2", "OK 1", "Trouve"),
				Arrays.asList(lignes));
	}
}

/*
 * Builds the list, checkbox list and radio input components from their definitions and initial
 * strings, then reads back the values they report.
 */
package gls.outils.ui.saisie.composant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gls.outils.GLSHashMap;
import gls.outils.ui.saisie.composant.definition.GLSListDefinition;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Composants de saisie construits depuis leur definition, rendant les valeurs choisies.
 */
public class ComposantSaisieGLSTest {
	private static GLSListDefinition definition() {
		// A fresh A, B, C definition for each test, so components never share choices.
		return new GLSListDefinition(new Vector<String>(Arrays.asList("A", "B", "C")));
	}

	@Test
	public void glsListRendLaValeurSelectionnee() throws Exception {
		GLSList liste = new GLSList(0, "lettre", "Lettre", definition(), "B", 120);
		// A single initial choice is returned as a one-element array, not as a bare string.
		assertArrayEquals(new Object[] { "B" }, (Object[]) liste.getValeur());
		assertEquals("B", liste.getPremierElementSelectionne());
	}

	@Test
	public void glsListCheckBoxRendLesValeursCochees() {
		GLSListCheckBox liste = new GLSListCheckBox("lettres", "Lettres", definition(), "A;C", 0);
		// The initial value lists checked labels separated by ";", and getString joins them back
		// the same way.
		assertEquals("A;C", liste.getString());
		liste.setValeur(new Vector<String>(Arrays.asList("B")));
		// Setting "B" adds to the boxes already checked instead of replacing them. The result
		// comes back in definition order.
		assertArrayEquals(new Object[] { "A", "B", "C" }, (Object[]) liste.getValeur());
	}

	@Test(expected = Exception.class)
	public void glsListCheckBoxSansCaseCocheeNaPasDePremierElement() throws Exception {
		// With a null initial value no box is checked, so asking for the first selection throws.
		new GLSListCheckBox("lettres", "Lettres", definition(), null, 0).getPremierElementSelectionne();
	}

	@Test
	public void glsRadioBoxRendLeLibelleChoisi() {
		GLSRadioBox radio = new GLSRadioBox(0, "choix", "Choix", "Oui;Non", "Non", 0);
		assertEquals("Non", radio.getValeur());
		// A deactivated radio group reports an empty string, not its last choice.
		radio.activer(false);
		assertEquals("", radio.getValeur());

		GLSHashMap parametres = new GLSHashMap();
		parametres.put("libelle", "Choix");
		parametres.put("definition", new Vector<String>(Arrays.asList("Oui", "Non")));
		// Built from a parameter map with no initial value, the first label is selected.
		assertEquals("Oui", new GLSRadioBox(parametres).getValeur());
		// This constructor's last argument sets the preferred height directly.
		assertEquals(90, new GLSRadioBox(0, "choix", "Choix", "Oui;Non", "Non", null, 90).getPreferredSize().height);
		// Passing 200 instead of 0 does not change the preferred size.
		assertEquals(radio.getPreferredSize(), new GLSRadioBox(0, "choix", "Choix", "Oui;Non", "Non", 200).getPreferredSize());
	}
}

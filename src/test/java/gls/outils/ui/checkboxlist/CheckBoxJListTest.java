package gls.outils.ui.checkboxlist;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class CheckBoxJListTest {

	/** Chaque clic sur une ligne (selection de la ligne) coche ou decoche sa seule case. */
	@Test
	public void unClicBasculeLaCaseDeLaLigne() {
		CheckBoxJList liste = new CheckBoxJList(new Vector<String>(Arrays.asList("A", "B", "C")));
		liste.setSelectedIndex(0);
		// Selecting row 2 does not clear row 0, because each selection toggles only its own box.
		liste.setSelectedIndex(2);
		assertArrayEquals(new Object[] { "A", "C" }, liste.getSelectedValues());
		// Selecting row 0 a second time unchecks it.
		liste.setSelectedIndex(0);
		assertArrayEquals(new Object[] { "C" }, liste.getSelectedValues());
	}
}

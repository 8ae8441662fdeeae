/*
 * Tests that MyIntegerSpinnerModel moves by the step set with setStep, stops at zero instead of
 * going negative, and that the editor text follows the value.
 */
package gls.ui.myspinner;

import static org.junit.Assert.assertEquals;

import javax.swing.JSpinner;

import org.junit.Test;

public class MyIntegerSpinnerModelTest {

	@Test
	public void avanceEtReculeDuPasSansDescendreSousZero() {
		MySpinnerModel modele = new MyIntegerSpinnerModel();
		JSpinner spinner = new JSpinner(modele);
		modele.setStep(5);
		spinner.setValue(3);
		assertEquals("3", texte(spinner));
		// getNextValue also moves the displayed value here: the text reads 8 afterwards. Going
		// back from 8 gives 3; from 3 it gives 0, not -2.
		assertEquals(8, spinner.getNextValue());
		assertEquals("8", texte(spinner));
		assertEquals(3, spinner.getPreviousValue());
		assertEquals(0, spinner.getPreviousValue());
		assertEquals("0", texte(spinner));
	}

	/** Le texte affiché par l'éditeur du spinner */
	private static String texte(JSpinner spinner) {
		// Assumes the spinner's default editor, whose text field shows the current value.
		return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().getText();
	}
}

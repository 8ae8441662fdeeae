package gls.ui.aidesaisie.combobox;

import java.util.Vector;

/**
 * Liste d'aide a la saisie dont le champ garde le texte tape (MyKeyListenerAideSasieBasic).
 */
public class MyComboBoxAideSaisieBasic extends MyComboBoxAideSaisie {
	private static final long serialVersionUID = 1L;

	public MyComboBoxAideSaisieBasic(Vector elements) {
		// Adds no behaviour of its own to the parent.
		super(elements);
	}
}

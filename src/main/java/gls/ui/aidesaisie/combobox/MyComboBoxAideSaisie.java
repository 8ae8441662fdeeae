package gls.ui.aidesaisie.combobox;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Liste deroulante editable d'aide a la saisie : garde la liste complete de ses elements pendant
 * que la recherche n'en affiche qu'une partie.
 */
public class MyComboBoxAideSaisie extends JComboBox {
	private static final long serialVersionUID = 1L;

	/** liste complete, non filtree */
	private final Vector elements;

	/**
	 * @param elements elements tries a proposer
	 */
	public MyComboBoxAideSaisie(Vector elements) {
		// The model gets a copy, so removing displayed items leaves elements intact. elements is
		// the caller's own Vector.
		super(new Vector(elements));
		this.elements = elements;
		setEditable(true);
		// Starts with no selection and an empty editor.
		setSelectedIndex(-1);
	}

	/**
	 * @return la liste complete des elements
	 */
	public Vector getElements() {
		return elements;
	}

	/**
	 * Vide les elements affiches ; la liste complete est videe aussi si toutSupprimer est vrai.
	 */
	public void removeAllItems(boolean toutSupprimer) {
		removeAllItems();
		if (toutSupprimer) {
			// Also clears the caller's Vector.
			elements.clear();
		}
	}

	/**
	 * La liste ne s'ouvre que si elle est affichee a l'ecran.
	 */
	@Override
	public void setPopupVisible(boolean visible) {
		// Requests made while the box is not on screen are dropped, not deferred.
		if (isShowing()) {
			super.setPopupVisible(visible);
		}
	}
}

package gls.outils.ui.msgbox;

import javax.swing.JOptionPane;

/**
 * Boites de message.
 */
public class MsgBox {

	/**
	 * Affiche un message d'information.
	 */
	public static void afficherInfo(String message) {
		// No parent window; the call blocks until the dialog is closed.
		JOptionPane.showMessageDialog(null, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}
}

package gls.gps.module;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panneau affichant le dernier point du GPS (mis a jour par {@link miseAjourFenetre}).
 */
public class fenetre extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel donnee = new JLabel();

	public fenetre() {
		super(new BorderLayout());
		add(donnee, BorderLayout.CENTER);
	}

	/**
	 * Affiche le point.
	 */
	public void setDonnee(DonneeGps d) {
		// d must not be null. Each call replaces the whole label text.
		donnee.setText(d.toString());
	}
}

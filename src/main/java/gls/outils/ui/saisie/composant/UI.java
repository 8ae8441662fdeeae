package gls.outils.ui.saisie.composant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Couleurs, polices et panneaux communs des composants de saisie.
 */
public class UI {
	public static final Color COULEUR_FOND_LISTE = Color.WHITE;
	public static final Color COULEUR_FOND_PANNEAU = new Color(238, 238, 238);
	/**
	 * Radio buttons share the panel background.
	 */
	public static final Color COULEUR_FOND_RADIO = COULEUR_FOND_PANNEAU;
	public static final Font FONT_LISTE = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font FONT_RADIO = FONT_LISTE;

	/**
	 * Panneau affichant le libelle (et son image) au-dessus du composant.
	 *
	 * @param hauteur hauteur du panneau, 0 pour sa hauteur naturelle
	 */
	public static JPanel creerPanneauAffichage(int style, String libelle, Icon image, JComponent composant,
			int hauteur) {
		JPanel panneau = new JPanel(new BorderLayout());
		panneau.setBackground(COULEUR_FOND_PANNEAU);
		panneau.add(new JLabel(libelle, image, JLabel.LEFT), BorderLayout.NORTH);
		panneau.add(composant, BorderLayout.CENTER);
		if (hauteur > 0) {
			// Only the height is fixed. The width is taken from the content present at call time.
			panneau.setPreferredSize(new Dimension(panneau.getPreferredSize().width, hauteur));
		}
		return panneau;
	}

	/**
	 * @return l'image du libelle pour le style ; aucun style n'en a par defaut (null)
	 */
	public static Icon getImageStyleDefaut(int style) {
		// The style is ignored; with a null icon the label shows text only.
		return null;
	}

	public static JScrollPane getScollPane(JComponent composant) {
		return new JScrollPane(composant);
	}
}

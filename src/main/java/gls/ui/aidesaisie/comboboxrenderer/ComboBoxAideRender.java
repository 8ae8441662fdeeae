package gls.ui.aidesaisie.comboboxrenderer;

import java.awt.Component;
import java.text.Normalizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Rendu des lignes d'une liste d'aide a la saisie : les mots commencant par le texte recherche
 * ont ce debut en gras (sans tenir compte des accents ni de la casse).
 */
public class ComboBoxAideRender extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	private String texteRecherche = "";
	/** faux pendant les changements de selection (pas de mise en gras) */
	protected boolean rendu = true;

	public void setTexteRecherche(String texte) {
		// Null is stored as "", which turns bolding off.
		texteRecherche = texte == null ? "" : texte;
	}

	@Override
	public Component getListCellRendererComponent(JList liste, Object valeur, int indice, boolean selection,
			boolean focus) {
		// Called first so colours and text are set. Bolding then replaces only the text.
		super.getListCellRendererComponent(liste, valeur, indice, selection, focus);
		// rendu is false during selection changes, which keeps the plain text.
		if (rendu && valeur != null && texteRecherche.length() > 0) {
			setText(surligner(valeur.toString()));
		}
		return this;
	}

	private String surligner(String texte) {
		String motif = simplifier(texteRecherche);
		String simple = simplifier(texte);
		int i = simple.indexOf(motif);
		// A match must start a word, so occurrences after a letter or digit are skipped. For
		// example, "ar" in "Paris Arc" bolds "Ar".
		while (i > 0 && Character.isLetterOrDigit(simple.charAt(i - 1))) {
			i = simple.indexOf(motif, i + 1);
		}
		// Offsets found in the simplified text are reused on the original, which is valid only
		// when both lengths match. Otherwise the text is left plain.
		if (i < 0 || simple.length() != texte.length()) {
			return texte;
		}
		int fin = i + motif.length();
		return "<html>" + texte.substring(0, i) + "<b>" + texte.substring(i, fin) + "</b>" + texte.substring(fin)
				+ "</html>";
	}

	private static String simplifier(String texte) {
		// NFD splits accents into combining marks, which are then removed: "Élan" gives "elan".
		// Lower-casing uses the default locale.
		return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}
}

package gls.ui.aidesaisie.combobox;

import gls.ui.aidesaisie.comboboxrenderer.ComboBoxAideRender;

import java.util.Vector;

/**
 * Liste d'aide a la saisie dont les lignes montrent en gras le texte recherche.
 */
public class MyComboBoxWithRenderer extends MyComboBoxAideSaisie {
	private static final long serialVersionUID = 1L;

	public MyComboBoxWithRenderer(Vector elements) {
		super(elements);
		// The search text starts empty, so lines show plain until setTexteRecherche is called.
		setRenderer(new ComboBoxAideRender());
	}
}

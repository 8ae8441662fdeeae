package gls.ui.aidesaisie.comboboxrenderer;

/**
 * Rendu d'aide a la saisie dont la mise en gras se coupe pendant les changements de selection.
 */
public class ComboboxRenderer extends ComboBoxAideRender {
	private static final long serialVersionUID = 1L;

	/**
	 * Turns bold rendering back on once a selection change is over; noRender turns it off while
	 * the change is in progress.
	 */
	public void render() {
		rendu = true;
	}

	public void noRender() {
		rendu = false;
	}
}

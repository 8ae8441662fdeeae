package gls.ui.myspinner;

import javax.swing.SpinnerModel;

/**
 * Modele de spinner dont le pas est reglable.
 */
public interface MySpinnerModel extends SpinnerModel {

	/**
	 * The step is typed as Object, like SpinnerModel values, so which type is accepted is up to
	 * the implementation.
	 */
	void setStep(Object step);

	Object getStep();
}

package gls.ui.myspinner;

import javax.swing.event.ChangeListener;

public class MyIntegerSpinnerModel implements MySpinnerModel{

	int valeur = 0;
	int step = 1;

	public Object getValue() {
	return new Integer(valeur);
	}

	public void setValue(Object value) {
	valeur = ((Integer)value).intValue() ;
	}

	/**
	 * Unlike the usual SpinnerModel contract, this call moves the value rather than only
	 * previewing it.
	 */
	public Object getNextValue() {
		valeur = valeur+step;
		return new Integer(valeur);
	}

	public Object getPreviousValue() {
		// Going down is clamped at 0, but going up has no upper bound. Example: step 5 from 3
		// gives 0.
		valeur = (valeur-step)<0 ? 0 : valeur-step;
		return new Integer(valeur);
	}

	/**
	 * Listeners are not stored, so no change events are ever sent.
	 */
	public void addChangeListener(ChangeListener l) {

	}

	public void removeChangeListener(ChangeListener l) {

	}

	public void setStep(Object nStep) {
		step = ((Integer)nStep).intValue() ;
	}

	public Object getStep() {
		return new Integer(step);
	}

}

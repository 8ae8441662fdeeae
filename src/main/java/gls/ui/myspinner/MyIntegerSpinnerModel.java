/*
 * Keeps an integer value and a step, and tells registered listeners each time the value really
 * changes. The next and previous calls do not just compute a neighbour: they store it through
 * setValue, so listeners fire and the new value is returned. The previous value never goes below
 * zero; for example, with value 1 and step 3 it becomes 0, not -2.
 */
package gls.ui.myspinner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class MyIntegerSpinnerModel implements MySpinnerModel{

	int valeur = 0;
	int step = 1;
	private final EventListenerList ecouteurs = new EventListenerList();

	public Object getValue() {
	return new Integer(valeur);
	}

	public void setValue(Object value) {
	// Listeners are told only when the new value differs, so setting the current value again sends
	// no event; a value that is not an Integer throws ClassCastException.
	if (valeur != ((Integer)value).intValue()) {
		valeur = ((Integer)value).intValue() ;
		for (ChangeListener l : ecouteurs.getListeners(ChangeListener.class)) {
			l.stateChanged(new ChangeEvent(this));
		}
	}
	}

	public Object getNextValue() {
		setValue(new Integer(valeur+step));
		return new Integer(valeur);
	}

	public Object getPreviousValue() {
		setValue(new Integer((valeur-step)<0 ? 0 : valeur-step));
		return new Integer(valeur);
	}

	/**
	 * Listeners are told each change of the value.
	 */
	public void addChangeListener(ChangeListener l) {
		ecouteurs.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		ecouteurs.remove(ChangeListener.class, l);
	}

	public void setStep(Object nStep) {
		step = ((Integer)nStep).intValue() ;
	}

	public Object getStep() {
		return new Integer(step);
	}

}

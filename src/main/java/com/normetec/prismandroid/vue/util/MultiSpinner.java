/*
 * Spinner that shows a comma-joined summary of the checked items and, on click, opens a
 * multi-choice dialog instead of the usual drop-down. setItems must be called first, and it resets
 * every check. The dialog edits the shared selection array in place. When the dialog is dismissed,
 * it refreshes the summary and gives the listener a copy of the array.
 */
package com.normetec.prismandroid.vue.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Liste déroulante à choix multiples : un clic ouvre les cases à cocher, la fermeture transmet la
 * sélection à l'écouteur.
 */
public class MultiSpinner extends Spinner {

	/**
	 * Reçoit la sélection, une case par élément.
	 */
	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> elements;
	private boolean[] selection;
	private String texteAucun;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param texteAucun le texte affiché quand rien n'est coché
	 */
	public void setItems(List<String> elements, String texteAucun, MultiSpinnerListener listener) {
		this.elements = elements;
		// A fresh array sized to the new list clears every check.
		this.selection = new boolean[elements.size()];
		this.texteAucun = texteAucun;
		this.listener = listener;
		afficherSelection();
	}

	private void afficherSelection() {
		StringBuilder texte = new StringBuilder();
		for (int i = 0; i < elements.size(); i++) {
			if (selection[i]) {
				texte.append(texte.length() > 0 ? ", " : "").append(elements.get(i));
			}
		}
		// The adapter holds a single label, so the spinner shows only the summary, such as "A, C",
		// or texteAucun when nothing is checked.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[] { texte.length() == 0 ? texteAucun : texte.toString() }));
	}

	@Override
	public boolean performClick() {
		if (elements == null) {
			// Before setItems there is nothing to choose, so the normal spinner behaviour applies.
			return super.performClick();
		}
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setMultiChoiceItems(elements.toArray(new String[0]), selection, (dialog, which, coche) -> selection[which] = coche);
		b.setPositiveButton(android.R.string.ok, null);
		// Any dismissal, whether by OK, back or an outside tap, reports the selection; each toggle
		// was already written into selection, so there is no cancel.
		b.setOnDismissListener(dialog -> {
			afficherSelection();
			// A copy is passed so the listener cannot alter the array the dialog edits.
			listener.onItemsSelected(selection.clone());
		});
		PrismUtils.afficherDialog(getContext(), b);
		return true;
	}
}

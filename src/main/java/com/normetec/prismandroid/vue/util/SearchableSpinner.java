/*
 * Turns on a searchable pick list: once search is enabled, a click opens a dialog with a one-line
 * text filter above the adapter's items. Picking a row selects that item in the spinner and closes
 * the dialog.
 */
package com.normetec.prismandroid.vue.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste déroulante qui, la recherche activée, s'ouvre sur un dialogue avec un filtre de saisie.
 */
public class SearchableSpinner extends Spinner {

	/**
	 * False by default, so the spinner acts as a plain one until activerRecherche(true) is called.
	 */
	private boolean recherche;

	public SearchableSpinner(Context context) {
		super(context);
	}

	public SearchableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void activerRecherche(boolean recherche) {
		this.recherche = recherche;
	}

	public int getSize() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	@Override
	public boolean performClick() {
		// When search is off or no adapter is set, the standard Spinner click handling runs.
		if (!recherche || getAdapter() == null) {
			return super.performClick();
		}
		final List<Object> elements = new ArrayList<Object>();
		for (int i = 0; i < getAdapter().getCount(); i++) {
			elements.add(getAdapter().getItem(i));
		}
		// The dialog adapter gets its own copy, so elements stays apart from it as the full list
		// in spinner order, used to map a picked row back.
		final ArrayAdapter<Object> liste = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1,
				new ArrayList<Object>(elements));
		EditText filtre = new EditText(getContext());
		filtre.setSingleLine(true);
		filtre.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters the dialog list, so row positions then no longer match
				// spinner positions.
				liste.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ListView vueListe = new ListView(getContext());
		vueListe.setAdapter(liste);
		LinearLayout vue = new LinearLayout(getContext());
		vue.setOrientation(LinearLayout.VERTICAL);
		vue.addView(filtre);
		vue.addView(vueListe);
		final AlertDialog dialogue = new AlertDialog.Builder(getContext()).setView(vue).create();
		vueListe.setOnItemClickListener((parent, view, position, id) -> {
			// position counts in the filtered list, so the item is looked up in elements to get
			// its spinner index. With equal items, indexOf selects the first one.
			setSelection(elements.indexOf(liste.getItem(position)));
			dialogue.dismiss();
		});
		PrismUtils.afficherDialog(getContext(), dialogue, 0);
		// Reports the click as handled without opening the standard dropdown.
		return true;
	}
}

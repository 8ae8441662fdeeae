/*
 * Shows a choice-list field as a bold title, a Spinner over the field's values and a single-line
 * text box, writing the chosen index and its text value back into the ChampDropListe. Picking an
 * entry stores the index and the value: the list text, or the typed text when the entry is the
 * "other" index. It then toggles the text box and calls refilter so the form recomputes which
 * fields it shows. The text box is visible only when the field offers "other" and that entry is
 * chosen, and typing changes the value only in that case.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;

/**
 * Composant pour un champ liste déroulante, avec saisie libre quand le choix "autre" est sélectionné
 * 
 */
public class ComposantDropListeManager extends ComposantManager {

	protected ChampDropListe champ;
	private TextView titre;
	private Spinner liste;
	private EditText textASaisir;

	public ComposantDropListeManager(ChampDropListe champ, Context context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		titre = new TextView(context);
		LinearLayout vue = creerVue(titre);
		view = vue;
		// Needs champ and titre set first, since it reads them through getChamp and getTitre.
		majLibelleTitre();

		liste = new Spinner(context);
		liste.setAdapter(new MySpinnerAdapter(context, liste, champ.getValeurs()));
		// A stored index is applied only if it lies within the value list; otherwise the spinner
		// keeps its default.
		if (champ.getIndexSelectionnee() >= 0 && champ.getIndexSelectionnee() < champ.getValeurs().size()) {
			liste.setSelection(champ.getIndexSelectionnee());
		}
		liste.setEnabled(!lectureSeule);
		vue.addView(liste);

		textASaisir = new EditText(context);
		textASaisir.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
		textASaisir.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textASaisir.setSingleLine(true);
		vue.addView(textASaisir);
		// The stored value is prefilled as free text only when "other" is the current choice.
		if (champ.estAutreChoix() && champ.getIndexSelectionnee() == champ.getIndiceAutreChoix()) {
			textASaisir.setText(champ.getValeur());
		}
		// Applies the initial visibility before any listener is attached.
		activerSaisieTexteLibre();
		textASaisir.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence texte, int debut, int avant, int nombre) {
				// Le texte libre est la valeur du champ quand "autre" est choisi
				if (ComposantDropListeManager.this.champ.getIndexSelectionnee() == ComposantDropListeManager.this.champ.getIndiceAutreChoix()) {
					ComposantDropListeManager.this.champ.setValeur(texte.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence texte, int debut, int nombre, int apres) {
			}

			@Override
			public void afterTextChanged(Editable texte) {
			}
		});

		liste.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				onSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sélection d'une valeur de la liste
	 * 
	 * @param position
	 *            indice de la valeur sélectionnée
	 */
	private void onSelection(int position) {
		champ.setIndexSelectionnee(position);
		if (position == champ.getIndiceAutreChoix()) {
			// If "other" is index 3 and the user picks 3, the current text becomes the value; text
			// typed earlier survives switching away and back.
			champ.setValeur(textASaisir.getText().toString());
		} else {
			// La valeur texte est celle que lisent les restrictions des autres champs
			champ.setValeur(champ.getValeurs().get(position));
		}
		activerSaisieTexteLibre();
		// The new value can change which rows the form shows.
		refilter();
	}

	/**
	 * Affiche le champ de saisie libre seulement si "autre" est sélectionné
	 */
	private void activerSaisieTexteLibre() {
		boolean autre = champ.estAutreChoix() && champ.getIndexSelectionnee() == champ.getIndiceAutreChoix();
		textASaisir.setVisibility(autre ? View.VISIBLE : View.GONE);
		// The box stays disabled in read-only mode even when visible.
		textASaisir.setEnabled(autre && !lectureSeule);
	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

	@Override
	public boolean estRenseigne() {
		// A required field counts as filled as soon as any index is chosen; the free text is not
		// checked, so "other" with empty text passes.
		return !champ.estObligatoire() || champ.getIndexSelectionnee() >= 0;
	}

}

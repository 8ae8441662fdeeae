/*
 * Inflates the text field layout, fills the edit box from the field's stored text, and writes
 * every change straight back into that value object as the user types. The input type follows the
 * field. A type of "decimal" gives a signed decimal number keyboard. A nonzero style gives a
 * multi-line box of at least three lines. Otherwise the layout's own settings stay. estRenseigne
 * checks the stored text, so a required field needs more than whitespace.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampTexte;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.neogls.prismandroid.R;

/**
 * Composant pour un champ texte (ou numérique décimal si le type du champ est "decimal")
 * 
 */
public class ComposantTextManager extends ComposantManager {

	private ChampTexte champ;
	private TextView titre;
	private EditText valeur;

	public ComposantTextManager(ChampTexte champ, Context context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.composanttexte, null);
		titre = (TextView) view.findViewById(R.id.titre);
		valeur = (EditText) view.findViewById(R.id.valeurTexte);
		view.setTag(this);
		majLibelleTitre();

		valeur.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
		// Calling equals on the constant keeps a null type on the text path instead of throwing.
		if ("decimal".equals(champ.getType())) {// $NON-NLS-1$
			valeur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if (champ.getStyle() != 0) {
			// Un style renseigné demande une saisie sur plusieurs lignes
			valeur.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			valeur.setMinLines(3);
		}
		// The text is set before the listener is added, so this initial fill does not write back
		// into the value.
		valeur.setText(getValeurTexte().getValeur());
		valeur.setEnabled(!lectureSeule);
		valeur.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence texte, int debut, int avant, int nombre) {
				// onTextChanged receives the whole current text, so the stored value is replaced,
				// never appended to.
				getValeurTexte().setValeur(texte.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence texte, int debut, int nombre, int apres) {
			}

			@Override
			public void afterTextChanged(Editable texte) {
			}
		});
	}

	private ValeurChampTexte getValeurTexte() {
		return (ValeurChampTexte) champ.getValeurChamp();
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
	protected boolean estRenseigne() {
		String texte = getValeurTexte().getValeur();
		// A required field holding null or "   " (empty once trimmed) is not filled; " a " is.
		return !champ.estObligatoire() || (texte != null && texte.trim().length() > 0);
	}

}

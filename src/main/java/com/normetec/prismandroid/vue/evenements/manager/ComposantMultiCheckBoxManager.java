/*
 * Builds the view for a multi-choice field: a title above a flowing row with one check box per
 * possible value. Each box starts from, and then edits, the list of selected values held in the
 * field's value object. Any change updates that shared list and then calls refilter. estRenseigne
 * reads the same list to decide whether a required field is filled.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampMultiCheckBox;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.util.FlowLayout;

import java.util.List;

/**
 * Composant pour un champ à cases multiples : une case par valeur possible
 * 
 */
public class ComposantMultiCheckBoxManager extends ComposantManager {

	private ChampMultiCheckBox champ;
	private TextView titre;

	public ComposantMultiCheckBoxManager(ChampMultiCheckBox champ, Context context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		titre = new TextView(context);
		LinearLayout vue = creerVue(titre);
		view = vue;
		majLibelleTitre();

		FlowLayout cases = new FlowLayout(context);
		// With no possible values, only the title is shown.
		if (champ.getValeurs() != null) {
			for (final String valeur : champ.getValeurs()) {
				CheckBox cb = new CheckBox(context);
				cb.setText(valeur);
				// Starting from the stored selection means an event being edited shows its earlier
				// choices.
				cb.setChecked(getSelection().contains(valeur));
				cb.setEnabled(!lectureSeule);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Removing before adding keeps each value at most once in the list, even
						// if the box reports checked while its value is already there.
						getSelection().remove(valeur);
						if (isChecked) {
							getSelection().add(valeur);
						}
						refilter();
					}
				});
				cases.addView(cb);
			}
		}
		vue.addView(cases);
	}

	private List<String> getSelection() {
		return ((ValeurChampMultiCheckBox) champ.getValeurChamp()).getValeursSelectionnee();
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
		// A field that is not required counts as filled with nothing ticked; a required one needs
		// at least one value.
		return !champ.estObligatoire() || !getSelection().isEmpty();
	}

}

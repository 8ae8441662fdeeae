/*
 * Builds a vertical form for one road-network type: a bold numbered title, then each axis name in
 * italics followed by one input row per sector. Axes and sectors are both sorted by ordre. Each
 * row shows the sector's name and service level, a traffic-condition spinner, an intervention
 * field, a road-surface spinner and a snow checkbox, all filled from the sector. getTypeAxeVH
 * later copies the widgets' current values back into those same sector objects.
 */
package com.normetec.prismandroid.vue.vh.bulletin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.vue.vh.MySpinnerCCHAdapter;
import com.normetec.prismcentral.beans.AxeVH;
import com.normetec.prismcentral.beans.SecteurVH;
import com.normetec.prismcentral.beans.TypeAxeVH;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Un type de réseau du bulletin de viabilité hivernale CT/CG : son titre, puis chaque axe et ses
 * secteurs, avec la saisie de la condition de circulation, de l'intervention, de l'état de la
 * chaussée et des précipitations neigeuses.
 */
public class TypeAxeLayout extends LinearLayout {

	/**
	 * Returned by getTypeAxeVH; its sectors are the objects that method writes into.
	 */
	private final TypeAxeVH typeAxe;

	/** Les secteurs affichés, dans l'ordre de leurs lignes de saisie. */
	private final List<SecteurVH> secteurs = new ArrayList<SecteurVH>();
	/**
	 * These four lists and secteurs share one index: entry i of each belongs to the row of
	 * secteurs.get(i), because ajouterSecteur appends to all five together.
	 */
	private final List<Spinner> conditions = new ArrayList<Spinner>();
	private final List<EditText> interventions = new ArrayList<EditText>();
	private final List<Spinner> etatsChaussee = new ArrayList<Spinner>();
	private final List<CheckBox> neiges = new ArrayList<CheckBox>();

	/**
	 * @param position
	 *            numéro du type de réseau dans le bulletin (à partir de 1)
	 * @param numSituation
	 *            numéro de situation du bulletin (1 : premier bulletin de l'épisode)
	 */
	public TypeAxeLayout(Context context, TypeAxeVH typeAxe, int position, int numSituation) {
		super(context);
		this.typeAxe = typeAxe;
		setOrientation(VERTICAL);

		TextView titre = new TextView(context);
		titre.setText(position + ". " + typeAxe.getNom());
		titre.setTypeface(null, Typeface.BOLD);
		addView(titre);

		// A type with no axes shows only its title.
		if (typeAxe.getAxes() == null) {
			return;
		}
		// Sorting a copy leaves the order of the type's own axis collection unchanged; the lowest
		// ordre comes first.
		List<AxeVH> axes = new ArrayList<AxeVH>(typeAxe.getAxes());
		Collections.sort(axes, new Comparator<AxeVH>() {
			@Override
			public int compare(AxeVH a, AxeVH b) {
				return a.getOrdre() - b.getOrdre();
			}
		});
		for (AxeVH axe : axes) {
			TextView nomAxe = new TextView(context);
			nomAxe.setText(axe.getNom());
			nomAxe.setTypeface(null, Typeface.ITALIC);
			addView(nomAxe);
			// An axis without sectors keeps its name line but gets no input rows.
			if (axe.getSecteurs() == null) {
				continue;
			}
			List<SecteurVH> secteursAxe = new ArrayList<SecteurVH>(axe.getSecteurs());
			Collections.sort(secteursAxe, new Comparator<SecteurVH>() {
				@Override
				public int compare(SecteurVH a, SecteurVH b) {
					return a.getOrdre() - b.getOrdre();
				}
			});
			for (SecteurVH secteur : secteursAxe) {
				ajouterSecteur(context, secteur);
			}
		}
	}

	private void ajouterSecteur(Context context, SecteurVH secteur) {
		LinearLayout ligne = new LinearLayout(context);
		LinearLayout.LayoutParams colonne = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

		TextView nom = new TextView(context);
		nom.setText(secteur.getNom() + " (" + secteur.getNiveauService() + ")");
		ligne.addView(nom, colonne);

		Spinner condition = new Spinner(context);
		MySpinnerCCHAdapter adapterCondition = new MySpinnerCCHAdapter(context, android.R.layout.simple_spinner_item, true);
		condition.setAdapter(adapterCondition);
		// A negative position, as when the stored condition is not found, falls back to the first
		// entry.
		condition.setSelection(Math.max(0, adapterCondition.getPosition(secteur.getConditionCirculation())));
		ligne.addView(condition, colonne);

		EditText intervention = new EditText(context);
		intervention.setSingleLine(true);
		// A null intervention shows as empty, and getTypeAxeVH then stores it back as an empty
		// string rather than null.
		intervention.setText(secteur.getIntervention() == null ? "" : secteur.getIntervention());
		ligne.addView(intervention, colonne);

		Spinner etatChaussee = new Spinner(context);
		ArrayAdapter<String> adapterEtat = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
				ConstantesPrismCommun.EnumVHEtatChaussees.VALUES);
		adapterEtat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		etatChaussee.setAdapter(adapterEtat);
		// ArrayAdapter.getPosition returns -1 for a state missing from the list, such as null, so
		// the first state is selected instead.
		etatChaussee.setSelection(Math.max(0, adapterEtat.getPosition(secteur.getEtatChaussee())));
		ligne.addView(etatChaussee, colonne);

		CheckBox neige = new CheckBox(context);
		neige.setChecked(secteur.isPrecipitationNeige());
		// Added without the weighted column parameters, so the checkbox takes only its own width
		// at the end of the row.
		ligne.addView(neige);

		addView(ligne);
		secteurs.add(secteur);
		conditions.add(condition);
		interventions.add(intervention);
		etatsChaussee.add(etatChaussee);
		neiges.add(neige);
	}

	/**
	 * Reporte la saisie dans les secteurs du type de réseau.
	 * 
	 * @return le type de réseau passé au constructeur, mis à jour
	 */
	public TypeAxeVH getTypeAxeVH() {
		for (int i = 0; i < secteurs.size(); i++) {
			SecteurVH secteur = secteurs.get(i);
			// Each field is overwritten with the row's current value, including the first-entry
			// defaults picked when the stored value was missing.
			secteur.setConditionCirculation((String) conditions.get(i).getSelectedItem());
			secteur.setIntervention(interventions.get(i).getText().toString());
			secteur.setEtatChaussee((String) etatsChaussee.get(i).getSelectedItem());
			secteur.setPrecipitationNeige(neiges.get(i).isChecked());
		}
		return typeAxe;
	}
}

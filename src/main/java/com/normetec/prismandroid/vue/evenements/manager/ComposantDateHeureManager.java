/*
 * Edits a date and time field with a checkbox, a DatePicker and a TimePicker placed in a
 * FlowLayout. The checkbox marks whether a value is given. When it is not displayed, the field is
 * forced to checked and the picker values are copied into it. Picker listeners write each change
 * into champ and call refilter(), and ComposantDateHeureManagerCalendarListener reaches champ
 * through accesChamp. Completeness and errors depend on the checked state.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDateHeure;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.util.FlowLayout;
import com.neogls.prismandroid.R;

import java.util.GregorianCalendar;

/**
 * Composant pour le champ date/heure
 * 
 */
public class ComposantDateHeureManager extends ComposantManager {

	private DatePicker choixDate;
	private TimePicker choixHeure;
	private CheckBox cb;
	private ChampDateHeure champ;
	private TextView titre;
	private FlowLayout valeur;

	// Accès au champ depuis les listeners du paquetage
	static ChampDateHeure accesChamp(ComposantDateHeureManager manager) {
		return manager.champ;
	}

	/**
	 * Constructeur
	 * 
	 * @param champ
	 *            le champ graphique
	 * @param context
	 *            l'objet context android
	 * 
	 */
	public ComposantDateHeureManager(ChampDateHeure champ, final Context context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
		super(context, adapter, lectureSeule);
		this.champ = champ;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.composantdateheure, null);
		titre = (TextView) view.findViewById(R.id.titre);
		valeur = (FlowLayout) view.findViewById(R.id.valeurDateHeure);

		view.setTag(this);

		choixDate = new DatePicker(context);
		choixHeure = new TimePicker(context);
		cb = new CheckBox(context);
		cb.setChecked(champ.isChecked());
		// Registered before the forced setChecked(true) below, so forcing an unchecked field fires
		// it: the pickers are enabled, champ is marked checked, and update() copies the picker
		// values.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				choixDate.setEnabled(isChecked);
				choixHeure.setEnabled(isChecked);
				ComposantDateHeureManager.this.champ.setChecked(isChecked);
				if (isChecked) {
					update();
				}
			}
		});
		// The checkbox is visible only when the row is editable and the field asks for it.
		cb.setVisibility(!lectureSeule && champ.isAfficheCheckBox() ? View.VISIBLE : View.GONE);
		// Si la checkbox n'est pas affichée
		// on passe à isChecked forcément (le setEnabled et la modification de la variable estRenseigne s'en fichent)
		if (!champ.isAfficheCheckBox()) {
			cb.setChecked(true);
		}
		
		choixHeure.setIs24HourView(true);
		majLibelleTitre();

		// The pickers accept input only when not read-only and checked.
		choixDate.setEnabled(!lectureSeule && cb.isChecked());
		choixHeure.setEnabled(!lectureSeule && cb.isChecked());
		if (champ.isChecked()) {
			initDateWithChamp();
		} else {
			initDateIfNotChecked();
			// Si la checkbox n'est pas affichée
			// on passe à isChecked forcément (le setEnabled et la modification de la variable estRenseigne s'en fichent)
			if (!champ.isAfficheCheckBox()) {
				update();
			}
		}

		// If registering throws, the error is ignored and construction continues without a date
		// listener.
		try {
			choixDate.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					ComposantDateHeureManager.this.champ.setAnnee(year);
					// DatePicker months start at 0 for January; the value is stored as is and
					// passed back unchanged to updateDate in initDateWithChamp.
					ComposantDateHeureManager.this.champ.setMois(monthOfYear);
					ComposantDateHeureManager.this.champ.setJour(dayOfMonth);
					refilter();
				}
			});
		} catch (Throwable e) {
		}

		choixHeure.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				ComposantDateHeureManager.this.champ.setHeure(hourOfDay);
				ComposantDateHeureManager.this.champ.setMinute(minute);
				refilter();
			}
		});
		valeur.addView(cb);
		valeur.addView(choixDate);
		valeur.addView(choixHeure);
	}

	protected void initDateIfNotChecked() {
		// Only the time picker is set to now; the date picker keeps the date it was created with.
		choixHeure.setCurrentHour(GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY));
		choixHeure.setCurrentMinute(GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE));
	}

	protected void initDateWithChamp() {
		// If the stored date is incomplete and no checkbox is shown, the current picker values are
		// written into champ instead.
		if (aUneDateRemplie()) {
			choixDate.updateDate(champ.getAnnee(), champ.getMois(), champ.getJour());
			choixHeure.setCurrentHour(champ.getHeure());
			choixHeure.setCurrentMinute(champ.getMinute());
		} else if (!champ.isAfficheCheckBox()) {
			update();
		}
	}

	private void update() {
		// Copies all five parts from the pickers; called when the box is checked and during
		// initialisation.
		champ.setAnnee(choixDate.getYear());
		champ.setMois(choixDate.getMonth());
		champ.setJour(choixDate.getDayOfMonth());
		champ.setHeure(choixHeure.getCurrentHour());
		champ.setMinute(choixHeure.getCurrentMinute());
	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	protected boolean aUneDateRemplie() {
		// A year of 0 makes the date incomplete even if the other parts are set, while month 0 and
		// day 0 are accepted.
		return champ.getAnnee() > 0 && champ.getMois() >= 0 && champ.getJour() >= 0 && champ.getHeure() >= 0 && champ.getMinute() >= 0;
	}

	@Override
	protected boolean estRenseigne() {
		// Si on affiche pas la checkbox, on bypass forcément la vérification
		if (!champ.isAfficheCheckBox()) {
			return true;
		}
		return champ.isChecked();
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

	@Override
	public String getErreur() {
		Log.d("ComposantManager", "Appel de getErreur");
		// The mandatory check comes first; otherwise the result of verificationDate is returned,
		// which is null.
		if (estObligatoireEtNonRenseigne()) {
			return getErreurChampObligatoire();
		}

		return verificationDate();
	}

	/**
	 * Aucune vérification supplémentaire de la date saisie
	 * 
	 * @return toujours null
	 */
	private String verificationDate() {

		return null;
	}

}

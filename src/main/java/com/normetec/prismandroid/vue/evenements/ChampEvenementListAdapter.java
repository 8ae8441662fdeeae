/*
 * Builds one component manager per field of a nature and lists only the fields that are allowed to
 * show. Each field's getView(this) calls back the matching createView overload, and every overload
 * passes a read-only flag computed by peutModifierChamp. All managers stay in managers in the
 * nature's field order, and the shown subset is recomputed into managersAffiches at construction
 * and on each refilter. The list displays each manager's own view under a view type of its own, so
 * a view is never recycled for another field. Integer and decimal fields use a nested manager that
 * writes the parsed text back to the field on every edit.
 */
package com.normetec.prismandroid.vue.evenements;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampChoixImage;
import com.normetec.prismandroid.model.evenements.champs.ChampCoucheBox;
import com.normetec.prismandroid.model.evenements.champs.ChampDateHeure;
import com.normetec.prismandroid.model.evenements.champs.ChampDecimal;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampEntier;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.champs.ChampMultiCheckBox;
import com.normetec.prismandroid.model.evenements.champs.ChampOneDrive;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.champs.IComposantFactory;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionAbstrait;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionChoixUnique;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionEtatEvenement;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.vue.evenements.manager.ComposantChoixImageManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantCoucheBoxManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantDateHeureManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantDropListeManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantLocalisationManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantMultiCheckBoxManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantOneDriveFolderSelectFileManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantTextManager;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.neogls.prismandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste des composants des champs d'une nature : construit le composant de chaque champ et n'affiche que
 * les champs que le profil, l'état de l'événement et les valeurs des autres champs autorisent.
 * 
 */
public class ChampEvenementListAdapter extends BaseAdapter implements IComposantFactory {

	private Activity activity;
	private Nature nature;
	private Evenement evenement;
	private boolean lectureSeule;
	/**
	 * Passed only to the layer-box and location managers, as the first position to use.
	 */
	private Position captureGps;
	private boolean localisationGpsInitiale;
	/**
	 * Every field's manager, in the nature's field order, whether shown or not.
	 */
	private List<ComposantManager> managers = new ArrayList<ComposantManager>();
	/**
	 * The shown subset of managers, in the same relative order.
	 */
	private List<ComposantManager> managersAffiches = new ArrayList<ComposantManager>();

	/**
	 * @param evenement
	 *            l'événement saisi (pour les restrictions sur son état)
	 * @param captureGps
	 *            position capturée à utiliser comme première position, null sinon
	 * @param localisationGpsInitiale
	 *            localisation par GPS imposée au départ
	 */
	public ChampEvenementListAdapter(Activity activity, Nature nature, Evenement evenement, boolean lectureSeule,
			Position captureGps, boolean localisationGpsInitiale) {
		this.activity = activity;
		this.nature = nature;
		this.evenement = evenement;
		this.lectureSeule = lectureSeule;
		this.captureGps = captureGps;
		this.localisationGpsInitiale = localisationGpsInitiale;
		// The fields above must be assigned before this loop, because the createView callbacks
		// read lectureSeule, evenement, captureGps and localisationGpsInitiale. The cast holds
		// because every createView overload here returns a ComposantManager.
		for (Champ champ : nature.getChamps()) {
			ComposantManager manager = (ComposantManager) champ.getView(this);
			managers.add(manager);
		}
		// The shown subset must exist before the list first asks for getCount.
		calculerChampsAffiches();
	}

	/**
	 * @return les composants de tous les champs, affichés ou non
	 */
	public List<ComposantManager> getManagers() {
		return managers;
	}

	/**
	 * Recalcule les champs affichés après une modification de valeur
	 */
	public void refilter() {
		calculerChampsAffiches();
		// Without this notification the list would keep the old count and positions after fields
		// appear or disappear.
		notifyDataSetChanged();
	}

	private void calculerChampsAffiches() {
		// Rebuilt from scratch so that the shown order always follows managers.
		managersAffiches.clear();
		for (ComposantManager manager : managers) {
			// Un composant sans vue (localisation sans droit de position) n'est pas affiché
			if (manager.getView() != null && peutAfficherChamp(manager.getChamp())) {
				managersAffiches.add(manager);
			}
		}
	}

	/**
	 * The profile check comes first. A state restriction hides the field only if the event fails
	 * it and the restriction does not allow showing anyway, so such a field can still appear
	 * read-only. A single-choice restriction hides the field when its named source field exists
	 * and rejects that field's current value. A source name that matches no field never hides
	 * anything, and other restriction types are ignored here.
	 */
	private boolean peutAfficherChamp(Champ champ) {
		if (!ProfilUtils.peutAfficherChamp(champ)) {
			return false;
		}
		for (RestrictionAbstrait restriction : champ.getRestrictions()) {
			if (restriction instanceof RestrictionEtatEvenement) {
				RestrictionEtatEvenement r = (RestrictionEtatEvenement) restriction;
				if (!r.accept(evenement) && !r.peutAfficherChamp()) {
					return false;
				}
			} else if (restriction instanceof RestrictionChoixUnique) {
				Champ source = getChamp(restriction.getNomChamp());
				if (source != null && !restriction.accept(source.getValeurChamp())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return vrai si le profil et l'état de l'événement permettent de modifier le champ
	 */
	private boolean peutModifierChamp(Champ champ) {
		// Unlike display, any state restriction that rejects the event makes the field read-only,
		// whatever its peutAfficherChamp says.
		if (lectureSeule || !ProfilUtils.peutModifierChamp(champ)) {
			return false;
		}
		for (RestrictionAbstrait restriction : champ.getRestrictions()) {
			if (restriction instanceof RestrictionEtatEvenement && !((RestrictionEtatEvenement) restriction).accept(evenement)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Linear search by name; the first match wins if names repeat, and null is returned when
	 * nothing matches.
	 */
	private Champ getChamp(String nom) {
		for (Champ champ : nature.getChamps()) {
			if (champ.getNom().equals(nom)) {
				return champ;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return managersAffiches.size();
	}

	@Override
	public Object getItem(int position) {
		return managersAffiches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are display positions, so a field's id shifts when refilter hides or shows fields
		// before it.
		return position;
	}

	/**
	 * Un type de vue par composant : la liste ne recycle la vue d'un composant que pour lui-même
	 */
	@Override
	public int getViewTypeCount() {
		// Android list adapters must report at least one view type, which is why a nature with no
		// fields still gives 1.
		return Math.max(1, managers.size());
	}

	@Override
	public int getItemViewType(int position) {
		// The index in the full list does not change across refilters. For example, with managers
		// A, B and C and B hidden, position 1 is C and gets type 2.
		return managers.indexOf(managersAffiches.get(position));
	}

	/**
	 * convertView is ignored, and the same view instance is returned every time, so typed input
	 * stays in its field's view while it scrolls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Chaque composant garde sa vue
		return managersAffiches.get(position).getView();
	}

	@Override
	public Object createView(ChampDecimal champ) {
		// Decimal and integer fields share one manager, which branches on the field's class.
		return new ComposantNombreManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampEntier champ) {
		return new ComposantNombreManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampDropListe champ) {
		return new ComposantDropListeManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampChoixImage champ) {
		return new ComposantChoixImageManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampTexte champ) {
		return new ComposantTextManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampDateHeure champ) {
		return new ComposantDateHeureManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampMultiCheckBox champ) {
		return new ComposantMultiCheckBoxManager(champ, activity, !peutModifierChamp(champ), this);
	}

	@Override
	public Object createView(ChampCoucheBox champ) {
		// The captured position goes to the layer box as well as to the location component.
		return new ComposantCoucheBoxManager(champ, activity, !peutModifierChamp(champ), this, captureGps);
	}

	@Override
	public Object createView(ChampOneDrive champ) {
		return new ComposantOneDriveFolderSelectFileManager(champ, activity, !peutModifierChamp(champ), this, true);
	}

	@Override
	public Object createView(ChampLocalisation champ) {
		// The location component gets both the initial GPS mode and the captured position.
		return new ComposantLocalisationManager(champ, activity, !peutModifierChamp(champ), this, localisationGpsInitiale, captureGps);
	}

	/**
	 * Composant d'un champ entier ou décimal : saisie numérique, un texte vide laisse le champ non renseigné
	 */
	private static class ComposantNombreManager extends ComposantManager {

		private Champ champ;
		private TextView titre;

		ComposantNombreManager(final Champ champ, Activity context, boolean lectureSeule, ChampEvenementListAdapter adapter) {
			super(context, adapter, lectureSeule);
			this.champ = champ;
			// Inflated without a parent, and the tag lets code holding only the view reach this
			// manager.
			view = LayoutInflater.from(context).inflate(R.layout.composanttexte, null);
			view.setTag(this);
			titre = (TextView) view.findViewById(R.id.titre);
			// Called only after titre has been assigned on the line above.
			majLibelleTitre();
			EditText valeur = (EditText) view.findViewById(R.id.valeurTexte);
			valeur.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
			// Integers accept a sign only, while decimals also accept a decimal point. A value is
			// prefilled only when the field is checked, so an unset field starts with empty text.
			if (champ instanceof ChampEntier) {
				valeur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				if (((ChampEntier) champ).isChecked()) {
					valeur.setText(String.valueOf(((ChampEntier) champ).getValeur()));
				}
			} else {
				valeur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				if (((ChampDecimal) champ).isChecked()) {
					valeur.setText(String.valueOf(((ChampDecimal) champ).getValeur()));
				}
			}
			// In read-only mode the text cannot be edited, so the listener below never fires from
			// typing.
			valeur.setEnabled(!lectureSeule);
			// Added after the prefill, so setting the initial text does not write the value back
			// into the field.
			valeur.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence texte, int debut, int avant, int nombre) {
					// parseValeur donne une valeur non cochée pour un texte vide ou invalide
					champ.setValeurChamp(champ.parseValeur(texte.toString().trim()));
				}

				@Override
				public void beforeTextChanged(CharSequence texte, int debut, int nombre, int apres) {
				}

				@Override
				public void afterTextChanged(Editable texte) {
				}
			});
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
			// Both casts rely on champ being an integer or a decimal field, which the only two
			// creating overloads guarantee.
			return champ instanceof ChampEntier ? ((ChampEntier) champ).isChecked() : ((ChampDecimal) champ).isChecked();
		}
	}
}

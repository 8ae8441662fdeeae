package com.normetec.prismandroid.vue.evenements.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.neogls.prismandroid.R;

/**
 * Base des composants graphiques d'un champ de formulaire (événement ou paramètres de service)
 * 
 */
public abstract class ComposantManager {

	/** Vue du composant, créée par la sous-classe (null si le composant n'a pas pu être construit) */
	protected View view;
	/**
	 * Managers are built and used from the UI thread, since they create views from this context.
	 */
	protected Context context;
	/** Liste du formulaire, null hors formulaire d'événement */
	protected ChampEvenementListAdapter adapter;
	protected boolean lectureSeule;

	protected ComposantManager(Context context, ChampEvenementListAdapter adapter, boolean lectureSeule) {
		this.context = context;
		this.adapter = adapter;
		this.lectureSeule = lectureSeule;
	}

	public View getView() {
		return view;
	}

	public abstract Champ getChamp();

	public abstract TextView getTitre();

	/**
	 * @return true si le champ a une valeur (ou n'en exige pas)
	 */
	protected abstract boolean estRenseigne();

	/**
	 * @return le message d'erreur du champ, null si le champ est valide
	 */
	public String getErreur() {
		// A non-mandatory field never yields an error, as every subclass reports such a field as
		// filled.
		return estObligatoireEtNonRenseigne() ? getErreurChampObligatoire() : null;
	}

	protected boolean estObligatoireEtNonRenseigne() {
		return getChamp().estObligatoire() && !estRenseigne();
	}

	protected String getErreurChampObligatoire() {
		return "Le champ \"" + getChamp().getLibelle() + "\" est obligatoire";// $NON-NLS-1$
	}

	/**
	 * Affiche le libellé du champ dans le titre, suivi d'une étoile si le champ est obligatoire
	 */
	protected void majLibelleTitre() {
		// The star is appended only for mandatory fields, matching the check done by getErreur.
		getTitre().setText(getChamp().getLibelle() + (getChamp().estObligatoire() ? " *" : ""));// $NON-NLS-1$
	}

	/**
	 * Crée la vue verticale d'un composant sans layout propre, avec son titre (R.id.titre)
	 * 
	 * @param titre
	 *            titre du composant, ajouté en tête de la vue
	 * @return la vue, à compléter par la sous-classe
	 */
	protected LinearLayout creerVue(TextView titre) {
		LinearLayout vue = new LinearLayout(context);
		vue.setOrientation(LinearLayout.VERTICAL);
		vue.setPadding(4, 4, 4, 4);
		// The title gets the same id as in inflated layouts, so a lookup by R.id.titre finds it in
		// either kind of view.
		titre.setId(R.id.titre);
		titre.setTypeface(null, Typeface.BOLD);
		vue.addView(titre);
		// The tag lets code holding only the view get back this manager.
		vue.setTag(this);
		return vue;
	}

	/**
	 * Recalcule les champs affichés du formulaire après un changement de valeur
	 */
	public void refilter() {
		// Outside the event form there is no adapter, so a value change has no effect on the
		// displayed fields.
		if (adapter != null) {
			adapter.refilter();
		}
	}

	/**
	 * Libère les ressources du composant (écouteurs de position...)
	 */
	public void dispose() {
	}
}

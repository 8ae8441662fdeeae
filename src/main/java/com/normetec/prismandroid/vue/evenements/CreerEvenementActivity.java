/*
 * Builds the form to create or edit an event of one nature, from intent extras. Without an event
 * extra it prepares a new event: version 1, a random reference, an optional preset description
 * and, unless deported, the first captured GPS position. ChampEvenementListAdapter supplies one
 * manager per field row, and the save button is hidden when the profile may not edit the event.
 * enregistrer validates every row and then saves localisation coordinates. It collects the
 * nature's field values, stamps version, dates and state, and persists the event. It then updates
 * the current intervention, drops the used GPS capture and closes. onDestroy disposes every
 * manager.
 */
package com.normetec.prismandroid.vue.evenements;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.evenements.manager.ComposantLocalisationManager;
import com.normetec.prismandroid.vue.evenements.manager.ComposantManager;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.util.TreeMap;
import java.util.UUID;

/**
 * Saisie d'un nouvel événement ou modification d'un événement existant : un composant par champ de la nature,
 * validation puis enregistrement dans la base des événements.
 * 
 */
public class CreerEvenementActivity extends Activity {

	private static final String LOGCAT_TAG = "CreerEvenementActivity";// $NON-NLS-1$
	/** Extra : la nature à saisir (copie) */
	public static final String EXTRA_NATURE = "nature";// $NON-NLS-1$
	/** Extra : indice de la description présélectionnée (raccourci) */
	public static final String EXTRA_INDEX_DESCRIPTION = "indexDescription";// $NON-NLS-1$
	/** Extra : situation à laquelle rattacher le nouvel événement */
	public static final String EXTRA_ID_SITUATION = "idSituation";// $NON-NLS-1$
	/** Extra : l'événement à modifier */
	public static final String EXTRA_EVENEMENT_MODIF = "EVENEMENT_MODIF_EXTRA";// $NON-NLS-1$
	/** Extra : événement positionné loin du véhicule */
	public static final String EXTRA_DEPORTE = "deporte";// $NON-NLS-1$
	/** Extra : nouvelle localisation par GPS imposée */
	public static final String EXTRA_REPOSITIONNEMENT = "repositionnement";// $NON-NLS-1$

	/** 1 : événement non localisé, 2 : localisé */
	private static final int ETAT_NON_LOCALISE = 1;
	/**
	 * State 2 is used when the localisation has an axis or a start position; otherwise state 1.
	 */
	private static final int ETAT_LOCALISE = 2;

	private Nature nature;
	private Evenement evenement;
	private boolean modification;
	private boolean deporte;
	private String cleCaptureGps;
	private ChampEvenementListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nature extra is required: the title and the description lookup dereference it.
		nature = (Nature) getIntent().getSerializableExtra(EXTRA_NATURE);
		evenement = (Evenement) getIntent().getSerializableExtra(EXTRA_EVENEMENT_MODIF);
		deporte = getIntent().getBooleanExtra(EXTRA_DEPORTE, false);
		// Only the presence of the event extra decides between editing and creating.
		modification = evenement != null;
		Position captureGps = null;
		if (!modification) {
			// Nouvel événement : numéro de version 1, état "création" pour les restrictions
			evenement = new Evenement(null);
			evenement.setNumVersion(1);
			evenement.setIdReference(UUID.randomUUID().toString());
			String idSituation = getIntent().getStringExtra(EXTRA_ID_SITUATION);
			// Without a situation extra, the new event uses its own reference as its situation, so
			// it starts a situation of its own.
			evenement.setIdSituation(idSituation != null ? idSituation : evenement.getIdReference());
			// The default of -1 means no preset; a given index is read from the description's
			// value list, so it must lie inside that list.
			int indexDescription = getIntent().getIntExtra(EXTRA_INDEX_DESCRIPTION, -1);
			ChampDropListe description = nature.getDescription();
			if (indexDescription >= 0 && description != null) {
				description.setIndexSelectionnee(indexDescription);
				description.setValeur(description.getValeurs().get(indexDescription));
			}
			// La première position capturée sert de position initiale
			TreeMap<String, Position> captures = IdentificationControleurFactory.getInstance().getCapturesGPS();
			// A deported event never takes a capture; firstKey gives the smallest key in the
			// TreeMap's ordering.
			if (!deporte && captures != null && !captures.isEmpty()) {
				cleCaptureGps = captures.firstKey();
				captureGps = captures.get(cleCaptureGps);
			}
		}
		// New events are always editable; existing ones become read-only when the profile check
		// refuses.
		boolean lectureSeule = modification && !ProfilUtils.peutModifierEvenement(evenement);
		setTitle(nature.getLabel());

		LinearLayout vue = new LinearLayout(this);
		vue.setOrientation(LinearLayout.VERTICAL);
		ListView liste = new ListView(this);
		liste.setItemsCanFocus(true);
		adapter = new ChampEvenementListAdapter(this, nature, evenement, lectureSeule, captureGps,
				getIntent().getBooleanExtra(EXTRA_REPOSITIONNEMENT, false));
		liste.setAdapter(adapter);
		vue.addView(liste, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout boutons = new LinearLayout(this);
		Button enregistrer = new Button(this);
		enregistrer.setText(R.string.save);
		// In read-only mode only cancel remains, so nothing can be saved.
		enregistrer.setVisibility(lectureSeule ? View.GONE : View.VISIBLE);
		enregistrer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enregistrer();
			}
		});
		Button annuler = new Button(this);
		annuler.setText(R.string.cancel);
		annuler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		boutons.addView(enregistrer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		boutons.addView(annuler, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		vue.addView(boutons);
		setContentView(vue);
	}

	/**
	 * @return true si l'événement est positionné loin du véhicule (la position GPS ne peut pas donner son point
	 *         de fin)
	 */
	public boolean estPositionnementDeporte() {
		return deporte;
	}

	/**
	 * Valide les champs affichés puis enregistre l'événement
	 * 
	 * @return true si l'événement a été enregistré
	 */
	boolean enregistrer() {
		// Checks stop at the first failing row: the generic error comes first, and the location
		// check runs only when that passes. One dialog is shown and nothing is saved.
		for (int i = 0; i < adapter.getCount(); i++) {
			ComposantManager manager = (ComposantManager) adapter.getItem(i);
			String erreur = manager.getErreur();
			if (erreur == null && manager instanceof ComposantLocalisationManager) {
				erreur = ((ComposantLocalisationManager) manager).verifierLocalisation();
			}
			if (erreur != null) {
				afficherErreur(erreur);
				return false;
			}
		}
		// Coordinates are written only after every row has passed, so a rejected form leaves no
		// partial coordinate writes.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ComposantLocalisationManager) {
				((ComposantLocalisationManager) adapter.getItem(i)).sauvegarderChampXY();
			}
		}

		ValeurNature valeurNature = new ValeurNature(nature.getCode());
		// Values are read from every field of the nature, not only from the rows the adapter
		// shows.
		for (Champ champ : nature.getChamps()) {
			valeurNature.ajouterValeurChamp(champ.getValeurChamp());
		}
		evenement.setValeurNature(valeurNature);
		IIdentificationControleur identification = IdentificationControleurFactory.getInstance();
		long maintenant = System.currentTimeMillis();
		if (modification) {
			// An edit bumps the version, for example 3 to 4; a new event keeps the 1 set in
			// onCreate.
			evenement.setNumVersion(evenement.getNumVersion() + 1);
		} else {
			evenement.setDateCreation(maintenant);
			// The user code stays null when no user is identified.
			evenement.setCodeUtilisateur(identification.getUtilisateur() != null ? identification.getUtilisateur().getCode() : null);
			evenement.setMainCourante(identification.getMainCourrante());
		}
		// For a new event the update date equals the creation date, as both use the same
		// timestamp.
		evenement.setDateMaj(maintenant);
		ValeurChampLocalisation localisation = evenement.getLocalisation();
		// For example, a localisation with an empty axis and a null start position gives state 1,
		// as does a null localisation.
		evenement.setEtat(localisation != null && (!GLS.estVide(localisation.getAxe()) || localisation.getPositionDebut() != null)
				? ETAT_LOCALISE : ETAT_NON_LOCALISE);
		Log.d(LOGCAT_TAG, "Enregistrement de l'événement " + evenement);// $NON-NLS-1$

		// Read before saving, so that the comparison below uses the intervention in effect before
		// this save.
		Evenement interventionEnCours = PrismUtils.getInterventionEnCours();
		EvenementManagerFactory.getInstance(this).sauvegarderEvenement(evenement, false);
		identification.setAModifieUnEvenement(true);
		// Une nouvelle intervention devient l'intervention en cours ; l'intervention en cours modifiée est remplacée
		if (PrismUtils.estNatureIntervention(nature) && (!modification
				|| (interventionEnCours != null && GLS.egal(interventionEnCours.getIdReference(), evenement.getIdReference())))) {
			PrismUtils.miseAJourEvenementInterventionEnCours(evenement);
		}
		// Set only for new, non-deported events that had a capture, and removed only after a
		// successful save, so a rejected form keeps the capture.
		if (cleCaptureGps != null) {
			// La position capturée a servi : elle est retirée des captures
			identification.getCapturesGPS().remove(cleCaptureGps);
		}
		finish();
		return true;
	}

	private void afficherErreur(String erreur) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.erroroccurred);
		b.setMessage(erreur);
		b.setPositiveButton(R.string.ok, null);
		PrismUtils.afficherDialog(this, b);
	}

	@Override
	protected void onDestroy() {
		// Arrête les écouteurs de position des composants
		for (ComposantManager manager : adapter.getManagers()) {
			// Relies on the adapter built in onCreate.
			manager.dispose();
		}
		super.onDestroy();
	}
}

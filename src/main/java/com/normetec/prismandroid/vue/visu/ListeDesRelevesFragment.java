package com.normetec.prismandroid.vue.visu;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.vue.RelevesActivity;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment d'affichage de la liste des relevés en cours, filtrée par la visite choisie dans
 * {@link RelevesActivity}.
 */
public class ListeDesRelevesFragment extends ListFragment {

	private RelevesActivity relevesActivity;

	private HotePourListeDesReleves hote;

	private RelevesListAdapter adapter;

	public ListeDesRelevesFragment() {
	}

	/**
	 * Sets the activity before attaching. onAttach overwrites it whenever the context is a
	 * RelevesActivity.
	 */
	public ListeDesRelevesFragment(RelevesActivity activite) {
		this.relevesActivity = activite;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Un fragment recréé par le système n'a que le constructeur sans argument : l'activité
		// hôte est reprise ici.
		if (context instanceof RelevesActivity) {
			relevesActivity = (RelevesActivity) context;
		}
		try {
			// The attaching activity must implement the host interface, or attaching fails here.
			hote = (HotePourListeDesReleves) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement HotePourListeDesReleves");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume from the current readings. The filtering by visit goes through
		// relevesActivity.
		adapter = new RelevesListAdapter(relevesActivity, getActivity(), hote, PrismUtils.getMesRelevesEnCours());
		setListAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disposed before being dropped, pairing with the adapter built in onResume.
		adapter.dispose();
		adapter = null;
		setListAdapter(null);
	}

	/**
	 * @return les relevés affichés (filtrés par la visite), une liste vide sans liste affichée
	 */
	public List<EvenementAvecDistance> getRelevesFiltres() {
		// The adapter is null between onPause and onResume. In that case, or when the adapter
		// returns null, a new empty list is returned, so callers never receive null.
		List<EvenementAvecDistance> releves = adapter == null ? null : adapter.getRelevesFiltres();
		return releves == null ? new ArrayList<EvenementAvecDistance>() : releves;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows hold EvenementAvecDistance. The host receives the wrapped event.
		hote.onEditEvenement(((EvenementAvecDistance) adapter.getItem(position)).e);
	}

	/**
	 * Interface HOTE pour cette vue.
	 */
	public interface HotePourListeDesReleves {
		/**
		 * Ouvre le relevé sélectionné.
		 */
		void onEditEvenement(Evenement e);

		void onCloseEvenement(Evenement e);
	}
}

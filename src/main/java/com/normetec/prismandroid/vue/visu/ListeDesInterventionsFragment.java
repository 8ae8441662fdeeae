package com.normetec.prismandroid.vue.visu;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * Fragment d'affichage de la liste des interventions d'astreinte en cours.
 */
public class ListeDesInterventionsFragment extends ListFragment {

	private HotePourListeDesInterventions hote;

	private InterventionListAdapter adapter;

	public ListeDesInterventionsFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The attaching activity must implement the host interface. If it does not, attaching
			// fails at once rather than later on a click.
			hote = (HotePourListeDesInterventions) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement HotePourListeDesInterventions");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the list shows the current on-call interventions. It is
		// released in onPause.
		adapter = new InterventionListAdapter(getActivity(), hote, PrismUtils.getMesAstreintesEnCours());
		setListAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Relies on onResume having set the adapter. Clicks use it too and only arrive while the
		// fragment is resumed.
		adapter.dispose();
		adapter = null;
		setListAdapter(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		hote.onEditEvenement((AstreinteEnCours) adapter.getItem(position));
	}

	/**
	 * Interface HOTE pour cette vue : les actions d'une ligne d'intervention.
	 */
	public interface HotePourListeDesInterventions {
		/**
		 * Ouvre l'évènement de l'intervention.
		 */
		void onEditEvenement(AstreinteEnCours a);

		/**
		 * Enregistre un nouvel appel sur l'intervention.
		 */
		void onAppelEvenement(AstreinteEnCours a);

		/**
		 * Guide jusqu'à l'intervention.
		 */
		void onGotoInter(AstreinteEnCours a);
	}
}

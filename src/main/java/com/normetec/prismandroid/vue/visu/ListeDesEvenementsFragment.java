/*
 * Shows a list of events and passes user actions to the hosting activity, which must implement
 * HotePourListeDesEvenement (checked in onAttach). A tap opens the event for editing. A long press
 * opens a menu dialog to associate a new event, close the event after a yes/no confirmation, edit
 * it, or navigate to it. The list adapter is created in onResume, then disposed and detached in
 * onPause, so each resumed period gets its own EvenementListAdapter.
 */
package com.normetec.prismandroid.vue.visu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.RaccourciNature;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.evenements.NatureAdapter;
import com.normetec.prismandroid.vue.menu.EvenementContextMenuListAdapter;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

/**
 * Fragment d'affichage d'une liste d'évenement. Cette liste peut être filtrée selon le module
 * métier.
 * 
 */
public class ListeDesEvenementsFragment extends ListFragment {
	/**
	 * The host activity, set in onAttach. It receives edit and close requests.
	 */
	private HotePourListeDesEvenement mListener;

	/**
	 * Null between onPause and the next onResume.
	 */
	private EvenementListAdapter adapter;

	public ListeDesEvenementsFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Returning true marks the long press as consumed, so the ListView does not also deliver a
		// normal click to onListItemClick.
		this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				createContextMenuDialog((Evenement) adapter.getItem(pos));
				return true;
			}
		});

	}

	/**
	 * The menu entries come from EvenementContextMenuListAdapter, and the tapped entry's action id
	 * picks the branch. This local adapter shadows the list adapter field.
	 */
	public void createContextMenuDialog(final Evenement e) {
		final EvenementContextMenuListAdapter adapter = new EvenementContextMenuListAdapter(e, getActivity());
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MenuListAdapter.MenuItem menuItem = (MenuListAdapter.MenuItem) adapter.getItem(which);

				switch (menuItem.action) {
				case R.id.menuItemAssocierEvt:
					PrismUtils.ajouterEvenement(getActivity(), e, null, true);
					break;
				case R.id.menuItemCloturerEvt:
					cloturerEvenement(e);
					break;
				case R.id.menuItemModifierEvt:
					mListener.onEditEvenement(e);
					break;
				case R.id.menuItemNavigation:
					navigate(e);
					break;
				default:
					new RuntimeException("bad menu !");
					break;
				}

			}
		});
		PrismUtils.afficherDialog(getActivity(), b);
	}

	protected void navigate(Evenement e) {
		// Opens a map directions view with an empty start address. The destination is the first Y
		// value, a comma, then the first X value. Empty coordinate arrays make this throw.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
				+ "" + "&daddr=" + e.getLocalisation().getY()[0] + "," + e.getLocalisation().getX()[0]));
		getActivity().startActivity(intent);

	}

	/**
	 * The close request reaches the host only when the user confirms; "no" just dismisses the
	 * dialog.
	 */
	protected void cloturerEvenement(final Evenement e) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.confirmcloseevetTitle);
		b.setMessage(R.string.confirmcloseevetBody);

		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mListener.onCloseEvenement(e);
			}
		});
		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		PrismUtils.afficherDialog(getActivity(), b);

	}

	// Choix d'une nature pour creer un evenement associe a la situation de src
	private void associerEvenement(final Evenement src, final NatureAdapter adapter2) {

		NatureAdapter adapter = adapter2;
		if (adapter == null)
			adapter = new NatureAdapter(getActivity(), IdentificationControleurFactory.getInstance().getNatures(),
					ConfigurationControleurFactory.getInstance().isAfficheVoirPlus());
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		final NatureAdapter adapterParam = adapter;
		b.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NatureOuRaccourci natureOuRaccourci = (NatureOuRaccourci) adapterParam.getItem(which);
				natureOuRaccourci = (NatureOuRaccourci) DeepCopy.copy(natureOuRaccourci);
				if (null == natureOuRaccourci) {
					// voir tout
					if (adapterParam.isVoirTout()) {
						adapterParam.masquerAutres();
					} else {
						adapterParam.afficherTout();
					}
					associerEvenement(src, adapterParam);
				} else {

					Nature nature = (natureOuRaccourci instanceof RaccourciNature) ? ((RaccourciNature) natureOuRaccourci)
							.getNature() : (Nature) natureOuRaccourci;
					nature.getLocalisation().setValeurChamp(src.getValeurNature().getLocalisation());
					Intent myIntent = new Intent().setClass(getActivity(), CreerEvenementActivity.class);
					if (natureOuRaccourci instanceof Nature) {

						myIntent.putExtra("nature", natureOuRaccourci);
					} else if (natureOuRaccourci instanceof RaccourciNature) {

						Nature n = ((RaccourciNature) natureOuRaccourci).getNature();
						myIntent.putExtra("nature", n);
						myIntent.putExtra("indexDescription",
								((RaccourciNature) natureOuRaccourci).getIndexDescription());
					}
					myIntent.putExtra("idSituation", src.getIdSituation());

					ListeDesEvenementsFragment.this.startActivity(myIntent);
				}

			}
		});
		PrismUtils.afficherDialog(getActivity(), b);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("ListeEvts", "onAttach");
		// This makes sure that the activity host class has
		// implemented the callback interface. If not, it throws an
		// exception.
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity.
			mListener = (HotePourListeDesEvenement) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnEvenementSelectedListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("ListeEvts", "onResume");
		// A fresh adapter is built on every resume and bound to the current host.
		adapter = new EvenementListAdapter(this.getActivity(), mListener);
		this.setListAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume: the adapter is disposed and dropped so none stays attached while
		// the fragment is paused.
		adapter.dispose();
		adapter = null;
		this.setListAdapter(null);

	}

	/**
	 * Quand on selectionne un évenement, on appelle l'hote en lui transmettant l'évenement
	 * selectionné
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Looks up the tapped event and asks the host to open it for editing.
		Evenement e = (Evenement) adapter.getItem(position);
		mListener.onEditEvenement(e);

	}

	/**
	 * Interface HOTE pour cette vue.
	 * 
	 * 
	 */
	public interface HotePourListeDesEvenement {
		String filtreNature();

		boolean filtreEvenementParGps();

		int filtreModuleMetier();

		/**
		 * Ouvre l'évenement sélectionné.
		 * 
		 * @param e
		 *            l'évenement sélectionnée
		 */
		void onEditEvenement(Evenement e);

		/**
		 * Called only after the user confirms in the dialog built by cloturerEvenement.
		 */
		void onCloseEvenement(Evenement ev);
	}
}

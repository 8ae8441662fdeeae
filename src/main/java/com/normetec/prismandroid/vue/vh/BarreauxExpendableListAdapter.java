/*
 * Adapts BarreauVH items into an ExpandableListView, one group per group id, keeping only the
 * items that pass BarreauManageur.estFiltre when the adapter is built. Groups live in a TreeMap,
 * so they show sorted by id, and every list position is turned into a key by its index in that
 * sorted key set. Each group row and child row shows a CCH value. By default it is a spinner. When
 * the advanced input setting is on, it is a coloured text that opens BarreauVHActivity for
 * editing. The maps keyed by group id and troncon id tie rows together: a group choice is copied
 * to the visible child spinners, and a child change sets the group spinner back to position 5.
 * Outside code can push statuses and item updates in through the public setters and updateBarreau.
 */
package com.normetec.prismandroid.vue.vh;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class BarreauxExpendableListAdapter extends BaseExpandableListAdapter {
	private static final String LOG_CAT = "BarreauxExpendableListAdapter";
	private Context context;
	private Activity activity;
	private ExpandableListView list;
	LayoutInflater mInflater;
	IBarreauManager barreaux;

	/**
	 * Sorted by group id, and this order fixes the meaning of every groupPosition. Each vector is
	 * created only when its first item is added, so it is never empty.
	 */
	Map<String, Vector<BarreauVH>> barreauxParGroupe;
	/**
	 * Group id to the CCH value shown for the group. It starts as CCH_UNDEFINED[5] and is changed
	 * by the group spinner or by setStatusParGroupe.
	 */
	HashMap<String, String> statusPargroupe;
	/**
	 * Spinner that last received an adapter for each group. Child listeners call setSelection(5)
	 * on it.
	 */
	HashMap<String, Spinner> cchPargroupe;
	/**
	 * Troncon id to the last child spinner bound for that troncon. The group listener uses it to
	 * copy its selection onto the children.
	 */
	HashMap<String, Spinner> cchTronconId;

	private String valCommentaireInterne;
	private String valCommentaireTipi;
	private String valEtatChaussee;
	private String valMeteo;
	private String valTemperature;
	private String valCch;
	private String valCch2;
	private String valVent;
	private String valTraitement;
	private String valEquipements;

	/**
	 * Filled only in advanced mode, with the first text view bound for each group.
	 */
	HashMap<String, TextView> cchPargroupeEvol;

	public ExpandableListView getList() {
		return list;
	}

	public void setList(ExpandableListView list) {
		this.list = list;
	}

	public BarreauxExpendableListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.barreaux = BarreauManagerFactory.getInstance(PrismUtils
				.getPrismContext());
		barreauxParGroupe = new TreeMap<String, Vector<BarreauVH>>();
		this.statusPargroupe = new HashMap<String, String>();
		this.cchPargroupe = new HashMap<String, Spinner>();
		this.cchTronconId = new HashMap<String, Spinner>();
		this.cchPargroupeEvol = new HashMap<String, TextView>();
		initialisationBarreaux();
	}

	/**
	 * Only this constructor sets activity. editCCHDialog casts that activity, so the click-to-edit
	 * path in advanced mode needs this constructor.
	 */
	public BarreauxExpendableListAdapter(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		this.barreaux = BarreauManagerFactory.getInstance(PrismUtils
				.getPrismContext());
		barreauxParGroupe = new TreeMap<String, Vector<BarreauVH>>();
		this.statusPargroupe = new HashMap<String, String>();
		this.cchPargroupe = new HashMap<String, Spinner>();
		this.cchTronconId = new HashMap<String, Spinner>();
		this.cchPargroupeEvol = new HashMap<String, TextView>();
		initialisationBarreaux();
	}

	/**
	 * Example: filtered items A(g1), B(g2), C(g1) give g1=[A,C] and g2=[B]. A group whose items
	 * are all filtered out never appears.
	 */
	private void initialisationBarreaux() {
		List<BarreauVH> bs = barreaux.getBarreauxVH();
		for (BarreauVH b : bs) {
			if (BarreauManageur.estFiltre(b)) {
				String idGroupe = b.getIdGroupe();
				statusPargroupe.put(idGroupe,
						MySpinnerCCHAdapter.CCH_UNDEFINED[5]);
				Vector<BarreauVH> vbs = barreauxParGroupe.get(idGroupe);
				if (vbs == null) {
					vbs = new Vector<BarreauVH>();
					barreauxParGroupe.put(idGroupe, vbs);
				}
				vbs.add(b);
			}
		}

	}

	private Vector<BarreauVH> getBarreauIdGroupe(int groupPosition) {
		// Builds the sorted key array on every call. With keys {"g1","g2"}, position 1 resolves to
		// "g2".
		String key = (String) barreauxParGroupe.keySet().toArray()[groupPosition];
		return barreauxParGroupe.get(key);
	}

	public int getGroupCount() {
		return barreauxParGroupe.keySet().size();
	}

	public int getChildrenCount(int groupPosition) {
		return getBarreauIdGroupe(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return getBarreauIdGroupe(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getBarreauIdGroupe(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 3 gives id 203. Ids stay distinct only while child positions
		// stay below 100.
		return groupPosition * 100 + childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView nomBarreau;
		Spinner etatChaussee;
		TextView cchEvol;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_barreau_vh_group,
					parent, false);
		}

		// The group's label comes from its first item. This works because every stored vector
		// holds at least one item.
		Vector<BarreauVH> t = getBarreauIdGroupe(groupPosition);
		BarreauVH barreauId = t.get(0);
		final String idGroupe = barreauId.getIdGroupe();

		nomBarreau = (TextView) convertView.findViewById(R.id.barreaux_name);
		nomBarreau.setText(idGroupe);

		etatChaussee = (Spinner) convertView.findViewById(R.id.barreaux_cch);
		cchEvol = (TextView) convertView.findViewById(R.id.barreaux_cch_evol);

		// The setting is read on every bind, so switching modes takes effect the next time the
		// rows are drawn.
		if (!ConfigurationControleurFactory.getInstance().isSaisieVHAvance()) {

			etatChaussee.setVisibility(View.VISIBLE);
			cchEvol.setVisibility(View.GONE);

			// Le premier spinner affiché pour un groupe est mémorisé et reçoit l'adapter
			Spinner spinner = etatChaussee;
			// The first spinner seen for a group, or any spinner still without an adapter, gets
			// one; a recycled view reaching this branch with a new group keeps whatever adapter it
			// already had.
			if (cchPargroupe.get(idGroupe) == null || spinner.getAdapter() == null) {
				cchPargroupe.put(idGroupe, etatChaussee);
				spinner.setAdapter(new MySpinnerCCHAdapter(mInflater
						.getContext(),
						android.R.layout.simple_spinner_item, false));
			}
			// Restores the stored group value by looking up its position in the spinner's adapter.
			spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter())
					.getPosition(statusPargroupe.get(idGroupe)));
			// A new listener is attached on every bind. It captures this bind's groupPosition,
			// idGroupe and isExpanded.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Vector<BarreauVH> barreauxGroupe = getBarreauIdGroupe(groupPosition);
					// Position 5 is the undefined entry. If the group is already undefined,
					// nothing changes. This covers the selection restored above and the reset made
					// by a child listener.
					if (arg2 == 5
							&& statusPargroupe.get(idGroupe).equals(
									MySpinnerCCHAdapter.CCH_UNDEFINED[5])) {
						return;
					}
					// Picking undefined only records it. The items keep their own values, so
					// children that were set one by one are not overwritten.
					if (arg2 == 5) {
						// La valeur indéfinie n'est pas appliquée aux barreaux du groupe
						statusPargroupe.put(idGroupe,
								MySpinnerCCHAdapter.CCH_UNDEFINED[arg2]);
						return;
					}
					// Example: picking index 2 gives every item in the group cch2 =
					// CCH_UNDEFINED[2]. Each item whose status differs is then marked as updated.
					statusPargroupe.put(idGroupe,
							MySpinnerCCHAdapter.CCH_UNDEFINED[arg2]);
					for (BarreauVH barreau : barreauxGroupe) {
						barreau.setCch2(MySpinnerCCHAdapter.CCH_UNDEFINED[arg2]);
						if(!barreau.getStatus().equals(barreau.getCch2())){
							barreau.setMisAJour(true);
						}
						// The copy to child spinners happens only if the group was expanded at
						// bind time, and only for troncon ids that have a registered spinner.
						if (isExpanded) {
							if (cchTronconId.get(barreau.getTronconID()) != null) {
								cchTronconId.get(barreau.getTronconID())
										.setSelection(arg2);
							}
						}
					}
				}
	
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});


		} else {
			// Advanced mode shows the group value as text coloured from COLOR_UNDEFINED. The
			// colour index is the value's position in a fresh non-child adapter.
			cchEvol.setVisibility(View.VISIBLE);
			etatChaussee.setVisibility(View.GONE);
			TextView cchEvolGroup = cchEvol;
			if (cchPargroupeEvol.get(idGroupe) == null) {
				cchPargroupeEvol.put(idGroupe, cchEvol);
			}
			// Tapping the text sends the whole group and its id to the editing activity.
			cchEvolGroup.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					System.out.println("Click CCH Group");
					Vector<BarreauVH> barreauxGroupe = getBarreauIdGroupe(groupPosition);
					editCCHDialog(barreauxGroupe, idGroupe);
				}
			});
			cchEvolGroup.setText(statusPargroupe.get(idGroupe));
			MySpinnerCCHAdapter myAdapter = new MySpinnerCCHAdapter(
					mInflater.getContext(),
					android.R.layout.simple_spinner_item, false);
			cchEvolGroup.setText(statusPargroupe.get(idGroupe));
			int pos = myAdapter.getPosition(statusPargroupe.get(idGroupe));
			int backColor = MySpinnerCCHAdapter.COLOR_UNDEFINED[pos];
			cchEvolGroup.setBackgroundResource(backColor);
		}

		return convertView;
	}

	private class ItemTag {
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View retour;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_barreau_vh_item,
					null);
		}
		TextView nomBarreau = (TextView) convertView
				.findViewById(R.id.barreau_name);
		TextView barreauAxe = (TextView) convertView
				.findViewById(R.id.barreau_axe);
		TextView barreauDate = (TextView) convertView
				.findViewById(R.id.barreau_maj_date);

		// The child row is rebuilt on every bind, and the spinner's adapter and listener are
		// replaced each time.
		final BarreauVH barreau = getBarreauIdGroupe(groupPosition).get(
				childPosition);
		Spinner etatChaussee = (Spinner) convertView
				.findViewById(R.id.barreau_cch);
		TextView cchEvol = (TextView) convertView
				.findViewById(R.id.barreau_cch_evol);

		if (!ConfigurationControleurFactory.getInstance().isSaisieVHAvance()) {
			etatChaussee.setVisibility(View.VISIBLE);
			cchEvol.setVisibility(View.GONE);

			// Registers this spinner for its troncon so the group listener can reach it. A
			// recycled view overwrites the entry under the new troncon id.
			cchTronconId.put(barreau.getTronconID(), etatChaussee);

			nomBarreau.setText(getDescriptionBarreau(barreau));
			barreauAxe.setText(barreau.getAxe());
			// A new formatter is made on each bind, in day/month/year and 24-hour time.
			barreauDate.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
					.format(barreau.getMajDate()));
			// Gestion des couleurs

			if (childPosition % 2 == 0) {
				nomBarreau.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				barreauAxe.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				barreauDate.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				etatChaussee
						.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				if (ScoopUtils.estConnecte() && ScoopUtils.isDayLight()) {
					nomBarreau.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					barreauAxe.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					barreauDate.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					etatChaussee.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
				}
			} else {
				nomBarreau
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				barreauAxe
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				barreauDate
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				etatChaussee
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				if (ScoopUtils.estConnecte() && !ScoopUtils.isDayLight()) {
					nomBarreau.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					barreauAxe.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					barreauDate.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					etatChaussee.setBackgroundResource(R.drawable.bordure_barreau_group_night);
				}

			}

			// The child adapter is built with true, and its positions index
			// MySpinnerCCHAdapter.CCH in the listener below.
			etatChaussee
					.setAdapter(new MySpinnerCCHAdapter(mInflater.getContext(),
							android.R.layout.simple_spinner_item, true));
			etatChaussee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Example: picking position 1 gives cch2 = CCH[1]. If that differs from the
					// item's status, the item is marked as updated.
					barreau.setCch2(MySpinnerCCHAdapter.CCH[arg2]);
					if(!barreau.getStatus().equals(barreau.getCch2())){
						barreau.setMisAJour(true);
					}
					// Any child value that differs from the group value sends the group spinner to
					// position 5. The group listener then stores undefined without touching the
					// other children. This relies on getGroupView having registered a spinner for
					// the group.
					if (!barreau.getCch2().equals(
							statusPargroupe.get(barreau.getIdGroupe()))) {
						cchPargroupe.get(barreau.getIdGroupe()).setSelection(5);
					}
				}
				
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// The selection shows cch2 for items already marked as updated, and the original
			// status for the others.
			String etatB = getStatusAffichage(barreau);
			ArrayAdapter<String> adapter = (ArrayAdapter<String>) etatChaussee.getAdapter();
				etatChaussee.setSelection((adapter).getPosition(etatB));

		} else {
			// Advanced mode keeps the spinner hidden but still registers it by troncon.
			cchEvol.setVisibility(View.VISIBLE);
			etatChaussee.setVisibility(View.GONE);

			cchTronconId.put(barreau.getTronconID(), etatChaussee);

			nomBarreau.setText(getDescriptionBarreau(barreau));
			barreauAxe.setText(barreau.getAxe());
			barreauDate.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
					.format(barreau.getMajDate()));

			// Gestion des couleurs

			if (childPosition % 2 == 0) {
				nomBarreau
						.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				barreauAxe
						.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				barreauDate
						.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				cchEvol
						.setBackgroundResource(R.drawable.bordure_barreau_group_2);
				if (ScoopUtils.estConnecte() && ScoopUtils.isDayLight()) {
					nomBarreau.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					barreauAxe.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					barreauDate.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
					etatChaussee.setBackgroundResource(R.drawable.bordure_barreau_group_2_night);
				}
			} else {
				nomBarreau
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				barreauAxe
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				barreauDate
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				cchEvol
						.setBackgroundResource(R.drawable.bordure_barreau_group);
				if (ScoopUtils.estConnecte() && !ScoopUtils.isDayLight()) {
					nomBarreau.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					barreauAxe.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					barreauDate.setBackgroundResource(R.drawable.bordure_barreau_group_night);
					etatChaussee.setBackgroundResource(R.drawable.bordure_barreau_group_night);
				}
			}

			cchEvol.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					System.out.println("Click CCH Item");
					editCCHDialog(barreau);
				}
			});
			MySpinnerCCHAdapter myAdapter = new MySpinnerCCHAdapter(
					mInflater.getContext(),
					android.R.layout.simple_spinner_item, true);
			// The text always shows the original status here, not cch2.
			cchEvol.setText(barreau.getStatus());
			int pos = myAdapter.getPosition(barreau.getStatus());
			// getPosition returns -1 for a status missing from the adapter. Such values, and any
			// past the end of COLOR_DEFINED, keep the border background set above.
			if (pos >= 0 && pos < MySpinnerCCHAdapter.COLOR_DEFINED.length) {
				int backColor = MySpinnerCCHAdapter.COLOR_DEFINED[pos];
				cchEvol.setBackgroundResource(backColor);
			}
			
		}
		
		retour = convertView;
		return retour;
	}

	/**
	 * Example: libelle "Nord" with id "B12" gives "Nord (B12)". When the two are equal, only the
	 * libelle is shown. A null item gives "".
	 */
	private String getDescriptionBarreau(BarreauVH barreau) {
		StringBuffer buf = new StringBuffer();
		if (barreau != null) {
			buf.append(barreau.getLibelle());
			if (!barreau.getId().equals(barreau.getLibelle())) {
				buf.append(" (");
				buf.append(barreau.getId());
				buf.append(")");
			}
		}
		return buf.toString();
	}

	private String getStatusAffichage(BarreauVH barreau) {
		if (barreau.estMisAJour()) {
			return barreau.getCch2();
		} else {
			return barreau.getStatus();
		}
	}

	/**
	 * Children are never selectable, so all editing goes through the spinner or the clickable
	 * text.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Wraps one item in a one-element vector with an empty group id, so the activity receives the
	 * same shape as a group edit.
	 */
	protected void editCCHDialog(BarreauVH barreau) {
		Vector<BarreauVH> barreaux = new Vector<BarreauVH>();
		barreaux.add(barreau);
		String idGroupe = "";
		editCCHDialog(barreaux, idGroupe);
	}

	protected void editCCHDialog(Vector<BarreauVH> barreaux, String idGroupe) {
		// The cast needs the adapter to have been built with a BarreauVHActivity.
		BarreauVHActivity act = ((BarreauVHActivity)activity);
		act.startActivityFromAdapter(barreaux, idGroupe);
	}
	
	private void refresh() {
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the value. It shows on screen at the next bind of the group row.
	 */
	public void setStatusParGroupe(String groupe, String statut){
		statusPargroupe.put(groupe, statut);		
	}
	
	/**
	 * A new key is inserted in sorted order, which shifts the positions of every later group.
	 */
	public void setBarreauParGroupe(String groupe, Vector<BarreauVH> b){
		barreauxParGroupe.put(groupe, b);		
	}
	
	public String getStatusGroupe(String groupe){
		return statusPargroupe.get(groupe);
	}
	
	/**
	 * Matches by id, updates the first matching item in place and stops. If no item matches,
	 * nothing changes.
	 */
	public void updateBarreau(BarreauVH bar) {
		for(String k : barreauxParGroupe.keySet()){
			Vector<BarreauVH> l = barreauxParGroupe.get(k);
			for(BarreauVH b : l){
				if(b.getId().equals(bar.getId())){
					b.updateBarreauVH(bar);
					return;
				}
			}
		}
		
	}

}

package com.normetec.prismandroid.vue.vh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Revue des barreaux de viabilité hivernale, groupés par identifiant de groupe, avec leur CCH :
 * saisie par groupe ou par barreau, saisie avancée ({@link AdvancedCCHEditActivity}), puis
 * enregistrement des barreaux modifiés.
 */
public class BarreauVHActivity extends Activity {

	private static final int REQUETE_SAISIE_AVANCEE = 1;

	private BarreauxExpendableListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout vue = new LinearLayout(this);
		vue.setOrientation(LinearLayout.VERTICAL);
		ExpandableListView liste = new ExpandableListView(this);
		adapter = new BarreauxExpendableListAdapter(this);
		adapter.setList(liste);
		liste.setAdapter(adapter);
		// Height 0 with weight 1: the list fills the space above the buttons.
		vue.addView(liste, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout boutons = new LinearLayout(this);
		ajouterBouton(boutons, getString(R.string.save)).setOnClickListener(v -> sauvegarder(false, false));
		ajouterBouton(boutons, getString(R.string.terminerActivite)).setOnClickListener(v -> {
			// The activity closes right away; sending continues on its own thread.
			sauvegarder(true, false);
			finish();
		});
		ajouterBouton(boutons, "Imprimer").setOnClickListener(v -> sauvegarder(false, true));
		ajouterBouton(boutons, getString(R.string.closepreview)).setOnClickListener(v -> finish());
		vue.addView(boutons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(vue);
	}

	private Button ajouterBouton(LinearLayout barre, String libelle) {
		Button b = new Button(this);
		b.setText(libelle);
		barre.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/**
	 * Enregistre (localement puis sur le serveur) les barreaux affichés qui ont été modifiés.
	 */
	private void sauvegarder(boolean terminer, boolean imprimer) {
		List<BarreauVH> modifies = new ArrayList<BarreauVH>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Only marked barreaux are sent; each group must be a Vector of BarreauVH.
			for (BarreauVH b : (Vector<BarreauVH>) adapter.getGroup(i)) {
				if (b.estMisAJour()) {
					modifies.add(b);
				}
			}
		}
		BarreauManagerFactory.getInstance(this).sauvegarderBarreauVH(modifies, terminer, imprimer);
	}

	/**
	 * Ouvre la saisie avancée des barreaux d'un groupe, ou d'un seul barreau quand idGroupe est vide.
	 */
	public void startActivityFromAdapter(Vector<BarreauVH> barreaux, String idGroupe) {
		Intent intent = new Intent(this, AdvancedCCHEditActivity.class);
		// Barreaux travel as serialised copies, so the results come back as new objects, applied
		// through updateBarreau.
		intent.putExtra("BARREAUX", new ArrayList<BarreauVH>(barreaux));
		intent.putExtra("ID_GROUPE", idGroupe);
		startActivityForResult(intent, REQUETE_SAISIE_AVANCEE);
	}

	/**
	 * Reporte les valeurs saisies sur les barreaux affichés ; le groupe prend la CCH commune à ses
	 * barreaux, ou la valeur indéfinie.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUETE_SAISIE_AVANCEE || resultCode != RESULT_OK || data == null) {
			return;
		}
		List<BarreauVH> barreaux = (List<BarreauVH>) data.getSerializableExtra("BARREAUX");
		String idGroupe = data.getStringExtra("ID_GROUPE");
		String cchCommune = null;
		for (BarreauVH b : barreaux) {
			adapter.updateBarreau(b);
			// The first barreau sets the value; any differing one gives the CCH_UNDEFINED entry at
			// index 5. Example: A, A gives A; A, B gives that entry.
			cchCommune = (cchCommune == null || GLS.egal(cchCommune, b.getCch())) ? b.getCch()
					: MySpinnerCCHAdapter.CCH_UNDEFINED[5];
		}
		// An empty group id means a single barreau, so no group status is set.
		if (!GLS.estVide(idGroupe)) {
			// An empty result list leaves cchCommune null and falls back to that same entry.
			adapter.setStatusParGroupe(idGroupe, cchCommune == null ? MySpinnerCCHAdapter.CCH_UNDEFINED[5] : cchCommune);
		}
		adapter.notifyDataSetChanged();
	}
}

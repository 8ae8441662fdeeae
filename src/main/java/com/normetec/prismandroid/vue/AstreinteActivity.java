package com.normetec.prismandroid.vue;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.normetec.prismandroid.model.AstreinteEnCours;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.visu.ListeDesInterventionsFragment;
import com.neogls.prismandroid.R;

/**
 * Onglet de l'astreinte : le déclenchement d'une nouvelle intervention et la liste des
 * interventions d'astreinte en cours.
 */
public class AstreinteActivity extends FragmentActivity implements ListeDesInterventionsFragment.HotePourListeDesInterventions {

	private Button btNouvelleIntervention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout built in code: the button on top, and the fragment container below taking the
		// rest.
		LinearLayout vue = new LinearLayout(this);
		vue.setOrientation(LinearLayout.VERTICAL);
		btNouvelleIntervention = new Button(this);
		btNouvelleIntervention.setText(R.string.nouvelleIntervention);
		vue.addView(btNouvelleIntervention, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout conteneur = new FrameLayout(this);
		// The fixed id lets the fragment manager find the container again after recreation.
		conteneur.setId(R.id.conteneurdefragment);
		vue.addView(conteneur, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(vue);

		// En mode clic long, le clic court n'affiche qu'une aide ; le texte en gras le signale.
		if (PrismUtils.estClicLong("mce.astreinte.nouvelleintervention.cliclong")) {
			btNouvelleIntervention.setTypeface(null, Typeface.BOLD);
			// nouvelleIntervention returns true, which consumes the long click.
			btNouvelleIntervention.setOnLongClickListener(view -> nouvelleIntervention());
			btNouvelleIntervention.setOnClickListener(view -> AfficheMessage.affiche(this, btNouvelleIntervention,
					getString(R.string.msgcliclong)));
		} else {
			btNouvelleIntervention.setOnClickListener(view -> nouvelleIntervention());
		}

		// After recreation the fragment manager restores the list itself. Replacing it again would
		// throw away the restored fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.conteneurdefragment, new ListeDesInterventionsFragment()).commit();
		}
	}

	/**
	 * Demande la provenance et la date de déclenchement, puis passe à la carte pour localiser
	 * l'intervention.
	 */
	public boolean nouvelleIntervention() {
		SaisieParametres.saisieDeclenchementNouvelleIntervention(this);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the parent activity that hosts this tab, so getParent must not be
		// null here.
		getParent().onBackPressed();
	}

	@Override
	public void onEditEvenement(AstreinteEnCours a) {
		ActionUtils.modificationEvenement(this, a.e);
	}

	/**
	 * Un nouvel appel est un événement de même nature rattaché à la situation de l'intervention.
	 */
	@Override
	public void onAppelEvenement(AstreinteEnCours a) {
		ActionUtils.creationEvenement(this, a.e.getValeurNature().getCode(), a.e.getIdSituation());
	}

	@Override
	public void onGotoInter(AstreinteEnCours a) {
		PrismUtils.guiderVers(a.e);
	}
}

/*
 * Screen that hosts a ListeDesRelevesFragment showing readings, with a spinner of visits and two
 * buttons: one creates a new reading and one mails a visit report. The fragment calls back through
 * the HotePourListeDesReleves interface, and an edit request opens the event editor.
 * miseAJourVisites refills the spinner while keeping the earlier selection where possible. The
 * report is built from the id references of the readings the fragment currently shows after
 * filtering, together with the selected visit.
 */
package com.normetec.prismandroid.vue;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.Visite;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.evenement.EvenementAvecDistance;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.visu.ListeDesRelevesFragment;
import com.neogls.prismandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RelevesActivity extends FragmentActivity implements ListeDesRelevesFragment.HotePourListeDesReleves {
	private static final String LOGCAT_TAG = "ReleveActivity";
	
	private Button btNouveauReleve;
	private Button btMailRapportVisite;
	private Spinner spinnerVisites;

	private ListeDesRelevesFragment fragListe;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.releveactivity);
        
        this.btNouveauReleve = (Button) findViewById(R.id.boutonNouveauReleve);
        this.btMailRapportVisite = (Button) findViewById(R.id.boutonMailRapportVisite);
        this.spinnerVisites = (Spinner) findViewById(R.id.dateVisite);
        
        // In long-click mode the actions fire only on a long press, and a short tap just shows a
        // hint. Both actions return true, so the long press is consumed and no click follows it.
        if(PrismUtils.estClicLong("mce.astreinte.nouvelleintervention.cliclong")) {
        	this.btNouveauReleve.setTypeface(null, Typeface.BOLD);
        	this.btNouveauReleve.setOnLongClickListener(view -> nouveauReleve());
        	this.btNouveauReleve.setOnClickListener(view -> infoClicLong());
        	
        	this.btMailRapportVisite.setTypeface(null, Typeface.BOLD);
        	this.btMailRapportVisite.setOnLongClickListener(view -> mailRapportVisite());
        	this.btMailRapportVisite.setOnClickListener(view -> infoClicLong());
        }
        else {
        	this.btNouveauReleve.setOnClickListener(view -> nouveauReleve());
        	this.btMailRapportVisite.setOnClickListener(view -> mailRapportVisite());
        }
        
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment reference is kept because mailRapportVisite reads the filtered readings
        // from it.
        fragmentTransaction.replace(R.id.conteneurdefragment, fragListe = new ListeDesRelevesFragment(this));
        fragmentTransaction.commit();
    }
	
	public Visite getVisiteSelectionnee() {
		Visite result = new Visite();
		
		// With no selection or no adapter the position is -1, and the caller gets a blank Visite
		// instead of null.
		if(spinnerVisites.getSelectedItemPosition() > -1) {
			result = (Visite) spinnerVisites.getSelectedItem();
		}
		
		return result;
	}
	
	public void miseAJourVisites(List<Visite> visites) {
		// Read before setAdapter, because installing a new adapter resets the spinner's selection.
		Visite visiteAuSelection = getVisiteSelectionnee();
		
		MySpinnerAdapter monSpinnerAdapter = new MySpinnerAdapter(
				RelevesActivity.this,
				spinnerVisites, 
				visites, 
				ConfigurationUI.instanceOf().getTailleFontConnexion(),
				ConfigurationUI.instanceOf().getHauteurComposantConnexion(),
				false,
				Gravity.CENTER
		);
		spinnerVisites.setAdapter(monSpinnerAdapter);

		int indiceAtteindre = -1;
		
		// With exactly one visit the spinner is locked on index 0. Otherwise the previous visit is
		// searched for in the new list, and any index below 0 (not found, or an empty list) falls
		// back to 0.
		if(visites.size() == 1) {
			spinnerVisites.setEnabled(false);
			indiceAtteindre =  0;
		} else {
			spinnerVisites.setEnabled(true);
			indiceAtteindre =  MetierCommun.getIndiceObjetListe(visites, visiteAuSelection);
		}		
		if(indiceAtteindre > -1) {
			spinnerVisites.setSelection(indiceAtteindre);
		} else {
			spinnerVisites.setSelection(0);
		}
	}

	public boolean mailRapportVisite() {
		// Always true, so that the long-click listener consumes the event.
		boolean result = true;
		
		List<String> codesEvenementsSelectionnees = new ArrayList<>();
		
		List<EvenementAvecDistance> evenementsFiltres = fragListe.getRelevesFiltres();
		if(!MetierCommun.estVide(evenementsFiltres)) {
			for(EvenementAvecDistance e : evenementsFiltres) {
				// Each wrapper holds the event in its field e, and only its reference id is sent
				// to the report.
				codesEvenementsSelectionnees.add(e.e.getIdReference());
			}
			
			ActionUtils.genereRapportVisite(RelevesActivity.this, codesEvenementsSelectionnees, getVisiteSelectionnee(), btMailRapportVisite);
		} else {
			AfficheMessage.affiche(RelevesActivity.this, btMailRapportVisite, getString(R.string.aucunReleve));
		}
		
		return result;
	}
	
	public void infoClicLong() {
		AfficheMessage.affiche(RelevesActivity.this, btNouveauReleve, getString(R.string.msgcliclong));
	}
	
	public boolean nouveauReleve() {
		Evenement intervention = PrismUtils.getInterventionEnCours(); 
		// Stays null when no intervention is in progress, so the new event is created without a
		// parent situation.
		String idInterventionEnCours = null;
		if(intervention != null)
			idInterventionEnCours = intervention.getIdSituation();
		
		ActionUtils.creationEvenement(this, "ano", idInterventionEnCours);
		
		return true;
	}
	
	private void modifierEvenement(Evenement e) {
		ActionUtils.modificationEvenement(RelevesActivity.this, e);
	}
	
	@Override
	public void onCloseEvenement(Evenement e) {}

	@Override
	public void onEditEvenement(Evenement e) {
		modifierEvenement(e);
	}
}

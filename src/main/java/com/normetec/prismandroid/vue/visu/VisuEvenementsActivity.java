/*
 * Hosts the event list fragment and answers its host callbacks for the GPS proximity, module
 * metier and nature filters. The filter flags are static, so they are shared across instances and
 * persist until clear resets them. The filter button opens a dialog, unless PrismUtils.estBloque,
 * whose OK button rewrites the flags. An edit request stores the selected event and starts the
 * creation screen in modification mode with a copied Nature loaded with the event's values. A
 * close request marks the event finished and saves it.
 */
package com.normetec.prismandroid.vue.visu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

public class VisuEvenementsActivity extends FragmentActivity implements ListeDesEvenementsFragment.HotePourListeDesEvenement, DetailEvenementFragment.DetailEvenementHost {

	private static final String FILTRE_EVENEMENT_PAR_GPS__KEY = "FILTRE_EVENEMENT_PAR_GPS__KEY";
	private static final String FILTRE_EVENEMENT_PAR_MODULE_METIER__KEY = "FILTRE_EVENEMENT_PAR_MODULE_METIER__KEY";
	private static final String FILTRE_EVENEMENT_PAR_NATURE__KEY = "FILTRE_EVENEMENT_PAR_NATURE__KEY";
	/**
	 * Static, so the choice outlives this activity and every instance shares it; clear sets all
	 * three back to true.
	 */
	private static boolean filtreGps = true;
	private static boolean filtreMm = true;
	private static boolean filtreNature = true;
	private ListeDesEvenementsFragment fragListe;
	private static final String EVENEMENT_SELECTIONNE_KEY = "evenementSelectionne";

	private Evenement evenementSelectionne;
	private View bouttonFiltre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visuactivity);
		bouttonFiltre = findViewById(R.id.buttonFilter);
		bouttonFiltre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!PrismUtils.estBloque()) {
					afficherConfigFiltres();
				}

			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		fragListe = new ListeDesEvenementsFragment();
		transaction.replace(R.id.conteneurdefragment, fragListe);
		transaction.commit();
		evenementSelectionne = null;
		if (savedInstanceState != null) {

			// Only the selected event is read back from the saved state; the filters keep their
			// values from the static fields.
			evenementSelectionne = (Evenement) savedInstanceState.getSerializable(EVENEMENT_SELECTIONNE_KEY);
		}
	}

	public static void clear() {
		filtreGps = true;
		filtreMm = true;
		filtreNature = true;

	}

	/**
	 * Sets two of the three flags and leaves filtreNature unchanged.
	 */
	public void setFiltres(boolean filtreGps, boolean filtreMm) {
		VisuEvenementsActivity.filtreGps = filtreGps;
		VisuEvenementsActivity.filtreMm = filtreMm;
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the enclosing parent activity instead of being handled here.
		getParent().onBackPressed();
	}

	private void modifierEvenementSelectionne() {
		if (!PrismUtils.estBloque()) {
			ValeurNature vn = evenementSelectionne.getValeurNature();
			// Loads the event's values into a copy rather than into the instance that
			// natureForCode returns.
			Nature n = DeepCopy.copy(IdentificationControleurFactory.getInstance().natureForCode(vn.getCode()));
			n.chargerValeurs(vn);
			Intent intent = PrismUtils.getIntentCreationEvenement(this,false);
			// The edit screen gets the event under EVENEMENT_MODIF_EXTRA and the prepared nature
			// under "nature".
			intent.putExtra("EVENEMENT_MODIF_EXTRA", evenementSelectionne);
			intent.putExtra("nature", n);
			startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean(FILTRE_EVENEMENT_PAR_GPS__KEY, filtreGps);
		outState.putBoolean(FILTRE_EVENEMENT_PAR_MODULE_METIER__KEY, filtreMm);
		outState.putBoolean(FILTRE_EVENEMENT_PAR_NATURE__KEY, filtreNature);
		if (evenementSelectionne != null) {
			outState.putSerializable(EVENEMENT_SELECTIONNE_KEY, evenementSelectionne);
		}

	}

	@Override
	public void retourListe() {
		// Clears the selection and puts back the same list fragment instance that onCreate
		// created.
		evenementSelectionne = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.conteneurdefragment, fragListe);
		transaction.commit();

	}

	@Override
	public boolean filtreEvenementParGps() {
		// When blocking applies and is active, the GPS filter is forced on whatever the user
		// chose.
		if (PrismUtils.peutEtreBloque() && PrismUtils.estBloque()) {
			return true;
		} else {
			return filtreGps;
		}
	}

	@Override
	public boolean modePaysage() {
		return false;
	}

	@Override
	public int filtreModuleMetier() {
		// Returns the current module's code only when the filter is on and a module is set, and -1
		// otherwise.
		return filtreMm && IdentificationControleurFactory.getInstance().getModuleMetier() != null ? IdentificationControleurFactory.getInstance().getModuleMetier().getCode() : -1;
	}

	@Override
	public String filtreNature() {
		// Returns null when the nature filter is off.
		return filtreNature ? "signalisationVerticaleSupport" : null;
	}

	@Override
	public void onEditEvenement(Evenement selected) {
		this.evenementSelectionne = selected;
		modifierEvenementSelectionne();

	}

	@Override
	public void onCloseEvenement(Evenement evenement) {
		// Marks the event finished, stamps the update and end times, assigns it to the current
		// user and main courante, then saves it.
		evenement.setTermine(true);
		evenement.setDateMaj(System.currentTimeMillis());
		evenement.setDateFin(System.currentTimeMillis());
		evenement.setCodeUtilisateur(IdentificationControleurFactory.getInstance().getUtilisateur().getCode());
		evenement.setMainCourante(IdentificationControleurFactory.getInstance().getMainCourrante());
		EvenementManagerFactory.getInstance(this).sauvegarderEvenement(evenement,false);

	}

	private void afficherConfigFiltres() {
		// The dialog is built and shown on the parent activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.filter);
		final View content = getLayoutInflater().inflate(R.layout.setfilterdialog, null);
		builder.setView(content);

		// The radio buttons of each pair start from the current flag. On OK, only the first button
		// of each pair is read back.
		if (filtreGps) {
			((CompoundButton) content.findViewById(R.id.radioGpsProche)).setChecked(true);
		} else {
			((CompoundButton) content.findViewById(R.id.radioGpsTous)).setChecked(true);
		}

		if (filtreMm) {
			((CompoundButton) content.findViewById(R.id.radioMmMine)).setChecked(true);
		} else {
			((CompoundButton) content.findViewById(R.id.radioMmTous)).setChecked(true);
		}
		if (filtreNature) {
			((CompoundButton) content.findViewById(R.id.radioNatureSpec)).setChecked(true);
		} else {
			((CompoundButton) content.findViewById(R.id.radioNatureTous)).setChecked(true);
		}
		builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flags change only on OK; cancel leaves all three unchanged.
				filtreGps = ((CompoundButton) content.findViewById(R.id.radioGpsProche)).isChecked();
				filtreMm = ((CompoundButton) content.findViewById(R.id.radioMmMine)).isChecked();
				filtreNature = ((CompoundButton) content.findViewById(R.id.radioNatureSpec)).isChecked();
			}
		});
		PrismUtils.afficherDialog(getParent(), builder);

	}

}

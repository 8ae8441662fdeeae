/*
 * Edits several BarreauVH bars at once in one form and returns them to the caller. onCreate reads
 * the bars and a group id from the intent, and editCCHDialog merges each field across all bars
 * into the val* fields and preselects the widgets. The save button runs enregistreBarreaux, which
 * writes the form back into the same bar objects before they are returned with RESULT_OK. The val*
 * fields are the shared state, so editCCHDialog must fill them before enregistreBarreaux compares
 * them with the widgets. Picking the CCH entry equal to MySpinnerCCHAdapter.CCH[1] clears the
 * form, and a tap outside a focused text field hides the soft keyboard.
 */
package com.normetec.prismandroid.vue.vh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.util.DecimalPicker;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.util.ArrayList;
import java.util.List;

/**
 * Permet d'editer des barreaux VH en serie.
 */
public class AdvancedCCHEditActivity extends Activity {
	private static final String TAG_LOGCAT = AdvancedCCHEditActivity.class
			.getSimpleName();

    /**
     * Group id received with the bars and sent back unchanged in the result intent.
     */
    private String idGroupe;
    private ArrayList<BarreauVH> barreaux;
    /**
     * Merged values filled by editCCHDialog: the first non-null value over the bars, or "NR" once
     * a bar differs ("" for the two comments). enregistreBarreaux reads them to tell an untouched
     * mixed field from a real choice.
     */
    private String valCch;
    private String valCch2;
    private String valMeteo;
    private String valTemperature;
    private String valVent;
    private String valEtatChaussee;
    private String valEquipements;
    private String valTraitement;
    private String valCommentaireInterne;
    private String valCommentaireTipi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_cch_activity);
        // The list taken from the extras is edited in place, and that same list object is put back
        // into the result on save.
        barreaux = (ArrayList<BarreauVH>) getIntent().getExtras().getSerializable("BARREAUX");
        idGroupe = getIntent().getStringExtra("ID_GROUPE");
        // Must run before any save, since it fills the merged val* fields that enregistreBarreaux
        // compares with the widgets.
        editCCHDialog(barreaux, idGroupe);
        
		// gestion d'une annulation de la procedure...
		Button annuler = (Button) findViewById(R.id.buttonAnnuler_advanced_cch_edit);
		annuler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(Activity.RESULT_CANCELED, data);
				finish();
			}
		});
		
		// Gestion d'une sauvegarde...
		Button sauvegarder=(Button)findViewById(R.id.buttonSauvegarder_advanced_cch_edit);
		sauvegarder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the form into the bars first, so the list put into the result below
				// already holds the edits.
				enregistreBarreaux(barreaux, idGroupe);
				Intent data = new Intent();
                data.putExtra("BARREAUX", barreaux);
                data.putExtra("ID_GROUPE", idGroupe);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * Cree la boite de dialogue de saisie de CCH avancee
	 *
	 */
	protected void editCCHDialog(ArrayList<BarreauVH> barreaux, String idGroupe) {

		final Spinner cch = (Spinner) findViewById(R.id.cch_spinner);
		final  Spinner cch2 = (Spinner) findViewById(R.id.cch2_spinner);
		final  Spinner meteo = (Spinner) findViewById(R.id.meteo_spinner);
		final CheckBox checktemperature = (CheckBox) findViewById(R.id.check_temperature_tv);
		final DecimalPicker temperature = (DecimalPicker) findViewById(R.id.temperature_et);
		final Spinner vent = (Spinner) findViewById(R.id.vent_spinner);
		final Spinner etatChaussee = (Spinner) findViewById(R.id.etat_chaussee_spinner);
		final Spinner equipements = (Spinner) findViewById(R.id.equipements_spinner);
		final Spinner traitement = (Spinner) findViewById(R.id.traitement_spinner);
		final EditText commentaireInterne = (EditText) findViewById(R.id.commentaire_interne_et);
		final CheckBox commentaireInterneCb = (CheckBox) findViewById(R.id.commentaire_interne_cb);
		final EditText commentaireTipi = (EditText) findViewById(R.id.commentaire_tipi_et);
		final CheckBox commentaireTipiCb = (CheckBox) findViewById(R.id.commentaire_tipi_cb);
		temperature.setFormat("%.1f"); // une decimale apres la virgule
		temperature.setRange(-30.0, 30.0, 0.1); // accepte -30 a 30 par palier de 0,1 degre

		// On save, this box decides whether the picker value is written or the bars get "NR", so
		// hiding the picker is only visual.
		checktemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// permet d'afficher ou non la saisie de temperature
				temperature.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);				
			}
		});
		
		// rempli les listes
		List<String> listeMeteo=ConstantesPrismCommun.EnumVHMeteo.VALUES;
		List<String> listeVent=ConstantesPrismCommun.EnumVHVent.VALUES;
		List<String> listeEtatChaussee=ConstantesPrismCommun.EnumVHEtatChaussees.VALUES;
		List<String> listeEquipements=ConstantesPrismCommun.EnumVHTypeEquipement.VALUES;
		List<String> listeTraitement=ConstantesPrismCommun.EnumVHTraitement.VALUES;
		
		cch.setAdapter(new MySpinnerCCHAdapter(this, android.R.layout.simple_spinner_item, true));
		cch2.setAdapter(new MySpinnerCCHAdapter(this, android.R.layout.simple_spinner_item, true));
		meteo.setAdapter(new MySpinnerAdapter(this, meteo, listeMeteo));
		vent.setAdapter(new MySpinnerAdapter(this, vent, listeVent));
		etatChaussee.setAdapter(new MySpinnerAdapter(this, etatChaussee, listeEtatChaussee));
		equipements.setAdapter(new MySpinnerAdapter(this, equipements, listeEquipements));
		traitement.setAdapter(new MySpinnerAdapter(this, traitement, listeTraitement));

		// Reset before merging. Null means no bar has given a value yet, so the loop takes the
		// next bar's value as its start.
		valCch=null;
		valCch2=null;
		valMeteo=null;
		valTemperature=null;
		valVent=null;
		valEtatChaussee=null;
		valEquipements=null;
		valTraitement=null;
		valCommentaireInterne=null;
		valCommentaireTipi=null;
		
		// pour chaque barreau, tester les memes caracteristiques
		for (BarreauVH barreau : barreaux){
			// si la premiere fois
			if (valCch==null){
				// A bar returning null here leaves the field null, so leading nulls are skipped. A
				// null after a real value fails equals and turns the field into "NR".
				valCch=barreau.getCch();
			} else
				// si les valeurs sont differentes, forcer la valeur a "NR"
				if (!valCch.equals(barreau.getCch())){
					// Example: cch values "A", "A", "B" give "A", then "A" again, then "NR". Once
					// "NR", the field stays "NR", because any later value either equals it or sets
					// it to "NR" again.
					valCch="NR";
				}
			
			// si la premiere fois
			if (valCch2==null){
				valCch2=barreau.getCch2();
			} else
				// si les valeurs sont differentes, forcer la valeur a "NR"
				if (!valCch2.equals(barreau.getCch2())){
					valCch2="NR";
				}

			// Same merge rule as for cch, applied to meteo, temperature, wind, road state,
			// equipment and treatment.
			if (valMeteo==null){
				valMeteo=barreau.getMeteo();
			} else
				if (!valMeteo.equals(barreau.getMeteo())){
					valMeteo="NR";
				}
			
			if (valTemperature==null){
				valTemperature=barreau.getTemperature();
			} else
				if (!valTemperature.equals(barreau.getTemperature())){
					valTemperature="NR";
				}
			
			if (valVent==null){
				valVent=barreau.getVent();
			} else
				if (!valVent.equals(barreau.getVent())){
					valVent="NR"; 
				}
			
			if (valEtatChaussee==null){
				valEtatChaussee=barreau.getEtatChaussee();
			} else
				if (!valEtatChaussee.equals(barreau.getEtatChaussee())){
					valEtatChaussee="NR"; 
				}
			
			if (valEquipements==null){
				valEquipements=barreau.getEquipements();
			} else
				if (!valEquipements.equals(barreau.getEquipements())){
					valEquipements="NR";
				}
			
			if (valTraitement==null){
				valTraitement=barreau.getTraitement();
			} else
				if (!valTraitement.equals(barreau.getTraitement())){
					valTraitement="NR"; 
				}
			
			// Differing comments merge to "" instead of "NR", so the text box opens empty. On
			// save, an empty box with its clear box unchecked leaves each bar's own comment.
			if (valCommentaireInterne==null){
				valCommentaireInterne=barreau.getCommentaireInterne();
			} else
				if (!valCommentaireInterne.equals(barreau.getCommentaireInterne())){
					valCommentaireInterne="";
				}
			if ("".equals(barreau.getCommentaireInterne())) {
			}
			
			if (valCommentaireTipi==null){
				valCommentaireTipi=barreau.getCommentaire();
			} else
				if (!valCommentaireTipi.equals(barreau.getCommentaire())){
					valCommentaireTipi="";
				}
			if ("".equals(barreau.getCommentaire())) {
			}
		}

		// preselectionne les valeurs...
		cch.setSelection(((ArrayAdapter<String>) cch.getAdapter()).getPosition(valCch), false);
		// ArrayAdapter.getPosition returns -1 when the merged value is not an item of the adapter.
		// The false argument turns off the selection animation.
		cch2.setSelection(((ArrayAdapter<String>) cch2.getAdapter()).getPosition(valCch2), false);
		meteo.setSelection(MetierCommun.getIndiceObjetListe(listeMeteo, valMeteo), false);
		// A merged "NR" (the bars disagree) or null (no bar gave a temperature) opens with the box
		// unchecked, the picker hidden and set to 0. On save, leaving the box unchecked then
		// writes "NR" only if the merged value was not already "NR".
		if (valTemperature!=null && !(valTemperature.equals("NR"))) {
			checktemperature.setChecked(true);
			temperature.setVisibility(View.VISIBLE);
			temperature.setNumber(valTemperature);
		} else {
			checktemperature.setChecked(false);
			temperature.setVisibility(View.INVISIBLE);
			temperature.setNumber((double) 0);
		}
		vent.setSelection(MetierCommun.getIndiceObjetListe(listeVent, valVent), false);
		etatChaussee.setSelection(MetierCommun.getIndiceObjetListe(listeEtatChaussee, valEtatChaussee), false);
		equipements.setSelection(MetierCommun.getIndiceObjetListe(listeEquipements, valEquipements), false);
		traitement.setSelection(MetierCommun.getIndiceObjetListe(listeTraitement, valTraitement), false);
		// The texts are set before the watchers below are added, so this prefill does not uncheck
		// the clear boxes.
		commentaireInterne.setText(valCommentaireInterne);
		commentaireTipi.setText(valCommentaireTipi);
		
		// toute saisie d'un commentaire decoche la case d'effacement associee
		commentaireInterne.addTextChangedListener(new TextWatcher() {
			// This also fires for programmatic setText calls, which is why reinitialisation checks
			// the clear box only after it has emptied the text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				commentaireInterneCb.setChecked(false);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		commentaireTipi.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				commentaireTipiCb.setChecked(false);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		/*
		 * Gestion scoop
		 */
		if (ScoopService.getInstance() != null) {
			// Scoop styling applies only when both the service instance and its connection exist.
			// It changes colors, text size and focus, never values.
			if (ScoopService.getInstance().getScoopConnection() != null) {
				TextView title = (TextView) findViewById(R.id.titre_edit_cc_activity);
				ScoopUtils.setTitleScoop(title);
				((LinearLayout) findViewById(R.id.edit_cch_activity_main_layout)).setBackgroundColor(ScoopUtils.getBackgroundColor());
				initScoopColorTv(R.id.cch_tv);
				initScoopColorTv(R.id.cch2_tv);
				initScoopColorTv(R.id.meteo_tv);
				checktemperature.setBackgroundColor(ScoopUtils.getBackgroundColor());
				initScoopColorTv(R.id.check_temperature_tv);
				temperature.setBackgroundColor(ScoopUtils.getBackgroundColor());
				initScoopColorTv(R.id.temperature_tv);
				initScoopColorTv(R.id.vent_tv);
				initScoopColorTv(R.id.etat_chaussee_tv);
				initScoopColorTv(R.id.equipements_tv);
				initScoopColorTv(R.id.traitement_tv);
				initScoopColorTv(R.id.commentaire_interne_tv);
				// on enleve le focus.
				commentaireInterne.clearFocus();
				ScoopUtils.setCheckBoxColors(commentaireInterneCb);
				initScoopColorTv(R.id.commentaire_tipi_tv);
                commentaireTipi.clearFocus();
                ScoopUtils.setCheckBoxColors(commentaireTipiCb);
				((LinearLayout) findViewById(R.id.buttonslayout_advanced_cch_edit)).setBackgroundColor(ScoopUtils.getBackgroundColor());
				Button saveButton = (Button) findViewById(R.id.buttonSauvegarder_advanced_cch_edit);
				if (saveButton != null) {
					ScoopUtils.setButtonScoop(saveButton);
				}
				Button annulerButton = (Button) findViewById(R.id.buttonAnnuler_advanced_cch_edit);
				if (annulerButton != null) {
					ScoopUtils.setButtonScoop(annulerButton);
				}
				temperature.setButtonBackgroundColor(R.drawable.bordurechampscoop, ScoopUtils.getColorText(), Color.rgb(232, 232, 232));
				// Moves the initial focus to the CCH spinner, away from the comment fields whose
				// focus was cleared above.
				cch.requestFocus();
			}
		}
		
		// The listener is attached after the preselection above has been made.
		cch.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares the displayed text of the chosen row with CCH[1], not its position.
				// Only that entry triggers a reset of every other field.
				if (((TextView) view).getText().equals(MySpinnerCCHAdapter.CCH[1])) { 
					// reinitialise toutes les saisies
					reinitialisation();
				}		
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
				
			}
		}
				); 



	}

	// enregistre les informations saisies dans un tableau de barreaux
	@SuppressWarnings("static-access")
	private void enregistreBarreaux(List<BarreauVH> barreaux, String idGroupe){
		// Recuperation de la reference aux elements graphiques...
		final Spinner cch = (Spinner) findViewById(R.id.cch_spinner);
		// The widgets are found again by id, so this method reads the current on-screen state of
		// the same views that editCCHDialog filled.
		final  Spinner cch2 = (Spinner) findViewById(R.id.cch2_spinner);
		final  Spinner meteo = (Spinner) findViewById(R.id.meteo_spinner);
		final CheckBox checktemperature = (CheckBox) findViewById(R.id.check_temperature_tv);
		final DecimalPicker temperature = (DecimalPicker) findViewById(R.id.temperature_et);
		final Spinner vent = (Spinner) findViewById(R.id.vent_spinner);
		final Spinner etatChaussee = (Spinner) findViewById(R.id.etat_chaussee_spinner);
		final Spinner equipements = (Spinner) findViewById(R.id.equipements_spinner);
		final Spinner traitement = (Spinner) findViewById(R.id.traitement_spinner);
		final EditText commentaireInterne = (EditText) findViewById(R.id.commentaire_interne_et);
		final CheckBox commentaireInterneCb = (CheckBox) findViewById(R.id.commentaire_interne_cb);
		final EditText commentaireTipi = (EditText) findViewById(R.id.commentaire_tipi_et);
		final CheckBox commentaireTipiCb = (CheckBox) findViewById(R.id.commentaire_tipi_cb);

        // A field is written only if the merged start value was not the "no value" marker ("-" for
        // the CCH spinners, "" for the lists) or the user picked something other than that marker.
        // If the bars disagreed (merged value "NR") and the user keeps "NR", each bar keeps its
        // own value.
        for (BarreauVH barreau : barreaux){
            // ajoute uniquement les valeurs qui ont ete
            // modifiees, les autres seront laissees en l'etat avec leur valeur d'origine
            if ((!"-".equals(valCch) || !cch.getSelectedItem().toString().equals("-")) && !inchange(valCch, cch)){
                // Example: merged "X" and user picks "Y" writes "Y" to every bar. Merged "X" and
                // user keeps "X" still passes the test, so each bar is rewritten with "X" and
                // flagged with setMisAJour.
                barreau.setCch(cch.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            if ((!"-".equals(valCch2) || !cch2.getSelectedItem().toString().equals("-")) && !inchange(valCch2, cch2)){
                barreau.setCch2(cch2.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            if ((!"".equals(valMeteo) || !meteo.getSelectedItem().toString().equals("")) && !inchange(valMeteo, meteo)){
                barreau.setMeteo(meteo.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            // A checked box means the picker value applies to every bar. An unchecked box means
            // the temperature is marked "NR".
            if (checktemperature.isChecked()) {
                // The value is skipped only when both the merged value and the picker value are
                // "". Otherwise, the picker value overwrites the temperature of every bar, even if
                // the bars differed.
                if (!"".equals(valTemperature) || !temperature.getNumber().equals("")){
                    barreau.setTemperature(temperature.getNumber());
                    barreau.setMisAJour(true);
                }
            } else {
                // Example: bars at two different temperatures merge to "NR", the box opens
                // unchecked, and if it stays unchecked each bar keeps its own value. Bars that all
                // share one temperature open checked, and unchecking the box sets every bar to
                // "NR".
                if (!GLS.egal(valTemperature, "NR")) {
                    barreau.setTemperature("NR");
                    barreau.setMisAJour(true);
                }
            }

            if ((!"".equals(valVent) || !vent.getSelectedItem().toString().equals("")) && !inchange(valVent, vent)){
                barreau.setVent(vent.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            if ((!"".equals(valEtatChaussee) ||
                    !etatChaussee.getSelectedItem().toString().equals("")) && !inchange(valEtatChaussee, etatChaussee)){
                barreau.setEtatChaussee(etatChaussee.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            if ((!"".equals(valEquipements) ||
                    !equipements.getSelectedItem().toString().equals("")) && !inchange(valEquipements, equipements)){
                barreau.setEquipements(equipements.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            if ((!"".equals(valTraitement) ||
                    !traitement.getSelectedItem().toString().equals("")) && !inchange(valTraitement, traitement)){
                barreau.setTraitement(traitement.getSelectedItem().toString());
                barreau.setMisAJour(true);
            }

            // The clear box wins over any typed text and empties the comment of every bar. Typing
            // unchecks it through the watcher in editCCHDialog.
            if (commentaireInterneCb.isChecked()) {
                barreau.setCommentaireInterne("");
                barreau.setMisAJour(true);
            } else {
                // Empty text with the box unchecked writes nothing, so each bar keeps its own
                // comment. Any non-empty text replaces the comment of all bars.
                if (!"".equals(commentaireInterne.getText().toString())){
                    barreau.setCommentaireInterne(commentaireInterne.getText().toString());
                    barreau.setMisAJour(true);
                }
            }

            // Same rule as the internal comment, applied to the comment field of the bar.
            if (commentaireTipiCb.isChecked()) {
                barreau.setCommentaire("");
                barreau.setMisAJour(true);
            } else {
                if (!"".equals(commentaireTipi.getText().toString())){
                    barreau.setCommentaire(commentaireTipi.getText().toString());
                    barreau.setMisAJour(true);
                }
            }

        }

	}
	
	// vrai si la valeur fusionnee "NR" est restee selectionnee
	private static boolean inchange(String valInitiale, Spinner spinner) {
		// True only when the bars disagreed and the user left "NR" selected, so the field is
		// skipped and each bar keeps its own value.
		return "NR".equals(valInitiale) && "NR".equals(spinner.getSelectedItem().toString());
	}

	/*
	 * Applique les couleurs scoop a un libelle
	 */
	private void initScoopColorTv(int id) {
		// Ids missing from the layout give null and are skipped. The text size is set after the
		// scoop style for each label found.
		TextView defaultTv = (TextView) findViewById(id);
		if (defaultTv != null) {
			ScoopUtils.setTextViewScoop(defaultTv);
			defaultTv.setTextSize(21.0F);
		}
	}
	
	
	/*
     * Il faut gérer la fermeture du clavier manuellement...
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // The soft keyboard is closed by hand: a tap that ends outside the focused text field
	    // hides it.
	    if (getCurrentFocus() != null) {
	        View v = getCurrentFocus();
	        // The event is dispatched first, so the tap may move focus before the bounds test
	        // below.
	        boolean ret = super.dispatchTouchEvent(event);
  
	        if (v instanceof EditText) {
	          // The focus is read again after dispatch, so the bounds test uses the view focused
	          // after the tap. The EditText test above used the view focused before it.
	          View w = getCurrentFocus();
	          int scrcoords[] = new int[2];
	          w.getLocationOnScreen(scrcoords);
	          // Turns the raw screen touch into the parent's coordinates of w. Example: w at
	          // screen x 100 with left 20 and a touch at raw x 50 gives x = 50 + 20 - 100 = -30,
	          // which is below left 20, so the touch counts as outside.
	          float x = event.getRawX() + w.getLeft() - scrcoords[0];
	          float y = event.getRawY() + w.getTop() - scrcoords[1];
	  
	          // Only the end of a gesture (ACTION_UP) outside the field's left, right, top and
	          // bottom bounds hides the keyboard. Touches inside the field keep it open.
	          if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 
	              InputMethodManager imm = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	              imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
	          }
	        }
	        return ret;
	    } else {
	        return super.dispatchTouchEvent(event);
	    }
	}

	/**
	 * Resets the form to empty choices on screen only. Nothing reaches the bars until save runs
	 * enregistreBarreaux.
	 */
	private void reinitialisation(){

		final Spinner cch = (Spinner) findViewById(R.id.cch_spinner);
		final  Spinner cch2 = (Spinner) findViewById(R.id.cch2_spinner);
		final  Spinner meteo = (Spinner) findViewById(R.id.meteo_spinner);
		final CheckBox checktemperature = (CheckBox) findViewById(R.id.check_temperature_tv);
		final DecimalPicker temperature = (DecimalPicker) findViewById(R.id.temperature_et);
		final Spinner vent = (Spinner) findViewById(R.id.vent_spinner);
		final Spinner etatChaussee = (Spinner) findViewById(R.id.etat_chaussee_spinner);
		final Spinner equipements = (Spinner) findViewById(R.id.equipements_spinner);
		final Spinner traitement = (Spinner) findViewById(R.id.traitement_spinner);
		final EditText commentaireInterne = (EditText) findViewById(R.id.commentaire_interne_et);
		final CheckBox commentaireInterneCb = (CheckBox) findViewById(R.id.commentaire_interne_cb);
		final EditText commentaireTipi = (EditText) findViewById(R.id.commentaire_tipi_et);
		final CheckBox commentaireTipiCb = (CheckBox) findViewById(R.id.commentaire_tipi_cb);

		// cch goes to position 1 while every other spinner goes to position 0.
		cch.setSelection(1);
		cch2.setSelection(0);
		meteo.setSelection(0);
		checktemperature.setChecked(false);
		temperature.setNumber((double) 0);
		vent.setSelection(0);
		etatChaussee.setSelection(0);
		equipements.setSelection(0);
		traitement.setSelection(0);
		// Each text is cleared before its box is checked, because setText("") fires the watcher
		// that unchecks the box. The reverse order would leave both boxes unchecked.
		commentaireInterne.setText("");
		commentaireInterneCb.setChecked(true);
		commentaireTipi.setText("");
		commentaireTipiCb.setChecked(true);

	}
}

/*
 * Shows the patrol screen: the current circuit, a spinner of its road sections (Troncon) for
 * recording a passage, and a list of the round's passage points. The localisation service is bound
 * in onResume and unbound in onPause, and envoiePointPassage only acts while that binding is live.
 * The activity registers itself as the permanent-action listener of PrismAndroidActivity. It
 * configures that shared button for GPS capture or passage-point validation and resizes or
 * switches it when speed and passage-point notifications arrive. A static reference exposes the
 * most recently created screen to other code.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.mockgps.PrismMockProvider;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.MyPPAdapter;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

/**
 * Ecran de gestion du patrouillage (capture des passages aux points de passage).
 * 
 */
public class PatrouillageActivity extends Activity implements IActionPermanente {
    public static final String LOGCAT_TAG = "PatrouillageActivity";
    /**
     * Set in onCreate and reset by clear(), so instanceOf() returns null before the first creation
     * and after clear().
     */
    private static PatrouillageActivity instance;
    
    /**
     * Filled by connLocalisation once binding completes and set back to null on disconnection and
     * in onPause; every call through it must first check for null.
     */
    private LocalisationService.LocalisationBinder localisationService;

    private Button bValider;
    private TextView tvTitre;
    private TextView tvCircuit;
    private ListView listePP;
    private Spinner spinnerPP;
    /**
     * Circuit captured at creation; verificationChangementCircuit compares its id with the
     * controller's current circuit on each resume.
     */
    private Circuit circuit;

    /** La barre des actions permanentes. */
    private Button actionPermanente;
    
    final ServiceConnection connLocalisation = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName className) {
        	Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
            localisationService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
        	Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
            localisationService = (LocalisationService.LocalisationBinder) service;
        }
    };

    /**
     * Runs before onCreate and relies on PrismAndroidActivity.getInstance() already existing,
     * because it immediately reuses that activity's permanent-action button.
     */
    public PatrouillageActivity() {
        setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
        PrismAndroidActivity.getInstance().setActionPermanenteListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
            
        setContentView(R.layout.patrouillageactivity);
        this.bValider = (Button) findViewById(R.id.boutonValiderPointPassage);
        this.tvTitre = (TextView) findViewById(R.id.textViewTitrePatrouillage);
        this.spinnerPP = (Spinner) findViewById(R.id.valeurPointPassage);
        this.listePP = (ListView) findViewById(R.id.listePointPassage);
        this.tvCircuit = (TextView) findViewById(R.id.valeurCircuit);
        tvCircuit.setTextColor(Color.BLACK);
        tvCircuit.setTextSize(ConfigurationUI.instanceOf().getTailleFont());
        tvCircuit.setBackgroundColor(getColor(R.color.deminoir));
        circuit = IdentificationControleurFactory.getInstance().getCircuit();
        // The spinner and validate button appear only when sections exist; otherwise both are
        // GONE, so the button cannot trigger envoiePointPassage.
        if (PrismUtils.aTroncons()) {
            spinnerPP
                    .setAdapter(new MySpinnerAdapter(PatrouillageActivity.this,spinnerPP, 
                            (Object[]) circuit.getTroncons().toArray(), 24, 250,4, true));
            spinnerPP.setVisibility(View.VISIBLE);
            this.bValider.setVisibility(View.VISIBLE);
        } else {
           spinnerPP.setVisibility(View.GONE);
           this.bValider.setVisibility(View.GONE);
        }
        // The passage-point list is shown only when the round has points; otherwise it takes no
        // space.
        if (PrismUtils.aPointsPassageTournee()) {
            listePP.setAdapter(new MyPPAdapter(PatrouillageActivity.this,listePP, PrismUtils.getPointsPassageTournee()));
            listePP.setVisibility(View.VISIBLE);
        } else {
            listePP.setVisibility(View.GONE);
        }

        tvCircuit.setText(IdentificationControleurFactory.getInstance().getCircuit().toString());
        this.bValider.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                envoiePointPassage();
            }
        });
       tvTitre.setText(R.string.titrePatrouillage);

       // Repeats the constructor's registration now that the layout is set, so the shared button
       // and listener point at this instance.
       setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
       PrismAndroidActivity.getInstance().setActionPermanenteListener(this);
    }
    
    public static PatrouillageActivity instanceOf(){
        return instance;
    }
    
    public static void clear(){
        instance = null;
    }

    /**
     * Rebuilds the list from the current round points; when there are none, the previous adapter
     * and visibility stay as they were.
     */
    public void miseAJourListePointsPassagesValides() {
        if (PrismUtils.aPointsPassageTournee()) {
            listePP.setAdapter(new MyPPAdapter(PatrouillageActivity.this, listePP, PrismUtils.getPointsPassageTournee()));
        }
    }
  
    /**
     * Logs a passage comment for the selected section through the bound service, shows the same
     * text to the user, then advances the spinner by one. Example: with 3 entries at position 1, 1
     * < 2 moves to 2; at position 2 it stays, so the last section can be validated repeatedly.
     */
    public void envoiePointPassage() {
        if (localisationService == null) {
            return;
        }

        // The cast holds because the spinner adapter is built from circuit.getTroncons().
        Troncon ppSelectionne = (Troncon) spinnerPP.getSelectedItem();

        localisationService.ajoutCommentaire("Passage sur la " + ppSelectionne.getAxe() + " - "+ ppSelectionne.getDescription());
        AfficheMessage.affiche(this, bValider,"Passage sur la " + ppSelectionne.getAxe() + " - "+ ppSelectionne.getDescription());
        if (spinnerPP.getSelectedItemPosition() < spinnerPP.getCount() - 1) {
            spinnerPP.setSelection(spinnerPP.getSelectedItemPosition() + 1);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back presses are forwarded to the activity that embeds this screen.
        getParent().onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Binding on every resume pairs with the unbind in onPause; the circuit check follows so
        // the spinner reflects any circuit chosen while paused.
        connectLocalisationService();
        verificationChangementCircuit();
    }

    /**
     * Swaps in the new circuit only when both circuits are known, the new one has at least one
     * section, and the ids differ. Spinner visibility is not changed here. Any exception leaves
     * the screen as it was.
     */
    private void verificationChangementCircuit() {
        try {
            if (circuit == null || IdentificationControleurFactory.getInstance().getCircuit() == null) {
                return;
            }
            Circuit nouveauCircuit = IdentificationControleurFactory.getInstance().getCircuit();
            if (nouveauCircuit.getTroncons() == null || nouveauCircuit.getTroncons().isEmpty()) {
                return;
            }
            if (!GLS.egal(circuit.getId(), nouveauCircuit.getId())) {
                circuit = nouveauCircuit;
                tvCircuit.setText(circuit.toString());
                spinnerPP.setAdapter(new MySpinnerAdapter(PatrouillageActivity.this, spinnerPP, (Object[]) circuit
			                    .getTroncons().toArray(), 24, 250, 4, true));
            }
        } catch (Exception e) {
            return;
        }
    }
    
   @Override
	  protected void onPause() {    
	        super.onPause();
	        // Libération / déconnexion des services.
	        getApplicationContext().unbindService(connLocalisation);
	        localisationService = null;
   }
    
    private void connectLocalisationService() {
        // Binding du service de localisation.
        try {
            Intent localisationActivityIntent = new Intent(getApplicationContext(), LocalisationService.class);
            // A false return is only logged; localisationService then stays null, and validating a
            // passage does nothing.
            if (!getApplicationContext().bindService(localisationActivityIntent, connLocalisation, Context.BIND_AUTO_CREATE)) {
            	Log.e(LOGCAT_TAG, "Impossible de bind le service.");
            }
        } catch (Exception e) {
        	Log.e(LOGCAT_TAG, "Impossible de bind le service.", e);
        }
    }

    @Override
    public void init() {
    }   
    
    // Actions permanentes ----------------------------------------------------------- 
    @Override
    public void setActionPermanente(final Button view) {
        // The reference is stored in every mode, but the button is restyled and given handlers
        // only in GPS-capture mode.
        this.actionPermanente = view;
        if (PrismUtils.estMMCaptureGPS()) {            
            view.setContentDescription(view.getContext().getString(R.string.captureGPS));
            view.setBackgroundColor(view.getContext().getColor(R.color.red));
            view.setCompoundDrawablesWithIntrinsicBounds(view.getContext().getDrawable(R.drawable.capturegps), null, null, null);
            view.setTag(ActionPermanenteView.TAG_CAPTURE_GPS);
            view.setText(view.getContext().getString(R.string.captureGPS));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dispatch uses the tag of PrismAndroidActivity's current button, not of this
                    // view: "captureGps" records a position, and "pointPassage" validates the
                    // current passage point.
                    if (GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), "captureGps")) {
                        ActionUtils.captureGPS(PrismAndroidActivity.getInstance(), PrismUtils.getDernierePosition(), view);
                    } else if (GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), "pointPassage")) {                        
                    PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().actionValidationPointPassage();                   
                    }
                }
            });
            // For "captureGps", erases the captured positions and refreshes the label. In demo GPS
            // mode, when input while driving is not allowed, it also opens the mock position
            // chooser. Returning true consumes the long click so no normal click follows.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {           
                    if (GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), "captureGps")) {                    
                       PrismUtils.supprimerCapturesPositionGPS();
                       miseAJourLibelleCaptureGPS();
                       if (ConfigurationControleurFactory.getInstance().isDemoGpsMode() && !PrismUtils.peutSaisirEnRoulant()) { 
                           PrismMockProvider.getInstance().afficherChoixPosition(PrismAndroidActivity.getInstance()); 
                       }
                    } else if (GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), "pointPassage")) {                      
                       PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().actionValidationPointPassageClicLong();                  
                    }   
                    return true;
                }   
            });
        }       
    }   
    
    @Override
    public void notifyAction(ACTION_TYPE type, int status, String message, Object obj){
       // Speed status above 5 counts as moving and enlarges the south view and button to 500,
       // otherwise 300. Example: 5 gives 300 and 6 gives 500.
       if (type == ACTION_TYPE.SPEED) {
            if (status > 5) { // en roulant
                PrismAndroidActivity.getInstance().updateViewSouth(500);
                actionPermanente.getLayoutParams().height = 500;
            } else {
                PrismAndroidActivity.getInstance().updateViewSouth(300);
                actionPermanente.getLayoutParams().height = 300;
            }
        } else if (type == ACTION_TYPE.POINT_PASSAGE) {
            // Status 1 switches the shared view to passage-point mode with the message; any other
            // status returns it to GPS capture. The tag checks skip re-initialising a view already
            // in the target mode.
            if (status == 1) {            
               if (!GLS.egal(PrismAndroidActivity.getInstance().getActionPermanenteView().getButtonView().getTag(), "pointPassage")) {
                   PrismAndroidActivity.getInstance().getActionPermanenteView().initVuePointParticulier(message);
               }            
            } else { 
                if (!GLS.egal(PrismAndroidActivity.getInstance().getActionPermanenteView().getButtonView().getTag(),"captureGps")) {
                    PrismAndroidActivity.getInstance().getActionPermanenteView().initVueCaptureGps();
                }
            }
        }
     } 
    
    /**
     * Does nothing until a permanent-action button has been set.
     */
    public void miseAJourLibelleCaptureGPS() {          
        if (actionPermanente == null) 
            return;
        
        if (PrismUtils.aPositionsGPSCapturees()) {
            StringBuffer libelleCaptureGps = new StringBuffer();               
            libelleCaptureGps.append(getString(R.string.captureGPS));
                                
            String libelleFin = "";
            // " (Max)" is added only when the count equals the maximum exactly. Example: 3
            // captures with a maximum of 3 gives "… * 3 (Max)".
            if (PrismUtils.getNbPositionsGPSCapturees() == PrismUtils.getMaxCapturesGPS()) {
                libelleFin = " (Max)";
            }   
            libelleCaptureGps.append(new StringBuilder(" * ").append(PrismUtils.getNbPositionsGPSCapturees()).append(libelleFin).toString());          
            // HTML markup puts a bold black long-click erase hint on a second line, which is why
            // the button is switched to multi-line without ellipsis.
            libelleCaptureGps.append(" <br> <b><font color=\"#000000\">").append(getString(R.string.effacerClicLong)).append("</font></b>");
            
            actionPermanente.setEllipsize(null);
            actionPermanente.setSingleLine(false);            
            actionPermanente.setText(Html.fromHtml(libelleCaptureGps.toString()));
            actionPermanente.setIncludeFontPadding(false);
        } else {
            // With no captures, the button goes back to a single marquee line holding the plain
            // capture label.
            actionPermanente.setSingleLine(true);
            actionPermanente.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            actionPermanente.setText(PrismUtils.getPrismContext().getString(R.string.captureGPS));
        }
    }
}

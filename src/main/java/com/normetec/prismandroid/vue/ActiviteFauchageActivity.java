/*
 * Screen that shows and switches the mowing tracking state held by the localisation service,
 * reached through a binder obtained on each resume. The yes/no buttons, and the permanent action
 * button lent by PrismAndroidActivity, change that state through the binder and then call
 * updateUiDepuisService to redraw. Zone events arrive through notifyAction and start or stop a
 * sound alert and a blinking border, driven by a Timer whose runs post back to the UI thread.
 * Plant and obstacle alerts are throttled by one shared timestamp.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normetec.prismandroid.service.audio.AudioServiceFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activité de suivi du fauchage.
 * 
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
 public class ActiviteFauchageActivity extends Activity implements IActionPermanente {

	// Logcat tag for this screen's connection and binding messages.
	public static final String LOGCAT_TAG = "ActiviteSuiviActivity";
	// Period in milliseconds between two blink phases. The same value is passed to AfficheMessage
	// as the display duration of the long-click hint.
	private static final int DELAI_CLIGNOTEMENT = 500;
	// Button owned by the parent activity and received in setActionPermanente. It stays null until
	// then, so updateUiDepuisService checks it before use.
	private Button actionPermanente = null;

	/**
	 * Bouton oui.
	 */
	private View bOui;

	/**
	 * Bouton non.
	 */
	private View bNon;
	
	
	// Status labels paired with bOui and bNon. Each label is shown or hidden together with its
	// button.
	private View etatFauchageOui;
	private View etatFauchageNon;

	/**
	 * Titre de la vue tel que réprésenté dans le bandeau.
	 */
	private TextView tvTitre;

	/**
	 * Le service de localisation.
	 */
	private LocalisationService.LocalisationBinder localisationService;

	// True between onCreate/onResume and onPause, false while the screen is paused.
	private boolean isVisible;

	// Non-null while a notification is running. notificationSonoreEtVisuelle does nothing while it
	// is set, and arreterClignotement cancels it and clears it.
	private Timer timerClignotement;

	// Code of the current business module, read once at creation.
	private int codeMM;


	/**
	 * Connexion au service de localisation.
	 */
	final ServiceConnection connLocalisation = new ServiceConnection() {
		// Clearing the binder makes the button handlers skip their service calls, since each one
		// checks for null.
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			localisationService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			// Redraws as soon as the binder arrives, because onResume may have run before the
			// connection was made.
			localisationService = (LocalisationService.LocalisationBinder) binder;
			updateUiDepuisService();
		}
	};

	
	// **************************************************************
	// **************************************************************
	// Cycle de vie
	// **************************************************************
	// **************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activitefauchage);

		bOui = findViewById(R.id.btnFauchageOui);
		bNon = findViewById(R.id.btnFauchageNon);
		
		etatFauchageOui = findViewById(R.id.textViewEtatFauchageOui);
		etatFauchageNon = findViewById(R.id.textViewEtatFauchageNon);			

		tvTitre = (TextView) findViewById(R.id.textViewTitreActiviteSuivi);

		// When this setting asks for long clicks, a short click only shows a hint and the change
		// needs a long press. Otherwise a plain click is enough. bOui is visible only while
		// tracking is on, so it switches tracking off (false).
		if (PrismUtils.estClicLong("mce.fauchage.cliclong")) {
			bOui.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (localisationService != null) {
						localisationService.changerEtatActiviteSuivi(false);
						updateUiDepuisService();
					}
					return true;
				}
			});
			bOui.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AfficheMessage.affiche(ActiviteFauchageActivity.this, bOui, getString(R.string.msgactivitecliclong), DELAI_CLIGNOTEMENT);
				}
			});
		} else {
			bOui.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					if (localisationService != null) {
						localisationService.changerEtatActiviteSuivi(false);
						updateUiDepuisService();
					}
				}
			});
		}
		// Same choice for bNon, which is visible while tracking is off and switches it on (true).
		if (PrismUtils.estClicLong("mce.fauchage.cliclong")) {
			bNon.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (localisationService != null) {
						localisationService.changerEtatActiviteSuivi(true);
						updateUiDepuisService();
					}
					return true;
				}
			});
			bNon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AfficheMessage.affiche(ActiviteFauchageActivity.this, bNon, getString(R.string.msgactivitecliclong), DELAI_CLIGNOTEMENT);
				}
			});
		} else {
			bNon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (localisationService != null) {
						localisationService.changerEtatActiviteSuivi(true);
						updateUiDepuisService();
					}
				}
			});
		}
		codeMM = IdentificationControleurFactory.getInstance().getModuleMetier().getCode();

		tvTitre.setText(IdentificationControleurFactory.getInstance()
				.getModuleMetier().getLibelle());
		
		// Takes the shared button and registers this screen as its listener, so that zone events
		// reach notifyAction.
		setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
		PrismAndroidActivity.getInstance().setActionPermanenteListener(this);

		isVisible = true;
	}

	@Override
	public void onBackPressed() {
		// Hands the back key to the embedding parent activity instead of finishing this one.
		getParent().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Binder le service de localisation
		connectLocalisationService();
		// Binding happens again on every resume. If a binder is already held the screen redraws
		// now; otherwise onServiceConnected will redraw.
		if (localisationService != null) {
			updateUiDepuisService();
		}

		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	// **************************************************************
	// **************************************************************
	// Connexion au service de localisation
	// **************************************************************
	// **************************************************************

	/**
	 * Bind le service de localisation.
	 */
	private void connectLocalisationService() {
		Intent i = new Intent(this.getApplicationContext(), LocalisationService.class);
		// BIND_AUTO_CREATE creates the service if needed. A failed bind is only logged and leaves
		// localisationService null, so the buttons do nothing.
		if (!this.getApplicationContext().bindService(i, connLocalisation, Context.BIND_AUTO_CREATE)) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service.");
		}
	}

	// **************************************************************
	// **************************************************************
	// Mise à jour de l'affichage des composants depuis le service.
	// **************************************************************
	// **************************************************************

	private void updateUiDepuisService() {
		// Needs a connected binder. Exactly one button/label pair is visible. For example, state
		// true shows bOui with its label, and the permanent button gets colour C11, the text
		// fauchageEnCours and the "on" icon.
		boolean etatActiviteSuivi = localisationService
				.getEtatActiviteSuivi();
		if (etatActiviteSuivi){
			bOui.setVisibility(View.VISIBLE);
			etatFauchageOui.setVisibility(View.VISIBLE);
			bNon.setVisibility(View.GONE);
			etatFauchageNon.setVisibility(View.GONE);
		} else {
			bOui.setVisibility(View.GONE);
			etatFauchageOui.setVisibility(View.GONE);
			bNon.setVisibility(View.VISIBLE);
			etatFauchageNon.setVisibility(View.VISIBLE);
		}
		if (actionPermanente != null) {
			if (etatActiviteSuivi) {
				actionPermanente.setBackgroundResource(R.color.C11);
				actionPermanente.setText(actionPermanente.getContext().getString(R.string.fauchageEnCours));
				Drawable img = actionPermanente.getContext().getDrawable(R.drawable.ico_fauchage_on);
				actionPermanente.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			} else {
				actionPermanente.setBackgroundResource(R.color.C2);
				actionPermanente.setText(actionPermanente.getContext().getString(R.string.fauchagePasEnCours));
				Drawable img = actionPermanente.getContext().getDrawable(R.drawable.ico_fauchage_off);
				actionPermanente.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			}
		}
	}
	
	// **************************************************************
	// **************************************************************
	// Actions sur action permanente
	// **************************************************************
	// **************************************************************
	
	private long dernierSignalementAmbroisie = 0L;

	@Override
	public void setActionPermanente(Button bountonActionPermanente) {
		actionPermanente = bountonActionPermanente;
		// Inverts the service state (true becomes false and false becomes true), then redraws.
		// Clicks made before the service connects are ignored.
		bountonActionPermanente.setOnClickListener((view)->{
			if (localisationService != null) {
				boolean etatActiviteSuivi = localisationService.getEtatActiviteSuivi();
				localisationService.changerEtatActiviteSuivi(!etatActiviteSuivi);
				updateUiDepuisService();
			}			
		});

			// Sets the initial look to "not in progress" whatever the service state is, until the
			// next updateUiDepuisService call.
			actionPermanente.setContentDescription(actionPermanente.getContext().getString(R.string.fauchagePasEnCours));
			Drawable img =  actionPermanente.getContext().getDrawable(R.drawable.ico_fauchage_off);
			actionPermanente.setCompoundDrawablesWithIntrinsicBounds(img, null, null,	null);
			actionPermanente.setTag(actionPermanente.getContext().getString(R.string.fauchagePasEnCours));
			actionPermanente.setText(actionPermanente.getContext().getString(R.string.fauchagePasEnCours));

	}
	
	 // Counts blink ticks. An even count shows the red-bordered drawable and an odd count shows
	 // the plain colour.
	 int cpt = 0;
	@Override
	public void notifyAction(ACTION_TYPE action, int etat, String message, Object donnee) {
		// Values below 5 drive blinking, and the expected value depends on the tracking state.
		// With tracking on, 3 gives sound plus blink, -3 gives sound only, and anything else
		// stops. With tracking off, 1 and -1 play the same roles. For example, tracking off and
		// etat 1 start sound and blinking.
		if (action == IActionPermanente.ACTION_TYPE.ZONE_FAUCHAGE) {
			boolean etatActiviteSuivi = localisationService.getEtatActiviteSuivi();
			
			if (etat < 5) {
				if (etatActiviteSuivi) {
					if (etat == 3) {
						notificationSonoreEtVisuelle(true, true);
					} else if(etat == -3) {
						notificationSonoreEtVisuelle(true, false);
					}else {
						arreterClignotement();
					}
				}else {
					if (etat == 1) {
						notificationSonoreEtVisuelle(true, true);
					} else if(etat == -1) {
						notificationSonoreEtVisuelle(true, false);
					}else {
						arreterClignotement();
					}					
				}
			}
			
			
			// All three alert kinds share dernierSignalementAmbroisie, so any of them within 20000
			// ms of the last one stays silent. For example, ambroisie at t=0 plays, obstacle at
			// t=15000 is skipped, and obstacle at t=25000 plays.
			if (etat == IActionPermanente.ACTION_ETAT.FAUCHAGE_AMBROISIES.getValue()) {
				long instantActuel = GregorianCalendar.getInstance().getTimeInMillis();
				if (instantActuel - dernierSignalementAmbroisie > 20000) {
					dernierSignalementAmbroisie = instantActuel;
					AudioServiceFactory.getInstance().alertFauchage(ACTION_ETAT.FAUCHAGE_AMBROISIES.getValue());
				}				
			} else if (etat == IActionPermanente.ACTION_ETAT.FAUCHAGE_PLANTES_INVASIVES.getValue()) {
					long instantActuel = GregorianCalendar.getInstance().getTimeInMillis();
					if (instantActuel - dernierSignalementAmbroisie > 20000) {
						dernierSignalementAmbroisie = instantActuel;
						AudioServiceFactory.getInstance().alertFauchage(ACTION_ETAT.FAUCHAGE_PLANTES_INVASIVES.getValue());
					}								
				} else if (etat == IActionPermanente.ACTION_ETAT.FAUCHAGE_OBSTACLE.getValue()) {
                  long instantActuel = GregorianCalendar.getInstance().getTimeInMillis();
                  if (instantActuel - dernierSignalementAmbroisie > 20000) {
					dernierSignalementAmbroisie = instantActuel;
					AudioServiceFactory.getInstance().alertFauchage(ACTION_ETAT.FAUCHAGE_OBSTACLE.getValue());
				}
			}
		}
	}
	/**
	 * Notification sonore si il n'y a pas déjà une alerte en cours
	 * Clignotement si pas de clignotement déjà en cours.
	 * @param alerteSonore : déclenche l'alerte sonore.
	 * @param clignotement : fait clignoter le bouton d'action permanente.
	 */
	public void notificationSonoreEtVisuelle(boolean alerteSonore, final boolean clignotement) {
		// Resetting the counter makes the first blink phase show the red border.
		cpt = 0;
		// While a timer exists, later calls give neither a second sound nor a second blink until
		// arreterClignotement runs.
		if (timerClignotement == null) {
			timerClignotement = new Timer();
			
			// When clignotement is false, the timer is still created but nothing is scheduled. It
			// still blocks later calls until stopped.
			if (alerteSonore) {
				AudioServiceFactory.getInstance().alertFauchage(1);										
			}
			if (clignotement) {			
				// TimerTask runs on the timer's own thread, so view changes are posted with
				// runOnUiThread. The first run comes after 500 ms, then one every
				// DELAI_CLIGNOTEMENT.
				timerClignotement.schedule(new TimerTask() {
					public void run() {
						ActiviteFauchageActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								toggle();
							}
						});
					}
		
					void toggle() {
						// The state is read on every tick, so the border variant follows a change
						// of state made during the blinking.
						boolean etatActiviteSuivi = localisationService.getEtatActiviteSuivi();
						if (cpt++ % 2 == 0) {
							if (etatActiviteSuivi) {
								actionPermanente.setBackground(getDrawable(R.drawable.button_fauchage_on_border_red));								
							}else {
								actionPermanente.setBackground(getDrawable(R.drawable.button_fauchage_off_border_red));								
							}
						} else {
							if (etatActiviteSuivi) {
								actionPermanente.setBackgroundResource(R.color.C11);
							}else {
								actionPermanente.setBackgroundResource(R.color.C2);
							}
						}
					}
				}, 500, DELAI_CLIGNOTEMENT);
			}
		}
	}
	 
	public void arreterClignotement() {
		if (timerClignotement != null) {
			// Cancelling stops future ticks, and clearing the field lets the next notification
			// start a new timer.
			timerClignotement.cancel(); 
			timerClignotement = null;
		}
		// Restores the plain background for the current state, whichever blink phase was last
		// shown.
		if (localisationService.getEtatActiviteSuivi()){
			actionPermanente.setBackgroundResource(R.color.C11);
		} else {
			actionPermanente.setBackgroundResource(R.color.C2);
		}					
	}
	 
	// Nothing to prepare here. The screen is set up in onCreate and setActionPermanente.
	@Override
	public void init() {
			
	}

}

/*
 * Lets a vehicle operator choose the road-condition value (C1 to C4, or RAS and RISK) and send it
 * to the bound localisation service, next to the salting and blade controls from the parent
 * activity. onCreate wires the buttons and hides whatever the station configuration does not
 * allow. On bar-enabled setups it also starts a background poll that re-enables the 'Barreaux'
 * button once bars exist. onResume binds the localisation service; onPause unbinds it and nulls
 * the reference, so sends fall back to a blinking warning until the next bind. While the service
 * reports "NR", a timer blinks the button block red. The screen also reacts to speed and waypoint
 * notifications by resizing or switching the main activity's shared permanent-action button.
 */
package com.normetec.prismandroid.vue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.saleuse.MetierSalage;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;
import com.normetec.prismandroid.vue.vh.BarreauVHActivity;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ecran de l'interface RAPIDO-PRISM gérant les véhicules.
 * 
 */
public class VhActivity extends MetierSalage implements Runnable,
		IActionPermanente {

	/**
	 * The value a button sends is its view tag, not its name, so C1 and C3 may carry RAS and RISK
	 * instead.
	 */
	private ImageButton boutonC1;
	private ImageButton boutonC2;
	private ImageButton boutonC3;
	private ImageButton boutonC4;
	private ImageButton boutonDeclenchementIntervention;
	private ImageButton boutonReleveChaussee;

	/**
	 * When true, a short tap only shows a hint and the value must be chosen with a long press;
	 * read from 'mce.vh.cliclong'.
	 */
	private boolean clicLong;
	/**
	 * When true, a long press may send the value as forced; read from 'mce.vh.activeforcecch',
	 * false when absent.
	 */
	private boolean forceVh;
	
	/**
	 * The main activity's shared permanent-action button; this screen sets its visibility,
	 * handlers and height.
	 */
	private Button actionPermanente;

	/** Déclaration du Logcat */
	public static final String LOGCAT_TAG = "VhActivity";
	/**
	 * Non-null only while blinking; commencerClignotement uses null to avoid a second timer, and
	 * arreterClignotement resets it.
	 */
	private Timer timerClignotement;

	/**
	 * Also the blink phase: non-null means the block is currently red and this holds the
	 * background to restore.
	 */
	private Drawable defaultBackGround = null;
	
	/**
	 * Initial delay and period of the blink timer in milliseconds, so the block flips twice per
	 * second.
	 */
	private static final int DELAI_CLIGNOTEMENT = 500;

	/**
	 * Registers this screen for permanent-action changes as soon as it is built; onCreate repeats
	 * the same two calls once its layout exists.
	 */
	public VhActivity() {
		super();
		
		setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
		PrismAndroidActivity.getInstance().setActionPermanenteListener(this);
		
		// Le salage est géré manuellement pour les MCE VH
		salageManuel = true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vhactivity);

		boutonC1 = (ImageButton) findViewById(R.id.imageButtonC1);
		boutonC2 = (ImageButton) findViewById(R.id.imageButtonC2);
		boutonC3 = (ImageButton) findViewById(R.id.imageButtonC3);
		boutonC4 = (ImageButton) findViewById(R.id.imageButtonC4);

		boutonDeclenchementIntervention = (ImageButton) findViewById(R.id.buttonDeclenchementIntervention);
		boutonReleveChaussee = (ImageButton) findViewById(R.id.buttonReleveChaussee);

		clicLong = PrismUtils.estClicLong("mce.vh.cliclong");
		forceVh = PrismUtils.getBooleanConfig("mce.vh.activeforcecch", false);

		// Short tap: in long-click mode it only shows a hint; otherwise it sends the tagged value
		// unforced, through the C4 confirmation when that applies.
		View.OnClickListener clicCCH = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cch = (String) v.getTag();
				if (clicLong) {
					AfficheMessage.affiche(VhActivity.this, v,
							PrismUtils.getString(R.string.msgvhcliclong));
				} else {
					if(doitEtreConfirmee(cch)) {
						afficheMessageconfirmationC4(v, cch, false);
					} else {
						changerCCH(v, cch, false);
					}
				}
			}
		};

		View.OnLongClickListener clicLongCCH = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String cch = (String) v.getTag();
				// Forced when forcing is enabled and either long-click mode is off, or long-click
				// mode is on and the pressed value equals the service's current one. Example:
				// clicLong and forceVh true with the service at C2, pressing C2 sends forced and
				// pressing C3 sends plain.
				boolean force = ((!clicLong && forceVh) || (clicLong && forceVh && localisationService != null && GLS
						.egal(localisationService.getCch(), cch)));
				if(doitEtreConfirmee(cch)) {
					afficheMessageconfirmationC4(v, cch, force);
				} else {
					changerCCH(v, cch, force);
				}
				// Returning true consumes the press, so the short-click handler does not also run
				// on release.
				return true;
			}
		};

		boutonC1.setOnClickListener(clicCCH);
		// Tags are set here before the RAS/RISK branch below, which overwrites the tags of C1 and
		// C3.
		boutonC1.setTag(ConstantesPrismCommun.EnumVHTypeCCH.C1.toString());
		boutonC2.setOnClickListener(clicCCH);
		boutonC2.setTag(ConstantesPrismCommun.EnumVHTypeCCH.C2.toString());
		boutonC3.setOnClickListener(clicCCH);
		boutonC3.setTag(ConstantesPrismCommun.EnumVHTypeCCH.C3.toString());
		boutonC4.setOnClickListener(clicCCH);
		boutonC4.setTag(ConstantesPrismCommun.EnumVHTypeCCH.C4.toString());

		// Long-press listeners are attached only when long-click mode or forcing needs them.
		if (clicLong || forceVh) {
			boutonC1.setOnLongClickListener(clicLongCCH);
			boutonC2.setOnLongClickListener(clicLongCCH);
			boutonC3.setOnLongClickListener(clicLongCCH);
			boutonC4.setOnLongClickListener(clicLongCCH);
		}

		// With both RAS and RISK allowed, C1 and C3 are reused as RAS and RISK and the other two
		// are hidden; the per-button C1 to C4 checks are then skipped.
		if (PrismUtils.aActionVH(ConstantesPrismCommun.EnumVHTypeCCH.RAS.toString())
				&& PrismUtils.aActionVH(ConstantesPrismCommun.EnumVHTypeCCH.RISK.toString())) {
			boutonC1.setVisibility(View.VISIBLE);
			boutonC1.setTag(ConstantesPrismCommun.EnumVHTypeCCH.RAS.toString());
			boutonC3.setVisibility(View.VISIBLE);
			boutonC3.setTag(ConstantesPrismCommun.EnumVHTypeCCH.RISK.toString());
			boutonC2.setVisibility(View.GONE);
			boutonC4.setVisibility(View.GONE);
		} else {
			if (!PrismUtils.aActionVH("C1")) {
				boutonC1.setVisibility(View.GONE);
			}
			if (!PrismUtils.aActionVH("C2")) {
				boutonC2.setVisibility(View.GONE);
			}
			if (!PrismUtils.aActionVH("C3")) {
				boutonC3.setVisibility(View.GONE);
			}
			if (!PrismUtils.aActionVH("C4")) {
				boutonC4.setVisibility(View.GONE);
			}
		}

		if (!PrismUtils.aActionVH("intervh")) {
			boutonDeclenchementIntervention.setVisibility(View.GONE);
		} else {
			View.OnClickListener declenchementInterventionListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionUtils.creationEvenement(VhActivity.this,
							"intervh");
				}
			};
			boutonDeclenchementIntervention
					.setOnClickListener(declenchementInterventionListener);
		}

		// Si aucune nature d'Etat de Chaussée n'est prévue dans la configuration
		// du poste, masquer le bouton de relevé de chaussée.
		if ((PrismUtils.getNature("etatvh") == null)	|| (!PrismUtils.aActionVH("etatvh"))) {
			boutonReleveChaussee.setVisibility(View.GONE);
		} else {
			View.OnClickListener releveCaussee = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionUtils.creationEvenement(VhActivity.this,
							"etatvh");
				}
			};
			boutonReleveChaussee.setOnClickListener(releveCaussee);
		}
		// Le bouton de relevé d'état de la chaussée est toujours caché
		boutonReleveChaussee.setVisibility(View.GONE);

		/*
		 * Si aucun des trois raccourcis (intervention, état, barreaux) n'est
		 * autorisé, on masque le bloc des raccourcis au complet.
		 */
		if ((!PrismUtils.aActionVH("intervh")) && (!PrismUtils.aActionVH("etatvh"))  && (!PrismUtils.aActionVH("barreaux"))) {
			// Hides the whole shortcut row when none of intervention, survey or bars is allowed.
			LinearLayout ll_boutonsRaccourcis = (LinearLayout) findViewById(R.id.llButtonRaccourciVH);
			ll_boutonsRaccourcis.setVisibility(View.GONE);
		}

		if ((!PrismUtils.aActionVH("DEN")) && (!PrismUtils.aActionVH("SAL"))) {
			LinearLayout ll_boutonssalage = (LinearLayout) findViewById(R.id.llButtonSalage);
			ll_boutonssalage.setVisibility(View.GONE);
		}

		// The block is hidden only when none of C1 to C4 is allowed and RAS and RISK are not both
		// allowed, which covers both display modes chosen above.
		if ((!PrismUtils.aActionVH("C1")) && (!PrismUtils.aActionVH("C2"))
				&& (!PrismUtils.aActionVH("C3")) && (!PrismUtils.aActionVH("C4"))
				&& !(PrismUtils.aActionVH(ConstantesPrismCommun.EnumVHTypeCCH.RAS.toString())
						&& PrismUtils.aActionVH(ConstantesPrismCommun.EnumVHTypeCCH.RISK.toString()))) {
			LinearLayout llCch = (LinearLayout) findViewById(R.id.blockBoutonsCCH);
			llCch.setVisibility(View.GONE);
		}
		

        // The inherited salting and blade buttons may be null, hence the check before hiding each
        // one.
        if ((btDeneigement != null) && (!PrismUtils.aActionVH("DEN"))) {
            btDeneigement.setVisibility(View.GONE);
        }

        if ((btSalage != null) && (!PrismUtils.aActionVH("SAL"))) {
            btSalage.setVisibility(View.GONE);
        }



		// Bar handling runs only when the configuration enables it; otherwise no polling thread is
		// started.
		if (ConfigurationControleurFactory.getInstance().isBarreauxEnable()) {
			// Gestion du bouton 'Barreaux'.
			Button bReset = (Button) this.findViewById(R.id.barreaux);
			if (bReset != null) {
				bReset.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), BarreauVHActivity.class);
						startActivity(i);
					}
				});
				bReset.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						// Si aucun barreau n'a été modifié, on affiche un message
						if (PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().getDernierBarreauModifie() != null) {
							// Action long click
							return true;
						} else {
							// Shown only when no bar has been modified yet; with a modified bar
							// the long press is just consumed.
							AfficheMessage.affiche(VhActivity.this, v, PrismUtils.getString(R.string.aucunBarreauModifie));
							return false;
						}
					}
				});
			}
			// Si on a pas encore les barreaux en bases, on grise le bouton.
			if (bReset != null && !BarreauManagerFactory.getInstance(PrismUtils.getPrismContext()).aBarreauEnBase()) {
				// Greyed out with a loading label until run() finds bars and restores the text,
				// colour and enabled state.
				bReset.setEnabled(false);
				bReset.setText(getString(R.string.barreaux) + " : " + getString(R.string.barreauxChargement));
				bReset.setTextColor(getResources().getColor(R.color.bouton_barreau_grise));
			}
			// Demarrage thread
			new Thread(this).start();
			
		}
		// Same registration as the constructor, repeated now that the activity is being created.
		setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
		PrismAndroidActivity.getInstance().setActionPermanenteListener(this);
	}
	
	/**
	 * Looked up on the background thread and read by the UI-thread runnable it posts.
	 */
	Button boutonBarreaux;

	/**
	 * Runs on the thread started in onCreate: polls every 5 seconds until the bar manager reports
	 * bars, then posts one UI update and returns. The button is shown only if the 'barreaux'
	 * action is allowed, but it is re-enabled with its plain label either way.
	 */
	@Override
	public void run() {
		// Attente des barreaux, puis réactivation du bouton 'Barreaux'.
		boutonBarreaux = (Button) this.findViewById(R.id.barreaux);
		
		boolean aBarreau = false;
		do {
			aBarreau = BarreauManagerFactory.getInstance(PrismUtils.getPrismContext()).aBarreau();
			if (aBarreau) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (boutonBarreaux != null) {
							if (PrismUtils.aActionVH("barreaux")) {
								boutonBarreaux.setVisibility(View.VISIBLE);
							} else {
								boutonBarreaux.setVisibility(View.GONE);
							}
							boutonBarreaux.setText(getString(R.string.barreaux));
							boutonBarreaux.setEnabled(true);
							boutonBarreaux.setTextColor(Color.BLACK);
						}
					}
				});
			} else {
				try {
					// An interrupt is only printed and the loop goes on, so the thread ends only
					// once bars are found.
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
					// On recommence.
					ie.printStackTrace();
				}
			}
		} while (!aBarreau);
	}

	/**
	 * Hands the back press to the embedding activity; getParent() is non-null only when this
	 * screen is hosted inside another activity.
	 */
	@Override
	public void onBackPressed() {
		// Le retour est délégué à l'activité parente
		super.getParent().onBackPressed();
	}
	
	/**
	 * Confirmation is asked only for C4 and only when the station setting enables it; every other
	 * value is sent at once.
	 */
	private boolean doitEtreConfirmee(String cch) {
		return PrismUtils.isConfirmationC4() && GLS.egal(cch, "C4");
	}

	/**
	 * The value is sent only on 'yes'; 'no' just closes the dialog and leaves selection and
	 * blinking as they were.
	 */
	private void afficheMessageconfirmationC4(final View v, final String cch, final boolean force) {
		AlertDialog alertDialog = new AlertDialog.Builder(VhActivity.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.titleConfirmC4)
		.setMessage(R.string.messageConfirmC4)
		.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changerCCH(v, cch, force);
			}
		})
		.setNegativeButton(R.string.no, null)
		.create();
		PrismUtils.afficherDialog(VhActivity.this, alertDialog, 250, 30,
				50, 30);
		
	}

	/**
	 * Blinking is stopped first so that restoring the saved background cannot overwrite the colour
	 * toggleButtonSelection sets next; the selection is shown even if the send then finds no
	 * service.
	 */
	public void changerCCH(View v, String cch, boolean force) {
		arreterClignotement();
		toggleButtonSelection(cch);
		envoyerCch(cch, force, v);
	}

	/**
	 * At most one timer runs. Its task runs on the timer thread, finds the block once, and posts
	 * each flip to the UI thread, where views must be changed.
	 */
	public void commencerClignotement() {
		if (timerClignotement == null) {
			timerClignotement = new Timer();
			timerClignotement.schedule(new TimerTask() {
				LinearLayout l;

				@Override
				public void run() {

					if (l == null) {
						l = (LinearLayout) findViewById(R.id.blockBoutonsCCH);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggle();
						}
					});
				}

				// Flips only while the service is absent or reports "NR": one tick saves the
				// background and paints red, the next restores it. Once a real value is known,
				// ticks only log and the timer keeps running until arreterClignotement.
				void toggle() {
					if ((localisationService == null)
							|| (GLS.egal(localisationService.getCch(),
									"NR"))) {
						if (defaultBackGround == null) {
							defaultBackGround = l.getBackground();
							l.setBackgroundDrawable(getResources().getDrawable(
									R.color.red));
						} else {
							l.setBackgroundDrawable(defaultBackGround);
							defaultBackGround = null;
						}
					} else {
						Log.v(LOGCAT_TAG, "On ne fait pas clicnoter car les conditions CCH on été renseignées.");
					}
				}

			}, DELAI_CLIGNOTEMENT, DELAI_CLIGNOTEMENT);
		}
	}

	/**
	 * Cancels the timer and, if it stopped in the red phase, restores the saved background so the
	 * block is not left red.
	 */
	public void arreterClignotement() {
		if (timerClignotement != null) {
			timerClignotement.cancel();
			timerClignotement = null;
		}
		if (defaultBackGround != null) {
			LinearLayout l = (LinearLayout) findViewById(R.id.blockBoutonsCCH);
			l.setBackgroundDrawable(defaultBackGround);
			defaultBackGround = null;
		}
	}

	/**
	 * With a service, builds the forced or changed text followed by the tag (e.g. the changed text
	 * then "C2"), shows it, stores it as a comment, then sets the value with the forced flag.
	 * Without a service nothing is sent: the four buttons are enabled and blinking starts.
	 */
	private void envoyerCch(String cchTag, boolean forcee, View vue) {

		if (localisationService != null) {
			StringBuilder message = new StringBuilder()
					.append(forcee ? getString(R.string.msgCChForcees)
							: getString(R.string.msgCChChangees)).append(cchTag);

			AfficheMessage.affiche(PrismUtils.getPrismContext(), vue,
					message.toString());

			localisationService.ajoutCommentaire(message.toString());
			localisationService.setCch(cchTag, forcee);
		} else {
			Log.e(LOGCAT_TAG,
					"L'activité de VH n'a pu se connecter au service de localisation pour envoyer CCH");

			// Re-autoriser le clic sur les boutons VH

			boutonC1.setEnabled(true);
			boutonC2.setEnabled(true);
			boutonC3.setEnabled(true);
			boutonC4.setEnabled(true);
			commencerClignotement();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Binding on each resume pairs with the unbind in onPause.
		connectLocalisationService();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unbinds through the application context, the same context used to bind in
		// connectLocalisationService.
		getApplicationContext().unbindService(connLocalisation);
		// Blinking resumes after the next bind, through serviceConnecte, if the value is still "NR".
		arreterClignotement();
		// Cleared on pause so click handlers treat the screen as disconnected until
		// the next bind in onResume.
		localisationService = null;
	}

	@Override
	protected void connectLocalisationService() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					LocalisationService.class);
			// A false return or an exception is only logged; the screen stays usable without a
			// service.
			if (!getApplicationContext().bindService(intent, connLocalisation,
					Context.BIND_AUTO_CREATE)) {
				Log.e(LOGCAT_TAG, "Impossible de bind le service.");
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service.", e);
		}

	}

	/**
	 * Met à jour l'interface graphique (séléction du bouton CCH correspondant)
	 * à partir des valeurs du service de localisation
	 */
	private void updateUiDepuisService() {
		// Blinking starts while the service has no value ("NR"); getCch() must be non-null because
		// equals is called on it.
		if (localisationService.getCch().equals("NR")) {
			commencerClignotement();
		}
		String cch = localisationService.getCch();
		toggleButtonSelection(cch);
	}

	/**
	 * Each button whose tag equals the value gets its selected image and sets the block colour;
	 * the others get their plain image. Matching uses tags, so in RAS/RISK mode RAS shows C1's
	 * images. With no match, e.g. "NR", all are plain and the background is left unchanged.
	 */
	private void toggleButtonSelectionPortrait(String cch) {
		LinearLayout llb = (LinearLayout) findViewById(R.id.blockBoutonsCCH);
		if (boutonC1.getTag().equals(cch)) {
			boutonC1.setImageResource(R.drawable.vhc1selected);
			llb.setBackgroundResource(R.color.vh_c1);
		} else {
			boutonC1.setImageResource(R.drawable.vhc1);
		}
		if (boutonC2.getTag().equals(cch)) {
			boutonC2.setImageResource(R.drawable.vhc2selected);
			llb.setBackgroundResource(R.color.vh_c2);
		} else {
			boutonC2.setImageResource(R.drawable.vhc2);
		}
		if (boutonC3.getTag().equals(cch)) {
			boutonC3.setImageResource(R.drawable.vhc3selected);
			llb.setBackgroundResource(R.color.vh_c3);
		} else {
			boutonC3.setImageResource(R.drawable.vhc3);
		}
		if (boutonC4.getTag().equals(cch)) {
			boutonC4.setImageResource(R.drawable.vhc4selected);
			llb.setBackgroundResource(R.color.vh_c4);
		} else {
			boutonC4.setImageResource(R.drawable.vhc4);
		}
	}

	/**
	 * Any orientation other than portrait uses the landscape images.
	 */
	private void toggleButtonSelection(String cch) {
		final int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			toggleButtonSelectionPortrait(cch);
		} else {
			toggleButtonSelectionPaysage(cch);
		}
	}

	/**
	 * Same matching rule as the portrait variant, using the '_l' landscape drawables.
	 */
	private void toggleButtonSelectionPaysage(String cch) {
		LinearLayout llb = (LinearLayout) findViewById(R.id.blockBoutonsCCH);
		if (boutonC1.getTag().equals(cch)) {
			boutonC1.setImageResource(R.drawable.vhc1_lselected);
			llb.setBackgroundResource(R.color.vh_c1);
		} else {
			boutonC1.setImageResource(R.drawable.vhc1_l);
		}
		if (boutonC2.getTag().equals(cch)) {
			boutonC2.setImageResource(R.drawable.vhc2_lselected);
			llb.setBackgroundResource(R.color.vh_c2);
		} else {
			boutonC2.setImageResource(R.drawable.vhc2_l);
		}
		if (boutonC3.getTag().equals(cch)) {
			boutonC3.setImageResource(R.drawable.vhc3_lselected);
			llb.setBackgroundResource(R.color.vh_c3);
		} else {
			boutonC3.setImageResource(R.drawable.vhc3_l);
		}
		if (boutonC4.getTag().equals(cch)) {
			boutonC4.setImageResource(R.drawable.vhc4_lselected);
			llb.setBackgroundResource(R.color.vh_c4);
		} else {
			boutonC4.setImageResource(R.drawable.vhc4_l);
		}
	}

	@Override
	public void init() {
	}

	/**
	 * Gives the inherited salting logic the salting and blade buttons of this layout.
	 */
	@Override
	public Button getBoutonsSalage() {
		return (Button) this.findViewById(R.id.etatSalage);
	}

	@Override
	public Button getBoutonsDeneigement() {
		return (Button) this.findViewById(R.id.etatLame);
	}

	@Override
	protected void serviceConnecte() {
		// Runs when the service connection is reported, so selection and blinking follow the
		// service's current value.
		updateUiDepuisService();
	}

	@Override
	public void setActionPermanente(Button actionPermanente) {
		// Hidden unless the 'etatvh' nature is configured and allowed. The handlers read the main
		// activity's button tag at click time, so one button serves road survey or waypoint
		// validation as its tag changes.
		this.actionPermanente = actionPermanente;
		// Si la nature n'est pas configurée ou la VH n'a pas droit, on affiche rien
		if (PrismUtils.getNature("etatvh") == null
				|| !PrismUtils.aActionVH("etatvh")) {
			actionPermanente.setVisibility(View.GONE);
		} else {
			actionPermanente.setVisibility(View.VISIBLE);
			
			actionPermanente.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), ActionPermanenteView.TAG_ETAT_VH)) {
						ActionUtils.creationEvenement(PrismAndroidActivity.getInstance(), "etatvh");
					} else if (GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), "pointPassage")) {
						// Validation du point de passage
						PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().actionValidationPointPassage();
					}
				}
			});
			actionPermanente.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the waypoint mode reacts to a long press; the press is consumed in
					// every mode.
					if(GLS.egal(PrismAndroidActivity.getInstance().getActionPermanente().getTag(), ActionPermanenteView.TAG_POINT_PASSAGE)) {
						// Validation du point de passage par clic long
						PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().actionValidationPointPassageClicLong();
					}
					return true;
				}
			});
		}		
	}
	
	/**
	 * Speed severity above 5 sets the south area and this button's height to 600, otherwise 300:
	 * severity 6 gives 600 and 5 gives 300. For waypoints, severity 1 switches to the waypoint
	 * view and any other value to road survey, each only if the tag is not already that mode, so
	 * repeated notices do not rebuild the view.
	 */
	@Override
	public void notifyAction(ACTION_TYPE type, int severity, String message, Object o) {
		// Quand la vitesse augmente, on augmente la taille du bouton.
		if (type == ACTION_TYPE.SPEED) {
			if (severity > 5) {
				PrismAndroidActivity.getInstance().updateViewSouth(600);
				actionPermanente.getLayoutParams().height = 600;	
			} else {
				PrismAndroidActivity.getInstance().updateViewSouth(300);
				actionPermanente.getLayoutParams().height = 300;
			}
		} else if (type == ACTION_TYPE.POINT_PASSAGE){
			if (severity == 1) {
				// On est dans un nouveau point particulier
				if (!GLS.egal(PrismAndroidActivity.getInstance().getActionPermanenteView().getButtonView().getTag(), ActionPermanenteView.TAG_POINT_PASSAGE)) {	
					PrismAndroidActivity.getInstance().getActionPermanenteView().initVuePointParticulier(message);
				}
			} else {
				// Sinon, vue de relevé de l'état de la chaussée
				if (!GLS.egal(PrismAndroidActivity.getInstance().getActionPermanenteView().getButtonView().getTag(), "etatvh")) {
					PrismAndroidActivity.getInstance().getActionPermanenteView().initVueVhReleveChaussee();
				}
			}
		}
	}

	/**
	 * Portrait and landscape use the same drawables for every salting and blade state below.
	 */
	@Override
	protected int getImageAucunSalagePaysage() {
		return R.drawable.no_salage_3_s;
	}

	@Override
	protected int getImageAucunSalagePortrait() {
		return R.drawable.no_salage_3_s;
	}

	@Override
	protected int getImageLameBaisseePaysage() {
		return R.drawable.lame_baissee_3_s;
	}

	@Override
	protected int getImageLameBaisseePortrait() {
		return R.drawable.lame_baissee_3_s;
	}

	@Override
	protected int getImageLameReleveePaysage() {
		return R.drawable.lame_relevee_3_s;
	}

	@Override
	protected int getImageLameReleveePortrait() {
		return R.drawable.lame_relevee_3_s;
	}

	@Override
	protected int getImageSalageEnCoursPaysage() {
		return R.drawable.salage_en_cours_3_s;
	}

	@Override
	protected int getImageSalageEnCoursPortrait() {
		return R.drawable.salage_en_cours_3_s;
	}
}

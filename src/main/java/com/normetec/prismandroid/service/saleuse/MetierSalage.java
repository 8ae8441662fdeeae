/*
 * Base screen for manual snow-blade and salting controls, tying two buttons to a bound location
 * service. setContentView gets the buttons from the subclass, syncs the blade and salting states,
 * then wires their listeners. Binding through connLocalisation sets manual salting on the service
 * and resyncs before the subclass hook runs. A press sends the new state to the service, then
 * passes an action id to ActionUtils.lancer; action maps those ids to the button updates, which
 * set etatLame and etatSalage. Both values are saved and restored when the activity is recreated.
 */
package com.normetec.prismandroid.service.saleuse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.evenements.ActionEnCours;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

public abstract class MetierSalage extends Activity implements ActionEnCours {

	/**
	 * Bundle keys used to carry the blade and salting states across activity recreation.
	 */
	private static final String ETAT_LAME = "etatLame";
	private static final String ETAT_SALAGE = "etatSalage";
	/**
	 * Blade state: 0 raised, 1 lowered, -1000 undefined; majEtatLame ignores any other value.
	 */
	private int etatLame = -1000;
	/**
	 * Salting state: 0 none, 1000 salting, -1000 undefined; majEtatSalageManuel ignores any other
	 * value.
	 */
	private int etatSalage = -1000;
	public static final String LOGCAT_TAG = "MetierSalage";
	protected Button btDeneigement, btSalage;

	protected LocalisationService.LocalisationBinder localisationService;
	public static final int ACTION_LAME_BAISSEE = 0;
	public static final int ACTION_LAME_RELEVEE = 1;
	public static final int ACTION_SALAGE = 2;
	public static final int ACTION_PAS_SALAGE = 3;
	/**
	 * When false, majDonneesManuelles does nothing and onSaveInstanceState skips the salting
	 * state.
	 */
	protected boolean salageManuel;
	/**
	 * Set and cleared through the ActionEnCours methods at the end of the class.
	 */
	private boolean actionEnCours;

	protected final ServiceConnection connLocalisation = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			// Clearing the binder makes the next testServiceLocalisation call attempt a
			// reconnection.
			localisationService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			localisationService = (LocalisationService.LocalisationBinder) binder;
			// Manual salting is switched on in the service only when PrismUtils reports that the
			// spreader is not used.
			MetierSalage.this.localisationService.activationSalageManuelle(!PrismUtils.estSaleuseUtilisee());
			// The states are synced from the fresh binder before the subclass hook runs, so the
			// hook sees up-to-date buttons.
			majDonneesManuelles();
			serviceConnecte();

		}
	};

	protected abstract int getImageLameBaisseePortrait();

	protected abstract int getImageLameBaisseePaysage();

	protected abstract int getImageLameReleveePortrait();

	protected abstract int getImageLameReleveePaysage();

	protected abstract int getImageSalageEnCoursPortrait();

	protected abstract int getImageSalageEnCoursPaysage();

	protected abstract int getImageAucunSalagePortrait();

	protected abstract int getImageAucunSalagePaysage();

	protected abstract void serviceConnecte();

	protected abstract void connectLocalisationService();

	@Override
	public void setContentView(int layoutResID) {

		// The layout must be in place before the subclass can find the buttons, and both buttons
		// must be set before majDonneesManuelles and initActionsBoutons use them.
		super.setContentView(layoutResID);
		btDeneigement = getBoutonsDeneigement();
		btSalage = getBoutonsSalage();
		majDonneesManuelles();
		initActionsBoutons();

	}

	public abstract Button getBoutonsDeneigement();

	public abstract Button getBoutonsSalage();

	public void initActionsBoutons() {
		// With "mce.esh.cliclong" true (default false), only a long press acts and a short press
		// shows a hint; bold text marks this mode.
		if (PrismUtils.getBooleanConfig("mce.esh.cliclong", false)) {
			btDeneigement.setTypeface(null, Typeface.BOLD);
			// BOUTON LAME
			btDeneigement.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View vue) {
					boolean appuyeGrandDeneigement = true;
					if (testServiceLocalisation()) {
						// Toggle: when lowered (1) the press raises the blade; when raised (0) or
						// undefined (-1000) it lowers it.
						if (etatLame == 1) {
							appuyeGrandDeneigement = false;
						}
						// true asks the service to lower the blade, false to raise it.
						localisationService.changerPositionLame(appuyeGrandDeneigement);
						if (appuyeGrandDeneigement) {
							// The long-press path passes 200 as the last argument where the other
							// paths pass 500.
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_LAME_BAISSEE, getString(R.string.lameBaissee), btDeneigement, getString(R.string.lameBaissee), Toast.LENGTH_SHORT,
									200);

						} else {
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_LAME_RELEVEE, getString(R.string.lameRelevee), btDeneigement, getString(R.string.lameRelevee), Toast.LENGTH_SHORT,
									200);
						}
					} else {
						Toast.makeText(MetierSalage.this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
					}
					// Returning true consumes the long press, so the click listener set below does
					// not fire as well.
					return true;
				}
			});
			btDeneigement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					AfficheMessage.affiche(MetierSalage.this, btDeneigement, getString(R.string.msglamecliclong), 500);
				}
			});
		} else {
			btDeneigement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					boolean appuyeGrandDeneigement = true;
					if (testServiceLocalisation()) {
						if (etatLame == 1) {
							appuyeGrandDeneigement = false;
						}
						localisationService.changerPositionLame(appuyeGrandDeneigement);
						if (appuyeGrandDeneigement) {
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_LAME_BAISSEE, getString(R.string.lameBaissee), btDeneigement, getString(R.string.lameBaissee), Toast.LENGTH_SHORT, 500);

						} else {
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_LAME_RELEVEE, getString(R.string.lameRelevee), btDeneigement, getString(R.string.lameRelevee), Toast.LENGTH_SHORT,
									500);
						}
					} else {
						Toast.makeText(MetierSalage.this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		if (PrismUtils.getBooleanConfig("mce.esh.cliclong", false)) {
			btSalage.setTypeface(null, Typeface.BOLD);

			// BOUTON SALAGE
			btSalage.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View vue) {
					if (testServiceLocalisation()) {
						// Only an explicit 1000 switches salting off (sends 0); 0 or -1000 both
						// switch it on (sends 1000).
						if (etatSalage == 1000) {
							localisationService.changerEtatSalageManuel(0);
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_PAS_SALAGE, getString(R.string.pasdesalage), btSalage, getString(R.string.pasdesalage), Toast.LENGTH_SHORT, 500);
						} else {
							localisationService.changerEtatSalageManuel(1000);
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_SALAGE, getString(R.string.salageencours), btSalage, getString(R.string.salageencours), Toast.LENGTH_SHORT,
									500);

						}
					} else {
						Toast.makeText(MetierSalage.this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
			btSalage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					AfficheMessage.affiche(MetierSalage.this, btSalage, getString(R.string.msgsalagecliclong), 500);
				}
			});
		} else {
			btSalage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					if (testServiceLocalisation()) {
						if (etatSalage == 1000) {
							localisationService.changerEtatSalageManuel(0);
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_PAS_SALAGE, getString(R.string.pasdesalage), btSalage, getString(R.string.pasdesalage), Toast.LENGTH_SHORT, 500);
						} else {
							localisationService.changerEtatSalageManuel(1000);
							ActionUtils.lancer(MetierSalage.this, MetierSalage.this, ACTION_SALAGE, getString(R.string.salageencours), btSalage, getString(R.string.salageencours), Toast.LENGTH_SHORT, 500);

						}
					} else {
						Toast.makeText(MetierSalage.this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The blade state is always saved; the salting state only in manual mode, which
		// onRestoreInstanceState detects through containsKey.
		outState.putInt(ETAT_LAME, etatLame);
		if (salageManuel) {
			outState.putInt(ETAT_SALAGE, etatSalage);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to the current field value if the key is absent, then redraws the blade
		// button.
		etatLame = savedInstanceState.getInt(ETAT_LAME, etatLame);
		majEtatLame(etatLame);
		if (savedInstanceState.containsKey(ETAT_SALAGE)) {
			etatSalage = savedInstanceState.getInt(ETAT_SALAGE, etatSalage);
			majEtatSalageManuel(etatSalage);
		}
	}

	public boolean testServiceLocalisation() {
		try {
			if (localisationService == null) {
				// Reconnection errors are caught and logged so a click handler never throws; the
				// result then depends only on whether the binder is set.
				connectLocalisationService();
			}
		} catch (Exception e) {
			Log.e("SALAGE ACTIVITY", "erreur reconnexion service loc", e);
		}
		// true only when a binder is available once the attempt returns.
		return localisationService != null;
	}

	/**
	 * Applies the display update for one of the four action ids; unknown ids do nothing and false
	 * is always returned.
	 */
	public boolean action(int actionId, Object object) {
		switch (actionId) {
		case ACTION_LAME_BAISSEE:
			lameBaissee();
			break;
		case ACTION_LAME_RELEVEE:
			lameRelevee();
			break;
		case ACTION_SALAGE:
			salageEnCours();
			break;
		case ACTION_PAS_SALAGE:
			pasDeSalage();
			break;
		default:
			break;
		}
		return false;
	}

	private void majDonneesManuelles() {
		if (salageManuel) {
			// If the service is unreachable, both states fall back to -1000, which shows the
			// raised or no-salting look.
			if (testServiceLocalisation()) {
				etatLame = localisationService.getEtatLame();
				if (salageManuel) {
					etatSalage = localisationService.getEtatSalageManuel();
				}
			} else {
				etatLame = -1000;
				if (salageManuel) {
					etatSalage = -1000;
				}
			}

			// Redrawing also writes the field again through the state helpers, so the display and
			// the field end up matching.
			majEtatLame(etatLame);
		}
		if (salageManuel) {
			majEtatSalageManuel(etatSalage);
		}

	}

	/**
	 * Turns a stored blade state into its button look; for example 1 calls lameBaissee, which sets
	 * the lowered text and icon.
	 */
	private void majEtatLame(int nouvelEtat) {
		switch (nouvelEtat) {
		case 0:
			lameRelevee();

			break;
		case 1:
			lameBaissee();

			break;
		case -1000:
			positionLameNonDefinie();

			break;

		default:
			break;
		}
	}

	private void majEtatSalageManuel(int nouvelEtat) {
		switch (nouvelEtat) {
		case 0:
			pasDeSalage();

			break;
		case 1000:
			salageEnCours();

			break;
		case -1000:
			salageManuelNonDefini();

			break;

		default:
			break;
		}
	}

	private void positionLameNonDefinie() {
		// The service is told the position is unknown when it is bound; the button still shows the
		// raised look while etatLame stays at -1000.
		if (localisationService != null) {
			localisationService.changerPositionLameNonDefinie();
		}
		btDeneigement.setText(getString(R.string.lameRelevee));
		setIconButton(btDeneigement, getImageLameReleveePortrait(), getImageLameReleveePaysage());

		etatLame = -1000;

	}

	private void salageManuelNonDefini() {
		// Same pattern as positionLameNonDefinie: the service is updated if bound, the no-salting
		// look is shown, and the state stays at -1000.
		if (localisationService != null) {
			localisationService.changerEtatSalageManuelNonDefini();
		}
		btSalage.setText(getString(R.string.pasdesalage));
		setIconButton(btSalage, getImageAucunSalagePortrait(), getImageAucunSalagePaysage());

		etatSalage = -1000;
	}

	private void lameBaissee() {
		btDeneigement.setText(getString(R.string.lameBaissee));
		setIconButton(btDeneigement, getImageLameBaisseePortrait(), getImageLameBaisseePaysage());

		etatLame = 1;
	}

	private void salageEnCours() {
		btSalage.setText(getString(R.string.salageencours));
		setIconButton(btSalage, getImageSalageEnCoursPortrait(), getImageSalageEnCoursPaysage());

		etatSalage = 1000;
	}

	/**
	 * In portrait the icon goes above the text, otherwise to its left; 0 in the other slots means
	 * no drawable there.
	 */
	private void setIconButton(Button bouton, int likePortrait, int likePaysage) {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bouton.setCompoundDrawablesWithIntrinsicBounds(0, likePortrait, 0, 0);
		} else {
			bouton.setCompoundDrawablesWithIntrinsicBounds(likePaysage, 0, 0, 0);
		}
	}

	private void pasDeSalage() {
		btSalage.setText(getString(R.string.pasdesalage));
		setIconButton(btSalage, getImageAucunSalagePortrait(), getImageAucunSalagePaysage());
		// The field is set after the view update, so the next press sends 1000.
		etatSalage = 0;
	}

	private void lameRelevee() {
		setIconButton(btDeneigement, getImageLameReleveePortrait(), getImageLameReleveePaysage());
		btDeneigement.setText(getString(R.string.lameRelevee));
		// Setting 0 makes the next blade press lower the blade.
		etatLame = 0;

	}

	public void setActionEnCours() {
		actionEnCours = true;

	}

	@Override
	public boolean aActionEnCours() {
		return actionEnCours;
	}

	@Override
	public void setActionTerminee() {
		actionEnCours = false;

	}

}

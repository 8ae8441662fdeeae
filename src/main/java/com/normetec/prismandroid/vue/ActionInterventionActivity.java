/*
 * Drives the step-by-step recording of one intervention on a tablet screen: where the alert came
 * from, start, arrival on site, departure and end. Each step is handled by selectionnerAction,
 * which stores the time under the step's name in the controller's shared actions map, updates the
 * step button, edits the current event and writes a comment to the bound localisation service. The
 * current step lives in etatIntervention, is mirrored into that same map under ETAT_INTERVENTION,
 * and clicActionEnCours advances it while miseAJourEtatInformation redraws the buttons from it.
 * Comments written before the service is bound are held in two parallel lists and sent when the
 * binding completes. Dialogs shown at departure and end decide whether to resume a patrol or
 * on-call duty, start a new intervention, stay active or quit the application.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.neogls.prismandroid.R;

import gls.outils.GLS;
import gls.outils.GLSDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The controller's getActionsInterventions() map, not this instance, holds the recorded times and
 * step, so a recreated activity picks up where the previous one stopped.
 */
public class ActionInterventionActivity extends Activity {
	public static final String LOGCAT_TAG = "ActInterActivity";
	/**
	 * Binder to the localisation service; null between onPause and the next onServiceConnected,
	 * which is what sends comments to the pending lists.
	 */
	private LocalisationService.LocalisationBinder localisationService;
	/**
	 * Comments waiting for the service; index i here always pairs with index i in
	 * horodatagesEnAttente, since both lists are appended and cleared together.
	 */
	private final List<String> commentairesEnAttente = new ArrayList<String>();
	/**
	 * Capture times of the pending comments, kept so a late send still carries the moment the step
	 * was recorded.
	 */
	private final List<Long> horodatagesEnAttente = new ArrayList<Long>();
	private Spinner spinnerCommentaireIntervention;
	private EditText commentaire;

	private TextView tvTitre;
	private TextView tvLibelleEtatIntervention;

	private Button bValiderCommentaire;

	private Button bProvenance;
	private Button bDebutIntervention;
	private Button bReprise;
	private Button bDepart;
	private Button bNouvelleIntervention;
	private Button bActionEnCours;
	private Button bFicheEvenement;
	private Button bAnnuleIntervention;
	private Button bReleve;
	private Button bArrivee;
	private Button bFinIntervention;

	private LinearLayout l0;
	private LinearLayout l1;
	private LinearLayout l2;
	private LinearLayout layoutApresIntervention;

	/**
	 * Current step, one of the ETAT_ constants or -1; -1 is handled exactly like
	 * ETAT_CHOIX_PROVENANCE by both switch statements.
	 */
	private int etatIntervention;
	public static final int ETAT_CHOIX_PROVENANCE = 0;
	public static final int ETAT_DEPART_INTERVENTION = 1;
	public static final int ETAT_ARRIVEE_SUR_SITE = 2;
	public static final int ETAT_DEPART_DU_SITE = 3;
	public static final int ETAT_REPRISE = 4;
	public static final int ETAT_FIN_INTERVENTION = 5;
	public static final int ETAT_RETOUR_CENTRE = 6;
	/**
	 * Jumps to 10 rather than following 6; only afficherDialogQuitter sets it, and the next
	 * main-button click then starts a new intervention.
	 */
	public static final int ETAT_NOUVELLE_INTERVENTION = 10;

	/**
	 * Key used both in the saved-instance bundle and in the shared actions map.
	 */
	public static final String ETAT_INTERVENTION = "etatIntervention";

	private static final int TAG_DATE = 1;

	public ActionInterventionActivity() {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionsinterventionactivity);

		bProvenance = (Button) findViewById(R.id.boutonProvenanceInformation);
		bDebutIntervention = (Button) findViewById(R.id.boutonDebutIntervention);
		bReprise = (Button) findViewById(R.id.boutonReprisePatrouille);
		bDepart = (Button) findViewById(R.id.boutonDepartDuSite);
		bNouvelleIntervention = (Button) findViewById(R.id.boutonNouvelleIntervention);
		bActionEnCours = (Button) findViewById(R.id.boutonActionEnCours);
		bFicheEvenement = (Button) findViewById(R.id.boutonFicheEvenement);
		bAnnuleIntervention = (Button) findViewById(R.id.boutonAnnulerIntervention);
		bReleve = (Button) findViewById(R.id.boutonReleveIntervention);
		bArrivee = (Button) findViewById(R.id.boutonArriveeSurSite);
		bFinIntervention = (Button) findViewById(R.id.boutonFinIntervention);

		tvTitre = (TextView) findViewById(R.id.textViewTitreIntervention);

		layoutApresIntervention = (LinearLayout) findViewById(R.id.l3);
		l0 = (LinearLayout) findViewById(R.id.l0);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);

		// Restores the step from the shared map, with -1 passed as the fallback so a first visit
		// starts with no step recorded.
		etatIntervention = GLS.getInt(IdentificationControleurFactory.getInstance().getActionsInterventions().get(
				ETAT_INTERVENTION), -1);
		// Three start-up paths: steps configured with provenance already known or set to
		// automatic, steps configured but provenance still to ask, or no steps configured at all.
		if (!PrismUtils.aAucuneActionIntervention()) {
			if (IdentificationControleurFactory.getInstance().isProvenanceInformationSelectionnee()
					|| PrismUtils.aActionIntervention("saisieDeclenchementAutomatique")) {

				// First entry with automatic provenance: the state is set to
				// ETAT_DEPART_INTERVENTION so that clicActionEnCours immediately records the start
				// step and moves on to ETAT_ARRIVEE_SUR_SITE.
				if (etatIntervention == -1) {
					IdentificationControleurFactory.getInstance().setProvenanceInformationSelectionnee(true);
					etatIntervention = ETAT_DEPART_INTERVENTION;
					clicActionEnCours();
					if (PrismUtils.aActionIntervention("choixIntervention")) {
						PrismUtils.aInterventionEnCours();
					}
				} else if (etatIntervention == ETAT_ARRIVEE_SUR_SITE) {
					if (PrismUtils.aActionIntervention("choixIntervention")) {
						if (!PrismUtils.aInterventionEnCours()) {
							PrismUtils.afficherChoixInterventions(this, PrismUtils
									.aActionIntervention("guidage"), false, true);
						}
					}

				}
			} else {
				// Provenance not yet asked: clicActionEnCours opens the provenance picker and then
				// moves to the start or arrival step.
				etatIntervention = ETAT_CHOIX_PROVENANCE;
				clicActionEnCours();
			}
		} else {
			// With no steps configured the provenance and arrival times are both recorded right
			// away: the provenance stamp here, then clicActionEnCours in state
			// ETAT_ARRIVEE_SUR_SITE calls arriveeSurSite(null), which moves on to
			// ETAT_DEPART_DU_SITE.
			selectionnerAction(bProvenance, null, null, "dateDeclenchementIntervention");
			IdentificationControleurFactory.getInstance().setProvenanceInformationSelectionnee(true);
			etatIntervention = ETAT_ARRIVEE_SUR_SITE;
			clicActionEnCours();
		}
		// Redraws the buttons for whichever state the branches above left.
		miseAJourEtatInformation();

		bAnnuleIntervention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				afficherDialogAnnulerIntervention();

			}
		});
		// When optional patrol parameters exist, a short press edits those parameters and the
		// relief confirmation moves to a long press; otherwise a short press asks for the relief
		// directly.
		if (isAfficheActionReleve()) {
			if (!GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels())) {
				bReleve.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						afficherDialogReleveIntervention();
						return true;
					}
				});
				bReleve.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SaisieParametres.saisieParametresOptionsModule();

					}
				});
				bReleve.setText(R.string.libelleAgentsReleveIntervention);
			} else {
				bReleve.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						afficherDialogReleveIntervention();

					}
				});
				bReleve.setText(R.string.libelleReleveIntervention);
			}
		}
		// Long-click mode swaps the gestures: a long press advances immediately while a short
		// press asks for confirmation first, and the bold label marks that mode.
		if (PrismUtils.estClicLong("mce.intervention.cliclong")) {
			bActionEnCours.setTypeface(null, Typeface.BOLD);
			bActionEnCours.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					clicActionEnCours();
					return true;
				}

			});
			bActionEnCours.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					afficherDialogActionEnCours(bActionEnCours.getText().toString());
				}
			});
		} else {
			bActionEnCours.setTypeface(null, Typeface.NORMAL);
			bActionEnCours.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clicActionEnCours();

				}
			});
		}

		bFicheEvenement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no intervention attached, pressing the event button lets the user pick one
				// instead of opening a form.
				if (PrismUtils.aInterventionEnCours()) {
					ouvrirFiche();
				} else {
					choixIntervention(false);
				}

			}
		});
		// A long press detaches the current intervention both on screen and in PrismUtils.
		bFicheEvenement.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				effacerInformationIntervention();
				PrismUtils.effacerEvenementInterventionEnCours();
				return true;
			}
		});
		bNouvelleIntervention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				nouvelleInterventionAvecSaisieParametres();

			}
		});
		bProvenance.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				choixProvenance(true);

				return true;
			}
		});
		// Long presses on the step buttons open a date-time picker; the step methods called with a
		// non-null Calendar only record that time and never advance etatIntervention.
		bReprise.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new ChoixDateHeure(ActionInterventionActivity.this) {
					@Override
					public void action(Calendar cal) {
						reprisePatrouille(cal);
					}
				};

				return true;

			}
		});

		bArrivee.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						new ChoixDateHeure(ActionInterventionActivity.this) {
							@Override
							public void action(Calendar cal) {
								arriveeSurSite(cal);
							}
						};

						return true;
					}
				});
		bDebutIntervention.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new ChoixDateHeure(ActionInterventionActivity.this) {
					@Override
					public void action(Calendar cal) {
						debutIntervention(cal);
					}
				};

				return true;

			}
		});
		// A short press ends the intervention with the current time and quits; the long press
		// below does the same with a chosen time.
		bFinIntervention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finIntervention(null);

			}
		});
		bFinIntervention.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						new ChoixDateHeure(ActionInterventionActivity.this) {
							@Override
							public void action(Calendar cal) {
								finIntervention(cal);
							}
						};

						return true;
					}
				});
		bDepart.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new ChoixDateHeure(ActionInterventionActivity.this) {
					@Override
					public void action(Calendar cal) {
						departDuSite(cal);
					}
				};
				return true;
			}
		});
		// The patrol-resume button is shown only while a patrol is in progress and the
		// dateDebutPatrouille step is configured; onResume applies the same rule again.
		if (!IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
			bReprise.setVisibility(View.GONE);
		} else {
			if (!PrismUtils.aActionIntervention("dateDebutPatrouille")) {
				bReprise.setVisibility(View.GONE);
			} else {
				bReprise.setVisibility(View.VISIBLE);
			}
		}
		tvTitre.setText(R.string.titreIntervention);

		// Runs last so step buttons whose action is not configured are hidden after the listeners
		// are attached.
		gestionAffichageActions();
	}

	/**
	 * Opens the current intervention's form without repositioning.
	 */
	protected void ouvrirFiche() {
		ouvrirFiche(false);
	}

	/**
	 * Delegates to ActionUtils with bFicheEvenement, passing whether the event location should be
	 * repositioned.
	 */
	protected void ouvrirFiche(boolean repositionnement) {
		ActionUtils.modificationEvenement(ActionInterventionActivity.this, PrismUtils.getInterventionEnCours(),
				bFicheEvenement, repositionnement);
	}

	/**
	 * Reads the visibility set in onCreate and onResume, so it is true only while bReprise is
	 * shown.
	 */
	private boolean aActionPatrouille() {
		return (bReprise.getVisibility() == View.VISIBLE);
	}

	/**
	 * The relief button appears when the releve action is configured, or when the agents action is
	 * configured together with optional patrol parameters.
	 */
	private boolean isAfficheActionReleve() {
		if (PrismUtils.aActionIntervention("releve")) {
			return true;
		}
		if (PrismUtils.aActionIntervention("agents")) {
			if (!GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each step button is visible only when its action name is configured; bReprise is handled
	 * elsewhere, and bFinIntervention can be hidden again by afficherInterfaceSuiteIntervention.
	 */
	private void gestionAffichageActions() {
		bProvenance.setVisibility(PrismUtils.aActionIntervention("dateDeclenchementIntervention") ? View.VISIBLE
				: View.GONE);

		bDebutIntervention.setVisibility(PrismUtils.aActionIntervention("dateDebutIntervention") ? View.VISIBLE
				: View.GONE);
		bArrivee.setVisibility(PrismUtils.aActionIntervention("dateArriveeSite") ? View.VISIBLE
				: View.GONE);
		bDepart.setVisibility(PrismUtils.aActionIntervention("dateDepartSite") ? View.VISIBLE
				: View.GONE);

		bReleve.setVisibility(isAfficheActionReleve() ? View.VISIBLE : View.GONE);
		bFinIntervention.setVisibility(PrismUtils.aActionIntervention("dateFinIntervention")?
				View.VISIBLE:View.GONE);

	}

	/**
	 * Shortcut that keeps the follow-up choice of intervention enabled.
	 */
	public void choixProvenance(boolean avecDate) {
		choixProvenance(avecDate, true);
	}

	/**
	 * With a date the user picks a time first, then a provenance; an empty or null provenance
	 * abandons the whole step, whereas without a date an empty or null choice is still recorded as
	 * an empty string.
	 */
	public void choixProvenance(boolean avecDate, final boolean choixIntervention) {
		if (avecDate) {
			new ChoixDateHeure(ActionInterventionActivity.this) {

				@Override
				public void action(final Calendar cal) {
					new ChoixProvenance(ActionInterventionActivity.this) {
						@Override
						public void action(String provenance) {
							if (provenance == null || provenance.isEmpty()) {
								return;
							}
							choixProvenance(cal, provenance, choixIntervention);
						}
					};
				}
			};
		} else {
			new ChoixProvenance(ActionInterventionActivity.this) {

				@Override
				public void action(String categProvenance) {
					if (categProvenance == null || categProvenance.isEmpty()) {
						choixProvenance(null, "", choixIntervention);
					} else {
						choixProvenance(null, categProvenance, choixIntervention);
					}
				}
			};
		}

	}

	/**
	 * Saves the provenance category in the shared map under declenchementIntervention and stamps
	 * the step; the intervention list is offered only for a live stamp (cal null) and only when
	 * none is attached yet.
	 */
	public void choixProvenance(Calendar cal, String categProvenance, boolean choixIntervention) {
		IdentificationControleurFactory.getInstance().getActionsInterventions().put("declenchementIntervention",
				categProvenance);
		selectionnerAction(bProvenance, cal, categProvenance, "dateDeclenchementIntervention");
		if (cal == null) {
			if (choixIntervention) {
				if (PrismUtils.aActionIntervention("choixIntervention")) {
					if (!PrismUtils.aInterventionEnCours()) {
						// Guidance is offered here only when there is no start step, since
						// debutIntervention offers it itself when that step exists.
						boolean guidage = !PrismUtils.aActionIntervention("dateDebutIntervention") &&
								PrismUtils.aActionIntervention("guidage");
						PrismUtils.afficherChoixInterventions(this, guidage, false, true);
					}
				}
			}
		}
		// The first provenance choice refreshes the display before the flag is set, so later
		// choices only restamp the button.
		if (!IdentificationControleurFactory.getInstance().isProvenanceInformationSelectionnee()) {
			miseAJourEtatInformation();
			IdentificationControleurFactory.getInstance().setProvenanceInformationSelectionnee(true);
		}
	}

	/**
	 * Saves the step so onRestoreInstanceState can put it back after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putInt(ETAT_INTERVENTION, etatIntervention);
		super.onSaveInstanceState(outState);
	}


	private void afficherDialogChangementDate(Button b) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle("Mise à jour horodatage");
		builder.setMessage("êtes-vous sûr de vouloir changer l'horodatage de " + b.getContentDescription() + " ?");
		builder.setPositiveButton("Changer", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Confirmation used in long-click mode; the message names the label shown on the main button.
	 */
	private void afficherDialogActionEnCours(String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle("Prochaine action");
		builder.setMessage("Valider la prochaine action : " + action + " ?");
		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicActionEnCours();
			}
		});
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		PrismUtils.afficherDialog(this, dialog, 400, 25);
	}

	/**
	 * End-of-intervention choices: new intervention, resume patrol or on-call duty if a patrol is
	 * running, otherwise stay active, or end and quit the application.
	 */
	private void afficherDialogFinIntervention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle(R.string.titreDialogfinIntervention);
		builder.setMessage(R.string.choixActionFinIntervention);
		builder.setPositiveButton(R.string.commencerNouvelleIntervention, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				nouvelleInterventionAvecSaisieParametres();
			}
		});
		// Resuming records the end time without quitting, then hands control back to the patrol or
		// on-call module.
		if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
			if (PrismUtils.aAstreinteEnCours()) {
				builder.setNeutralButton(R.string.reprendreAstreinte, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finIntervention(null, false);
						repriseAstreinte();
					}
				});

			} else {
				builder.setNeutralButton(R.string.reprendrePatrouille, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finIntervention(null, false);
						reprisePatrouille(null);
					}
				});

			}

		} else {
			// With no patrol running, the middle button keeps the app open in the
			// ETAT_FIN_INTERVENTION state.
			builder.setNeutralButton(PrismUtils.getString(R.string.resterEnActivite) + " "
					+ PrismUtils.getLibelleModuleMetier(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resterActiviteIntervention();
				}
			});
		}
		// Ends the intervention and quits through PrismAndroidActivity.
		builder.setNegativeButton(PrismUtils.getString(R.string.terminerActivite) + " "
				+ PrismUtils.getLibelleModuleMetier() + " et quitter PRISM", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finIntervention(null);

			}
		});
		AlertDialog dialog = builder.create();
		PrismUtils.afficherDialog(this, dialog, 400, 25);
	}

	/**
	 * Same choices as afficherDialogFinIntervention, except that without a patrol the last two
	 * buttons offer a return to the centre or a return home.
	 */
	private void afficherDialogRetourCei() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle(R.string.titreDialogfinIntervention);
        builder.setMessage(R.string.choixActionFinIntervention);
		builder.setPositiveButton(R.string.commencerNouvelleIntervention, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				nouvelleInterventionAvecSaisieParametres();
			}
		});
		if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
			if (PrismUtils.aAstreinteEnCours()) {
				builder.setNeutralButton(R.string.reprendreAstreinte, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finIntervention(null, false);
						repriseAstreinte();
					}
				});

			} else {
				builder.setNeutralButton(R.string.reprendrePatrouille, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finIntervention(null, false);
						reprisePatrouille(null);
					}
				});

			}

		} else {
			// Returning to the centre sets the end state, then relabels the main button and writes
			// the comment straight to the bound service rather than through ajoutCommentaire.
			builder.setNeutralButton(PrismUtils.getString(R.string.retourCentre),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							resterActiviteIntervention();
							bActionEnCours.setText(R.string.departCentre);
							localisationService.ajoutCommentaire(getString(R.string.retourCentre));
						}

					});

		}

		// Going home records the end and quits only when the finAutoIntervention action is
		// configured.
		builder.setNegativeButton(PrismUtils.getString(R.string.retourDomicile), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finIntervention(null, PrismUtils.aActionIntervention("finAutoIntervention"));
				bActionEnCours.setText(R.string.deconnexionFinMission);
				localisationService.ajoutCommentaire(getString(R.string.retourDomicile));
			}
		});
		AlertDialog dialog = builder.create();
		PrismUtils.afficherDialog(this, dialog, 400, 25);

	}

	/**
	 * Asked when the end step is reached and automatic quitting is off.
	 */
	private void afficherDialogQuitter() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle("Fin de l'intervention");
		builder.setMessage(R.string.quitterPrismApresIntervention);

		builder.setPositiveButton(R.string.ouiQuitter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finIntervention(null);

			}
		});
		// Staying sets ETAT_NOUVELLE_INTERVENTION and saves it before recording the end time, so
		// the next main-button click starts a new intervention.
		builder.setNegativeButton(R.string.nonRester, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				etatIntervention = ETAT_NOUVELLE_INTERVENTION;
				IdentificationControleurFactory.getInstance().getActionsInterventions().put(ETAT_INTERVENTION,
						etatIntervention);
				miseAJourEtatInformation();
				finIntervention(null, false);
			}
		});
		AlertDialog dialog = builder.create();
		PrismUtils.afficherDialog(this, dialog, 400, 25);
	}

	/**
	 * Public entry that parks the screen in the end state and saves that state in the shared map.
	 */
	public void resterActiviteIntervention() {
		etatIntervention = ETAT_FIN_INTERVENTION;
		IdentificationControleurFactory.getInstance().getActionsInterventions().put(ETAT_INTERVENTION, etatIntervention);
		miseAJourEtatInformation();
	}

	/**
	 * Switches to the layout shown after the intervention by revealing l3 and hiding l2 and the
	 * end button.
	 */
	private void afficherInterfaceSuiteIntervention() {
		layoutApresIntervention.setVisibility(View.VISIBLE);
		l2.setVisibility(View.GONE);
		bFinIntervention.setVisibility(View.GONE);
	}

	/**
	 * With no current intervention nothing is shown, so the departure dialog that normally follows
	 * is skipped too.
	 */
	private void afficherDialogEvenementMiseEnSecurite() {
		final Evenement evenement = PrismUtils.getInterventionEnCours();
		if (evenement != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
			builder.setTitle(R.string.titreEvenementTermine);
			builder.setMessage(R.string.messageEvenementMisEnSecurite);

			// Both answers continue to the departure dialog; only this one first marks the event
			// as handled.
			builder.setPositiveButton(R.string.interventionTerminee, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PrismUtils.traiterEvenement(evenement);
					afficherDialogDepartDuSite();

				}
			});
			builder.setNegativeButton(R.string.miseEnSecurite, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					afficherDialogDepartDuSite();
				}
			});

			AlertDialog dialog = builder.create();
			PrismUtils.afficherDialog(this, dialog, 250);
		}
	}

	/**
	 * Picks one closing action for the event: close it if the profile allows, otherwise mark it
	 * handled if that state is active, otherwise unpublish it if it is published.
	 */
	private void afficherDialogEvenementTermine() {
		final Evenement evenement = PrismUtils.getInterventionEnCours();
		if (evenement != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
			builder.setTitle(R.string.titreEvenementTermine);
			if (ProfilUtils.peutCloturerEvenement(evenement)) {
				builder.setMessage(R.string.messageEvenementTermine);

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PrismUtils.terminerEvenement(evenement);
						afficherDialogDepartDuSite();

					}
				});
			} else if (PrismUtils.estEtatEvenementTraiteActive()) {
				builder.setMessage(R.string.messageEvenementTraite);

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PrismUtils.traiterEvenement(evenement);
						afficherDialogDepartDuSite();

					}
				});
			} else if (evenement.isPublie()) {
				builder.setMessage(R.string.messageEvenementDepublie);

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PrismUtils.depublieEvenement(evenement);
						afficherDialogDepartDuSite();

					}
				});
			} else {
				// None of the three applies, so no dialog appears and afficherDialogDepartDuSite
				// is not reached from here.
				return;
			}

			// Declining leaves the event unchanged but still moves on to the departure choices.
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					afficherDialogDepartDuSite();
				}
			});
			AlertDialog dialog = builder.create();
			PrismUtils.afficherDialog(this, dialog, 400, 25);
		}
	}

	/**
	 * Reverse of afficherInterfaceSuiteIntervention: hides l3 and shows the rows l1 and l2.
	 */
	private void afficherInterfaceIntervention() {
		layoutApresIntervention.setVisibility(View.GONE);
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
	}

	/**
	 * Shown at departure while a patrol is running; each branch ends the intervention directly
	 * when there are no end-of-service parameters, and otherwise opens their entry screen.
	 */
	private void afficherDialogReprisePatrouille() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActionInterventionActivity.this);
		builder.setTitle(R.string.titreReprisePatrouille);
		builder.setMessage(R.string.messageReprisePatrouille);
		if (PrismUtils.aAstreinteEnCours()) {
			builder.setNeutralButton(R.string.reprendreAstreinte, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					List<ParametrePatrouille> params = PrismUtils.getParametresPatrouilleFinService();
					if (params == null || params.isEmpty()) {
						finIntervention(null, false);
						repriseAstreinte();
					} else {
						// Request codes 503, 502 and 501 tell the three buttons apart in
						// SaisieParametres; 501 is also what
						// nouvelleInterventionAvecSaisieParametres passes.
						SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this,
								params, 503);
					}
				}
			});

		} else {
			builder.setNeutralButton(R.string.reprendrePatrouille, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					List<ParametrePatrouille> params = PrismUtils.getParametresPatrouilleFinService();
					if (params == null || params.isEmpty()) {
						finIntervention(null, false);
						reprisePatrouille(null);
					} else {
						SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this,
								params, 502);

					}
				}
			});

		}

		// Records the end time as now without quitting, then starts a new intervention.
		builder.setPositiveButton(R.string.commencerNouvelleIntervention, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				List<ParametrePatrouille> params = PrismUtils.getParametresPatrouilleFinService();
				if (params == null || params.isEmpty()) {
					finIntervention(GLSDate.maintenant(), false);
					nouvelleInterventionAvecSaisieParametres();
				} else {
					SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this,
							params, 501);
				}
			}
		});
		// Without a return-to-centre step this button ends and quits; with it, it records the end
		// and keeps the app open.
		if (!PrismUtils.aActionIntervention("dateRetourCentre")) {
		builder.setNegativeButton(R.string.terminerPatrouilleEtNouvelleIntervention,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finIntervention(GLSDate.maintenant());
					}
				});}else{
					builder.setNegativeButton(R.string.retourCentre,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finIntervention(GLSDate.maintenant(),false);
						}
					});
				}
		AlertDialog dialog = builder.create();
		PrismUtils.afficherDialog(this, dialog, 400, 19);
	}

	/**
	 * Advances one step per click and then saves the new state and redraws. Example with
	 * dateDebutIntervention configured: -1 opens the provenance picker and becomes 1; 1 records
	 * the start and becomes 2; 2 records the arrival and becomes 3; 3 records the departure, opens
	 * the closing dialogs and becomes 5; 5 quits or asks.
	 */
	private void clicActionEnCours() {
		switch (etatIntervention) {
		case -1:
		case ETAT_CHOIX_PROVENANCE:
			choixProvenance(false);
			// Without a start step the provenance leads straight to the arrival step.
			if (!PrismUtils.aActionIntervention("dateDebutIntervention")) {
				etatIntervention = ETAT_ARRIVEE_SUR_SITE;
			} else {
				etatIntervention = ETAT_DEPART_INTERVENTION;
			}

			break;
		case ETAT_DEPART_INTERVENTION:
			debutIntervention(null);
			etatIntervention = ETAT_ARRIVEE_SUR_SITE;
			break;
		case ETAT_ARRIVEE_SUR_SITE:
			// arriveeSurSite already sets ETAT_DEPART_DU_SITE; the assignment keeps the switch the
			// place where every transition is visible.
			arriveeSurSite(null);
			etatIntervention = ETAT_DEPART_DU_SITE;
			break;
		case ETAT_DEPART_DU_SITE:
			departDuSite(null);
			etatIntervention = ETAT_FIN_INTERVENTION;
			break;
		// The end step either quits at once or asks first, depending on the automatic-quit
		// setting.
		case ETAT_FIN_INTERVENTION:
			if (PrismUtils.quitterAutoApresFinIntervention())
				finIntervention(null);
			else
				afficherDialogQuitter();
			break;
		// When an end step is configured the end is recorded and the app quits, and the state is
		// set to ETAT_FIN_INTERVENTION; otherwise this behaves as the end step does.
		case ETAT_RETOUR_CENTRE:
			if (PrismUtils.aActionIntervention("dateFinIntervention"))
			{
				finIntervention(null);
				etatIntervention = ETAT_FIN_INTERVENTION;
			}
			else if (PrismUtils.quitterAutoApresFinIntervention())
				finIntervention(null);
			else
				afficherDialogQuitter();
			break;

		// Reprise leaves the state unchanged; the save and redraw below still run.
		case ETAT_REPRISE:
			break;
		// Returns to -1 so the following click starts again from the provenance choice.
		case ETAT_NOUVELLE_INTERVENTION:
			nouvelleInterventionAvecSaisieParametres();
			etatIntervention = -1;
			break;
		default:
			break;
		}
		// Saving after every click keeps the shared map in step with the field, which onCreate
		// reads on the next start.
		IdentificationControleurFactory.getInstance().getActionsInterventions().put(ETAT_INTERVENTION, etatIntervention);
		miseAJourEtatInformation();

	}

	/**
	 * mutate() gives this button its own copy of each drawable, so dimming it to alpha 50 does not
	 * dim the same icon on other views.
	 */
	private void activerBouton(Button b, boolean enabled) {

		b.setEnabled(enabled);
		Drawable[] icones = b.getCompoundDrawables();
		for (Drawable drawable : icones) {
			if (drawable != null) {
				if (enabled) {
					drawable.mutate().setAlpha(255);
				} else {
					drawable.mutate().setAlpha(50);
				}
			}
		}
	}

	/**
	 * With bReinitialiserActions the recorded times are reloaded onto the buttons first; a null
	 * event clears the display.
	 */
	public void miseAjourInterventionEnCours(Evenement evt, boolean suggestionGuidage, boolean bReinitialiserActions) {
		if (bReinitialiserActions)
			majActionsIntervention();
		if (evt != null) {
			bFicheEvenement.setText(PrismUtils.getLibelleLocalisation(evt));
			// The tag holds the id of the last event displayed, so the toast appears only when a
			// different intervention is attached.
			if (!GLS.egal(evt.getIdReference(), bFicheEvenement.getTag())) {
				Toast.makeText(this, "Intervention sur " + bFicheEvenement.getText(),
						Toast.LENGTH_SHORT).show();
			}
			bFicheEvenement.setTag(evt.getIdReference());

			// Landscape puts the nature icon to the left of the text, portrait above it.
			if (PrismUtils.estEnPaysage()) {
				bFicheEvenement.setCompoundDrawablesWithIntrinsicBounds(PrismUtils.getNatureImage(evt, 100, 100), null, null, null);

			} else {
				bFicheEvenement.setCompoundDrawablesWithIntrinsicBounds(null, PrismUtils.getNatureImage(evt, 100, 100), null, null);
			}
			if (suggestionGuidage)
				afficherDialogGuidageIntervention();
		} else {
			effacerInformationIntervention();
		}
	}

	/**
	 * Clears text and icon but keeps the tag, so attaching the same event again does not raise the
	 * change toast.
	 */
	private void effacerInformationIntervention() {
		bFicheEvenement.setText(R.string.aucuneInterventionAffectee);
		bFicheEvenement.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Steps before the current one are enabled and the current and later ones greyed; for example
	 * ETAT_DEPART_DU_SITE enables provenance, start and arrival but not departure. bReprise is
	 * disabled in every case, and a state with no case, such as ETAT_REPRISE, leaves the screen as
	 * it is.
	 */
	private void miseAJourEtatInformation() {
		switch (etatIntervention) {
		case -1:
		case ETAT_CHOIX_PROVENANCE:
			activerBouton(bProvenance, false);
			activerBouton(bDebutIntervention, false);
			activerBouton(bArrivee, false);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			bActionEnCours.setText(R.string.titreProvenanceInformation);
			// Landscape uses the _s icon variants placed left of the text; portrait places the
			// full icons above it.
			if (PrismUtils.estEnPaysage()) {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.provenance_s, 0, 0, 0);

			} else {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.provenance, 0, 0);
			}
			layoutApresIntervention.setVisibility(View.GONE);
			break;
		case ETAT_DEPART_INTERVENTION:
			activerBouton(bProvenance, true);
			activerBouton(bDebutIntervention, false);
			activerBouton(bArrivee, false);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			bActionEnCours.setText(R.string.departintervention);
			if (PrismUtils.estEnPaysage()) {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.debut_intervention_s, 0, 0, 0);

			} else {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.debut_intervention, 0, 0);
			}
			layoutApresIntervention.setVisibility(View.GONE);
			break;
		case ETAT_ARRIVEE_SUR_SITE:
			activerBouton(bProvenance, true);
			activerBouton(bDebutIntervention, true);
			activerBouton(bArrivee, false);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			bActionEnCours.setText(R.string.arriveeSurSite);
			if (PrismUtils.estEnPaysage()) {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrivee_camion_s, 0, 0, 0);

			} else {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arrivee_camion, 0, 0);
			}
			layoutApresIntervention.setVisibility(View.GONE);
			break;
		case ETAT_DEPART_DU_SITE:
			activerBouton(bProvenance, true);
			activerBouton(bDebutIntervention, true);
			activerBouton(bArrivee, true);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			bActionEnCours.setText(R.string.departDuSite);
			if (PrismUtils.estEnPaysage()) {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.depart_camion_s, 0, 0, 0);

			} else {
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.depart_camion, 0, 0);
			}
			layoutApresIntervention.setVisibility(View.GONE);
			break;
		case ETAT_FIN_INTERVENTION:

			// With a depart-from-centre step, all step buttons are disabled and rows l1 and l2
			// hidden; otherwise the four step buttons stay enabled so their times can still be
			// corrected.
			if (PrismUtils.aActionIntervention("dateDepartCentre")) {
				activerBouton(bProvenance, false);
				activerBouton(bDebutIntervention, false);
				activerBouton(bArrivee, false);
				activerBouton(bDepart, false);
				activerBouton(bReprise, false);
				l1.setVisibility(View.GONE);
				l2.setVisibility(View.GONE);
			} else {
				activerBouton(bProvenance, true);
				activerBouton(bDebutIntervention, true);
				activerBouton(bArrivee, true);
				activerBouton(bDepart, true);
				activerBouton(bReprise, false);
			}
			bActionEnCours.setText(R.string.finIntervention);

			if (PrismUtils.estEnPaysage())
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fin_intervention_s, 0, 0, 0);
			else
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fin_intervention, 0, 0);
			bNouvelleIntervention.setVisibility(View.GONE);
			layoutApresIntervention.setVisibility(View.GONE);

			// Any exception from the rights check is swallowed, including when
			// PrismAndroidActivity has no instance.
			try {
				PrismAndroidActivity.getInstance().verificationDroitSaisie();
			} catch (Exception e) {

			}
			break;
		case ETAT_RETOUR_CENTRE:
			activerBouton(bProvenance, false);
			activerBouton(bDebutIntervention, false);
			activerBouton(bArrivee, false);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			layoutApresIntervention.setVisibility(View.GONE);
			if(PrismUtils.estEnPaysage()) {
				bActionEnCours
				.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fin_intervention_s, 0, 0, 0);
			}else
			{
				bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fin_intervention, 0, 0);
			}
			bActionEnCours.setText(R.string.departCentre);
			break;
		case ETAT_NOUVELLE_INTERVENTION:
			activerBouton(bProvenance, false);
			activerBouton(bDebutIntervention, false);
			activerBouton(bArrivee, false);
			activerBouton(bDepart, false);
			activerBouton(bReprise, false);
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			layoutApresIntervention.setVisibility(View.GONE);
			bActionEnCours.setText(R.string.nouvelleIntervention);
			bActionEnCours
					.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_depart_intervention, 0, 0);
			break;
		}
	}

	/**
	 * Built on PrismUtils' context and shown on its activity rather than on this one.
	 */
	private void afficherDialogAnnulerIntervention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PrismUtils.getPrismContext());
		builder.setTitle(R.string.titreAnnulerIntervention);
		builder.setMessage(R.string.messageAnnulerIntervention);

		// The erroneous-cancel answer only closes the dialog and records nothing.
		builder.setPositiveButton(R.string.erreurAnnulationInter, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});

		// Both paths then show the same end dialog and differ only in the comment that is written.
		builder.setNeutralButton(R.string.fausseAlerte, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				fausseAlerte();
			}
		});
		builder.setNegativeButton(R.string.interventionAnnulee, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				interventionAnnulee();
			}
		});
		builder.create();
		PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), builder.create(), 450, 20);
	}

	/**
	 * Relief writes a comment, stores the current time under releve in the shared map, ends the
	 * service and returns to the connection screen.
	 */
	private void releveIntervention() {
		ajoutCommentaire("Relève de l'intervention");
		IdentificationControleurFactory.getInstance().getActionsInterventions()
				.put("releve", System.currentTimeMillis());
		IdentificationControleurFactory.getInstance().finDeService();
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().afficherActiviteConnexion();
		} else {
			Log.e(ActionInterventionActivity.LOGCAT_TAG, "ERR RELEVE INTERVENTION ACT NULL");
		}

	}

	private void afficherDialogReleveIntervention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PrismUtils.getPrismContext());
		builder.setTitle(R.string.titreReleveIntervention);
		builder.setMessage(R.string.messageReleveIntervention);

		builder.setPositiveButton("Confirmer la relève", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				releveIntervention();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create();
		PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), builder.create(), 400, 25);
	}

	/**
	 * Accepting asks PrismUtils to guide towards the current intervention.
	 */
	private void afficherDialogGuidageIntervention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PrismUtils.getPrismContext());
		builder.setTitle(R.string.titreGuidageIntervention);
		builder.setMessage(R.string.messageGuidageIntervention);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				PrismUtils.guiderVers(PrismUtils.getInterventionEnCours());
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create();
		PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), builder.create(), 400, 25);
	}

	/**
	 * Lets the user choose whether the event form opens in repositioning mode.
	 */
	private void afficherDialogRepositionnementIntervention() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PrismUtils.getPrismContext());
		builder.setTitle(R.string.titreRepositionnementIntervention);
		builder.setMessage(R.string.messageRepositionnementIntervention);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				ouvrirFiche(true);
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				ouvrirFiche();
			}
		});

		builder.create();
		PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), builder.create(), 400, 25);
	}

	/**
	 * Records the arrival; only a live stamp (cal null) moves to ETAT_DEPART_DU_SITE and then
	 * opens the form or asks for an intervention.
	 */
	public void arriveeSurSite(Calendar cal) {
		selectionnerAction(bArrivee, cal, null, "dateArriveeSite");
		if (cal == null) {
			etatIntervention = ETAT_DEPART_DU_SITE;
			miseAJourEtatInformation();
			if (PrismUtils.aInterventionEnCours()) {
				// A repositionable intervention opens in repositioning mode either automatically
				// or after asking, depending on the setting.
				if (!PrismUtils.estInterventionRepositionnable()) {
					ouvrirFiche();
				} else {
					if (PrismUtils.estRepositionnementInterventionAutomatique()) {
						ouvrirFiche(true);
					} else {
						afficherDialogRepositionnementIntervention();
					}
				}
			} else {
				// Without an attached intervention the list is offered, limited to nearby ones
				// when choixInterventionProche is configured.
				choixIntervention(PrismUtils.aActionIntervention("choixInterventionProche"));
			}
		}
	}

	public void choixIntervention(boolean proche) {
		choixIntervention(proche, false);

	}

	/**
	 * Does nothing when PrismAndroidActivity has no instance. The list is shown only when the
	 * matching action is configured and at least one recent intervention exists; otherwise the
	 * user is sent to the events tab.
	 */
	public void choixIntervention(final boolean proche, boolean suggestionOngletEvenement) {
		if (PrismAndroidActivity.getInstance() != null) {
			if (!proche && PrismUtils.aActionIntervention("choixIntervention")
					|| proche
					&& PrismUtils.aActionIntervention("choixInterventionProche")) {
				if (PrismUtils.aAuMoinsUneInterventionRecente()) {
					PrismUtils.afficherChoixInterventions(this, false, proche, true);
				} else {
					PrismUtils.gotoOnglet("evts");
				}
			} else {
				PrismUtils.gotoOnglet("evts");
			}
		}
	}

	/**
	 * Records the start; a live stamp moves to ETAT_ARRIVEE_SUR_SITE, then offers guidance for an
	 * attached intervention or the intervention list when none is attached.
	 */
	public void debutIntervention(Calendar cal) {
		selectionnerAction(bDebutIntervention, cal, null, "dateDebutIntervention");
		if (cal == null) {
			etatIntervention = ETAT_ARRIVEE_SUR_SITE;
			miseAJourEtatInformation();
			if (PrismUtils.aInterventionEnCours()) {
				if (PrismUtils.aActionIntervention("guidage")) {
					afficherDialogGuidageIntervention();
				}
			} else {
				if (PrismUtils.aActionIntervention("choixIntervention") &&
						(PrismUtils.aAuMoinsUneInterventionRecente())
						) {
					PrismUtils.afficherChoixInterventions(this, PrismUtils
							.aActionIntervention("guidage"), false, true);
				}
			}
		}
	}

	/**
	 * The comment goes through ajoutCommentaire, so it may wait in the pending lists before
	 * reaching the service.
	 */
	public void fausseAlerte() {
		ajoutCommentaire(getString(R.string.commentaireFausseAlerte));
		afficherDialogFinIntervention();
	}

	public void interventionAnnulee() {
		ajoutCommentaire(getString(R.string.commentaireInterventionAnnulee));
		afficherDialogFinIntervention();
	}

	public void finIntervention(Calendar cal) {
		finIntervention(cal, true);
	}

	/**
	 * Records the end time and, when quitter is true, quits through PrismAndroidActivity;
	 * etatIntervention is left untouched.
	 */
	public void finIntervention(Calendar cal, boolean quitter) {
		selectionnerAction(bFinIntervention, cal, null, "dateFinIntervention");
		if (quitter)
			finIntervention();

	}

	/**
	 * After a live departure stamp, finAutoIntervention takes precedence over miseEnSecurite, and
	 * with neither the departure choices appear directly.
	 */
	public void departDuSite(Calendar cal) {
		selectionnerAction(bDepart, cal, null, "dateDepartSite");
		if (cal == null) {
			if (PrismUtils.aActionIntervention("finAutoIntervention")) {
				afficherDialogEvenementTermine();
			} else if (PrismUtils.aActionIntervention("miseEnSecurite")) {
				afficherDialogEvenementMiseEnSecurite();
			} else {
				afficherDialogDepartDuSite();
			}
		}
	}

	/**
	 * Order of checks: a running patrol, then a return-to-centre step, then the end dialog when no
	 * end step exists, else the follow-up layout so the end step can be pressed.
	 */
	private void afficherDialogDepartDuSite() {
		if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
			afficherDialogReprisePatrouille();
		} else if( PrismUtils.aActionIntervention("dateRetourCentre")){
			afficherDialogRetourCei();
		} else {
			if (!PrismUtils.aActionIntervention("dateFinIntervention")) {
				afficherDialogFinIntervention();
			} else {
				afficherInterfaceSuiteIntervention();
			}

		}

	}

	/**
	 * Central stamp routine shared by every step. Example: pressing arrival a second time finds a
	 * date in the button tag, so the message becomes "(Modification) " plus the description and
	 * the button shows "(*) " plus the hour.
	 */
	private void selectionnerAction(Button b, Calendar cal, String info, final String nomAction) {
		// Read once so the default stamp and the comment time are the same instant.
		long currentTimeMillis=System.currentTimeMillis();
		Object dateModifiee = b.getTag(R.string.tag_date);
		String message = b.getContentDescription() + "\n";
		if (info != null && !info.isEmpty()) {
			message += " " + info;

		}
		String prefixeHeure = "";
		if (dateModifiee != null) {
			message = "(Modification) " + message;
			prefixeHeure = "(*) ";
		}
		Calendar date = null;
		if (cal == null) {
			String dateDeclencheParam = null;
			// A provenance stamp with no chosen date uses the configured
			// dateDeclenchementIntervention parameter when it is set and parses with
			// GLSDate.formatDate; if parsing gives null, the current time is used.
			if (nomAction.equals("dateDeclenchementIntervention") && PrismUtils.getParametresActionInterventions().containsKey(
					"dateDeclenchementIntervention") && !GLS.estVide(dateDeclencheParam = (String) PrismUtils.getParametresActionInterventions().get("dateDeclenchementIntervention"))) {
				date = GLSDate.toDate(dateDeclencheParam, GLSDate.formatDate);
			}
			if (date == null) {
				date = GregorianCalendar.getInstance();
				date.setTimeInMillis(currentTimeMillis);
			}

		} else {
			// A chosen date is also spelled out in the message, because the comment itself is
			// timestamped with the moment of the click.
			date = cal;
			message += " - " + PrismUtils.toString(date);
		}
		String heure = prefixeHeure+PrismUtils.getHeure(date);
		// The shared map keeps epoch milliseconds under the step name, which initialiserAction
		// reads back.
		IdentificationControleurFactory.getInstance().getActionsInterventions()
				.put(nomAction, date.getTimeInMillis());
		PrismUtils.miseAJourParametresInterventionAgents(nomAction, GLSDate.toDate(GLSDate.toDate(date.getTimeInMillis())));
		// The end step also fills the home-arrival parameter of the agents when that action is
		// configured.
		if (GLS.egal(nomAction, "dateFinIntervention") && PrismUtils.aActionIntervention("dateArriveeDomicile")) {
			PrismUtils.miseAJourParametresInterventionAgents("dateArriveeDomicile", GLSDate.toDate(GLSDate.toDate(date.getTimeInMillis())));

		}
		ajoutCommentaire(message,currentTimeMillis);
		b.setText(heure);
		Toast.makeText(getBaseContext(), (message), Toast.LENGTH_LONG).show();
		b.setBackground(getBorder());
		b.setTypeface(null, Typeface.BOLD);
		// The tag marks the step as already recorded; tag_date_modif records whether the time was
		// chosen by hand.
		b.setTag(R.string.tag_date, date.getTimeInMillis());
		b.setTag(R.string.tag_date_modif,cal!=null);
		// Every step except provenance updates the current event; provenance does so only when
		// GLS.estVide reports info as non-empty.
		if(!GLS.egal(nomAction, "dateDeclenchementIntervention") || !GLS.estVide(info)) {
			PrismUtils.modifierEvenementInterventionEnCours(nomAction, date.getTimeInMillis(), info, false);
		}
	}

	/**
	 * Timestamps the comment with the current time.
	 */
	private void ajoutCommentaire(String message) {
		ajoutCommentaire(message, System.currentTimeMillis());
	}

	/**
	 * Binds the localisation service on demand if it is not connected yet. Because binding
	 * completes later on the main thread, the first call after a pause usually takes the else
	 * branch and the message is logged and kept until the service is connected.
	 */
	private void ajoutCommentaire(String message, long timestamp) {
		if (localisationService == null)
			connectLocalisationService();
		if (localisationService != null) {
			localisationService.ajoutCommentaire(message, timestamp);
		} else {
			Log.e(ActionInterventionActivity.LOGCAT_TAG, "ERREUR message impossible a integrer localisationService null"
					+ message);
			PrismLogs.log("ERREUR message imossible a integrer localisationService null" + message);
			commentairesEnAttente.add(message);
			horodatagesEnAttente.add(timestamp);
		}
	}

	/**
	 * Quits the whole application through PrismAndroidActivity, or only logs when it has no
	 * instance.
	 */
	private void finIntervention() {
		if (PrismAndroidActivity.getInstance() != null) {
			PrismAndroidActivity.getInstance().quitter();
		} else {
			Log.e(ActionInterventionActivity.LOGCAT_TAG, "ERREUR ACT NULL FIN INTERVENTION");
		}
	}




	private void initialiserAction(Button b, String nomAction) {
		initialiserAction(b, nomAction, null);
	}

	/**
	 * Restores a recorded time onto a visible, configured step button, setting the tag so the next
	 * press counts as a modification. The stored value is parsed from its string form, so a Long
	 * or a numeric string both work.
	 */
	private void initialiserAction(Button b, final String nomAction, Object infoAction) {
		if (b.getVisibility() == View.VISIBLE && PrismUtils.aActionIntervention(nomAction)) {

			Object dateAction = IdentificationControleurFactory.getInstance().getActionsInterventions().get(
					nomAction);
			if (dateAction != null) {
				Calendar dateEnCours = GregorianCalendar.getInstance();
				long l = Long.parseLong(String.valueOf(dateAction));
				dateEnCours.setTimeInMillis(l);
				b.setTag(R.string.tag_date, dateEnCours.getTimeInMillis());
				b.setText("\n" + PrismUtils.getHeure(dateEnCours));
				b.setBackground(getBorder());
				b.setTypeface(null, Typeface.BOLD);

			}
		}
	}

	/**
	 * Returns a new drawable on each call so every button gets its own background: a 5-pixel green
	 * outline on light grey.
	 */
	private Drawable getBorder() {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setStroke(5, Color.GREEN);
		shape.setColor(Color.LTGRAY);

		return shape;
	}

	/**
	 * Passes 9 to MetierCommun.getModuleMetier over the user's modules; if it finds none, nothing
	 * happens, otherwise the intervention is ended on that module and the main screen refreshed.
	 */
	public void repriseAstreinte() {
		ModuleMetier mInterventionAstreinte = MetierCommun.getModuleMetier(
				IdentificationControleurFactory.getInstance().getModulesMetier(),
				9);
		if (mInterventionAstreinte != null) {
			IdentificationControleurFactory.getInstance().finIntervention(mInterventionAstreinte);
			if (PrismAndroidActivity.getInstance() != null) {
				PrismAndroidActivity.getInstance().refresh();
			}
		}

	}

	/**
	 * Only a chosen date is stamped on bReprise; then the intervention ends on the patrol module,
	 * if one is found.
	 */
	public void reprisePatrouille(Calendar cal) {
		if (cal != null)
			selectionnerAction(bReprise, cal, null, "dateDebutPatrouille");
		ModuleMetier mInterventionPatrouille = MetierCommun
				.getModuleMetierPatrouillage(IdentificationControleurFactory.getInstance().getModulesMetier());
		if (mInterventionPatrouille != null) {
			IdentificationControleurFactory.getInstance().finIntervention(mInterventionPatrouille);
			if (PrismAndroidActivity.getInstance() != null) {
				PrismAndroidActivity.getInstance().refresh();
			}
		}
	}

	/**
	 * True only for the departure step when no patrol-start step is configured.
	 */
	public boolean estDerniereActionIntervention(String code) {
		if ((code.equals("dateDepartSite") && !PrismUtils
				.aActionIntervention("dateDebutPatrouille"))) {
			return true;
		}
		return false;
	}

	/**
	 * Position 0 always counts as first, and position 1 does too when a provenance step is
	 * configured.
	 */
	public boolean estPremiereActionIntervention(int position) {
		boolean saisieDeclenchement = PrismUtils
				.aActionIntervention("dateDeclenchementIntervention");
		boolean saisieDebutIntervention = PrismUtils
				.aActionIntervention("dateDebutIntervention");

		if (position == 0)
			return true;
		if (position == 1 && (saisieDeclenchement))
			return true;
		return false;

	}

	/**
	 * End-of-service parameters, when present, are entered first through SaisieParametres with
	 * code 501; otherwise the new intervention starts at once.
	 */
	public void nouvelleInterventionAvecSaisieParametres() {
		List<ParametrePatrouille> params = PrismUtils.getParametresPatrouilleFinService();
		if (params == null || params.isEmpty()) {
			nouvelleIntervention(true);
		} else {
			SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this, params,
					501);
		}

	}

	/**
	 * With stopperInterAvant the current end time is recorded without quitting before the start
	 * comment is written and the new intervention begins.
	 */
	public void nouvelleIntervention(boolean stopperInterAvant) {
		if (stopperInterAvant)
			finIntervention(GLSDate.maintenant(), false);
		ajoutCommentaire(getString(R.string.departintervention));
		if (PrismAndroidActivity.getInstance() != null) {
			PrismUtils.departSurIntervention();
		} else {
			Log.e(ActionInterventionActivity.LOGCAT_TAG, "ERR ACT NULL NEW INTER");
		}

	}

	/**
	 * Back navigation is delegated to the parent activity that hosts this screen.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rechecked on every resume because a patrol may start or stop while the screen is in the
		// background.
		if (!IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
			bReprise.setVisibility(View.GONE);
		} else {
			if (!PrismUtils.aActionIntervention("dateDebutPatrouille")) {
				bReprise.setVisibility(View.GONE);
			} else {
				bReprise.setVisibility(View.VISIBLE);
			}
		}
		// Rebinds after onPause released the service; any comments queued meanwhile are sent from
		// onServiceConnected.
		connectLocalisationService();
		// Reloads the recorded times onto the buttons and redraws the attached intervention
		// without offering guidance.
		miseAjourInterventionEnCours(PrismUtils.getInterventionEnCours(), false, true);
		try {
			PrismAndroidActivity.getInstance().verificationDroitSaisie();
		} catch (Exception e) {

		}
	}


	/**
	 * Reloads the recorded times onto the five buttons listed; bFinIntervention is not among them.
	 */
	private void majActionsIntervention() {
		initialiserAction(bProvenance, "dateDeclenchementIntervention", IdentificationControleurFactory
				.getInstance().getActionsInterventions().get("declenchementIntervention"));
		initialiserAction(bDebutIntervention, "dateDebutIntervention");
		initialiserAction(bArrivee, "dateArriveeSite");
		initialiserAction(bDepart, "dateDepartSite");
		initialiserAction(bReprise, "dateDebutPatrouille");

	}

	/**
	 * Android calls this after onCreate and onStart, so the bundle value replaces the step that
	 * onCreate read from the shared map.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			etatIntervention = savedInstanceState.getInt(ETAT_INTERVENTION);
		} else {
			etatIntervention = -1;
		}
		
	}

	/**
	 * Unbinds through the same application context used to bind, then clears the field so later
	 * comments rebind or wait in the queue.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getApplicationContext().unbindService(connLocalisation);
		localisationService = null;

	}

	/**
	 * Binds through the application context with BIND_AUTO_CREATE, which creates the service if it
	 * is not running; failures are only logged.
	 */
	private void connectLocalisationService() {
		try {
			final Intent localisationOutilsService = new Intent(getApplicationContext(),
					LocalisationService.class);
			if (!getApplicationContext().bindService(localisationOutilsService, connLocalisation,
					Context.BIND_AUTO_CREATE)) {
				Log.e(ActionInterventionActivity.LOGCAT_TAG, "Impossible de bind le service.");
			}
		} catch (final Exception e) {
			Log.e(ActionInterventionActivity.LOGCAT_TAG, "Impossible de bind le service.", e);
		}
	}

	/**
	 * Binding is asynchronous: localisationService stays null until onServiceConnected runs, so a
	 * comment added right after connectLocalisationService() in the same call can still find it
	 * null. Such comments are kept and recorded once the service is connected.
	 */
	final ServiceConnection connLocalisation = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			Log.d(ActionInterventionActivity.LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			localisationService = null;
		}

		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			Log.d(ActionInterventionActivity.LOGCAT_TAG, "Le service de localisation est connecté !");
			localisationService = (LocalisationService.LocalisationBinder) service;
			// Sends pending comments in their original order, pairing each one with its capture
			// time by index, then empties both lists together.
			for (int i = 0; i < commentairesEnAttente.size(); i++) {
				localisationService.ajoutCommentaire(commentairesEnAttente.get(i), horodatagesEnAttente.get(i));
			}
			commentairesEnAttente.clear();
			horodatagesEnAttente.clear();
		}
	};
}

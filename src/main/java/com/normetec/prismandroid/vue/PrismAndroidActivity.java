/*
 * Main tab host of the application. onCreate sets up logging and views, then stops early when
 * permissions are missing or first-run configuration is shown. Otherwise it starts the location
 * service and two update loops, and either rebuilds the tabs for an already identified crew or
 * runs the sign-in chain: afficherActiviteConnexion, afficherIdentification, afficherChoixModule,
 * afficherChoixCircuit, lancementModule, refresh. refresh posts to the main looper and rebuilds
 * the map, events, sensitive-zone and module tabs, recreating the module screen only when its
 * intent changes. Module screens reach the permanent action button through the static instance and
 * notifyActionPermanente; the menu and exit paths end in prepareExit, prepareDeconnexion or
 * confirmFinMission.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.Centre;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Delegation;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.service.audio.AudioServiceFactory;
import com.normetec.prismandroid.service.bluetoothgps.ExternalGpsProvider;
import com.normetec.prismandroid.service.identification.ETAT_IDENTIFICATION;
import com.normetec.prismandroid.service.identification.IIdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.IConfigurationControleur;
import com.normetec.prismandroid.service.ressources.RessourcesControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;
import com.normetec.prismandroid.vue.map.PrismMapsActivity;
import com.normetec.prismandroid.vue.menu.MenuListAdapter;
import com.normetec.prismandroid.vue.util.MultiSpinner;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.normetec.prismandroid.vue.vh.BulletinCTCGActivity;
import com.normetec.prismandroid.vue.visu.VisuEvenementsActivity;

import gls.outils.GLS;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activité principale (lanceur) : barre d'état, onglets carte / événements / module en cours,
 * bouton d'action permanente, identification, menu et fin de l'application.
 */
public class PrismAndroidActivity extends TabActivity {

	public static final String LOGCAT_TAG = "PrismAndroidActivity";
	/**
	 * Request code shared by first-run configuration, the no-data dialog and the Preferences menu
	 * entry.
	 */
	private static final int REQUEST_CONFIGURATION = 1;

	/**
	 * Set at the start of onCreate. onDestroy clears it only while it still points to this
	 * activity, so a newer instance created before the old one is destroyed keeps its reference.
	 */
	private static PrismAndroidActivity instance;

	private Button actionPermanente;
	private View zoneSud;
	private TextView libelleLocalisation;
	private ActionPermanenteView actionPermanenteView;
	private IActionPermanente actionPermanenteListener;
	private MiseAJourBarreEtat miseAJourBarreEtat;
	private MiseAJourLocalisationTempReelActivity miseAJourLocalisation;
	/**
	 * Recomputed by verificationDroitSaisie on every refresh; it decides whether the menu offers a
	 * new event.
	 */
	private boolean saisieAutorisee = true;
	/** L'intention de l'onglet du module en cours. */
	private Intent ongletModule;
	/** Le dialogue d'identification, fermé quand l'application compagnon a identifié l'équipage. */
	private AlertDialog identification;

	/**
	 * Null before the first onCreate and after this instance is destroyed.
	 */
	public static PrismAndroidActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else, so getInstance already works for everything called later
		// in onCreate.
		instance = this;
		super.onCreate(savedInstanceState);
		IConfigurationControleur<Activity> config = ConfigurationControleurFactory.getInstance();
		PrismLogs.init(PrismUtils.getCheminStockageSystem() + File.separator + "logs", config.getZoneRoutiere(), config.getDebug());
		PrismLogs.logStartupInformation();
		PrismLogs.logTelephonyStatus();

		setContentView(R.layout.prismandroidactivity);
		libelleLocalisation = (TextView) findViewById(R.id.libelleLocalisation);
		zoneSud = findViewById(R.id.zoneSud);
		actionPermanente = (Button) findViewById(R.id.boutonActionPermanente);
		actionPermanenteView = new ActionPermanenteView(this, actionPermanente);
		// The same button goes to both helpers: ActionPermanenteView switches its modes, and the
		// localisation updater uses it as the anchor for point-of-passage validation.
		miseAJourLocalisation = new MiseAJourLocalisationTempReelActivity(this, libelleLocalisation, actionPermanente);
		// The menu button is wired before the early returns below, so the menu stays reachable
		// even when startup stops there.
		findViewById(R.id.boutonMenu).setOnClickListener(v -> afficherMenu());

		// The early returns here and below skip demarrerServices and identification entirely;
		// services start only when onCreate reaches its end.
		if (!PermissionsActivity.check(this)) {
			startActivity(new Intent(this, PermissionsActivity.class));
			return;
		}
		// A true result means the configuration screen took over, and startup stops as it does for
		// missing permissions.
		if (config.afficherConfigurationPremierLancement(REQUEST_CONFIGURATION)) {
			return;
		}
		demarrerServices();
		// Both conditions are needed: a remembered identification without a chosen module still
		// goes through sign-in.
		if (PrismUtils.estDejaIdentifie() && IdentificationControleurFactory.getInstance().getModuleMetier() != null) {
			refresh();
		} else {
			afficherActiviteConnexion();
		}
	}

	/**
	 * Démarre le service de localisation et les deux boucles de mise à jour (barre d'état,
	 * localisation en temps réel) ; la tablette compagnon et le GPS Bluetooth sont démarrés par
	 * l'application.
	 */
	private void demarrerServices() {
		startService(new Intent(this, LocalisationService.class));
		demarrerBarreEtat();
		// The localisation updater runs as a Runnable on its own thread; onDestroy stops it.
		new Thread(miseAJourLocalisation).start();
	}

	/**
	 * Arrête la boucle de la barre d'état en cours et en démarre une autre, qui lit le module et
	 * les réglages d'alerte à son lancement.
	 */
	private void demarrerBarreEtat() {
		// Stopping the previous loop first keeps a single status-bar loop running, since refresh
		// calls this on every module change.
		if (miseAJourBarreEtat != null) {
			miseAJourBarreEtat.stop();
		}
		miseAJourBarreEtat = new MiseAJourBarreEtat(this, (ImageView) findViewById(R.id.imageGps),
				(ImageView) findViewById(R.id.imageNet), (ImageView) findViewById(R.id.imageThermo),
				(ImageView) findViewById(R.id.imageSaleuse));
		new Thread(miseAJourBarreEtat).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (miseAJourBarreEtat != null) {
			miseAJourBarreEtat.stop();
		}
		// miseAJourLocalisation is created in onCreate before any early return, so it is never
		// null here. miseAJourBarreEtat exists only once services have started.
		miseAJourLocalisation.stop();
		if (instance == this) {
			instance = null;
		}
	}

	// ------------------------------------------------------------------ Bouton d'action permanente

	public Button getActionPermanente() {
		return actionPermanente;
	}

	public void setActionPermanenteListener(IActionPermanente listener) {
		this.actionPermanenteListener = listener;
		// The bottom zone is shown only when the button carries a mode tag. refresh clears the tag
		// on a module change, and the ActionPermanenteView init methods set it.
		zoneSud.setVisibility(actionPermanente.getTag() == null ? View.GONE : View.VISIBLE);
	}

	public ActionPermanenteView getActionPermanenteView() {
		return actionPermanenteView;
	}

	public void notifyActionPermanente(IActionPermanente.ACTION_TYPE type, int etat) {
		// Shorthand for a notification with neither message nor data.
		notifyActionPermanente(type, etat, null, null);
	}

	/**
	 * Transmet la notification à l'écran de module qui tient le bouton, sur le fil de l'interface.
	 */
	public void notifyActionPermanente(final IActionPermanente.ACTION_TYPE type, final int etat, final String message, final Object donnee) {
		// Callers include the localisation loop on its own thread, so the listener is read and
		// called on the UI thread. With no listener registered the notification is dropped.
		runOnUiThread(() -> {
			if (actionPermanenteListener != null) {
				actionPermanenteListener.notifyAction(type, etat, message, donnee);
			}
		});
	}

	public void updateViewSouth(int hauteurPx) {
		// Height in pixels; requestLayout makes the changed layout params take effect.
		zoneSud.getLayoutParams().height = hauteurPx;
		zoneSud.requestLayout();
	}

	public void miseAJourLibelleCaptureGPS() {
		// Does nothing unless the patrol screen currently exists.
		if (PatrouillageActivity.instanceOf() != null) {
			PatrouillageActivity.instanceOf().miseAJourLibelleCaptureGPS();
		}
	}

	public MiseAJourLocalisationTempReelActivity getMiseAJourLocalisationTempsReel() {
		return miseAJourLocalisation;
	}

	// ------------------------------------------------------------------ Onglets

	public PrismMapsActivity getMap() {
		// Null when the map tab is turned off in configuration or its activity has not been
		// created.
		return (PrismMapsActivity) getLocalActivityManager().getActivity("map");
	}

	public void miseAjourPointPassagePatrouille() {
		runOnUiThread(() -> {
			if (PatrouillageActivity.instanceOf() != null) {
				PatrouillageActivity.instanceOf().miseAJourListePointsPassagesValides();
			}
		});
	}

	/**
	 * L'écran de l'onglet du module en cours.
	 */
	private Class<? extends Activity> getActiviteModule() {
		// Checks run in priority order: on-call, intervention, winter viability or ESH, mowing or
		// green spaces, then patrol, with RelevesActivity as the fallback. The name lookups read
		// the current module, which refresh only calls this with when one is set.
		if (PrismUtils.estEnAstreinte()) {
			return AstreinteActivity.class;
		} else if (PrismUtils.estEnIntervention()) {
			return ActionInterventionActivity.class;
		} else if (PrismUtils.estEnVH() || PrismUtils.estEnESH()) {
			return VhActivity.class;
		} else if (PrismUtils.estModuleMetierFauchage()
				|| "espacevert".equalsIgnoreCase(IdentificationControleurFactory.getInstance().getModuleMetier().getNom())) {
			return ActiviteFauchageActivity.class;
		} else if ("patrouillage".equalsIgnoreCase(IdentificationControleurFactory.getInstance().getModuleMetier().getNom())) {
			return PatrouillageActivity.class;
		}
		return RelevesActivity.class;
	}

	private void ajouterOnglet(String tag, String libelle, Intent intent, BitmapDrawable icone) {
		TabHost.TabSpec onglet = getTabHost().newTabSpec(tag).setContent(intent);
		// The icon form of the indicator is used only when an icon exists.
		getTabHost().addTab(icone == null ? onglet.setIndicator(libelle) : onglet.setIndicator(libelle, icone));
	}

	/**
	 * Reconstruit les onglets pour le module en cours. Quand le module change, son écran est recréé
	 * (l'intention de l'onglet porte le code du module) et reprend le bouton d'action permanente.
	 * Exécuté après l'appelant, qui peut être l'écran de l'onglet du module ou l'identification
	 * par l'application compagnon (le dialogue d'identification est alors fermé).
	 */
	public void refresh() {
		// Posted to the main looper, so the body runs on the UI thread after the caller returns,
		// whichever thread called refresh.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (identification != null) {
				identification.dismiss();
			}
			IConfigurationControleur<Activity> config = ConfigurationControleurFactory.getInstance();
			ModuleMetier module = IdentificationControleurFactory.getInstance().getModuleMetier();
			// The module code goes into the data URI because filterEquals compares data and
			// component but not extras. Switching from a module coded 12 to one coded 15 turns
			// module:12 into module:15, so the old screen is torn down.
			Intent intentModule = module == null ? null
					: new Intent(this, getActiviteModule()).setData(Uri.parse("module:" + module.getCode()));
			// On a change, or with no module, the button goes back to a blank state with no tag,
			// no long click and an empty click listener. The listener is unregistered and the
			// status loop restarted.
			if (intentModule == null || ongletModule == null || !intentModule.filterEquals(ongletModule)) {
				actionPermanenteListener = null;
				zoneSud.setVisibility(View.GONE);
				actionPermanente.setTag(null);
				actionPermanente.setOnClickListener(new EmptyClickListener(this));
				actionPermanente.setOnLongClickListener(null);
				// The old module activity is destroyed so that the re-added "mm" tab starts a new
				// module screen.
				getLocalActivityManager().destroyActivity("mm", true);
				demarrerBarreEtat();
			}
			// Stored even when null, so a later refresh with a module always counts as a change.
			ongletModule = intentModule;
			Log.d(LOGCAT_TAG, "Onglets du module " + (module == null ? "aucun" : module.getNom()));
			// All tabs are removed and re-added on every refresh; whether the module screen
			// survives depends only on the check above.
			getTabHost().clearAllTabs();
			if (config.isDisplayMapTab()) {
				ajouterOnglet("map", getString(R.string.ongletCarte), new Intent(this, PrismMapsActivity.class)
						.putExtra("background", getIntent().getBooleanExtra("background", false)), null);
			}
			ajouterOnglet("evts", getString(R.string.ongletEvenements), new Intent(this, VisuEvenementsActivity.class), null);
			// Mowing zones take precedence over shadow zones; both use the tag "zs", which
			// afficherAlerteZoneOmbre switches to.
			if (PrismUtils.estGestionZoneSensibleFauchage()) {
				ajouterOnglet("zs", getString(R.string.ongletZoneSensible), new Intent(this, ZoneSensibleFauchageActivity.class), null);
			} else if (PrismUtils.estGestionZoneOmbre()) {
				ajouterOnglet("zs", getString(R.string.ongletZoneSensible), new Intent(this, ZoneSensibleActivity.class), null);
			}
			if (module != null) {
				// Button defaults apply only when no module screen has registered a listener,
				// which is always the case right after a module change. Winter viability takes
				// precedence over GPS capture.
				if (actionPermanenteListener == null && PrismUtils.estEnVH()) {
					actionPermanenteView.initVueVhReleveChaussee();
				} else if (actionPermanenteListener == null && PrismUtils.estMMCaptureGPS()) {
					actionPermanenteView.initVueCaptureGps();
				}
				Bitmap image = RessourcesControleurFactory.getInstance().getModuleMetierImage(module);
				ajouterOnglet("mm", module.getLibelle(), intentModule, image == null ? null : new BitmapDrawable(getResources(), image));
				// The module tab is made current, so each refresh with a module lands on it.
				getTabHost().setCurrentTabByTag("mm");
			}
			verificationDroitSaisie();
		});
	}

	/**
	 * Reconstruit les onglets avec un nouvel écran de module, comme à un changement de module
	 * (nouvelle intervention).
	 */
	public void refreshNouvelEcranModule() {
		// Clearing the stored intent makes refresh treat the module as changed, so the module
		// screen is destroyed and recreated even when the module is the same.
		ongletModule = null;
		refresh();
	}

	public void afficherAlerteZoneOmbre(final ZoneSensibleAProximite zs) {
		runOnUiThread(() -> {
			// Mowing zones play the mowing alert; other zones play the generic event sound.
			if (PrismUtils.estGestionZoneSensibleFauchage()) {
				AudioServiceFactory.getInstance().alertFauchage(1);
			} else {
				AudioServiceFactory.getInstance().alertEvent();
			}
			getTabHost().setCurrentTabByTag("zs");
			// The shared flag keeps a single alert dialog open: it is set before showing and
			// cleared on dismiss. Repeated calls while the dialog is open only play the sound and
			// switch tabs.
			if (!IdentificationControleurFactory.getInstance().isAlerteZoneOmbreAffichee()) {
				IdentificationControleurFactory.getInstance().setAlerteZoneOmbreAffichee(true);
				StringBuilder texte = new StringBuilder();
				// Right side first, then left, one description per line; with both sides inside,
				// the text is the right description, a newline, then the left one.
				if (zs.estVdDedans()) {
					texte.append(zs.vd.z.getDescription());
				}
				if (zs.estVgDedans()) {
					texte.append(texte.length() > 0 ? "\n" : "").append(zs.vg.z.getDescription());
				}
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.alerteZoneSensible).setMessage(texte)
						.setPositiveButton(android.R.string.ok, null)
						.setOnDismissListener(d -> IdentificationControleurFactory.getInstance().setAlerteZoneOmbreAffichee(false));
				PrismUtils.afficherDialog(this, b);
			}
		});
	}

	/**
	 * Autorise ou non la saisie d'événements : profil, règles du module et blocage en roulant.
	 */
	public void verificationDroitSaisie() {
		// Entry needs a chosen module and no active block. Blocking counts only when
		// peutEtreBloque allows it: with a module, estBloque true and peutEtreBloque false, the
		// result is true.
		saisieAutorisee = !(PrismUtils.peutEtreBloque() && PrismUtils.estBloque())
				&& IdentificationControleurFactory.getInstance().getModuleMetier() != null;
	}

	// ------------------------------------------------------------------ Identification

	/**
	 * Charge les données de pré-initialisation (disque puis serveur) hors du fil de l'interface,
	 * puis affiche l'identification.
	 */
	public void afficherActiviteConnexion() {
		new Thread(() -> {
			// The first call runs off the UI thread; afficherIdentification calls getUtilisateurs
			// again on the UI thread after it completes.
			IdentificationControleurFactory.getInstance().getUtilisateurs();
			runOnUiThread(this::afficherIdentification);
		}).start();
	}

	/**
	 * Écran d'identification : utilisateur, mot de passe, véhicule, accompagnateurs, délégation et
	 * centre ; puis choix du module et du circuit.
	 */
	private void afficherIdentification() {
		final IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		final List<Utilisateur> utilisateurs = ic.getUtilisateurs();
		// Without users the form is not built; the dialog offers configuration or exit instead.
		if (GLS.estVide(utilisateurs)) {
			PrismUtils.afficherDialog(this, new AlertDialog.Builder(this).setMessage(R.string.aucuneDonneeServeur)
					.setPositiveButton(R.string.menuPreferences, (d, w) -> ConfigurationControleurFactory.getInstance()
							.afficherConfiguration(this, REQUEST_CONFIGURATION))
					.setNegativeButton(R.string.menuQuitter, (d, w) -> prepareExit()));
			return;
		}
		LinearLayout vue = new LinearLayout(this);
		vue.setOrientation(LinearLayout.VERTICAL);
		final Spinner utilisateur = ajouterSpinner(vue, R.string.identifiantUtilisateur, utilisateurs);
		final EditText motDePasse = new EditText(this);
		motDePasse.setHint(R.string.motDePasse);
		motDePasse.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		vue.addView(motDePasse);
		final Spinner vehicule = ajouterSpinner(vue, R.string.vehiculeIdentification, ic.getVehicules());
		// One flag per user, in the same order as utilisateurs, filled by the multi-spinner
		// callback; flag i marks utilisateurs.get(i) as a companion.
		final boolean[] accompagnes = new boolean[utilisateurs.size()];
		MultiSpinner accompagnateurs = new MultiSpinner(this);
		List<String> noms = new ArrayList<String>();
		for (Utilisateur u : utilisateurs) {
			noms.add(u.getNom());
		}
		accompagnateurs.setItems(noms, getString(R.string.aucunAccompagnateur),
				selection -> System.arraycopy(selection, 0, accompagnes, 0, selection.length));
		ajouterLibelle(vue, R.string.accompagnateurs);
		vue.addView(accompagnateurs);
		final Spinner delegation = ajouterSpinner(vue, R.string.delegationIdentification, ic.getDelegations());
		// Starts empty and is refilled with the selected delegation's centres whenever the
		// delegation changes.
		final Spinner centre = ajouterSpinner(vue, R.string.centreIdentification, new ArrayList<Centre>());
		delegation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Delegation d = (Delegation) delegation.getSelectedItem();
				centre.setAdapter(new MySpinnerAdapter(PrismAndroidActivity.this, centre, d.getCentres()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		utilisateur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Utilisateur u = (Utilisateur) utilisateur.getSelectedItem();
				// Index -1, when the user's delegation is absent or there are no delegations,
				// leaves the current selection. Otherwise that delegation is selected, which in
				// turn reloads the centres.
				int indice = GLS.estVide(ic.getDelegations()) ? -1
						: com.normetec.prismandroid.MetierCommun.getIndiceObjetListe(ic.getDelegations(), u.getDelegation());
				if (indice > -1) {
					delegation.setSelection(indice);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		String zone = ic.getLibelleZoneRoutiere();
		// Kept in the identification field so that refresh can close it when sign-in completes
		// another way.
		final AlertDialog dialogue = identification = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.identification) + (GLS.estVide(zone) ? "" : " - " + zone)).setView(vue)
				.setCancelable(false).setPositiveButton(R.string.valider, null)
				.setNegativeButton(R.string.menuQuitter, (d, w) -> prepareExit()).create();
		// The positive button's listener is replaced once the dialog is shown, so a refused
		// sign-in keeps the dialog open. The builder's null listener would have dismissed it.
		dialogue.setOnShowListener(d -> dialogue.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			List<Utilisateur> liste = new ArrayList<Utilisateur>();
			StringBuilder libelle = new StringBuilder();
			// Builds the companion list and a comma-separated label; flags set for users 0 and 2
			// give their two names joined by ", ".
			for (int i = 0; i < accompagnes.length; i++) {
				if (accompagnes[i]) {
					liste.add(utilisateurs.get(i));
					libelle.append(libelle.length() > 0 ? ", " : "").append(utilisateurs.get(i).getNom());
				}
			}
			ETAT_IDENTIFICATION etat = ic.seConnecter((Utilisateur) utilisateur.getSelectedItem(), motDePasse.getText().toString(),
					(Vehicule) vehicule.getSelectedItem(), libelle.toString(), liste, new ArrayList<Vehicule>());
			if (etat == ETAT_IDENTIFICATION.IDENTIFICATION_OK) {
				// Delegation and centre are recorded only after a successful sign-in, and only
				// when one is selected.
				if (delegation.getSelectedItem() != null) {
					ic.choisirDelegation((Delegation) delegation.getSelectedItem());
				}
				if (centre.getSelectedItem() != null) {
					ic.choisirCentre((Centre) centre.getSelectedItem());
				}
				// Resetting this flag makes lancementModule ask for start-of-duty parameters after
				// the first module choice.
				ic.setSaisieParametresPatrouillePriseService(false);
				dialogue.dismiss();
				afficherChoixModule(false);
			} else {
				Log.w(LOGCAT_TAG, "Identification refusée : " + etat);
				motDePasse.setText("");
				// A wrong password gets its own message; any other refusal gets the generic
				// identification error. The field is emptied in both cases.
				motDePasse.setError(getString(etat == ETAT_IDENTIFICATION.IDENTIFICATION_INVALIDE
						? R.string.motDePasseInvalide : R.string.erreurIdentification));
			}
		}));
		PrismUtils.afficherDialog(this, dialogue, 0);
	}

	private void ajouterLibelle(LinearLayout vue, int libelle) {
		TextView texte = new TextView(this);
		texte.setText(libelle);
		vue.addView(texte);
	}

	private Spinner ajouterSpinner(LinearLayout vue, int libelle, List<?> valeurs) {
		ajouterLibelle(vue, libelle);
		Spinner spinner = new Spinner(this);
		// A null list shows as an empty spinner.
		spinner.setAdapter(new MySpinnerAdapter(this, spinner, valeurs == null ? new ArrayList<Object>() : valeurs));
		vue.addView(spinner);
		return spinner;
	}

	/**
	 * Choix du module parmi ceux que le profil permet, puis du circuit ; au premier choix après
	 * l'identification, les paramètres de prise de service sont demandés.
	 */
	private void afficherChoixModule(final boolean changement) {
		final IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		final List<ModuleMetier> modules = new ArrayList<ModuleMetier>();
		if (ic.getModulesMetier() != null) {
			for (ModuleMetier mm : ic.getModulesMetier()) {
				// Only modules the profile allows are offered; with none, the dialog shows an
				// empty list.
				if (ProfilUtils.peutUtiliser(mm)) {
					modules.add(mm);
				}
			}
		}
		String[] libelles = new String[modules.size()];
		for (int i = 0; i < libelles.length; i++) {
			libelles[i] = modules.get(i).getLibelle();
		}
		// On a module change the dialog can be cancelled, keeping the current module; the first
		// choice after sign-in cannot be skipped.
		PrismUtils.afficherDialog(this, new AlertDialog.Builder(this).setTitle(R.string.choixModule).setCancelable(changement)
				.setItems(libelles, (d, which) -> {
					if (changement) {
						ic.changementModuleMetier(modules.get(which), true, false, false, true);
					} else {
						ic.choisirModuleMetier(modules.get(which));
					}
					afficherChoixCircuit(modules.get(which), changement);
				}));
	}

	private void afficherChoixCircuit(ModuleMetier module, final boolean changement) {
		final List<Circuit> circuits = module.getCircuits();
		// A module without circuits goes straight to launch.
		if (GLS.estVide(circuits)) {
			lancementModule(changement);
			return;
		}
		String[] libelles = new String[circuits.size()];
		for (int i = 0; i < libelles.length; i++) {
			libelles[i] = circuits.get(i).toString();
		}
		PrismUtils.afficherDialog(this, new AlertDialog.Builder(this).setTitle(R.string.choixCircuit).setCancelable(false)
				.setItems(libelles, (d, which) -> {
					IdentificationControleurFactory.getInstance().choisirCircuit(circuits.get(which));
					lancementModule(changement);
				}));
	}

	private void lancementModule(boolean changement) {
		IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		ic.initZoneSensibleValideesPatrouille();
		// Start-of-duty parameters are asked once per sign-in: never on a module change, and not
		// again once the flag is set. Successful identification clears the flag.
		if (!changement && !ic.isSaisieParametresPatrouillePriseService()) {
			ic.setSaisieParametresPatrouillePriseService(true);
			SaisieParametres.saisieParametresPriseService();
		}
		SaisieParametres.saisieParametresLancementModule();
		// Tabs are rebuilt last, after the parameter entries have been started.
		refresh();
	}

	// ------------------------------------------------------------------ Menu

	private void ajouterMenu(List<MenuListAdapter.MenuItem> items, boolean condition, int libelle, int icone, int action) {
		if (condition) {
			items.add(new MenuListAdapter.MenuItem(this, libelle, icone, action));
		}
	}

	/**
	 * Le menu principal, filtré par les actions de la configuration (getActionsMenuPrism : noms des
	 * identifiants d'entrées retenus, vide = toutes).
	 */
	private void afficherMenu() {
		final IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		IConfigurationControleur<Activity> config = ConfigurationControleurFactory.getInstance();
		boolean identifie = ic.getModuleMetier() != null;
		List<MenuListAdapter.MenuItem> items = new ArrayList<MenuListAdapter.MenuItem>();
		ajouterMenu(items, identifie && saisieAutorisee, R.string.menuNouvelEvenement, android.R.drawable.ic_menu_add, R.id.menuNouvelEvenement);
		ajouterMenu(items, identifie && config.isAfficheCommentaire(), R.string.menuCommentaire, android.R.drawable.ic_menu_edit, R.id.menuCommentaire);
		ajouterMenu(items, identifie && !GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels()), R.string.menuOptionsModule,
				android.R.drawable.ic_menu_manage, R.id.menuOptionsModule);
		ajouterMenu(items, identifie, R.string.menuChangementModule, android.R.drawable.ic_menu_rotate, R.id.menuChangementModule);
		ajouterMenu(items, identifie && config.isAffichePause() && !ic.aUnePatrouilleEnCours(), R.string.menuPause,
				android.R.drawable.ic_media_pause, R.id.menuPause);
		ajouterMenu(items, identifie && config.isAffichePause() && ic.aUnePatrouilleEnCours(), R.string.menuReprise,
				android.R.drawable.ic_media_play, R.id.menuReprise);
		ajouterMenu(items, identifie && config.isAfficheDepartIntervention() && ProfilUtils.peutBasculerEnIntervention(),
				R.string.menuDepartIntervention, R.drawable.menu_depart_intervention, R.id.menuDepartIntervention);
		ajouterMenu(items, identifie && ProfilUtils.aAccesBulletinVH(), R.string.menuBulletinVH, android.R.drawable.ic_menu_agenda, R.id.menuBulletinVH);
		ajouterMenu(items, true, R.string.menuPreferences, android.R.drawable.ic_menu_preferences, R.id.menuPreferences);
		ajouterMenu(items, identifie, R.string.menuFinMission, android.R.drawable.ic_menu_revert, R.id.menuFinMission);
		ajouterMenu(items, PrismUtils.estDejaIdentifie(), R.string.menuDeconnexion, android.R.drawable.ic_lock_power_off, R.id.menuDeconnexion);
		ajouterMenu(items, true, R.string.menuQuitter, android.R.drawable.ic_menu_close_clear_cancel, R.id.menuQuitter);
		final List<MenuListAdapter.MenuItem> retenus = new ArrayList<MenuListAdapter.MenuItem>();
		String[] actions = config.getActionsMenuPrism();
		for (MenuListAdapter.MenuItem item : items) {
			// getResourceEntryName turns an id such as R.id.menuPause into "menuPause", the form
			// the configured list holds. With actions {"menuQuitter", "menuPreferences"} only
			// those two entries remain.
			if (GLS.estVide(actions) || Arrays.asList(actions).contains(getResources().getResourceEntryName(item.action))) {
				retenus.add(item);
			}
		}
		final MenuListAdapter adapter = new MenuListAdapter(this) {
			{
				items.addAll(retenus);
			}
		};
		// The clicked entry's action id is handed to actionMenu.
		PrismUtils.afficherDialog(this, new AlertDialog.Builder(this).setAdapter(adapter,
				(d, which) -> actionMenu(((MenuListAdapter.MenuItem) adapter.getItem(which)).action)));
	}

	private void actionMenu(int action) {
		IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		switch (action) {
		case R.id.menuNouvelEvenement:
			PrismUtils.ajouterEvenement(this, null, null, false);
			break;
		case R.id.menuCommentaire:
			SaisieParametres.ajout();
			break;
		case R.id.menuOptionsModule:
			SaisieParametres.saisieParametresOptionsModule();
			break;
		case R.id.menuChangementModule:
			afficherChoixModule(true);
			break;
		case R.id.menuPause:
			ic.pausePatrouille();
			break;
		case R.id.menuReprise:
			ic.reprisePatrouille();
			break;
		case R.id.menuDepartIntervention:
			PrismUtils.departSurIntervention();
			break;
		case R.id.menuBulletinVH:
			startActivity(new Intent(this, BulletinCTCGActivity.class));
			break;
		case R.id.menuPreferences:
			ConfigurationControleurFactory.getInstance().afficherConfiguration(this, REQUEST_CONFIGURATION);
			break;
		case R.id.menuFinMission:
			// With no end-of-service parameters the mission ends at once here. Otherwise ending is
			// left to the parameter entry started with ACTION_FIN_MISSION.
			SaisieParametres.saisieParametres(PrismUtils.getParametresPatrouilleFinService(), SaisieParametres.ACTION_FIN_MISSION, true);
			if (GLS.estVide(PrismUtils.getParametresPatrouilleFinService())) {
				confirmFinMission();
			}
			break;
		case R.id.menuDeconnexion:
			SaisieParametres.saisieParametresEtSeDeconnecter(PrismUtils.getParametresPatrouilleFinService());
			break;
		// Of the entries built in afficherMenu, only menuQuitter reaches this branch.
		default:
			quitter();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same menu as the menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			afficherMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it asks for confirmation first.
		confirmerQuitter();
	}

	private void confirmerQuitter() {
		PrismUtils.afficherDialog(this, new AlertDialog.Builder(this).setMessage(R.string.quitterApplication)
				.setPositiveButton(R.string.yes, new PrismExitListener(this)).setNegativeButton(R.string.no, null));
	}

	// ------------------------------------------------------------------ Fin

	public void bringToFront() {
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// starting another.
		startActivity(new Intent(this, PrismAndroidActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Fin de service (paramètres de fin demandés) puis sortie de l'application.
	 */
	public void quitter() {
		// An identified user goes through the end-of-service parameters first; otherwise the
		// application exits at once.
		if (PrismUtils.estDejaIdentifie()) {
			SaisieParametres.saisieParametresFinDeServiceEtQuitter();
		} else {
			prepareExit();
		}
	}

	private void arreter() {
		IIdentificationControleur ic = IdentificationControleurFactory.getInstance();
		// Shared by exit and disconnection: end of service is recorded, then the controller state
		// is cleared.
		ic.finDeService();
		ic.clear();
	}

	/**
	 * Sortie : arrêt des boucles, fin de service, arrêt des services, envoi des journaux.
	 */
	public void prepareExit() {
		arreter();
		stopService(new Intent(this, LocalisationService.class));
		stopService(new Intent(this, ScoopService.class));
		if (ConfigurationControleurFactory.getInstance().isGpsBluetoothUtilise()) {
			// The Bluetooth GPS is stopped only when configuration says it is in use.
			ExternalGpsProvider.getInstance().stop();
		}
		// The log upload is requested before finish closes this activity.
		PrismLogs.uploadLogs();
		finish();
	}

	/**
	 * Déconnexion : fin de la session puis relance de l'application sur l'identification.
	 */
	public void prepareDeconnexion() {
		arreter();
		// The stored user is erased before the restart, so the application comes back on the
		// identification screen.
		IdentificationControleurFactory.getInstance().effacerUtilisateur();
		PrismApplication.relancer();
	}

	/**
	 * Fin de mission : l'utilisateur reste identifié et choisit un nouveau module.
	 */
	public void confirmFinMission() {
		IdentificationControleurFactory.getInstance().finMission();
		// refresh is posted to the main looper while the module choice goes through runOnUiThread.
		// When called on the UI thread, runOnUiThread runs at once, so the choice dialog can
		// appear before the posted tab rebuild.
		refresh();
		runOnUiThread(() -> afficherChoixModule(true));
	}
}

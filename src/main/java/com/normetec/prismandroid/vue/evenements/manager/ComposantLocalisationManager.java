/*
 * Builds and drives the editor view for one location field of an event form, keeping a
 * ChampLocalisation and its widgets in step in both directions. GPS fixes arrive through
 * onLocationChanged and can seed the start position, grow a recorded track, and start a PR lookup.
 * Button clicks do the same on demand. The lookup runs on a background thread via the HTTP service
 * or the local map layer, and traiterRetourLocalisationPr applies its result on the UI thread.
 * Because programmatic text and spinner changes fire the same listeners as user input,
 * clicDemandeLocalisationEnCours is raised around them so that listeners skip their side effects.
 * dispose() must be called to stop location updates.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import symelin.localisation.LayerUtil;
import symelin.localisation.LocalisationTempsReel;
import symelin.localisation.MetierLocalisation;

import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.mockgps.PrismMockProvider;
import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.model.Direction;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.ValeurSens;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.model.tunnel.LocalisationTunnel;
import com.normetec.prismandroid.model.tunnel.PointParticulier;
import com.normetec.prismandroid.model.tunnel.Tube;
import com.normetec.prismandroid.model.tunnel.Tunnel;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.PositionFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationUI;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.evenements.CreerEvenementActivity;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.AndroidUtils;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import commun.UnPoint;

import gls.localisation.exception.ErreurAxeInconnu;
import gls.localisation.exception.ErreurLimiteRoute;
import gls.localisation.exception.ErreurPR;
import gls.localisation.exception.LocalisationErreurDistancePrpk;
import gls.localisation.pr.LocalisantPr;
import gls.outils.GLS;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the LocationListener for the configured provider, so GPS fixes come straight
 * into this manager while it is in edit mode.
 */
public class ComposantLocalisationManager extends ComposantManager implements LocationListener {
	/**
	 * Distance threshold in metres used by positionAssezEloignee. Once two positions are stored, a
	 * new fix is appended only if it lies at least this far from the last stored one.
	 */
	private static final float DIST_MAX_ENTRE_POSITION_GPS = 20;
	/**
	 * Speed threshold compared with Position.getVitesse(). Beyond the second stored position, a
	 * fix must exceed it to be appended to the track.
	 */
	private static final float VITESSE_MIN = 10;
	private ChampLocalisation champ;
	private TextView titre;
	protected Spinner voies;
	protected Spinner direction;
	private EditText axe;
	private TextView complement;
	protected Spinner departementDebut;
	private EditText prDebut;
	private EditText absPrDebut;
	protected Spinner departementFin;
	private EditText prFin;
	private EditText absPrFin;
	private TextView trafic;
	private TextView categorie;
	private ToggleButton sensPr;
	private CheckBox accrochage;
	private TextView adresseDebut;
	private TextView adresseFin;
	private TextView coordonneesDebut;
	private TextView coordonneesFin;
	private ImageButton boutonPrDebutGps;
	private ImageButton boutonPrFinGps;
	private ToggleButton checkboxLocalisationAutomatiqueGps;
	private LocationManager locationManager;
	/**
	 * Age limit in milliseconds for the last fix. A GPS button press is refused with a dialog when
	 * the current time minus dateDernierePosition is 3000 or more. For example, a fix received
	 * 2500 ms ago is accepted, and one received 3000 ms ago is not.
	 */
	private static final int AGE_MAX_POSITION_GPS = 3 * 1000;
	private Activity context;
	/**
	 * Becomes true once a GPS fix has seeded the start position, so later fixes no longer
	 * overwrite it. While it is false and captureGps is set, onLocationChanged substitutes
	 * captureGps for live fixes. It also gates the warning about a position without PR.
	 * activerCheckBoxLocalisation resets it so the next fix seeds again.
	 */
	private boolean premierePosition = false;
	/**
	 * Recorded track of GPS positions. Null means no track is being collected. receptionPosition
	 * appends only to an existing list, except on the first fix, when it creates one.
	 * definirLineaireDepuisDebutEtFin uses the list as the line geometry once it holds two or more
	 * entries.
	 */
	private List<Position> positions;
	private ProgressDialog dialogAttenteLocalisationPr;
	/**
	 * Set by the Cancel button of the waiting dialog and reset at the start of each
	 * demandeLocalisationPr. The background lookup still finishes, but traiterRetourLocalisationPr
	 * drops its result when this is true.
	 */
	private boolean localisationPrAnnulee;
	/**
	 * Listener guard. While true, the afterTextChanged callbacks do not clear positions or leave
	 * GPS mode, the tunnel, tube and point spinners ignore selections, and modificationSensPr does
	 * not swap start and end. Every path that raises it must lower it again; the asynchronous
	 * paths do so in finally blocks on the UI thread.
	 */
	private boolean clicDemandeLocalisationEnCours = false;
	/**
	 * The route spinner reports a selection once at display time and again whenever its adapter
	 * changes. This flag lets that first report only be recorded, without clearing fields or
	 * starting a lookup.
	 */
	private boolean firstFireDone = false;
	private static final String LOGCAT_TAG = "CompLocMan";
	/**
	 * The constructor overwrites this flag and gestionPr with values from the configuration map,
	 * whose defaults are false and true respectively.
	 */
	private boolean gestionAdresse = false;
	private boolean gestionTunnel = false;
	private boolean gestionPr = true;
	/**
	 * False for fields of type "ponctuel". When false, end PR, end address and end coordinates are
	 * hidden, and any end position is dropped when the interface or the X/Y arrays are rebuilt.
	 */
	private boolean choixPointFin = true;
	/**
	 * True only during verifierValiditeLocalisation. It keeps the warning about a position without
	 * PR from appearing during that synchronous re-check.
	 */
	private boolean verificationSauvegarde = false;

	private LinearLayout blocAxe;
	private LinearLayout blocPositions;
	private LinearLayout blocTunnel;
	/**
	 * Position supplied by the caller. When non-null it replaces live fixes until the first
	 * position is taken, and a long press on the start button uses it as the start point.
	 */
	private Position captureGps;

	// Tunnel
	private LocalisationTunnel localisationTunnel;
	protected Spinner tunnels;
	protected Spinner tubes;
	protected Spinner pointsParticuliers;

	private LinearLayout blocListeTunnel;
	private LinearLayout blocListeTube;
	private LinearLayout blocListePointsParticuliers;

	private LinearLayout blocVoies;
	private LinearLayout blocDirection;
	private LinearLayout blocPrDebut;
	private LinearLayout blocPrFin;
	private LinearLayout blocAdresseDebut;
	private LinearLayout blocAdresseFin;
	private LinearLayout blocCoordonneesDebut;
	private LinearLayout blocCoordonneesFin;
	private LinearLayout blocAccrochage;
	private LinearLayout blocCaracteristiques;
	private LinearLayout blocComplement;
	/**
	 * Most recent fix, whether or not GPS mode is on. Button handlers use it as the start or end
	 * point.
	 */
	private Position dernierePositionRecue;
	/**
	 * Wall-clock time of that fix in milliseconds. It starts at 0, so before any fix arrives every
	 * GPS button press outside demo mode is judged stale.
	 */
	private long dateDernierePosition;

	/**
	 * The construction order matters. Widgets are filled and toggles set before their listeners
	 * are attached, so that loading saved values does not fire user-input handling. The guard flag
	 * covers the spinner callbacks that Android delivers later.
	 */
	public ComposantLocalisationManager(final ChampLocalisation champ, Activity context, boolean consultation,
										final ChampEvenementListAdapter adapter, boolean localisationGpsInitiale,
										Position captureGps) {
		super(context, adapter, consultation);
		this.context = context;
		this.champ = champ;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Neutralise les écouteurs pendant l'initialisation
		clicDemandeLocalisationEnCours = true;
		this.captureGps = captureGps;
		dernierePositionRecue = null;
		dateDernierePosition = 0;
		// Les champs ponctuels n'ont pas de point de fin
		if (this.champ.getType().equals("ponctuel")) {
			choixPointFin = false;
		}
		// Location updates are requested only in edit mode, and dispose() removes them. If neither
		// permission is granted, no location updates are requested.
		if (!consultation) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Minimum time and distance are 0, so every fix from the configured provider is
				// delivered to onLocationChanged. Only dispose() removes this registration.
				locationManager.requestLocationUpdates(
						ConfigurationControleurFactory.getInstance().getLocalisationProvider(), 0, 0, this);
			}
		}
		// The view is inflated without a parent, and its tag points back to this manager so the
		// list adapter can find the manager from the view.
		view = inflater.inflate(R.layout.composantlocalisation, null);
		view.setTag(this);
		titre = (TextView) view.findViewById(R.id.titre);
		titre.setText(this.champ.getLibelle());

		voies = (Spinner) view.findViewById(R.id.valeurVoies);
		direction = (Spinner) view.findViewById(R.id.valeurDirection);
		axe = (EditText) view.findViewById(R.id.editAxe);
		complement = (TextView) view.findViewById(R.id.complement);
		departementDebut = (Spinner) view.findViewById(R.id.dptDebut);
		prDebut = (EditText) view.findViewById(R.id.prDebut);
		absPrDebut = (EditText) view.findViewById(R.id.absPrDebut);

		departementFin = (Spinner) view.findViewById(R.id.dptFin);
		prFin = (EditText) view.findViewById(R.id.prFin);
		absPrFin = (EditText) view.findViewById(R.id.absPrFin);
		trafic = (TextView) view.findViewById(R.id.trafic);
		categorie = (TextView) view.findViewById(R.id.categorie);
		sensPr = (ToggleButton) view.findViewById(R.id.toggleSensPr);
		accrochage = (CheckBox) view.findViewById(R.id.valeurAccrochage);
		trafic = (TextView) view.findViewById(R.id.trafic);
		categorie = (TextView) view.findViewById(R.id.categorie);
		adresseDebut = (TextView) view.findViewById(R.id.adresseDebut);
		adresseFin = (TextView) view.findViewById(R.id.adresseFin);
		coordonneesDebut = (TextView) view.findViewById(R.id.coordonneesDebut);
		coordonneesFin = (TextView) view.findViewById(R.id.coordonneesFin);
		boutonPrDebutGps = (ImageButton) view.findViewById(R.id.buttonPrDebutFromGps);
		boutonPrFinGps = (ImageButton) view.findViewById(R.id.buttonPrFinFromGps);
		checkboxLocalisationAutomatiqueGps = (ToggleButton) view.findViewById(R.id.localisationautomatiquegps);
		// This is applied to the model before the toggle is set. The toggle's listener is attached
		// only near the end of the constructor, so setChecked here does not run
		// activerCheckBoxLocalisation.
		if (localisationGpsInitiale) {
			// Localisation par le GPS imposée au départ
			this.champ.setLocalisationParGps(true);
		}
		checkboxLocalisationAutomatiqueGps.setChecked(this.champ.getLocalisationParGps());
		if (champ.isAffichageSens()) {
			sensPr.setVisibility(View.VISIBLE);
		} else {
			sensPr.setVisibility(View.GONE);
		}
		axe.setImeOptions(EditorInfo.IME_ACTION_DONE);
		prDebut.setImeOptions(EditorInfo.IME_ACTION_DONE);
		prFin.setImeOptions(EditorInfo.IME_ACTION_DONE);
		absPrDebut.setImeOptions(EditorInfo.IME_ACTION_DONE);
		absPrFin.setImeOptions(EditorInfo.IME_ACTION_DONE);
		axe.setTextSize(ConfigurationUI.instanceOf().getTailleFont() - 3);
		prDebut.setTextSize(ConfigurationUI.instanceOf().getTailleFont() - 3);
		prFin.setTextSize(ConfigurationUI.instanceOf().getTailleFont() - 3);
		absPrDebut.setTextSize(ConfigurationUI.instanceOf().getTailleFont() - 3);
		absPrFin.setTextSize(ConfigurationUI.instanceOf().getTailleFont() - 3);
		boolean plusieursVoies = false;
		Voie[] tableauVoies;
		if (this.champ.getVoies() == null || this.champ.getVoies().isEmpty()) {
			// An empty or null route type list offers the default route type.
			tableauVoies = new Voie[]{ConstantesPrismCommun.VOIE_DEFAUT};
		} else {
			// The route selector stays visible only when there are at least two routes; otherwise
			// blocVoies is hidden further down.
			plusieursVoies = this.champ.getVoies().size() > 1;
			tableauVoies = this.champ.getVoies().toArray(new Voie[]{});
		}
		// The default route id is looked up by index in champ.getVoies(). When the lookup gives
		// -1, the spinner has no selected item, and the code falls back to the first entry.
		String idVoieDefaut = PrismUtils.getAffectationVoieDefaut(this.champ.getVoie());
		voies.setAdapter(new MySpinnerAdapter(context, voies, tableauVoies));
		if (!GLS.estVide(idVoieDefaut)) {
			voies.setSelection(MetierCommun.getIndiceObjetListe(this.champ.getVoies(), idVoieDefaut));
			if (voies.getSelectedItem() == null) {
				voies.setSelection(0);
			}
		} else {
			// On sélectionne la première voie par défaut
			voies.setSelection(0);
		}
		blocAxe = (LinearLayout) view.findViewById(R.id.blocAxe);
		blocPositions = (LinearLayout) view.findViewById(R.id.blocPositions);
		blocTunnel = (LinearLayout) view.findViewById(R.id.blocTunnel);
		tunnels = (Spinner) view.findViewById(R.id.valeurTunnels);
		tubes = (Spinner) view.findViewById(R.id.valeurTubes);
		pointsParticuliers = (Spinner) view.findViewById(R.id.valeurPointsParticuliers);

		blocListeTunnel = (LinearLayout) view.findViewById(R.id.blocListeTunnel);
		blocListeTube = (LinearLayout) view.findViewById(R.id.blocListeTubes);
		blocListePointsParticuliers = (LinearLayout) view.findViewById(R.id.blocListePointsParticuliers);
		boolean departementsVisibles = false;
		// Department selectors are used only when there is more than one department. They are
		// filled from the field but kept disabled, and a department not found in the list leaves
		// no selection. With zero or one department, the PR inputs get a 0.4 layout weight
		// instead, and the selectors are hidden later.
		if (MetierCommun.aPlusDunElement(this.champ.getDepartements())) {
			departementDebut.setAdapter(new MySpinnerAdapter(context, departementDebut, this.champ.getDepartements(),
					20, 20, false));
			departementDebut.setSelection(MetierCommun.getIndiceObjetListe(this.champ.getDepartements(),
					this.champ.getDeptDebut()));
			departementDebut.setEnabled(false);
			if (departementDebut.getSelectedItem() == null) {
				// Le département n'existe pas
				departementDebut.setSelection(-1);
			}

			departementFin.setAdapter(new MySpinnerAdapter(context, departementFin, this.champ.getDepartements(), 20,
					20, false));
			departementFin.setSelection(MetierCommun.getIndiceObjetListe(this.champ.getDepartements(),
					this.champ.getDeptFin()));
			departementFin.setEnabled(false);
			if (departementFin.getSelectedItem() == null) {
				departementFin.setSelection(-1);
			}
			departementsVisibles = true;
		} else {
			departementDebut.setSelection(-1);
			departementFin.setSelection(-1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(prDebut.getLayoutParams().width,
					prDebut.getLayoutParams().height);
			params.weight = 0.4f;
			prDebut.setLayoutParams(params);
			prFin.setLayoutParams(params);
		}
		// Both department listeners copy the text form of the selected item into the field and
		// refilter the adapter, so a department chosen by the user is saved immediately.
		departementDebut.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				champ.setDeptDebut((String.valueOf(departementDebut.getSelectedItem())));
				adapter.refilter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		departementFin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				champ.setDeptFin((String.valueOf(departementFin.getSelectedItem())));
				adapter.refilter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		voies.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// From the second report on, a route change clears tunnel data and the axe/PR
				// inputs. If the field is in GPS mode or the route is a PR route, it starts an
				// automatic lookup when a start position exists and automatic lookup is
				// configured. Otherwise it turns GPS mode on.
				voies.getSelectedView().setBackgroundColor(MySpinnerAdapter.COULEUR_LIGNE_BASE);

				Voie voie = (Voie) voies.getSelectedItem();
				champ.setVoie(voie.getLibelle());
				// Gestion écouteur déclenché dès l'affichage (1er appel)
				// Le 1er appel est déclenché y compris sur le changement d'adaptateur de donnée
				if (!firstFireDone) {
					firstFireDone = true;
				} else {
					clicDemandeLocalisationEnCours = true;
					effacerDonneesTunnel(voie);
					gestionAffichageReferentiel(voie, true);
					if (champ.getLocalisationParGps() || voie.isPr()) {
						// Localisation PR automatique si une position de début existe
						if (ConfigurationControleurFactory.getInstance().isLocalisationAutomatique()
								&& champ.getPositionDebut() != null) {
							// The guard raised above stays up until the UI-thread callback of
							// demandeLocalisationPr lowers it in its finally block.
							demandeLocalisationPr(false, false);
						} else {
							clicDemandeLocalisationEnCours = false;
						}
					} else {
						// A route that is neither PR nor GPS-driven switches GPS mode on.
						// activerCheckBoxLocalisation lowers the guard itself.
						activerCheckBoxLocalisation(true, true);
					}
				}
				adapter.refilter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The route is read now, before any listener runs, and is used below for the initial
		// display without clearing fields.
		Voie voieSelectionnee = (Voie) voies.getSelectedItem();
		// A saved sens of -1 means unset, so the real-time localisation code is used if it is
		// known. A code of 1 checks the toggle. The sensPr listener is attached later, so these
		// calls do not reach modificationSensPr.
		if (this.champ.getSensPr() != -1) {
			sensPr.setChecked(this.champ.getSensPr() == 1);
		} else {
			if (LocalisationTempsReel.getInstance().getCodeSensPr() != -1) {
				sensPr.setChecked(LocalisationTempsReel.getInstance().getCodeSensPr() == 1);
			}
		}

		// A saved multi-point line is rebuilt into the positions track. restituerChampPosition
		// only acts when there are more than two coordinates.
		if (champ.getX() != null) {
			restituerChampPosition();
		}
		// Initialisation du tunnel
		if (!GLS.estVide(PrismUtils.getTunnels())) {
			chargerTunnels();
		}
		// Actions du tunnel
		tunnels.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A report is ignored when it just repeats the tunnel of a valid stored
				// localisationTunnel, as happens right after chargerTunnels preselects it. Any
				// other choice drops that localisation, reloads tubes with none selected, and
				// redisplays with the axe/PR inputs emptied.
				if (!clicDemandeLocalisationEnCours) {
					if (localisationTunnel == null || !localisationTunnel.estValide()
							|| !localisationTunnel.getTunnel().equals(tunnels.getSelectedItem())) {
						localisationTunnel = null;
						tunnels.getSelectedView().setBackgroundColor(MySpinnerAdapter.COULEUR_LIGNE_BASE);
						Tunnel tunnel = (Tunnel) tunnels.getSelectedItem();
						chargerTubes(tunnel, null);
						Voie voieSelectionnee = (Voie) voies.getSelectedItem();
						gestionAffichageReferentiel(voieSelectionnee, true);
						adapter.refilter();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		tubes.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!clicDemandeLocalisationEnCours) {
					// Ignoré si le tube correspond déjà à la localisation du tunnel
					if (localisationTunnel == null || !localisationTunnel.estValide()
							|| !localisationTunnel.getTube().equals(tubes.getSelectedItem())) {
						localisationTunnel = null;
						tubes.getSelectedView().setBackgroundColor(MySpinnerAdapter.COULEUR_LIGNE_BASE);
						// Passing a null point to chargerPointsParticuliers leaves the point
						// spinner with no selection. The point must be chosen again after the tube
						// changes.
						Tube tube = (Tube) tubes.getSelectedItem();
						chargerPointsParticuliers(tube, null);
						Voie voieSelectionnee = (Voie) voies.getSelectedItem();
						gestionAffichageReferentiel(voieSelectionnee, true);
						adapter.refilter();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		pointsParticuliers.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!clicDemandeLocalisationEnCours) {
					// Ignoré si le point correspond déjà à la localisation du tunnel
					if (localisationTunnel == null || !localisationTunnel.estValide()
							|| !localisationTunnel.getPoint().equals(pointsParticuliers.getSelectedItem())) {
						localisationTunnel = null;
						pointsParticuliers.getSelectedView().setBackgroundColor(MySpinnerAdapter.COULEUR_LIGNE_BASE);
						// The chosen point writes axe, PR, department and a single coordinate into
						// the field. The display call passes false so that those values are not
						// cleared again.
						miseAJourPointParticulier();
						Voie voieSelectionnee = (Voie) voies.getSelectedItem();
						gestionAffichageReferentiel(voieSelectionnee, false);
						adapter.refilter();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Both flags come from the configuration map. gestionPr defaults to true and
		// gestionAdresse to false, and they decide which blocks gestionAffichageReferentiel shows.
		gestionPr = MetierCommun.getBoolean(IdentificationControleurFactory.getInstance().getConfigurationMap(),
				"recherchePr", true);
		gestionAdresse = MetierCommun.getBoolean(IdentificationControleurFactory.getInstance().getConfigurationMap(),
				"rechercheAdresse", false);
		blocVoies = (LinearLayout) view.findViewById(R.id.blocVoies);
		blocDirection = (LinearLayout) view.findViewById(R.id.blocDirection);
		blocPrDebut = (LinearLayout) view.findViewById(R.id.lignePrDebut);
		blocPrFin = (LinearLayout) view.findViewById(R.id.lignePrFin);
		blocPrDebut = (LinearLayout) view.findViewById(R.id.lignePrDebut);
		blocPrFin = (LinearLayout) view.findViewById(R.id.lignePrFin);
		blocAdresseDebut = (LinearLayout) view.findViewById(R.id.ligneAdresseDebut);
		blocAdresseFin = (LinearLayout) view.findViewById(R.id.ligneAdresseFin);
		blocCoordonneesDebut = (LinearLayout) view.findViewById(R.id.ligneCoordonneesDebut);
		blocCoordonneesFin = (LinearLayout) view.findViewById(R.id.ligneCoordonneesFin);

		blocAccrochage = (LinearLayout) view.findViewById(R.id.blocAccrochage);
		blocCaracteristiques = (LinearLayout) view.findViewById(R.id.ligneCaracteristiques);
		blocComplement = (LinearLayout) view.findViewById(R.id.ligneComplement);
		// The direction list depends on the saved axe, so it is hidden for a field without an axe.
		// chargerDirection is called again after each lookup, when the axe may have changed.
		chargerDirection(this.champ.getAxe());
		direction.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (direction.getSelectedView() != null) {
					direction.getSelectedView().setBackgroundColor(MySpinnerAdapter.COULEUR_LIGNE_BASE);
				}
				// The selected sens is stored first. For any sens other than 2, modificationSensPr
				// may swap start and end, and then stores 1 or 0. For example, sens 0 ends with
				// sensPr 0, while sens 2 leaves the stored 2 and does not touch the toggle.
				ValeurSens valeur = (ValeurSens) direction.getSelectedItem();
				champ.setDirection(valeur.getLibelle());
				champ.setSensPr(valeur.getSens());
				if (valeur.getSens() != 2) {
					modificationSensPr(valeur.getSens() == 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (!departementsVisibles) {
			departementDebut.setVisibility(View.GONE);
			departementFin.setVisibility(View.GONE);
		}
		if (!plusieursVoies) {
			blocVoies.setVisibility(View.GONE);
		}
		// The accrochage checkbox only makes sense with a choice, so it is hidden when there are
		// zero or one accrochages.
		if (this.champ.getAccrochages() == null || this.champ.getAccrochages().isEmpty()) {
			blocAccrochage.setVisibility(View.GONE);
		} else if (this.champ.getAccrochages().size() == 1) {
			blocAccrochage.setVisibility(View.GONE);
		}
		if (this.champ.getCaracteristiques() == null || this.champ.getCaracteristiques().isEmpty()) {
			blocCaracteristiques.setVisibility(View.GONE);
		}
		// The text widgets are filled from the field before the text watchers are attached on the
		// next line, so the initial setText calls cannot write back into the field or clear its
		// positions.
		miseAJourInterface();
		setActionsChangementTexte();
		setActionsBoutons();
		actualiserBoutonsGps();
		checkboxLocalisationAutomatiqueGps.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activerCheckBoxLocalisation(isChecked, true);
			}
		});
		accrochage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				champ.setAccrochage(isChecked);
				adapter.refilter();
			}
		});

		// false keeps the restored axe and PR values instead of emptying them.
		gestionAffichageReferentiel(voieSelectionnee, false);
		// In consultation mode every input is disabled and the GPS buttons and sens toggle are
		// hidden. No location updates were requested in this mode.
		if (consultation) {
			checkboxLocalisationAutomatiqueGps.setEnabled(false);
			axe.setEnabled(false);
			accrochage.setEnabled(false);
			prDebut.setEnabled(false);
			absPrDebut.setEnabled(false);
			prFin.setEnabled(false);
			absPrFin.setEnabled(false);
			sensPr.setEnabled(false);
			adresseDebut.setEnabled(false);
			adresseFin.setEnabled(false);
			departementDebut.setEnabled(false);
			departementFin.setEnabled(false);
			boutonPrDebutGps.setVisibility(View.GONE);
			boutonPrFinGps.setVisibility(View.GONE);
			sensPr.setVisibility(View.GONE);
		}
		// From here on, spinner reports and text edits are treated as user input.
		clicDemandeLocalisationEnCours = false;
		// When the service instance and its connection both exist, the axe and PR labels and
		// inputs take their text colour from ScoopUtils.getColorText().
		if (ScoopService.getInstance() != null && ScoopService.getInstance().getScoopConnection() != null) {
			TextView textView = view.findViewById(R.id.tvAxe);
			textView.setTextColor(ScoopUtils.getColorText());
			axe.setTextColor(ScoopUtils.getColorText());
			textView = view.findViewById(R.id.tvPrDebut);
			textView.setTextColor(ScoopUtils.getColorText());
			prDebut.setTextColor(ScoopUtils.getColorText());
			textView = view.findViewById(R.id.tvPrDebutPuls);
			textView.setTextColor(ScoopUtils.getColorText());
			absPrDebut.setTextColor(ScoopUtils.getColorText());
			textView = view.findViewById(R.id.tvPrFin);
			textView.setTextColor(ScoopUtils.getColorText());
			prFin.setTextColor(ScoopUtils.getColorText());
			textView = view.findViewById(R.id.tvPrFinPuls);
			textView.setTextColor(ScoopUtils.getColorText());
			absPrFin.setTextColor(ScoopUtils.getColorText());
		}
	}

	/**
	 * Copies the chosen point particulier into the field. A null point or id -1 clears the axe and
	 * PR inputs and values. Otherwise the field becomes a single point: the end PR and end
	 * position are cleared, X/Y hold one coordinate, and the commune is computed from the UTM form
	 * of the point.
	 */
	protected void miseAJourPointParticulier() {
		PointParticulier pointParticulier = (PointParticulier) pointsParticuliers.getSelectedItem();
		if (pointParticulier == null || pointParticulier.getId() == -1) {
			// On n'a pas choisi de point particulier
			initAxe();
			champ.setPrDebut(-1);
			champ.setAbsPrDebut(-1);
			champ.setAxe("");
			champ.setDeptDebut("");
		} else {
			// On a choisi un nouveau point particulier
			clicDemandeLocalisationEnCours = true;
			// LocalisantPr splits the point's PR value into PR number, distance and department,
			// which are shown and stored separately.
			LocalisantPr localisationPr = new LocalisantPr(pointParticulier.getPr());
			prDebut.setText(String.valueOf(localisationPr.getPr()));
			absPrDebut.setText(String.valueOf(localisationPr.getDistancePr()));
			axe.setText(pointParticulier.getAxe());

			champ.setPrDebut((int) localisationPr.getPr());
			champ.setAbsPrDebut((int) localisationPr.getDistancePr());
			champ.setAxe(pointParticulier.getAxe());
			champ.setDeptDebut(String.valueOf(localisationPr.getDepartement()));

			champ.setPrFin((int) -1);
			champ.setAbsPrFin((int) -1);

			Position position = new Position();
			position.setX(pointParticulier.getCoordonnees().getX());
			position.setY(pointParticulier.getCoordonnees().getY());
			UnPoint unPoint = new UnPoint(pointParticulier.getCoordonnees().getX(),
					pointParticulier.getCoordonnees().getY());
			unPoint = unPoint.toUTM(PrismUtils.getZoneUTM());
			String communeInsee = MetierLocalisation.getCommune(unPoint.x, unPoint.y, 1);
			champ.setCommune(communeInsee);
			// One-element arrays mark the field as punctual, matching the null end position set
			// just after.
			float[] x = new float[1];
			x[0] = (float) position.getX();
			float[] y = new float[1];
			y[0] = (float) position.getY();
			champ.setX(x);
			champ.setY(y);
			champ.setPositionDebut(position);
			champ.setPositionFin(null);
			champ.setPointParticulier(pointParticulier.getId());

			clicDemandeLocalisationEnCours = false;

		}
	}

	/**
	 * Finds which tunnel, tube and point match the saved point particulier id, so the spinners can
	 * open on it.
	 */
	private void chargerTunnels() {
		List<Tunnel> tunnels = PrismUtils.getTunnelsPourListe();
		LocalisationTunnel localisationTunnel = MetierCommun.getLocalisationTunnel(champ.getPointParticulier(), tunnels);
		chargerTunnels(tunnels, localisationTunnel);
	}

	private void chargerTunnels(List<Tunnel> tunnels, LocalisationTunnel localisationTunnel) {
		// The field is assigned before the adapter is set, so the tunnel listener recognises the
		// preselected tunnel as the stored localisation and does not reset it.
		this.localisationTunnel = localisationTunnel;
		this.tunnels.setAdapter(new MySpinnerAdapter(context, this.tunnels, tunnels.toArray(new Tunnel[]{})));
		// Preselection cascades only when the localisation is valid and its tunnel is in the list.
		// Tubes are loaded for the tunnel and points for the tube, each with its own item
		// selected.
		if (localisationTunnel != null && localisationTunnel.estValide()) {
			int indice = MetierCommun.getIndiceObjetListe(tunnels, localisationTunnel.getTunnel());
			if (indice > -1) {
				this.tunnels.setSelection(indice);
				chargerTubes(localisationTunnel.getTunnel(), localisationTunnel.getTube());
				chargerPointsParticuliers(localisationTunnel.getTube(), localisationTunnel.getPoint());
			}
		}
	}

	/**
	 * A tunnel without tubes gets an empty adapter. A null tube asks for no selection. A tube not
	 * found in the list leaves the selection as the new adapter sets it.
	 */
	private void chargerTubes(Tunnel tunnel, Tube tube) {
		if (tunnel.getTubes() != null) {
			this.tubes
					.setAdapter(new MySpinnerAdapter(context, tubes, tunnel.getTubes().toArray(new Tube[]{})));
		} else {
			this.tubes.setAdapter(new MySpinnerAdapter(context, tubes, new Tube[]{}));
		}
		if (tube != null) {
			int indice = MetierCommun.getIndiceObjetListe(tunnel.getTubes(), tube);
			if (indice > -1) {
				this.tubes.setSelection(indice);
			}
		} else {
			this.tubes.setSelection(-1);
		}
	}

	/**
	 * Same rules as chargerTubes, applied to the points particuliers of a tube.
	 */
	private void chargerPointsParticuliers(Tube tube, PointParticulier point) {
		if (tube.getPp() != null) {
			this.pointsParticuliers.setAdapter(new MySpinnerAdapter(context, this.pointsParticuliers, tube.getPp()
					.toArray(new PointParticulier[]{})));
		} else {
			this.pointsParticuliers.setAdapter(new MySpinnerAdapter(context, this.pointsParticuliers,
					new PointParticulier[]{}));
		}
		if (point != null) {
			int indice = MetierCommun.getIndiceObjetListe(tube.getPp(), point);
			if (indice > -1) {
				this.pointsParticuliers.setSelection(indice);
			}
		} else {
			this.pointsParticuliers.setSelection(-1);
		}
	}

	/**
	 * The direction block is shown only when the axe is non-empty and PrismUtils returns a
	 * Direction for the field value. If the saved sens cannot be matched, the first entry is
	 * selected.
	 */
	private void chargerDirection(String axe) {
		if (!GLS.estVide(axe)) {
			Direction direction = PrismUtils.getDirection((ValeurChampLocalisation) champ.getValeurChamp());
			if (direction != null) {
				this.direction.setAdapter(new MySpinnerAdapter(context, this.direction, direction.getListeSens()));
				selectionnerSens(direction.getListeSens());
				if (this.direction.getSelectedItem() == null) {
					this.direction.setSelection(0);
				}
				this.blocDirection.setVisibility(View.VISIBLE);
			} else {
				this.blocDirection.setVisibility(View.GONE);
			}
		} else {
			this.blocDirection.setVisibility(View.GONE);
		}
	}

	/**
	 * Matching uses the direction text when there is one, otherwise the stored sensPr code when it
	 * is not -1. With neither, or with no match, the spinner is left with no selection.
	 */
	private void selectionnerSens(final List<ValeurSens> listeSens) {
		int indice = -1;
		if (!GLS.estVide(champ.getDirection())) {
			indice = MetierCommun.getIndiceSens(listeSens, champ.getDirection());
		} else if (champ.getSensPr() != -1) {
			indice = MetierCommun.getIndiceSens(listeSens, champ.getSensPr());
		}
		if (indice > -1) {
			this.direction.setSelection(indice);
		} else {
			this.direction.setSelection(-1);
		}
	}

	/**
	 * Traite l'action éventuelle sur la case à cocher de localisation automatique du champ de localisation
	 */
	private void activerCheckBoxLocalisation(boolean isChecked, boolean demanderLocalisationSiVoiePr) {
		// The guard stops the text clearing below from running the afterTextChanged handling.
		// Those handlers would otherwise turn GPS mode off again while it is being turned on.
		clicDemandeLocalisationEnCours = true;
		if (isChecked) {
			// Clearing happens only on a real switch from manual to GPS. Turning GPS off keeps the
			// typed values. Once GPS mode is on, the toggle is hidden.
			if (!champ.getLocalisationParGps()) {
				effacerChampsSaisisPR();
				effacerPositions();
				if (demanderLocalisationSiVoiePr) {
					// 1ère position automatique entraîné par le changement de localisationParGps
					premierePosition = false;
				}
			}
			checkboxLocalisationAutomatiqueGps.setVisibility(View.GONE);
		}
		champ.setLocalisationParGps(isChecked);
		miseAJourInterface();
		actualiserBoutonsGps();
		clicDemandeLocalisationEnCours = false;
		adapter.refilter();
	}

	/**
	 * Only the widgets are cleared here. The text watchers' onTextChanged still run and write null
	 * or -1 into the field. Only their afterTextChanged work depends on the guard.
	 */
	private void initAxe() {
		axe.setText("");
		prDebut.setText("");
		prFin.setText("");
		absPrDebut.setText("");
		absPrFin.setText("");
		departementDebut.setSelection(-1);
		departementFin.setSelection(-1);
	}


	/**
	 * Effacer les données du tunnel (spinner de tube, de point particulier)
	 */
	private void effacerDonneesTunnel(Voie voie) {
		blocTunnel.setVisibility(View.GONE);
		tunnels.setSelection(0);
		tubes.setSelection(0);

		if (voie != null && voie.isTunnel()) {
			champ.setPositionDebut(null);
			champ.setPositionFin(null);
		} else {
			// Autres cas : restitution de la dernière position reçue comme position de début
			// et passage du champ en ponctuel par effacement du point de fin
			if (this.dernierePositionRecue != null) {
				champ.setPositionDebut(this.dernierePositionRecue);
				champ.setPositionFin(null);
			} else {
				champ.setPositionDebut(null);
				champ.setPositionFin(null);
			}
		}
		champ.setX(null);
		champ.setY(null);
		pointsParticuliers.setSelection(0);
		champ.setPointParticulier(-1);
		champ.setComplementLocalisation("");
		actualiserBoutonsGps();
	}


	/**
	 * Gérer l'affichage de la saisie de référentiel selon la voie et l'option de paramètres
	 *
	 * @param videChamps faut-il vider les champs 'axe', 'pr' et 'pr complémentaire' (la voie a changé)
	 */
	private void gestionAffichageReferentiel(Voie voie, boolean videChamps) {
		if (videChamps) {
			initAxe();
		}
		// A null route counts as both a PR and an address route, so the blocks then depend only on
		// the configuration flags.
		boolean afficherPr = gestionPr && (voie == null || voie.isPr());
		boolean afficherAdresse = gestionAdresse && (voie == null || voie.isAdresse());
		// Le tunnel est un bloc séparé
		if (voie != null && voie.isTunnel() && !GLS.estVide(PrismUtils.getTunnels())) {
			blocTunnel.setVisibility(View.VISIBLE);
			blocPositions.setVisibility(View.GONE);
			//Contrôles de la localisation linéaire inactifs
			axe.setEnabled(false);
			blocPrDebut.setEnabled(false);
			prDebut.setEnabled(false);
			absPrDebut.setEnabled(false);
			adresseDebut.setText("");
			adresseFin.setText("");
			blocAdresseDebut.setVisibility(View.GONE);
			blocAdresseFin.setVisibility(View.GONE);
			blocCoordonneesDebut.setVisibility(View.GONE);
			blocCoordonneesFin.setVisibility(View.GONE);
			blocPrFin.setVisibility(View.GONE);
			blocListeTunnel.setVisibility(View.VISIBLE);
			// Position 0 counts as no choice here. The tube list appears only after a tunnel
			// beyond the first entry is picked, and the point list only after such a tube.
			if (tunnels.getSelectedItemPosition() > 0) {
				blocListeTube.setVisibility(View.VISIBLE);
			} else {
				blocListeTube.setVisibility(View.GONE);
			}
			if (tubes.getSelectedItemPosition() > 0) {
				blocListePointsParticuliers.setVisibility(View.VISIBLE);
				pointsParticuliers.setVisibility(View.VISIBLE);
			} else {
				blocListePointsParticuliers.setVisibility(View.GONE);
				pointsParticuliers.setVisibility(View.GONE);
			}
			// Without a point particulier, both by id and by spinner position, the axe and PR rows
			// are emptied and hidden. They become visible once a point has filled them.
			if (champ.getPointParticulier() == -1 || pointsParticuliers.getSelectedItemPosition() <= 0) {
				// Pas de point particulier sélectionné : la saisie de l'axe et du PR est masquée
				axe.setText("");
				prDebut.setText("");
				prFin.setText("");
				absPrDebut.setText("");
				absPrFin.setText("");
				departementDebut.setSelection(-1);
				departementFin.setSelection(-1);
				blocPrDebut.setVisibility(View.GONE);
				blocAxe.setVisibility(View.GONE);
			} else {
				blocPrDebut.setVisibility(View.VISIBLE);
				blocAxe.setVisibility(View.VISIBLE);
			}
		} else {
			blocPrDebut.setEnabled(true);
			axe.setEnabled(true);
			blocAxe.setVisibility(View.VISIBLE);
			blocPositions.setVisibility(View.VISIBLE);
			prDebut.setEnabled(true);
			absPrDebut.setEnabled(true);

			if (afficherPr) {
				axe.setEnabled(true);
				blocPrDebut.setVisibility(View.VISIBLE);
				// Afficher la ligne supplémentaire du point de fin pour les champs non ponctuels
				if (choixPointFin) {
					blocPrFin.setVisibility(View.VISIBLE);
				} else {
					blocPrFin.setVisibility(View.GONE);
				}
			} else {
				axe.setEnabled(false);
				prDebut.setText("");
				prFin.setText("");
				absPrDebut.setText("");
				departementDebut.setSelection(-1);
				departementFin.setSelection(-1);
				absPrFin.setText("");
				blocPrDebut.setVisibility(View.GONE);
				blocPrFin.setVisibility(View.GONE);
			}
			if (afficherAdresse) {
				blocAdresseDebut.setVisibility(View.VISIBLE);
				if (choixPointFin) {
					blocAdresseFin.setVisibility(View.VISIBLE);
				} else {
					blocAdresseFin.setVisibility(View.GONE);
				}
			} else {
				adresseDebut.setText("");
				adresseFin.setText("");
				blocAdresseDebut.setVisibility(View.GONE);
				blocAdresseFin.setVisibility(View.GONE);
			}
			// Raw coordinates are shown only as a fallback, when neither PR nor address entry is
			// displayed.
			if (!afficherPr && !afficherAdresse) {
				blocCoordonneesDebut.setVisibility(View.VISIBLE);
				if (choixPointFin) {
					blocCoordonneesFin.setVisibility(View.VISIBLE);
				} else {
					blocCoordonneesFin.setVisibility(View.GONE);
				}
			} else {
				blocCoordonneesDebut.setVisibility(View.GONE);
				blocCoordonneesFin.setVisibility(View.GONE);
			}
			if (choixPointFin) {
				boutonPrFinGps.setVisibility(View.VISIBLE);
			} else {
				boutonPrFinGps.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets both the widgets and the field values, including both positions and departments, so a
	 * switch to GPS starts from nothing.
	 */
	private void effacerChampsSaisisPR() {
		axe.setText("");
		prDebut.setText("");
		prFin.setText("");
		absPrDebut.setText("");
		adresseDebut.setText("");
		adresseFin.setText("");
		absPrFin.setText("");
		champ.setAxe("");
		champ.setPositionDebut(null);
		champ.setDeptDebut(null);
		champ.setDeptFin(null);
		champ.setPositionFin(null);
		champ.setPrDebut(-1);
		champ.setAbsPrDebut(-1);
		champ.setAbsPrFin(-1);
		champ.setPrFin(-1);

	}

	/**
	 * Copies field values into the widgets, with -1 or null shown as empty text. For a field
	 * without an end point, the end position is dropped instead of showing the end PR. Department
	 * spinners select the stored department by index, or nothing.
	 */
	private void miseAJourInterface() {
		if (champ.getAxe() != null) {
			axe.setText(champ.getAxe());
		}
		if (!GLS.estVide(champ.getComplementLocalisation())) {
			blocComplement.setVisibility(View.VISIBLE);
			complement.setText(champ.getComplementLocalisation());
		} else {
			blocComplement.setVisibility(View.GONE);
		}
		if (champ.getPrDebut() != -1) {
			prDebut.setText("" + champ.getPrDebut());
		} else {
			prDebut.setText("");
		}

		if (!GLS.estVide(champ.getDeptDebut())) {
			departementDebut.setSelection(MetierCommun.getIndiceObjetListe(champ.getDepartements(), champ.getDeptDebut()));
		} else {
			departementDebut.setSelection(-1);
		}
		if (!GLS.estVide(champ.getDeptFin())) {
			departementFin.setSelection(MetierCommun.getIndiceObjetListe(champ.getDepartements(), champ.getDeptFin()));
		} else {
			departementFin.setSelection(-1);
		}

		if (!choixPointFin) {
			champ.setPositionFin(null);
		} else if (champ.getPrFin() != -1) {
			prFin.setText("" + champ.getPrFin());
		} else {
			prFin.setText("");
		}
		if (champ.getAbsPrDebut() != -1) {
			absPrDebut.setText("" + champ.getAbsPrDebut());
		} else {
			absPrDebut.setText("");
		}
		if (champ.getAdresseDebut() != null) {
			adresseDebut.setText(champ.getAdresseDebut());
		} else {
			adresseDebut.setText("");
		}
		if (champ.getAdresseFin() != null) {
			adresseFin.setText(champ.getAdresseFin());
		} else {
			adresseFin.setText("");
		}
		if (champ.getAbsPrFin() != -1) {
			absPrFin.setText("" + champ.getAbsPrFin());
		} else {
			absPrFin.setText("");
		}
		if (champ.getPositionDebut() != null) {
			coordonneesDebut.setText(champ.getPositionDebut().getX() + ";" + champ.getPositionDebut().getY());
		} else {
			coordonneesDebut.setText("");
		}
		if (champ.getPositionFin() != null) {
			coordonneesFin.setText(champ.getPositionFin().getX() + ";" + champ.getPositionFin().getY());
		} else {
			coordonneesFin.setText("");
		}
		accrochage.setChecked(champ.isAccrochage());
		trafic.setText(champ.getTrafic());
		categorie.setText(champ.getCategorie());
	}

	/**
	 * Afficher la case de géolocalisation seulement si la localisation n'est pas faite par le GPS
	 */
	private void afficherCheckBoxLocalisationGPS() {
		if (champ.getLocalisationParGps()) {
			checkboxLocalisationAutomatiqueGps.setVisibility(View.GONE);
		} else {
			checkboxLocalisationAutomatiqueGps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Efface la liste des positions recues via la géoloc
	 */
	private void effacerPositions() {
		if (positions != null) {
			positions.clear();
			positions = null;
			champ.setX(null);
			champ.setY(null);
		}
	}

	/**
	 * Gérer les actions sur les boutons du champ de localisation
	 */
	private void setActionsBoutons() {
		boutonPrDebutGps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The staleness check applies only in GPS mode outside demo mode. If no fix was
				// ever received, dateDernierePosition is 0, so the check always shows the no-GPS
				// dialog.
				if (champ.getLocalisationParGps()
						&& !ConfigurationControleurFactory.getInstance().isDemoGpsMode()
						&& System.currentTimeMillis() - dateDernierePosition >= AGE_MAX_POSITION_GPS) {
					afficherDialogPasDeGps();
				} else {
					// On mémorise le point de localisation souhaité (clic)
					champ.setPositionDebut(dernierePositionRecue);
					// Neutralise les écouteurs pendant la localisation
					clicDemandeLocalisationEnCours = true;
					// Effacer les points GPS éventuels du champ
					// (entraine l'obtention d'un point de géolocalisation unique)
					positions = null;
					positions = new ArrayList<Position>();
					positions.add(dernierePositionRecue);
					// Without the local map, the PR values are cleared and the field switches to
					// GPS mode with X/Y rebuilt from the new start. With the map, an asynchronous
					// lookup fills the PR and lowers the guard when it ends.
					if (!PrismUtils.isCartoEnable()) {
						champ.setAxe("");
						champ.setPrDebut(-1);
						champ.setAbsPrDebut(-1);
						champ.setPositionFin(null);
						champ.setPrFin(-1);
						champ.setAbsPrFin(-1);
						axe.setText("");
						prDebut.setText("");
						absPrDebut.setText("");
						prFin.setText("");
						absPrFin.setText("");
						champ.setLocalisationParGps(true);
						checkboxLocalisationAutomatiqueGps.setChecked(true);
						definirLineaireDepuisDebutEtFin();
						adapter.refilter();
						clicDemandeLocalisationEnCours = false;
					} else {
						demandeLocalisationPr(false, false);
					}
				}
			}
		});
		boutonPrDebutGps.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Unlike a short press, the long press checks fix age even outside GPS mode, and
				// then asks for the list of candidate localisations.
				if (!ConfigurationControleurFactory.getInstance().isDemoGpsMode()
						&& System.currentTimeMillis() - dateDernierePosition >= AGE_MAX_POSITION_GPS) {
					afficherDialogPasDeGps();
				} else {
					clicDemandeLocalisationEnCours = true;
					// La position de début n'est remplacée que si la dernière position reçue en est proche
					if (captureGps == null) {
						// An existing start is moved only when the new fix is less than 100 from
						// it, as measured by AndroidUtils.distance2. A missing start or a missing
						// fix takes the fix directly. A captured position always wins.
						if (champ.getPositionDebut() != null && dernierePositionRecue != null) {
							if (AndroidUtils.distance2(champ.getPositionDebut(), dernierePositionRecue) < 100) {
								champ.setPositionDebut(dernierePositionRecue);
							}
						} else {
							champ.setPositionDebut(dernierePositionRecue);
						}
					} else {
						champ.setPositionDebut(captureGps);
					}
					demandeLocalisationPr(false, true);
				}
				actualiserBoutonsGps();
				return true;
			}
		});
		boutonPrFinGps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In remote positioning mode, as reported by CreerEvenementActivity, the end point
				// cannot be set from GPS and only a message is shown.
				if (estPositionnementDeporte()) {
					String message = context.getString(R.string.choixPrFinImpossibleEnModeDeporte);
					AfficheMessage.affiche(context, boutonPrFinGps, message);
				} else {
					if (champ.getLocalisationParGps()
							&& !ConfigurationControleurFactory.getInstance().isDemoGpsMode()
							&& System.currentTimeMillis() - dateDernierePosition >= AGE_MAX_POSITION_GPS) {
						afficherDialogPasDeGps();
					} else {
						champ.setPositionFin(dernierePositionRecue);
						clicDemandeLocalisationEnCours = true;
						// Without the local map, the end PR is cleared and GPS mode is set. If no
						// start exists yet, the same fix also becomes the start and the first
						// track point. X/Y then form a two-point line from start to end.
						if (!PrismUtils.isCartoEnable()) {
							champ.setPrFin(-1);
							champ.setAbsPrFin(-1);
							prFin.setText("");
							absPrFin.setText("");
							champ.setLocalisationParGps(true);
							if (champ.getPositionDebut() == null) {
								champ.setPositionDebut(dernierePositionRecue);
								champ.setAxe("");
								champ.setPrDebut(-1);
								champ.setAbsPrDebut(-1);
								positions = null;
								positions = new ArrayList<Position>();
								positions.add(dernierePositionRecue);
							}
							definirLineaireDepuisDebutEtFin();
							adapter.refilter();
							clicDemandeLocalisationEnCours = false;
						} else {
							demandeLocalisationPr(true, false);
						}
					}
				}
			}
		});
		boutonPrFinGps.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// In demo mode the long press opens the simulated-position chooser instead of
				// localising. Otherwise a fresh fix sets the end point and asks for the candidate
				// list.
				if (ConfigurationControleurFactory.getInstance().isDemoGpsMode()) {
					// Mode démo : choix de la position simulée
					PrismMockProvider.getInstance().afficherChoixPosition(context);
				} else if (estPositionnementDeporte()) {
					String message = context.getString(R.string.choixPrFinImpossibleEnModeDeporte);
					AfficheMessage.affiche(context, boutonPrFinGps, message);
				} else if (System.currentTimeMillis() - dateDernierePosition < AGE_MAX_POSITION_GPS) {
					clicDemandeLocalisationEnCours = true;
					champ.setPositionFin(dernierePositionRecue);
					demandeLocalisationPr(true, true);
				} else {
					afficherDialogPasDeGps();
				}
				actualiserBoutonsGps();
				return true;
			}
		});
		sensPr.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				modificationSensPr(isChecked);
			}
		});
	}

	/**
	 * Changement du sens PR : inverse le début et la fin si l'ordre des PR ne correspond pas au sens choisi
	 */
	private void modificationSensPr(boolean isChecked) {
		// Swapping happens only when an end PR exists and no programmatic update is running.
		// Checked means start before end. For example, start 12/300 and end 10/0 with the toggle
		// checked gives start 10/0 and end 12/300. Equal PR and abscissa are left as they are.
		if (!clicDemandeLocalisationEnCours) {
			if (champ.getPrFin() != -1) {
				clicDemandeLocalisationEnCours = true;
				if (champ.getPrDebut() < champ.getPrFin()) {
					if (!isChecked) {
						inverserPrDebutFin();
					}
				} else if (champ.getPrDebut() > champ.getPrFin()) {
					if (isChecked) {
						inverserPrDebutFin();
					}
				} else if (champ.getAbsPrDebut() != champ.getAbsPrFin()) {
					if (champ.getAbsPrDebut() < champ.getAbsPrFin()) {
						if (!isChecked) {
							inverserPrDebutFin();
						}
					} else {
						if (isChecked) {
							inverserPrDebutFin();
						}
					}
				}
				clicDemandeLocalisationEnCours = false;
			}
		}
		// The stored sens follows the toggle even when no swap was made or the guard was up.
		if (isChecked) {
			champ.setSensPr(1);
		} else {
			champ.setSensPr(0);
		}
	}

	/**
	 * Only PR numbers and abscissas are exchanged. Positions and departments stay where they are.
	 * Callers hold the guard, so the text rewrite in miseAJourInterface and the toggle change it
	 * causes cannot start a second swap.
	 */
	private void inverserPrDebutFin() {
		int debut = champ.getPrDebut();
		int absDebut = champ.getAbsPrDebut();
		champ.setPrDebut(champ.getPrFin());
		champ.setAbsPrDebut(champ.getAbsPrFin());
		champ.setPrFin(debut);
		champ.setAbsPrFin(absDebut);
		miseAJourInterface();
		adapter.refilter();

	}

	/**
	 * Localisation du pr du champ (synchrone), par le webservice ou par la cartographie locale
	 *
	 * @param pointFin true si on localise la position à l'extrémité de la ligne
	 */
	private HttpCommunication.RetourLocalisationPr localiserEvenement(boolean pointFin, boolean afficheListeClic)
			throws Exception {
		Position position;
		HttpCommunication.RetourLocalisationPr retour;
		// Runs on the background thread of demandeLocalisationPr, or synchronously from
		// verifierValiditeLocalisation. With the map tab off, the lookup goes to the HTTP service.
		// Otherwise it uses the local map layer for the field's current route.
		if (pointFin) {
			position = champ.getPositionFin();
		} else {
			position = champ.getPositionDebut();
		}
		if (!ConfigurationControleurFactory.getInstance().isDisplayMapTab()) {
			HttpCommunication comm = new HttpCommunication();
			retour = comm.localisationPr(position.getX(), position.getY(), champ.getVoie());
		} else {
			int idVoie = MetierCommun.getIndiceObjetListe(champ.getVoies(), champ.getVoie());
			if (idVoie == -1) {
				throw new Exception("LA VOIE N'EXISTE PAS " + champ.getVoie());
			} else {
				if (!afficheListeClic) {
					// In GPS mode the nearest PR to the position is looked up within the field's
					// search distance. In manual mode the typed PR is turned into a position
					// instead.
					if (champ.getLocalisationParGps()) {
						retour = MetierLocalisation.getPrAtClic(position, (Voie) champ.getVoies().get(idVoie),
								MetierLocalisation.getDistanceMaxRecherche(champ));
					} else {
						retour = MetierLocalisation.getPositionAtPr(MetierLocalisation.localisationPR((Voie) champ.getVoies().get(idVoie), (ValeurChampLocalisation) champ.getValeurChamp()));
					}
				} else {
					List<HttpCommunication.RetourLocalisationPr> retours = MetierLocalisation.getPrsAtClic(position,
							(Voie) champ.getVoies().get(idVoie), MetierLocalisation.getDistanceMaxRecherche(champ));
					// Any non-empty candidate list switches the field to GPS mode. A null or empty
					// list returns a result marked "erreur", which traiterRetourLocalisationPr
					// reports as a localisation error.
					if (retours != null) {
						if (!retours.isEmpty()) {
							champ.setLocalisationParGps(true);
							// With several candidates, the first one is returned and applied at
							// once, and a choice dialog is posted to the UI thread. The user's
							// pick later overwrites that first one.
							if (retours.size() > 1) {
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										afficherChoixLocalisation(retours, pointFin);
									}
								});
							}
							retour = retours.get(0);
						} else {
							retour = new HttpCommunication().new RetourLocalisationPr();
							retour.retour = "erreur";
						}
					} else {
						retour = new HttpCommunication().new RetourLocalisationPr();
						retour.retour = "erreur";
					}
				}
			}
		}
		return retour;
	}

	/**
	 * Localisation du pr du champ (asynchrone, le résultat est appliqué sur le thread de l'interface)
	 *
	 * @param pointFin    true si on localise la position à l'extrémité de la ligne
	 * @param lancerListe true si on demande le lancement de la liste des localisations potentielles
	 */
	private void demandeLocalisationPr(final boolean pointFin, final boolean lancerListe) {
		// The waiting dialog is shown on the calling thread before the worker starts. Whatever the
		// outcome, the guard is lowered on the UI thread: in the success callback's finally block,
		// or in the failure callback, which also dismisses the dialog and shows the error.
		localisationPrAnnulee = false;
		afficherDialogAttenteLocalisationPr();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpCommunication.RetourLocalisationPr retour = null;
				try {
					retour = localiserEvenement(pointFin, lancerListe);
					final HttpCommunication.RetourLocalisationPr retourFinal = retour;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								traiterRetourLocalisationPr(retourFinal, pointFin);
							} catch (Exception e) {
								Log.e(LOGCAT_TAG, "erreur traitement retour localisation", e);
								afficherDialogErreurLocalisationGps(e);
							} finally {
								clicDemandeLocalisationEnCours = false;
							}
						}
					});
				} catch (final Exception e) {
					Log.e(LOGCAT_TAG, "Erreur : ", e);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (dialogAttenteLocalisationPr != null) {
									dialogAttenteLocalisationPr.dismiss();
								}
								dialogAttenteLocalisationPr = null;
							} catch (IllegalArgumentException ex) {
								Log.e(LOGCAT_TAG, "erreur traitement retour localisation", ex);
							} finally {
								clicDemandeLocalisationEnCours = false;
							}
							afficherDialogErreurLocalisationGps(e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Afficher un dialogue permettant de choisir une localisation parmi les candidats proposés. Le clic d'un
	 * candidat déclenche l'application de la localisation.
	 *
	 * @param retours  la liste des candidats
	 * @param pointFin true si la localisation concerne la position à l'extrémité de la ligne
	 */
	private void afficherChoixLocalisation(final List<HttpCommunication.RetourLocalisationPr> retours,
										   final boolean pointFin) {
		// Each candidate is labelled by getAffichageLocalisation(). The dialog cannot be
		// cancelled, so one entry must be picked, and the pick is applied with the guard raised.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choixlocalisation);
		String[] listeChoix = new String[retours.size()];
		for (int i = 0; i < retours.size(); i++) {
			listeChoix[i] = retours.get(i).getAffichageLocalisation();
		}
		builder.setItems(listeChoix, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final HttpCommunication.RetourLocalisationPr choix = retours.get(which);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							clicDemandeLocalisationEnCours = true;
							traiterRetourLocalisationPr(choix, pointFin);
						} catch (Exception e) {
							Log.e(LOGCAT_TAG, "erreur traitement retour localisation", e);
							afficherDialogErreurLocalisationGps(e);
						} finally {
							clicDemandeLocalisationEnCours = false;
						}
					}
				});
			}
		});
		builder.setCancelable(false);
		PrismUtils.afficherDialog(context, builder, 250, 25);
	}

	/**
	 * Changer soit la position de fin (pointFin = true), soit la position de début (dans tous les autres cas)
	 *
	 * @param pointFin true si la localisation s'applique à la position de fin de la localisation
	 */
	private void changePosition(float x, float y, boolean pointFin) {
		Position position;
		if (pointFin) {
			if (champ.getPositionFin() != null) {
				position = DeepCopy.copy(champ.getPositionFin());
			} else {
				position = new Position();
			}
			position.setX(x);
			position.setY(y);
			champ.setPositionFin(position);
		} else {
			if (champ.getPositionDebut() != null) {
				position = DeepCopy.copy(champ.getPositionDebut());
			} else {
				position = new Position();
			}
			position.setX(x);
			position.setY(y);
			champ.setPositionDebut(position);
		}
		definirLineaireDepuisDebutEtFin();
	}

	/**
	 * A partir de la réponse de localisation,
	 * mettre à jour les champs PR et positions
	 *
	 * @param localisation En retour
	 * @param pointFin     true si la localisation s'applique au point de fin de la localisation
	 */
	private void traiterRetourLocalisationPr(HttpCommunication.RetourLocalisationPr localisation, boolean pointFin) {
		// The waiting dialog is always dismissed. A result that arrives after Cancel is otherwise
		// ignored.
		if (dialogAttenteLocalisationPr != null) {
			dialogAttenteLocalisationPr.dismiss();
		}
		dialogAttenteLocalisationPr = null;
		if (!localisationPrAnnulee) {
			// An end-point lookup in GPS mode writes only the end PR, and moves the end position
			// only when accrochage is on. Every other lookup writes the start PR, axe, commune,
			// complement and characteristics. LayerUtil.getAucunPr() as the PR clears the matching
			// PR fields.
			if ("ok".equals(localisation.retour)) {
				if (pointFin && champ.getLocalisationParGps()) {
					if (!localisation.pr.equals(LayerUtil.getAucunPr())) {
						prFin.setText(localisation.pr);
						absPrFin.setText(localisation.abscissepr);
						// PR and abscissa strings are parsed with Integer.parseInt. A non-numeric
						// value throws, and the callers catch it and show the error dialog.
						champ.setPrFin(Integer.parseInt(localisation.pr));
						champ.setAbsPrFin(Integer.parseInt(localisation.abscissepr));
						if (MetierCommun.aPlusDunElement(champ.getDepartements())) {
							departementFin.setSelection(MetierCommun.getIndiceObjetListe(champ.getDepartements(),
									localisation.departementpr));
							champ.setDeptFin(localisation.departementpr);
						} else {
							champ.setDeptFin(null);
						}
						if (champ.isAccrochage() && !GLS.estVide(localisation.x)) {
							changePosition((float) GLS.getDouble(localisation.x),
									(float) GLS.getDouble(localisation.y), true);
						}
					} else {
						prFin.setText("");
						absPrFin.setText("");
						champ.setPrFin(-1);
						champ.setAbsPrFin(-1);
						departementFin.setSelection(-1);
						champ.setDeptFin(null);
					}
				} else {
					// The end PR is kept only for a field that is not punctual and whose axe is
					// unchanged. For example, a lookup that returns a different axe clears the end
					// PR, because it no longer belongs to the same road.
					boolean renseignerPrFin = !MetierCommun.estPonctuel((ValeurChampLocalisation) champ.getValeurChamp());
					if (!localisation.pr.equals(LayerUtil.getAucunPr())) {
						prDebut.setText(localisation.pr);
						absPrDebut.setText(localisation.abscissepr);
						champ.setPrDebut(Integer.parseInt(localisation.pr));
						champ.setAbsPrDebut(Integer.parseInt(localisation.abscissepr));
						if (MetierCommun.aPlusDunElement(champ.getDepartements())) {
							departementDebut.setSelection(MetierCommun.getIndiceObjetListe(champ.getDepartements(),
									localisation.departementpr));
							champ.setDeptDebut(localisation.departementpr);
						} else {
							champ.setDeptDebut(null);
						}
					} else {
						prDebut.setText("");
						absPrDebut.setText("");
						champ.setPrDebut(-1);
						champ.setAbsPrDebut(-1);
						departementDebut.setSelection(-1);
						champ.setDeptDebut(null);
					}
					champ.setCommune(localisation.commune);
					if (!renseignerPrFin || !GLS.egal(champ.getAxe(), localisation.axe)) {
						// Champ ponctuel ou changement d'axe : le PR de fin est effacé
						prFin.setText("");
						absPrFin.setText("");
						champ.setPrFin(-1);
						champ.setAbsPrFin(-1);
						departementFin.setSelection(-1);
						champ.setDeptFin(null);
					}
					champ.setAxe(localisation.axe);
					champ.setComplementLocalisation(localisation.complement);
					if (!GLS.estVide(localisation.complement)) {
						blocComplement.setVisibility(View.VISIBLE);
						complement.setText(localisation.complement);
					} else {
						blocComplement.setVisibility(View.GONE);
						complement.setText("");
					}
					axe.setText(localisation.axe);
					if (!GLS.estVide(champ.getCaracteristiques())) {
						PrismUtils.remplirCaracteristiques((ValeurChampLocalisation) champ.getValeurChamp());
					} else {
						((ValeurChampLocalisation) champ.getValeurChamp()).setTrafic("");
						((ValeurChampLocalisation) champ.getValeurChamp()).setCategorie("");
					}
					categorie.setText(champ.getCategorie());
					trafic.setText(champ.getTrafic());
					// In manual mode the returned coordinates become the start, and also the end
					// when xfin is present. In GPS mode the start is moved to the returned
					// coordinates only when accrochage is on.
					if (!GLS.estVide(localisation.x)) {
						if (!champ.getLocalisationParGps()) {
							changePosition((float) GLS.getDouble(localisation.x), (float) GLS.getDouble(localisation.y),
									false);
							if (!GLS.estVide(localisation.xfin)) {
								changePosition((float) GLS.getDouble(localisation.xfin),
										(float) GLS.getDouble(localisation.yfin),
										true);
								prFin.setText(localisation.prfin);
								absPrFin.setText(localisation.abscisseprfin);
								champ.setPrFin(Integer.parseInt(localisation.prfin));
								champ.setAbsPrFin(Integer.parseInt(localisation.abscisseprfin));
								if (MetierCommun.aPlusDunElement(champ.getDepartements())) {
									departementFin.setSelection(MetierCommun.getIndiceObjetListe(champ.getDepartements(),
											localisation.departementpr));
									champ.setDeptFin(localisation.departementpr);
								} else {
									champ.setDeptFin(null);
								}
								champ.setX(localisation.coorodonnees[0]);
								champ.setY(localisation.coorodonnees[1]);
							}
						} else {
							if (champ.isAccrochage() && !GLS.estVide(localisation.x)) {
								changePosition((float) GLS.getDouble(localisation.x),
										(float) GLS.getDouble(localisation.y), false);
							}
						}
					}
				}
				afficherCheckBoxLocalisationGPS();
				actualiserBoutonsGps();
				// The line and the coordinate labels are rebuilt after either branch, and the
				// direction list is reloaded for the possibly new axe.
				definirLineaireDepuisDebutEtFin();
				chargerDirection(champ.getAxe());
				adapter.refilter();
				// When configuration enables the check and no start PR was found, a warning is
				// built. It is shown only after a GPS fix has seeded the start, and never during
				// the save-time re-check.
				if (ConfigurationControleurFactory.getInstance().estVerificationLocalisationSansPR() &&
						((ValeurChampLocalisation) champ.getValeurChamp()).getPrDebut() == -1) {
					String message = context.getText(R.string.positionsanspr).toString();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(message);
					builder.setTitle(R.string.warning);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setNeutralButton(context.getText(R.string.yes),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int which) {
								}
							});
					if (premierePosition && !verificationSauvegarde) {
						PrismUtils.afficherDialog(context, builder);
					}
				}
			} else {
				afficherDialogErreurLocalisationGps(null);
			}
		}
	}

	/**
	 * Maps a lookup failure to user text. ErreurPR, ErreurLimiteRoute and
	 * LocalisationErreurDistancePrpk carry their own message. An unknown axe and any other or null
	 * exception use fixed resource strings.
	 */
	private String getMessageErreurLocalisation(Exception e) {
		String message;
		if (e != null) {
			if (e instanceof ErreurAxeInconnu) {
				message = context.getString(R.string.erreurlocalisationpraxeinconnu);
			} else if (e instanceof ErreurPR) {
				message = e.getMessage();
			}
			else if (e instanceof ErreurLimiteRoute) {
				message = e.getMessage();
			}
			else if (e instanceof LocalisationErreurDistancePrpk) {
				message = e.getMessage();
			}
			else {
				message = context.getString(R.string.erreurlocalisationpr);
			}
		} else {
			// Message d'erreur
			message = context.getString(R.string.erreurlocalisationpr);
		}
		return message;
	}


	/**
	 * Mettre à jour le champ X et Y après validation du champ de localisation
	 */
	public void sauvegarderChampXY() {
		// Only a track of two or more positions replaces X/Y. For example, three positions give
		// three-element arrays, and a null entry leaves 0 at its index.
		if (positions == null || positions.size() <= 1) {
			return;
		}
		float[] x = new float[positions.size()];
		float[] y = new float[positions.size()];
		// Préparer  les tableaux X et Y
		for (int p = 0; p < positions.size(); p++) {
			Position position = positions.get(p);
			if (position != null) {
				x[p] = position.getX();
				y[p] = position.getY();
			}
		}
		champ.setX(x);
		champ.setY(y);
	}

	/**
	 * Reconstituer les positions désirées à partir du tableau X et Y en cas de restauration du champ
	 */
	public void restituerChampPosition() {
		// A track is rebuilt only from more than two coordinates. Entries are appended to an
		// existing list, and the Y array is read at the same indexes as X.
		if (champ != null && champ.getX() != null && champ.getX().length > 2) {
			if (positions == null) {
				positions = new ArrayList<>();
			}
			for (int i = 0; i < champ.getX().length; i++) {
				final Position position = new Position();
				position.setX(champ.getX()[i]);
				position.setY(champ.getY()[i]);
				positions.add(position);
			}
		}
	}

	/**
	 * Reconstruire un tableau X et Y à partir des positions de debut et de fin s'il n'est pas nul,
	 * à partir de la liste des positions mémorisées si elle contient 2 positions successives au moins,
	 * sans quoi de manière factice (linéaire pleine)
	 */
	private void definirLineaireDepuisDebutEtFin() {
		float[] x;
		float[] y;
		// A field with an end point becomes a line: the recorded track when it holds at least two
		// positions, otherwise start to end. When the start is missing, the end is used for both
		// points. A field without an end becomes a single start point with the end cleared, or has
		// no coordinates at all.
		if (champ.getPositionFin() != null && choixPointFin) {
			if (positions != null && positions.size() >= 2) {
				x = new float[positions.size()];
				y = new float[positions.size()];
				for (int i = 0; i < positions.size(); i++) {
					Position position = positions.get(i);
					x[i] = (float) position.getX();
					y[i] = (float) position.getY();
				}
			} else {
				x = new float[2];
				y = new float[2];
				if (champ.getPositionDebut() != null) {
					x[0] = champ.getPositionDebut().getX();
					y[0] = champ.getPositionDebut().getY();
				} else {
					x[0] = champ.getPositionFin().getX();
					y[0] = champ.getPositionFin().getY();
				}
				x[1] = champ.getPositionFin().getX();
				y[1] = champ.getPositionFin().getY();
			}
		} else {
			if (champ.getPositionDebut() != null) {
				x = new float[1];
				x[0] = champ.getPositionDebut().getX();
				y = new float[1];
				y[0] = champ.getPositionDebut().getY();
				champ.setPositionFin(null);
			} else {
				x = null;
				y = null;
			}
		}
		champ.setX(x);
		champ.setY(y);
		if (champ.getPositionDebut() != null) {
			coordonneesDebut.setText(champ.getPositionDebut().getX() + ";" + champ.getPositionDebut().getY());
		} else {
			coordonneesDebut.setText("");
		}
		if (champ.getPositionFin() != null) {
			coordonneesFin.setText(champ.getPositionFin().getX() + ";" + champ.getPositionFin().getY());
		} else {
			coordonneesFin.setText("");
		}

	}

	/**
	 * Actualiser les étiquettes et les statuts des boutons GPS relatifs à la position de debut ou fin de localisation
	 */
	private void actualiserBoutonsGps() {
		// A missing start turns the start button neutral when PR entry is enabled, inviting manual
		// entry, and red otherwise, waiting for GPS. A set start turns it green.
		if (champ.getPositionDebut() == null) {
			boutonPrDebutGps.setImageResource(R.drawable.position_debut_undefined);
			if (gestionPr) {
				boutonPrDebutGps.setBackgroundResource(R.drawable.key);
				axe.setHint(R.string.localisationhintmanuel);
				prDebut.setHint(R.string.localisationhintmanuel);
				adresseDebut.setHint(R.string.localisationhintfacultatif);
				prDebut.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				axe.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				adresseDebut.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
			} else {
				boutonPrDebutGps.setBackgroundResource(R.drawable.key_red);
				axe.setHint(R.string.localisationhintattentegps);
				prDebut.setHint(R.string.localisationhintattentegps);
				adresseDebut.setHint(R.string.localisationhintattentegps);
				prDebut.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				axe.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				adresseDebut.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
			}
		} else {
			boutonPrDebutGps.setImageResource(R.drawable.position_debut_set);
			boutonPrDebutGps.setBackgroundResource(R.drawable.key_green);
			// With PR entry disabled, the manual-entry hint returns when exactly one of the axe
			// and PR is filled. For example, PR 5 with an empty axe shows it.
			if(gestionPr == false && ((champ.getPrDebut() > -1 && (champ.getAxe() == null || champ.getAxe().isEmpty())) || (champ.getPrDebut() == -1 && champ.getAxe()!= null && !champ.getAxe().isEmpty()))) {
				// L'un des deux (axe ou PR) est renseigné sans l'autre
				axe.setHint(R.string.localisationhintmanuel);
				prDebut.setHint(R.string.localisationhintmanuel);
				adresseDebut.setHint(R.string.localisationhintfacultatif);
				prDebut.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				axe.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				adresseDebut.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
			}else {
				axe.setHint(R.string.localisationhintauto);
				prDebut.setHint(R.string.localisationhintauto);
				adresseDebut.setHint(R.string.localisationhintauto);
				prDebut.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
				axe.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
				adresseDebut.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
			}

		}
		if (champ.getPositionFin() == null) {
			boutonPrFinGps.setImageResource(R.drawable.position_fin_undefined);
			boutonPrFinGps.setBackgroundResource(R.drawable.key);
			if (champ.getPositionDebut() != null || gestionPr) {
				prFin.setHint(R.string.localisationhintfacultatif);
				adresseFin.setHint(R.string.localisationhintfacultatif);
				prFin.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
				adresseFin.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
			} else {
				prFin.setHint(R.string.localisationhintattentegps);
				adresseFin.setHint(R.string.localisationhintattentegps);
				prFin.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
				adresseFin.setHintTextColor(this.context.getResources().getColor(R.color.rouge_clair));
			}
		} else {
			boutonPrFinGps.setImageResource(R.drawable.position_fin_set);
			boutonPrFinGps.setBackgroundResource(R.drawable.key_green);
			prFin.setHint(R.string.localisationhintauto);
			adresseFin.setHint(R.string.localisationhintauto);
			prFin.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
			adresseFin.setHintTextColor(this.context.getResources().getColor(R.color.gris_clair));
		}
		// The GPS toggle is hidden once it is on and a start exists. It reappears only when it is
		// off, hidden, and the field is not in GPS mode.
		if (checkboxLocalisationAutomatiqueGps.isChecked()
				&& champ.getPositionDebut() != null
				&& checkboxLocalisationAutomatiqueGps.getVisibility() == View.VISIBLE) {
			// La case à cocher est réglée à vrai : on fixe la localisation par le gps
			checkboxLocalisationAutomatiqueGps.setVisibility(View.GONE);
		} else if (!checkboxLocalisationAutomatiqueGps.isChecked()
				&& checkboxLocalisationAutomatiqueGps.getVisibility() != View.VISIBLE
				&& !champ.getLocalisationParGps()) {
			// La case à cocher est réglée à faux : on autorise la localisation par le gps (par clic)
			checkboxLocalisationAutomatiqueGps.setVisibility(View.VISIBLE);
		}

		if (sensPr != null) {
			// The sens toggle is unchecked only for sens 0. Any other stored value, including -1
			// and 2, shows it checked.
			if (champ.getSensPr() == 0) {
				sensPr.setChecked(false);
			} else {
				sensPr.setChecked(true);
			}
		}
	}

	/**
	 * Teste si la voie sélectionnée permet une saisie sans géoloc, c'est-à-dire s'il s'agit d'une voie PR
	 *
	 * @return true si la voie sélectionnée est une voie PR
	 */
	private boolean estVoieSaisissableSansGps() {
		// Manual entry is possible only on a PR route.
		Voie voie = (Voie) voies.getSelectedItem();
		return voie != null && voie.isPr();
	}

	/**
	 * Dans le cas de la saisie des PR ou nom d'axe
	 * à la main, arrêter la géolocalisation, effacer les positions,
	 * et ne pas déclencher ceci pendant une géolocalisation
	 */
	private void desactiverGpsAuto() {
		// On a PR route, typing ends GPS mode: the toggle is shown unchecked, the track is
		// dropped, and the departments become editable. On other routes the field stays in GPS
		// mode and the departments stay locked.
		if (estVoieSaisissableSansGps()) {
			checkboxLocalisationAutomatiqueGps.setVisibility(View.VISIBLE);
			checkboxLocalisationAutomatiqueGps.setChecked(false);
			champ.setLocalisationParGps(false);
			effacerPositions();
			actualiserBoutonsGps();
			repositionnerCurseurTexte();
			activerSaisieDepartement(true);
		} else {
			// Voie sans PR : la localisation reste faite par le GPS
			activerSaisieDepartement(false);
			champ.setLocalisationParGps(true);
		}
	}

	/**
	 * Activer ou désactiver la saisie du département
	 *
	 * @param actif true si le département doit être activé
	 */
	private void activerSaisieDepartement(boolean actif) {
		departementDebut.setEnabled(actif);
		departementFin.setEnabled(actif);
	}

	private void repositionnerCurseurTexte() {
		repositionnerCurseurTexte(axe);
		repositionnerCurseurTexte(prDebut);
		repositionnerCurseurTexte(absPrDebut);
		repositionnerCurseurTexte(prFin);
		repositionnerCurseurTexte(absPrFin);
	}

	/**
	 * Puts the cursor after the last character, which matters after a programmatic setText.
	 */
	private void repositionnerCurseurTexte(EditText editText) {
		if (editText.getText() != null) {
			editText.setSelection(editText.getText().length());
		}
	}

	// Gérer les modifications de chaines de caractères
	private void setActionsChangementTexte() {
		// Each watcher does its work in two phases. onTextChanged always parses the text into the
		// field, with -1 or null for empty or invalid text, and updates the sens toggle.
		// afterTextChanged, only when the guard is down, drops the affected position so that typed
		// values replace GPS data.
		axe.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					champ.setAxe(s.toString());
					if (s.length() > 1 && (s.charAt(0) == 'd' || s.charAt(0) == 'a' || s.charAt(0) == 'n')) {
						Character.isDigit(s.charAt(1));
					}
				} else {
					champ.setAxe(null);
				}
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the axe invalidates both positions, since they were placed on the
				// previous axe.
				if (!clicDemandeLocalisationEnCours) {
					champ.setPositionDebut(null);
					champ.setPositionFin(null);
					desactiverGpsAuto();
				}
			}
		});
		prDebut.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					try {
						champ.setPrDebut(Integer.parseInt(s.toString()));
					} catch (Exception e) {
						champ.setPrDebut(-1);
					}
					// A PR typed without an abscissa gets abscissa 0. For example, typing "12"
					// with abscissa -1 stores PR 12 and abscissa 0. Clearing the PR resets both to
					// -1.
					if (champ.getPrDebut() != -1 && champ.getAbsPrDebut() == -1) {
						champ.setAbsPrDebut(0);
					}
				} else {
					champ.setPrDebut(-1);
					champ.setAbsPrDebut(-1);
				}

				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing a start value drops only the start position. The end-field watchers
				// below drop only the end position.
				if (!clicDemandeLocalisationEnCours) {
					champ.setPositionDebut(null);
					desactiverGpsAuto();
				}
			}
		});
		absPrDebut.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					try {
						champ.setAbsPrDebut(Integer.parseInt(s.toString()));
					} catch (Exception e) {
						champ.setAbsPrDebut(-1);
					}
				} else {
					champ.setAbsPrDebut(-1);
				}
				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!clicDemandeLocalisationEnCours) {
					champ.setPositionDebut(null);
					desactiverGpsAuto();
				}
			}
		});
		prFin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					try {
						champ.setPrFin(Integer.parseInt(s.toString()));
					} catch (Exception e) {
						champ.setPrFin(-1);
					}
					if (champ.getPrFin() != -1 && champ.getAbsPrFin() == -1) {
						champ.setAbsPrFin(0);
					}
				} else {
					champ.setPrFin(-1);
					champ.setAbsPrFin(-1);
				}
				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!clicDemandeLocalisationEnCours) {
					champ.setPositionFin(null);
					desactiverGpsAuto();
				}
			}
		});
		absPrFin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					try {
						champ.setAbsPrFin(Integer.parseInt(s.toString()));
					} catch (Exception e) {
						champ.setAbsPrFin(-1);
					}
				} else {
					champ.setAbsPrFin(-1);
				}
				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!clicDemandeLocalisationEnCours) {
					champ.setPositionFin(null);
					desactiverGpsAuto();
				}
			}
		});
		// Address edits only store the text and update the sens toggle. They keep positions and
		// GPS mode.
		adresseDebut.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					champ.setAdresseDebut(s.toString());
				} else {
					champ.setAdresseDebut("");
				}

				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		adresseFin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					champ.setAdresseFin(s.toString());
				} else {
					champ.setAdresseFin("");
				}

				checkTogglePosition();
				adapter.refilter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void afficherDialogPasDeGps() {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);
		alert.setMessage(R.string.erreurgpsnonconnecte);
		alert.setTitle(R.string.erroroccurred);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setNeutralButton(context.getResources().getString(android.R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
					}
				});
		PrismUtils.afficherDialog(context, alert);
	}

	private void afficherDialogErreurLocalisationGps(Exception e) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(context);
		String message = getMessageErreurLocalisation(e);
		alert.setMessage(message);
		alert.setTitle(R.string.erroroccurred);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setNeutralButton(context.getResources().getString(android.R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
					}
				});
		PrismUtils.afficherDialog(context, alert);
	}

	/**
	 * Cancel sets only the flag. The background lookup keeps running, and its result is discarded
	 * when it arrives.
	 */
	private void afficherDialogAttenteLocalisationPr() {
		dialogAttenteLocalisationPr = new ProgressDialog(context, 0);
		dialogAttenteLocalisationPr.setTitle(R.string.pleasewait);
		dialogAttenteLocalisationPr.setMessage(context.getResources().getString(R.string.attentelocalisationpr));
		dialogAttenteLocalisationPr.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources()
						.getString(android.R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						localisationPrAnnulee = true;
					}
				});
		dialogAttenteLocalisationPr.show();
	}

	/**
	 * Sets the toggle from the PR order when an end PR exists. For example, start 8 and end 10
	 * checks it. Equal PRs compare abscissas, and equal abscissas also check it.
	 */
	private void checkTogglePosition() {
		if (champ.getPrFin() != -1) {
			if (champ.getPrDebut() < champ.getPrFin()) {
				sensPr.setChecked(true);
			} else if (champ.getPrDebut() > champ.getPrFin()) {
				sensPr.setChecked(false);
			} else if (champ.getAbsPrDebut() > champ.getAbsPrFin()) {
				sensPr.setChecked(false);
			} else {
				sensPr.setChecked(true);
			}
		}
	}

	/**
	 * The field is in error without a start position or coordinates, when PrismUtils reports a
	 * start-to-line distance error, or when PR entry is enabled and the axe or PR text is empty.
	 */
	public boolean estEnErreur() {
		boolean estEnErreurPr = false;
		if (gestionPr
				&& (axe.getText().length() == 0 || prDebut.getText().length() == 0)) {
			estEnErreurPr = true;
		}
		return champ.getPositionDebut() == null
				|| champ.getX() == null
				|| champ.getX().length == 0
				|| PrismUtils.estErreurDistanceLocalisationPointDebutLineaire(champ)
				|| estEnErreurPr;
	}

	@Override
	public String getErreur() {
		Log.d(LOGCAT_TAG, "Appel de getErreur");
		boolean estEnErreurPr = false;
		if (gestionPr &&
				(axe.getText().length() == 0 || prDebut.getText().length() == 0)) {
			estEnErreurPr = true;
		}
		boolean estEnErreurGps = champ.getPositionDebut() == null
				|| champ.getX() == null
				|| champ.getX().length == 0
				|| PrismUtils.estErreurDistanceLocalisationPointDebutLineaire(champ);

		// With the local map, a suspected error triggers a synchronous re-localisation before
		// judging. A thrown lookup error becomes the returned message. Afterwards the distance
		// check is not repeated.
		if (PrismUtils.isCartoEnable() && (estEnErreurGps || estEnErreurPr)) {
			// Si on relève une possibilité d'erreur, on tente une nouvelle localisation
			try {
				if (verifierValiditeLocalisation()) {
					estEnErreurPr = gestionPr &&
							(axe.getText().length() == 0 || prDebut.getText().length() == 0);
					estEnErreurGps = champ.getPositionDebut() == null
							|| champ.getX() == null
							|| champ.getX().length == 0;
				}
			} catch (Exception e) {
				String messageErreur = getMessageErreurLocalisation(e);
				return messageErreur;
			}
		}
		// A message is returned only when both the PR and the GPS checks fail. For example, typed
		// axe and PR without any GPS fix give null.
		if (estEnErreurPr && estEnErreurGps) {
			return context.getResources().getString(R.string.erreurpasdepositiongps);
		}
		return null;
	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	/**
	 * Réalisation la localisation par PR en même temps pour valider la localisation.
	 * La fonction peut être en exception
	 *
	 * @return true si la localisation aboutit
	 * @throws Exception En cas d'erreur
	 */
	public boolean verifierValiditeLocalisation() throws Exception {
		// The guard keeps the text writes of the lookup from clearing positions. Any lookup or
		// parsing exception goes to the caller, and true means the result was applied.
		try {
			this.verificationSauvegarde = true;
			this.clicDemandeLocalisationEnCours = true;
			traiterRetourLocalisationPr(localiserEvenement(false, false), false);
			this.verificationSauvegarde = false;
		} catch (Exception e) {
			throw e;
		} finally {
			clicDemandeLocalisationEnCours = false;
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes are ignored while the field's route is a tunnel. Before the first position, a
		// captured position stands in for each live fix.
		if (!Voie.isTunnel(champ.getVoie())) {
			Log.d(LOGCAT_TAG, "Position reçue : " + location.toString());
			final Position positionPrism;
			if (premierePosition || captureGps == null) {
				positionPrism = PositionFactory.positionDepuisLocation(location);
			} else {
				positionPrism = captureGps;
			}
			receptionPosition(positionPrism);
		}
	}

	private boolean estPositionnementDeporte() {
		if (context instanceof CreerEvenementActivity) {
			return ((CreerEvenementActivity) context).estPositionnementDeporte();
		} else {
			return false;
		}
	}

	private void receptionPosition(final Position positionPrism) {
		// The fix and its time are recorded even outside GPS mode, so that the button handlers
		// always see the latest fix and its age.
		dernierePositionRecue = positionPrism;
		dateDernierePosition = System.currentTimeMillis();
		if (champ.getLocalisationParGps()) {
			if (positions != null) {
				// Au-delà de deux positions, n'ajouter que celles prises en mouvement et assez éloignées
				if (positions.size() > 1) {
					if (positions.size() > 1
							&& dernierePositionRecue.getVitesse() > VITESSE_MIN
							&& positionAssezEloignee(dernierePositionRecue, positions.get(positions.size() - 1))) {
						positions.add(positionPrism);
					}
				} else {
					positions.add(positionPrism);
				}
			}
			// The first fix in GPS mode, with no start yet, becomes the start point and the first
			// track point. It may copy the real-time sens and, when configured, starts an
			// automatic PR lookup.
			if (!premierePosition && champ.getPositionDebut() == null) {
				champ.setLocalisationParGps(true);
				premierePosition = true;
				if (positions == null) {
					positions = new ArrayList<Position>();
					positions.add(dernierePositionRecue);
				}
				champ.setPositionDebut(dernierePositionRecue);
				definirLineaireDepuisDebutEtFin();
				if (PrismUtils.peutAfficherLocalisationTempsReel() && LocalisationTempsReel.getInstance().getCodeSensPr() != -1) {
					champ.setSensPr(LocalisationTempsReel.getInstance().getCodeSensPr());
				}
				if (ConfigurationControleurFactory.getInstance().isLocalisationAutomatique()) {
					clicDemandeLocalisationEnCours = true;
					demandeLocalisationPr(false, false);
				} else if (!PrismUtils.isCartoEnable()) {
					actualiserBoutonsGps();
				}
				adapter.refilter();
			}
		}
	}

	private boolean positionAssezEloignee(final Position positionPrism, Position position) {
		// Location.distanceBetween takes latitude before longitude, so Y is passed first.
		// resultats[0] receives the distance in metres.
		float[] resultats = new float[2];
		Location.distanceBetween(
				positionPrism.getY(),
				positionPrism.getX(),
				position.getY(),
				position.getX(), resultats);
		return resultats[0] >= DIST_MAX_ENTRE_POSITION_GPS;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removing updates stops fixes from arriving after the view is gone. Clearing the
		// reference makes a second dispose() skip this step.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		System.gc();
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

	/**
	 * A typed start or end PR requires a department when the matching department spinner is
	 * visible. The first missing one returns the message; otherwise null.
	 */
	public String verifierLocalisation() {

		if (prDebut.getText() != null && !prDebut.getText().toString().equals("")) {
			if (departementDebut.getVisibility() == View.VISIBLE) {
				if (departementDebut.getSelectedItem() == null
						|| departementDebut.getSelectedItem().equals("")) {
					return context.getResources().getString(R.string.localisationprobligatoire);
				}
			}
		}
		if (prFin.getText() != null && !prFin.getText().toString().equals("")) {
			if (departementFin.getVisibility() == View.VISIBLE) {
				if (departementFin.getSelectedItem() == null
						|| departementFin.getSelectedItem().equals("")) {
					return context.getResources().getString(R.string.localisationprobligatoire);
				}
			}
		}

		return null;
	}

	@Override
	protected boolean estRenseigne() {
		return true;
	}
}

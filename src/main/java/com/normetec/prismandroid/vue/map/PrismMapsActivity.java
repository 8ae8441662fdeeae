/*
 * Shows a mapsforge map with one base map (local map files, an online tile server or a WMS
 * source), vector overlays read from SQL and SQLite data containers, and a GPS marker and trace
 * that follow location fixes. onCreate runs setup in a fixed order: base layer first, then the
 * overlays that depend on the vector database path, then location updates and the buttons that
 * toggle tracking, trace, rotation, circuit display and layer visibility. A cascading search
 * (commune, then axis, then special points or PLO) centres the map on chosen places, and in
 * on-call mode one map tap creates an intervention at the tapped spot. The circuit layer, the GPS
 * trace polyline and the search flag are static, so they outlive one instance and are reused by
 * the next.
 */
package com.normetec.prismandroid.vue.map;

import static org.mapsforge.core.graphics.Color.BLACK;
import static org.mapsforge.core.graphics.Color.BLUE;
import static org.mapsforge.core.graphics.Color.GREEN;
import static org.mapsforge.core.graphics.Color.RED;
import static org.mapsforge.core.graphics.Style.FILL;
import static org.mapsforge.core.graphics.Style.STROKE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import symelin.Enregistrement;
import symelin.android.CartoInfo;
import symelin.donctr.FichierDonContSql;
import symelin.donctr.FichierDonContSqlite;
import symelin.donctr.IFichierDonContSql;
import symelin.layer.BarreauVHLayerSQL;
import symelin.layer.BassinOrageLayerSQL;
import symelin.layer.CircuitLayerSQL;
import symelin.layer.EvenementsLayerSqlite;
import symelin.layer.LinearLayer;
import symelin.layer.LinearStylesLayerSQL;
import symelin.layer.PointLayer;
import symelin.layer.PointPassageLayer;
import symelin.layer.PolygonLayerSQL;
import symelin.layer.PrismLayerSQL;
import symelin.layer.RoadLayerSQL;
import symelin.layer.RoadLayerWithLabelSQL;
import symelin.localisation.MetierLocalisation;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.TronconMapMatching;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.evenement.EvenementManagerFacade;
import com.normetec.prismandroid.service.evenement.EvenementManagerFactory;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.MySpinnerAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.SearchableSpinner;
import com.normetec.prismandroid.vue.vh.BarreauManagerFactory;
import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;

import commun.UnPoint;

import gls.outils.GLS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.download.tilesource.OnlineTileSource;
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

/**
 * Implements both the app's PrismLocationListener and Android's LocationListener; fixes from
 * either source end up in onLocationChanged.
 */
@SuppressWarnings("deprecation")
public class PrismMapsActivity extends Activity implements PrismLocationListener, LocationListener {

	/**
	 * Zoom range applied to the map view and later to its position model; adding any online or WMS
	 * tile layer replaces it with the OpenStreetMap Mapnik range.
	 */
	private static final byte ZOOM_LEVEL_MIN = 10;
	private static final byte ZOOM_LEVEL_MAX = 25;
	private static final String LOGCAT_TAG = "PrismMapsActivity";
	
	/**
	 * When true, the camera follows each new fix; activerAstreinteMode turns it off so the view
	 * stays where the user is picking a spot.
	 */
	private boolean gpsTracking = true;
	/**
	 * Current on/off state of the trace button, mirrored on the visibility of traceGps.
	 */
	private boolean gpsTraceShowing = true;
	/**
	 * Read from configuration in onCreate; when false, fixes are not appended to the trace and the
	 * trace button is hidden.
	 */
	private boolean traceGpsActive = true;
	/**
	 * When true, each moving fix rotates mRotateView to the travel bearing; chargerCouches also
	 * reads it once to pick the marker type.
	 */
	private boolean gpsRotating = false;
	private RotateView mRotateView = null;
	/**
	 * Main local map file opened by setBaseLayerLocale; it stays null when only an online base
	 * layer was built, and chargerCouches then skips centring.
	 */
	private MapFile mapDataStore;
	/**
	 * Shared by the two circuit buttons: with the plain button it means the circuit is shown, with
	 * the colour button it means the WMS statistics layer is shown in place of the circuit layer.
	 */
	private boolean enCours=true;

	/**
	 * Armed by activerAstreinteMode and cleared by resetSearchLocalisation; pointAstreinte only
	 * acts on taps while it is true.
	 */
	private  boolean creationInterventionAstreinte;

	/** En mode astreinte, le point touché sur la carte localise la nouvelle intervention. */
	private final Layer pointAstreinte = new Layer() {
		// Draws nothing; the layer exists only to receive taps.
		@Override
		public void draw(BoundingBox boundingBox, byte zoomLevel, org.mapsforge.core.graphics.Canvas canvas,
				org.mapsforge.core.model.Point topLeftPoint) {
		}

		@Override
		public boolean onTap(LatLong tapLatLong, org.mapsforge.core.model.Point layerXY, org.mapsforge.core.model.Point tapXY) {
			// Returning false outside on-call mode lets the tap go on to the other layers.
			if (!creationInterventionAstreinte) {
				return false;
			}
			// Longitude is passed before latitude here.
			PrismUtils.creationInterventionAstreinte(tapLatLong.longitude, tapLatLong.latitude);
			// The reset clears creationInterventionAstreinte, so each activation creates at most
			// one intervention from a tap.
			resetSearchLocalisation(null);
			PrismUtils.gotoOnglet("mm");
			return true;
		}
	};


	/** Calque d'affichage du circuit */
	private static CircuitLayerSQL circuitVH;


	/** calque d'affichage de la trace gps. */
	private static Polyline traceGps;


	/** Dernière postion connue. */
	private Location derniereLocation;

	/**
	 * Container for the class2 table, built in creationLayerRoutes and returned by
	 * getFichierDonContSQL; null before that method has run.
	 */
	private IFichierDonContSql fDonCont;

	/**
	 * Static, so the search toggle state carries over to the next instance of this screen.
	 */
	private static boolean searchLoc;


	/**
	 * Blue highlight layer handed to the bounds lookups; created lazily by whichever search method
	 * needs it first, then added to the map once.
	 */
	private LinearLayer selectionLayer;
	private LocationManager locationManager;
	private MapView mapView;
	/**
	 * Vector database file read by the route, visualisation and PR layers; assigned in onCreate,
	 * setBaseLayerLocale and setBaseLayerLocaleVectorielle, always with the same version suffix.
	 */
	private File path;

	private Marker marker;

	/**
	 * Name-to-layer registry behind the layers dialog; each overlay is registered under the label
	 * the dialog shows.
	 */
	private LayerManager layerManager = null;

	/**
	 * WMS source of the statistics overlay; the colour button re-targets it to the current circuit
	 * before showing the layer.
	 */
	private WMSTileSource tileSourceWMS;

	/**
	 * Non-persistent tile cache of the statistics overlay, purged before each switch to colours so
	 * tiles are fetched again.
	 */
	private TileCache cacheWMS;

	private TileDownloadLayer schemaRoutierWMSLayer;

	/**
	 * Navigation widgets filled by update with the direction icon, the distance and the next road
	 * name.
	 */
	private LinearLayout navigationLayout;
	private LinearLayout navigationLayoutInstruction;

	private ImageView direction;
	private TextView distance;
	private TextView nextRoad;

	/**
	 * One decimal place, used for distances above 1000 m.
	 */
	private NumberFormat formatter = new DecimalFormat("#0.0");
	/**
	 * Position model captured at the end of chargerCouches; location handling only moves the
	 * camera once it is set, and the geocoder animates through it.
	 */
	private IMapViewPosition mapViewPosition = null;

	/**
	 * Last fix in the form the navigation helper takes: X holds longitude and Y latitude, both
	 * narrowed to float.
	 */
	private Position dernierePosition = new Position();
	/**
	 * Circuit segments converted to UTM by initTroncon and searched each second for the next
	 * instruction.
	 */
	private List<TronconMapMatching.TronconUtm<Troncon>> tronconsCircuit = new ArrayList<>();


	/**
	 * Id of the segment targeted by the latest instruction; changed only when the target changes.
	 */
	private String scrollPositionId;

	/**
	 * Description labels keyed by segment id, built by initListTroncon.
	 */
	private HashMap<String, TextView> labelsTroncons = new HashMap<>();

	/**
	 * Base layer candidates; each is built on its first selection and afterwards only shown or
	 * hidden by setBaseLayer.
	 */
	TileDownloadLayer downloadLayer = null;
	TileRendererLayer tileRendererLayer = null;
	TileDownloadLayer downloadLayerWMS = null;
	TileDownloadLayer downloadLayerOrtho = null;

	/**
	 * Creates the shared trace polyline (green, stroke width 15) only when no earlier instance has
	 * created it, so the GPS trace survives across instances.
	 */
	public PrismMapsActivity() {
		super();
		if(traceGps == null){
			traceGps = new Polyline(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(GREEN), 15, STROKE, new float[]{50f, 1f}), AndroidGraphicFactory.INSTANCE);
		}
	}
	
	/**
	 * Builds the whole screen: graphics factory and layout, search bar, layers dialog, zoom range,
	 * base layer, overlays, location updates, circuit display, schema and passage layers, then the
	 * trace, rotation and version widgets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toast.makeText(PrismMapsActivity.this, "Initialisation cartographique en cours...", Toast.LENGTH_LONG).show();
		// draw graphic elements
		AndroidGraphicFactory.createInstance(this.getApplication());
		
		// The graphic factory instance created just above has to exist before the layout holding
		// the MapView is inflated and before any paint or bitmap is made through
		// AndroidGraphicFactory.INSTANCE.
		setContentView(R.layout.activity_map);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlMap);
		mapView = (MapView)findViewById(R.id.mapView);
		mRotateView=(RotateView)findViewById(R.id.rotateView);
		
		final ImageView gpsTrack = (ImageView)findViewById(R.id.buttonGPSTrack);
		gpsTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateGpsTracking(!gpsTracking);
			}
		});
		// The search bar is shown in on-call mode or when mce.carte.recherche is true; the end of
		// onCreate can show it again when configuration reports search as available.
		View spl = findViewById(R.id.search);
		if(PrismUtils.estEnAstreinte() ||  PrismUtils.getBooleanConfig("mce.carte.recherche", false)){
			spl.setVisibility(View.VISIBLE);
			TextView searchLocBtn=(TextView)findViewById(R.id.search_layout_result_tv);
			// Tapping the result text only toggles the commune and axis spinners; it starts no
			// search.
			searchLocBtn.setOnClickListener((View v) ->activerVisuRecherche(v, null));

		}else{
			spl.setVisibility(View.GONE);
		}

		layerManager = new LayerManager();
		final ImageView layerButton = (ImageView)findViewById(R.id.button_layer_manager);
		// Builds a multi-choice dialog from the registry with one entry per registered name,
		// pre-checked when its layer is currently visible.
		layerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String[] listeCouches;
				final Map couches = layerManager.getLayers();
				final ArrayList<String> alLabels = new ArrayList<String>();
				// Names currently checked; the dialog edits this list and it is applied only on
				// OK, so Cancel leaves every layer as it was.
				final ArrayList<String> alSelection = new ArrayList<String>();

				
				@SuppressWarnings("unchecked")
				Set<String> keys = couches.keySet();
				int nbCouches = couches.size();
				listeCouches = new String[nbCouches];
				boolean[] listeCochees = new boolean[nbCouches];
				int n = 0;
				for (String s : keys) {
					final Layer layer = (Layer) couches.get(s);
					alLabels.add(s);
					listeCouches[n] = s;
					listeCochees[n] = layer.isVisible();
					if (layer.isVisible()) {
						alSelection.add(s);
					}
					n++;
				}
				// index : index of the checked item
				// b : status = true if checked off false if uncheck
				DialogInterface.OnMultiChoiceClickListener checkedItems = new DialogInterface.OnMultiChoiceClickListener() {

					// index follows alLabels order, since both arrays were filled in the same pass
					// over the keys.
					public void onClick(DialogInterface dialog, int index, boolean b) {
						if (b) {
							// Si le bouton est cochee, ajoute
							alSelection.add(alLabels.get(index));
						} else if (alSelection.contains(alLabels.get(index))) {
							// sinon, supprime l'item
							alSelection.remove(alLabels.get(index));
						}
					}

				};
		

				AlertDialog.Builder builder = new AlertDialog.Builder(PrismUtils.getPrismContext());
				builder.setTitle("Couches").setMultiChoiceItems(listeCouches, listeCochees, checkedItems)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each registered layer ends up visible exactly when its name is
								// still checked, then the map is repainted once.
								for (String s : alLabels) {
									final Layer layer = (Layer) couches.get(s);
									layer.setVisible(alSelection.contains(s));
								}
								mapView.repaint();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.create();
				builder.show();
			}
		});
		
		// MapViewer init
		mapView.setZoomLevel((byte)10);
		// Minimum and maximum zoom for the local map; an online base layer chosen just below
		// replaces this range.
		mapView.setClickable(true);
		mapView.setZoomLevelMin(ZOOM_LEVEL_MIN);
		mapView.setZoomLevelMax(ZOOM_LEVEL_MAX);

		// The base layer choice runs before addVisuLayer and creationLayerRoutes because
		// setBaseLayer(0) is what fills "mapDataStore"; when base layer 1 is picked
		// here, that field stays unset for the later layer builders.
		if(!PrismUtils.estServerWMSAvailable()){
			setBaseLayer(0);
		}else{
			setBaseLayer(1);
		}
		// This test runs after the first choice, so it can override it: with WMS unavailable but
		// WMS base set, setBaseLayer(0) first builds the local renderer, then setBaseLayer(1)
		// hides it and builds the online layer.
		if(PrismUtils.estServerWMSBase()){
			setBaseLayer(1);
		}
		
		// Turns the whole rendered map to grayscale when configured.
		if(PrismUtils.estFondCartoNiveauGris()){
			// set NIVEAU DE GRIS
			mapView.getModel().displayModel.setFilter(Filter.GRAYSCALE);
		}
		// Set here as well so the overlays below get the vector database even when only the online
		// base layer was built.
		path = MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());
		addVisuLayer(mapView);
		creationLayerRoutes();
		// Besides the event manager, this loads the event, PR, trace, barrier and basin overlays
		// and the position marker through chargerCouches.
		lancerEvenementManager();

    	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission, no location updates are requested; the rest of the
        // setup below still runs.
        if (ActivityCompat.checkSelfPermission(PrismMapsActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PrismMapsActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A minimum time and distance of 0 ask for every fix from the configured provider;
            // each one arrives in onLocationChanged.
            locationManager.requestLocationUpdates(ConfigurationControleurFactory.getInstance().getLocalisationProvider(), 0, 0, this);
        }
		
		// Errors while building the circuit display are logged so the rest of the setup still
		// runs.
		try{
		Circuit circuit = IdentificationControleurFactory.getInstance().getCircuit();
		if(circuit != null){
			List<Troncon> troncons = circuit.getTroncons();
			if(troncons != null){
				// The static layer is built once and re-added to each new map view; only its
				// troncons are refreshed from the current circuit.
				if(circuitVH == null){
					circuitVH = new CircuitLayerSQL(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(Color.BLUE), 6, STROKE, new float[]{50f, 20f}), AndroidGraphicFactory.INSTANCE, getResources());
				}

				mapView.getLayerManager().getLayers().add(circuitVH);
				layerManager.addLayer("Circuits VH", circuitVH);
				circuitVH.setTroncons(troncons);
				final ImageView gpsCircuitShow = (ImageView)findViewById(R.id.buttonCircuitState);
				gpsCircuitShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the shared flag, then matches the button image and the circuit
						// layer visibility to it.
						enCours = !enCours;
						
						gpsCircuitShow.setImageResource(enCours ? R.drawable.gps_circuit_on : R.drawable.gps_circuit_off);
						//TODO mettre à jour selon la position courante si enCours
						circuitVH.setVisible(enCours);

					}
				});
			}
		}
		}catch(Exception e){
			PrismLogs.log("ERREUR CREATION AFFICHAGE CIRCUIT", e);
		}

		if(PrismUtils.aSchemaRoutierWMS()){
			// Adds the colour-coded statistics overlay for the current circuit and swaps the plain
			// circuit button for the colour button, which toggles the same enCours flag.
			addPatrouilleWMSLayer(mapView,IdentificationControleurFactory.getInstance().getCircuit().getId());
			
			((ImageView)findViewById(R.id.buttonCircuitState)).setVisibility(View.GONE);
			final ImageView gpsCircuitColorShow = (ImageView)findViewById(R.id.buttonCircuitColorState);
			gpsCircuitColorShow.setVisibility(View.VISIBLE);
			gpsCircuitColorShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enCours = !enCours;
				
					
					// Switching to colours hides the circuit, drops cached tiles and points the
					// source at the current circuit so fresh tiles are fetched; switching back
					// reverses the two layers.
					if(enCours) {
						circuitVH.setVisible(false, true);
						if (cacheWMS != null) {
							cacheWMS.purge();
						}

						if (tileSourceWMS != null) {
							updateSchemaRoutierWmsTileSource(tileSourceWMS, IdentificationControleurFactory.getInstance().getCircuit().getId());
						}

						schemaRoutierWMSLayer.setVisible(true, true);

						mapView.repaint();
					}else{
						circuitVH.setVisible(true, true);
						schemaRoutierWMSLayer.setVisible(false, true);
						mapView.repaint();
					}


				}
			});
		}

		// Added only when the versioned schema database file exists.
		addSchemaRoutierLayer(mapView);

		// init true resets the status column before marking the validated zones, so the schema
		// layer reflects only the current validations.
		updateSchemaRoutier(IdentificationControleurFactory.getInstance().getMapZonesSensiblesValidees(), true);

		// Adds the passage points of the current tour when there are any.
		addCouchePointPassage(mapView);

        // Adds the mowing WMS overlay for the current circuit when the mowing module is active.
        if(PrismUtils.estModuleMetierFauchage()){
            // The mowing layer also reads the current circuit id and is kept apart from the
            // base layers chosen by setBaseLayer.
            setBaseLayerWMSFauchage(IdentificationControleurFactory.getInstance().getCircuit().getId());
        }


		final ImageView gpsTraceShow = (ImageView)findViewById(R.id.buttonGPSTrace);
		// With the trace disabled by configuration, the trace layer is hidden and its button
		// removed instead of wired.
		traceGpsActive = PrismUtils.afficheTraceGpsCarto();
		if(traceGpsActive){
			gpsTraceShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activeTraceGps(!gpsTraceShowing);
				}
			});
		}else{
			//on vire le calque de gps
			activeTraceGps(false);
			gpsTraceShow.setVisibility(View.GONE);
		}

		// The rotation button is shown and wired only when configuration allows map rotation.
		if(ConfigurationControleurFactory.getInstance().isRotationCartoAutorisee()){
			final ImageView gpsRotate = (ImageView)findViewById(R.id.buttonGPSRotate);
			gpsRotate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gpsRotating = !gpsRotating;
					
					if(!gpsRotating){
						// Turning rotation off puts the rotated view back to heading 0 straight
						// away.
						mRotateView.setHeading(0);
						mRotateView.invalidate();
					}

					gpsRotate.setImageResource(gpsRotating ? R.drawable.gps_rotate_on : R.drawable.gps_rotate_off);
				}
			});
			gpsRotate.setVisibility(View.VISIBLE);
		}

		// Shows the vector map version next to the map, prefixed with v.
		TextView mapVersion = (TextView) findViewById(R.id.tvMapVersion);
		mapVersion.setText("v"+PrismUtils.getCartoVectorielleVersion());


		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		double diag = Math.hypot(size.x, size.y);
		// Shows the search bar when configuration reports search as available, even if the test
		// near the top hid it.
		if (ConfigurationControleurFactory.getInstance().isRechercheAvailable()){
			findViewById(R.id.search).setVisibility(View.VISIBLE);
		}
	}




	/**
	 * Rebuilds the result text from the two spinners, skipping position 0, which holds the
	 * placeholder; for example commune X with axis D1 gives "X / D1", an axis alone gives "D1",
	 * and nothing selected gives an empty bold label.
	 */
	private void miseAJourLibelleRecherche() {
		SearchableSpinner spinnerCity = (SearchableSpinner) findViewById(R.id.valeurDropListeCity);
		SearchableSpinner spinnerRoad = (SearchableSpinner)findViewById(R.id.valeurDropListeRoad);
		TextView searchLocBtn=(TextView)findViewById(R.id.search_layout_result_tv);
		StringBuffer result=new StringBuffer();
		String texte="";
		if(spinnerCity.getSelectedItemPosition()>0){
			texte=spinnerCity.getSelectedItem().toString();
			result.append(texte);
		}
		if(spinnerRoad.getSelectedItemPosition()>0){
			String texte2=spinnerRoad.getSelectedItem().toString();
			if(!texte.isEmpty()){
				result.append(" / ");
			}
			result.append(texte2);
		}
		searchLocBtn.setText(result.toString());
		searchLocBtn.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Toggles the commune and axis spinners together only while both share the same state; a mixed
	 * state (one shown, one hidden) is left unchanged. It always reports the event as consumed.
	 */
	private boolean activerVisuRecherche(View v, MotionEvent event) {
		View commune = findViewById(R.id.valeurDropListeCity), axe = findViewById(R.id.valeurDropListeRoad);

		if(commune.getVisibility() == View.GONE && axe.getVisibility() == View.GONE){
			// active
			commune.setVisibility(View.VISIBLE);
			axe.setVisibility(View.VISIBLE);
		}else if(commune.getVisibility() == View.VISIBLE  && axe.getVisibility() == View.VISIBLE ){
			// désactive
			commune.setVisibility(View.GONE);
			axe.setVisibility(View.GONE);
		}

		return true;
	}


	/**
	 * Only sets the flag and button image; onLocationChanged reads the flag on the next fix.
	 */
	public void activateGpsTracking(boolean active) {
		gpsTracking = active;
		final ImageView gpsTrack = (ImageView)findViewById(R.id.buttonGPSTrack);
		gpsTrack.setImageResource(gpsTracking ? R.drawable.gps_track_on : R.drawable.gps_track_off);
	}

	/**
	 * Builds the statistics overlay: source on the configured WMS server and tile port, base URL
	 * from configuration, layer chosen from the circuit id, and a cache that is not persistent.
	 */
	private void addPatrouilleWMSLayer(MapView mapView, String idCircuit) {
		tileSourceWMS = new WMSTileSource(new String[] {PrismUtils.getServeurWMSPrism()}, getPortTuiles());

		tileSourceWMS.setBaseUrl(PrismUtils.getServeurWMSPrismMap());

		updateSchemaRoutierWmsTileSource(tileSourceWMS, idCircuit);

		List<TileCache> listTileCache = new ArrayList<TileCache>();
		cacheWMS = AndroidUtil.createTileCache(this, "patrouillage_stats",
				mapView.getModel().displayModel.getTileSize(), 1f,
				mapView.getModel().frameBufferModel.getOverdrawFactor(), false);
		listTileCache.add(cacheWMS);

		schemaRoutierWMSLayer = new TileDownloadLayer(listTileCache.get(0), mapView.getModel().mapViewPosition,
				tileSourceWMS, AndroidGraphicFactory.INSTANCE);
				
		
		mapView.getLayerManager().getLayers().add(schemaRoutierWMSLayer);
		layerManager.addLayer("Circuits 3 couleurs", schemaRoutierWMSLayer);

		// The download layer starts fetching tiles only once onResume has been called.
		schemaRoutierWMSLayer.onResume();

		// Replaces the zoom range with the OpenStreetMap Mapnik limits, as every download layer
		// does.
		mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
		mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
	}
    
	/**
	 * Ids "0" and "-1" select the global layer and set a user agent; any other id selects the
	 * per-circuit layer with the parameter list [circuit, id], so id 42 gives [circuit, 42].
	 */
	private void updateSchemaRoutierWmsTileSource(WMSTileSource tileSourceWms, String idCircuit) {
		 if(idCircuit.equals("0") || idCircuit.equals("-1")){
	        	tileSourceWms.setLayer("patrouillage_stats");
	            tileSourceWms.setUserAgent("PRISM_ANDROID");
	        }else{
	        	tileSourceWms.setLayer("patrouillage_stats_circuit");
	        	List<String> lp = new ArrayList<String>();
	        	lp.add("circuit");
	        	lp.add(idCircuit);
	        	tileSourceWms.setParam(lp);
	        }
		
	}

	/**
	 * Hides the screen when it was started with the background extra set to true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// cacher l'application si on veut le mode invisible
		if (getIntent().getBooleanExtra("background", false)) {
			PrismUtils.passerActiviteInvisible(this);
		}
	}

	/**
	 * Builds the red road layer, hidden by default, from the class2 and zonecommune tables, both
	 * keyed on PK_UID with only the id variable, through the older SQL container or the SQLite one
	 * depending on estAncienneCarto.
	 */
	private void creationLayerRoutes() {
		
		List<String> lVar = new Vector<String>();
		lVar.add("id");
		IFichierDonContSql fdcom = null;
		if (PrismUtils.estAncienneCarto()) {
			fdcom = new FichierDonContSql(path, "zonecommune", PrismUtils.getEpsg(), "PK_UID", lVar);
		} else {
			fdcom = new FichierDonContSqlite(path, "zonecommune", PrismUtils.getEpsg(), "PK_UID", lVar);
		}
		
		if (PrismUtils.estAncienneCarto()) {
			fDonCont = new FichierDonContSql(path, "class2", PrismUtils.getEpsg(), "PK_UID", lVar);
		} else {
			fDonCont = new FichierDonContSqlite(path, "class2", PrismUtils.getEpsg(), "PK_UID", lVar);
		}
		
		RoadLayerSQL couche = new RoadLayerSQL(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(RED), 5, STROKE, null),
				AndroidGraphicFactory.INSTANCE, getResources());
		couche.setContext(this);
		couche.setfCont(fDonCont, fdcom);
		couche.setVisible(false);
		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer("Routes", couche);
	}


	/**
	 * Adds the passage point layer whenever the tour returns a list of points, even an empty one;
	 * a null list adds nothing.
	 */
	private void addCouchePointPassage(MapView mapView){
		//TODO Verifier tiers d'alerte

		List<ZoneSensible> listePoint = PrismUtils.getPointsPassageTournee();

		Map<String, ZoneSensible> mapPEv = IdentificationControleurFactory.getInstance().getMapZonesSensibles();

		if(listePoint != null){

			PointPassageLayer pointPassageLayer = new PointPassageLayer(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 6, STROKE, new float[]{50f, 20f}), AndroidGraphicFactory.INSTANCE, getResources());

			mapView.getLayerManager().getLayers().add(pointPassageLayer);
			layerManager.addLayer("Points de Passage", pointPassageLayer);

			pointPassageLayer.setPointsPassage(listePoint);
		}
	}

	/**
	 * Marks the given zones without first resetting the status column.
	 */
	public void updateSchemaRoutier(Map<String, Long> mapZones){
		updateSchemaRoutier(mapZones, false);
	}

	/**
	 * Sets status "1" on the schema records of the given zones; the schema layer draws that value
	 * in translucent green.
	 */
	public void updateSchemaRoutier(Map<String, Long> mapZones, boolean init){
		// This local shadows the path field and points at the versioned schema database; when the
		// file is missing there is nothing to update.
		File path = MetierLocalisation.getDatabaseName("schema_routier_",CartoInfo.VECTORIELLE, "_v"+PrismUtils.getSQLSchemaRoutierVersion(), false);
		if (!path.exists())
			return;

		List<String> lVar = new Vector<String>();
		lVar.add("id");
		// Opened in EPSG 4326, unlike the configured projection used for the vector database.
		FichierDonContSql schemaRoutierFileDatabase = new FichierDonContSql(path, "schema_routier", 4326, "PK_UID", lVar);

		if(init){
			try{
				schemaRoutierFileDatabase.miseAJour("status", 0);
			}catch (Exception e){
				Log.d(LOGCAT_TAG, "Error updating: ", e);
			}
		}

		Map<String,ZoneSensible> listeZones = IdentificationControleurFactory.getInstance().getMapZonesSensibles();

		// Column indexes are looked up once; getNumVar returns -1 for a missing column, and then
		// no record is changed.
		int numVarDescription = schemaRoutierFileDatabase.getNumVar("description");
		int numVarStatus = schemaRoutierFileDatabase.getNumVar("status");
		if (numVarDescription == -1 || numVarStatus == -1) {
			Log.d(LOGCAT_TAG, "Error no column found for schema_routier ->  descirption: "+numVarDescription+" -- status: "+numVarStatus);
			return;
		}
		Enregistrement[] collEnreg;

		// Only the keys of mapZones are used: each id is looked up in the full sensitive-zone map,
		// and every record whose description equals that zone's description is saved with status
		// "1".
		for( String id : mapZones.keySet()){
			collEnreg = schemaRoutierFileDatabase.getEnreg(numVarDescription, listeZones.get(id).getDescription());
			for (Enregistrement unEnreg : collEnreg) {
				unEnreg.getValeurs()[numVarStatus] = "1";
				schemaRoutierFileDatabase.modifieEnreg(unEnreg);
			}
		}
	}

	/**
	 * Builds the schema layer from the same file as updateSchemaRoutier and colours records by
	 * their status column: "-1" solid red width 5, "0" half-transparent red width 8, "1"
	 * half-transparent green width 6, with blue width 5 as the base paint.
	 */
	private void addSchemaRoutierLayer(MapView mapView){
		File f = MetierLocalisation.getDatabaseName("schema_routier_",CartoInfo.VECTORIELLE, "_v"+PrismUtils.getSQLSchemaRoutierVersion(), false);
		if(!f.exists()){
			return;
		}
		List<String> lVar = new Vector<String>();
		lVar.add("id");
		FichierDonContSql fdcom = new FichierDonContSql(f, "schema_routier", 4326, "PK_UID", lVar);


		LinearStylesLayerSQL couche = new LinearStylesLayerSQL(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 5, STROKE, null),
				AndroidGraphicFactory.INSTANCE, getResources());
		couche.setContext(this);
		couche.setfCont(fdcom, fdcom);
		couche.setZoomLevel(8);

		couche.setColumnName("status");
		
		couche.addStyle("-1", Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(RED), 5, STROKE, null));
		couche.addStyle("0", Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(125, 255, 0, 0), 8, STROKE, null));
		couche.addStyle("1", Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(125, 0, 255, 0), 6, STROKE, null));

		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer("Schéma routier", couche);
	}

	/**
	 * Reads the versioned layer list, one line per layer as name;colour;zoom, where colour is
	 * r,g,b or r,g,b,a. For example roads;255,0,0;14 gives opaque red at zoom level 14, and
	 * roads;0,0,255,128;12 gives half-transparent blue. A colour with fewer than three parts keeps
	 * the default black at alpha 100; lines without exactly three fields are skipped.
	 */
	private void addVisuLayer(MapView mapView) {
		File f = MetierLocalisation.getDatabaseName("layer", "_v" + PrismUtils.getCartoVectorielleVersion(), false);
		if (!f.exists()) {
			return;
		}
		BufferedReader reader = null;
		try {
			// A read or number-format error ends the loop; layers created from earlier lines stay
			// on the map.
			reader = new BufferedReader(new FileReader(f));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] data = line.split(";");
				if (data.length == 3) {
					String type = data[1];
					String[] rgb = type.split(",");
					int color = AndroidGraphicFactory.INSTANCE.createColor(100, 0, 0, 0);// Noir
					if (rgb.length >= 3) {
						color = AndroidGraphicFactory.INSTANCE.createColor(rgb.length == 4 ? Integer.valueOf(rgb[3]) : 255, Integer.valueOf(rgb[0]),
								Integer.valueOf(rgb[1]), Integer.valueOf(rgb[2]));
					}
					createVisu(data[0], color, Integer.valueOf(data[2]), mapView);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Construction d'un calque de visualisation
	 * 
	 * @param fileN
	 * @param color
	 * @param zoomLevel
	 * @param mapView 
	 */
	private void createVisu(String fileN, int color, int zoomLevel, MapView mapView) {
		// Opens the named table from the vector database; a container whose type is 's' gets a
		// polygon layer with matching stroke and fill paints, any other type a road layer. The
		// layer is registered under the table name.
		List<String> lVar = new Vector<String>();
		lVar.add("id");
		
		FichierDonContSql fCont = null;
		fCont = new FichierDonContSql(path, fileN, PrismUtils.getEpsg(), "PK_UID", lVar);
		

		PrismLayerSQL couche = null;
		if (fCont.getType() == 's') {
			couche = new PolygonLayerSQL(Utils.createPaint(color, 5, STROKE, null), Utils.createPaint(color, 5, FILL, null), AndroidGraphicFactory.INSTANCE, getResources());
		} else {
			couche = new RoadLayerSQL(Utils.createPaint(color, 5, STROKE, null), AndroidGraphicFactory.INSTANCE, getResources());
		}
		couche.setContext(this);
		couche.setfCont(fCont, fCont);
		couche.setZoomLevel(zoomLevel);
		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer(fileN, couche);
	}

	/**
	 * Construction d'un calque de visualisation avec libellés
	 * 
	 * @param fileN
	 * @param color
	 * @param zoomLevel
	 * @param fieldName
	 * @param mapView 
	 */
	private void createVisu(String fileN, int color, int zoomLevel,String fieldName, MapView mapView) {
		// Same steps as the other overload, but always builds a labelled road layer whose labels
		// come from the fieldName column.
		List<String> lVar = new Vector<String>();
		lVar.add("id");
		FichierDonContSql fCont = new FichierDonContSql(path, fileN, PrismUtils.getEpsg(), "PK_UID", lVar);
		RoadLayerWithLabelSQL couche = new RoadLayerWithLabelSQL(Utils.createPaint(color, 5, STROKE, null),AndroidGraphicFactory.INSTANCE, getResources());
		couche.setContext(this);
		couche.setfCont(fCont, fCont);
		couche.setZoomLevel(zoomLevel);
		couche.setLabelName(fieldName);
		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer(fileN, couche);
	}

	
	
	/** Chargement des couches de la carte */
	private void chargerCouches() {
		// Overlays are added in draw order: events, PR labels, the shared GPS trace, barriers,
		// storm basins, and the marker last so it is drawn above them all.
		creationLayerEvenement();
		creationLayerPR();
		
		if(traceGps == null){
			traceGps = new Polyline(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(GREEN), 15, STROKE, new float[]{50f, 1f}), AndroidGraphicFactory.INSTANCE);
		}
		try{
		// The static trace is added only when this map does not already hold it; errors are logged
		// and loading goes on.
		if(!mapView.getLayerManager().getLayers().contains(traceGps)){
			mapView.getLayerManager().getLayers().add(traceGps);
		}
		}catch (Exception e){
			Log.e(LOGCAT_TAG, "calque gps erreur", e);
		}

		creationLayerBarreauxVH();
		creationLayerBassinOrage();
		
		/*--------------- Centrage de la carte -----------------------*/
		LatLong centre = null;
		// Centres on the bounding box of the main local map file and applies the configured zoom;
		// without that file the view keeps its current centre.
		if (mapDataStore != null) {
			centre = mapDataStore.boundingBox().getCenterPoint();
			mapView.setCenter(centre);
			
			mapView.setZoomLevel((byte) PrismUtils.getZoomLevel());
		} else {
			Log.e(LOGCAT_TAG, "ERR MAPDATASTORE MAP NULL");
		}
		
		// init
		mapViewPosition = mapView.getModel().mapViewPosition;
		// The same zoom range and level are set on the position model that location handling
		// animates.
		mapViewPosition.setZoomLevelMin(ZOOM_LEVEL_MIN);
		mapViewPosition.setZoomLevelMax(ZOOM_LEVEL_MAX);
		if (centre != null) {
			mapViewPosition.setCenter(centre);
		}
		mapViewPosition.setZoomLevel((byte) PrismUtils.getZoomLevel());
		
		// The marker offset lifts the compass icon by half its height; a RotateMarker is used only
		// if rotation was already on at this point.
		Bitmap mMarkerIcon = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(android.R.drawable.ic_menu_compass));
		if(gpsRotating){
			marker = new RotateMarker(mapViewPosition.getCenter(), mMarkerIcon, 0, -1 * mMarkerIcon.getHeight() / 2);
		}else{
			marker = new Marker(mapViewPosition.getCenter(), mMarkerIcon, 0, -1 * mMarkerIcon.getHeight() / 2);
		}
		mapView.getLayerManager().getLayers().add(marker);
	}

	/**
	 * Optional barrier layer drawn green at width 15 with a grey contour paint two units wider,
	 * linked to the app's barrier manager.
	 */
	private void creationLayerBarreauxVH() {
		if(PrismUtils.peutAfficherBarreauxVHCarto()){
			BarreauVHLayerSQL barreauxVHLayerSQL = new BarreauVHLayerSQL(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(GREEN), 15, STROKE, null),
					AndroidGraphicFactory.INSTANCE, getResources());

			barreauxVHLayerSQL.setPaintContour(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 125, 125, 125), 17, STROKE, null));
			barreauxVHLayerSQL.setBarreauManager(BarreauManagerFactory.getInstance(PrismUtils.getPrismContext()));
			if(!mapView.getLayerManager().getLayers().contains(barreauxVHLayerSQL)){
				mapView.getLayerManager().getLayers().add(barreauxVHLayerSQL);
				layerManager.addLayer("Barreaux VH", barreauxVHLayerSQL);
			}
		}
	}

	/**
	 * Events layer reading from the event manager's database; it also gets the map view and its
	 * position model.
	 */
	private void creationLayerEvenement() {
		EvenementsLayerSqlite couche = new EvenementsLayerSqlite(AndroidGraphicFactory.INSTANCE.createPaint(),AndroidGraphicFactory.INSTANCE, getResources());
		couche.setContext(this);
		// This getInstance call runs on the calling thread, before the delayed call scheduled in
		// lancerEvenementManager.
		couche.setDbEvent(((EvenementManagerFacade)EvenementManagerFactory.getInstance(this)).getDatabase());
		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer("Evénement", couche);
		couche.setMapView(mapView);
		couche.setMapViewPosition(mapView.getModel().mapViewPosition);
	}

	/**
	 * PR layer: the older format opens with no variable list, the SQLite format asks for id and
	 * Geometry. Labels come from libelle at zoom 16 and up, in black text size 36, with no icon.
	 */
	private void creationLayerPR() {
		IFichierDonContSql fCont = null;
		if (PrismUtils.estAncienneCarto()) {
			fCont = new FichierDonContSql(path, "pr", PrismUtils.getEpsg(), "PK_UID", null);
		} else {
			List<String> lVar = new Vector<>();
			lVar.add("id");
			lVar.add("Geometry");
			fCont = new FichierDonContSqlite(path, "pr", PrismUtils.getEpsg(), "PK_UID", lVar);
		}
		
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(BLACK);
		paint.setStrokeWidth(6);
		paint.setTextSize(36);
		PointLayer couche = new PointLayer(paint);
		couche.setContext(this);
		couche.setfCont(fCont);
		couche.setLabelName("libelle");
		couche.setZoomLevelShow((byte) 16);
		couche.setIcon(null);
		mapView.getLayerManager().getLayers().add(couche);
		layerManager.addLayer("Bornes", couche);
	}
	/**
	 * Optional storm basin layer read from carto/bassin_orage_<zone>.sqlite under the system
	 * storage path, keyed on _id with only Geometry; labels come from numero from zoom 14, with an
	 * 80 by 80 icon. The local path variable shadows the field.
	 */
	private void creationLayerBassinOrage() {
		if(PrismUtils.isSQLBassinOrageEnable()){
			String fileName = "bassin_orage_" + ConfigurationControleurFactory.getInstance().getZoneRoutiere().concat(".sqlite");
			String path = PrismUtils.getCheminStockageSystem() + File.separator + "carto" + File.separator;
			List<String> lVar = new ArrayList<>();
			lVar.add("Geometry");
			File f = new File(path, fileName);
			FichierDonContSqlite fCont = new FichierDonContSqlite(f, "bassin_orage", 4326, "_id", lVar);


			Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
			paint.setColor(BLACK);
			paint.setStrokeWidth(6);
			paint.setTextSize(36);
			BassinOrageLayerSQL couche = new BassinOrageLayerSQL(paint);
			couche.setContext(this);
			couche.setfCont(fCont);
			couche.setLabelName("numero");
			couche.setZoomLevelShow((byte) 14);
			couche.setIcon(android.graphics.Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.bassin_orage), 80, 80, true));
			if(!mapView.getLayerManager().getLayers().contains(couche)){
				mapView.getLayerManager().getLayers().add(couche);
				layerManager.addLayer("Bassins d'Orage", couche);
			}
		}


	}

	

	/**
	 * Schedules creation of the event manager 100 ms later on a Timer thread, with errors only
	 * logged, then loads the overlays at once on the calling thread.
	 */
	private void lancerEvenementManager() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// On lance le manager des evenements.
				try {
					EvenementManagerFactory.getInstance(PrismMapsActivity.this);
				} catch (Exception e) {
					Log.e(LOGCAT_TAG, "err_init_evt_carto", e);
				}
			}
		}, 100L);
		
		chargerCouches();
	}

	/**
	 * Keeps the flag, the button image and the trace visibility in step.
	 */
	protected void activeTraceGps(boolean active) {
		gpsTraceShowing = active;
		final ImageView gpsTraceShow = (ImageView)findViewById(R.id.buttonGPSTrace);
		gpsTraceShow.setImageResource(gpsTraceShowing ? R.drawable.gps_trace_on : R.drawable.gps_trace_off1);
		traceGps.setVisible(gpsTraceShowing);
	}
	
	/**
	 * Refreshes the circuit display from the current circuit: creates and registers the static
	 * layer if no instance has done so yet (under "Circuit VH", while onCreate uses "Circuits
	 * VH"), then swaps in the troncons and requests a redraw. A null circuit or troncon list
	 * leaves it unchanged; errors are logged.
	 */
	public void miseAJourTraceCircuit(){
		try{
			Circuit circuit = IdentificationControleurFactory.getInstance().getCircuit();
			if(circuit != null){
				List<Troncon> troncons = circuit.getTroncons();
				if(troncons != null){
					if(circuitVH == null){
						Log.d(LOGCAT_TAG, "miseAJourTraceCircuit - circuitVH null");
						circuitVH = new CircuitLayerSQL(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(Color.BLUE), 6, STROKE, new float[]{50f, 20f}), AndroidGraphicFactory.INSTANCE, getResources());
						mapView.getLayerManager().getLayers().add(circuitVH);
						layerManager.addLayer("Circuit VH", circuitVH);
					}
					circuitVH.setTroncons(troncons);
					circuitVH.requestRedraw();
				}
			}
		}catch(Exception e){
			PrismLogs.log("ERREUR CREATION AFFICHAGE CIRCUIT",e);
		}
	}

	/**
	 * Does nothing until chargerCouches has created the marker.
	 */
	private void updateMarker(LatLong latLong) {
		
		if (marker != null) {
			marker.setLatLong(latLong);
		}
		
	}

	/**
	 * The heading only applies when the marker is a RotateMarker; a plain marker just moves.
	 */
	private void updateMarker(LatLong latLong, float dir) {
		if (marker != null) {
			marker.setLatLong(latLong);
			if(marker instanceof RotateMarker){
				((RotateMarker)marker).setHeading(dir);
			}
		}
	}

	/**
	 * Handles a fix in two cases. When it differs from the last fix, it moves the marker, animates
	 * the camera if tracking, rotates to the bearing from the previous fix if rotation is on,
	 * appends to the trace and stores the fix. On the first fix, marker and camera move only when
	 * tracking with a position model set. A fix at exactly the last coordinates changes nothing,
	 * not even derniereLocation.
	 */
	@SuppressLint("MissingPermission") @Override
	public void onLocationChanged(Location location) {

		Log.d(LOGCAT_TAG, "onLocationChanged");

		LatLong latLong = new LatLong(location.getLatitude(),location.getLongitude());
		
		if (location != null && derniereLocation != null
				&& (location.getLatitude() != derniereLocation.getLatitude() || location.getLongitude() != derniereLocation.getLongitude())) {
			updateMarker(latLong);
			 // Skipping while an animation is running avoids restarting it on every fix.
			 if((gpsTracking && mapViewPosition != null) && !mapViewPosition.animationInProgress()){
				 mapViewPosition.animateTo(latLong);
			 }
			if(gpsRotating){
				if(derniereLocation!=null){
					// Bearing in degrees east of north from the previous fix to this one; a move
					// due east gives about 90.
					float dir = derniereLocation.bearingTo(location);
					mRotateView.setHeading(dir);
					mRotateView.invalidate();
					if(marker instanceof RotateMarker){
						((RotateMarker)marker).setHeading(dir);
					}
					marker.requestRedraw();
				}
			}
			if(traceGpsActive){
				traceGps.getLatLongs().add(latLong);
			}
			// Stored as Y latitude and X longitude for the navigation helper.
			dernierePosition.setY((float)location.getLatitude());
			dernierePosition.setX((float)location.getLongitude());
			derniereLocation=location;
		} else if (location != null && derniereLocation == null) {
			if((gpsTracking && mapViewPosition != null)){
				updateMarker(latLong);
				mapViewPosition.animateTo(latLong);
			}
			if(traceGpsActive){
				traceGps.getLatLongs().add(latLong);
			}
			dernierePosition.setY((float)location.getLatitude());
			dernierePosition.setX((float)location.getLongitude());
			derniereLocation = location;
		}
		
		
	}

	/**
	 * @return Base de données de l'application selon la configuration.
	 */
	public IFichierDonContSql getFichierDonContSQL() {
		// Returns the class2 container from creationLayerRoutes.
		return fDonCont;
	}

	/**
	 * Stops location updates first, then detaches the static trace from this map so a later
	 * instance can add it to its own, before releasing the view and the shared bitmap cache.
	 */
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		try{
			if(mapView != null){
				mapView.getLayerManager().getLayers().remove(traceGps);
			}
		}catch (Exception e) {
			PrismLogs.log("ERR SUPPR LAYER GPS", e);
		}
		
		mapView.destroyAll();
		AndroidGraphicFactory.clearResourceMemoryCache();
		super.onDestroy();
	}

	/**
	 * Only shows a toast naming the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the default state saving and adds nothing of its own.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Converts the segments to UTM when given (null keeps the previous list), builds the labels,
	 * then every second from now posts updateInstructionCircuit to the UI thread, since the timer
	 * runs on its own thread and views may only change on the UI thread.
	 */
	private void initTroncon(List<BarreauVH> listeSegments) {

		if(listeSegments != null){
			tronconsCircuit = getTronconUtmCircuit(listeSegments);
		}


		initListTroncon();
		Timer timerIU = new Timer();
		timerIU.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateInstructionCircuit();
					}
				});
			}
		}, new Date(), 1000);
	}

	private void initListTroncon(){

		// The PR label reads axis : start PR+offset -> end PR+offset, for example "D7 : 12+350 ->
		// 13+20".
		for(TronconMapMatching.TronconUtm troncon : this.tronconsCircuit){
			TextView labelTroncon = new TextView(this);
			labelTroncon.setText(((Troncon)troncon.object).getDescription());
			TextView pr = new TextView(this);
			String labelPR = ((Troncon)troncon.object).getAxe()+" : "+((Troncon)troncon.object).getPrDebut()+'+'+((Troncon)troncon.object).getAbscissePrDebut()+" -> "+((Troncon)troncon.object).getPrFin()+'+'+((Troncon)troncon.object).getAbscissePrFin();
			pr.setText(labelPR);
			labelsTroncons.put(((Troncon)troncon.object).getId(), labelTroncon);
		}
	}




	/**
	 * Asks the navigation helper for the next action from dernierePosition; null means nothing is
	 * shown this round.
	 */
	private void updateInstructionCircuit(){
		final NavigationCircuitUtil.NavigationInstruction currentAction = NavigationCircuitUtil.getNextAction(this.tronconsCircuit, dernierePosition);
		Log.d(LOGCAT_TAG, "instruction circuit : "+currentAction);
		if (currentAction != null) {

			update(currentAction);
			String idTronconTarget = ((Troncon)currentAction.match.getLane().object).getId();
			for(String idTroncon : labelsTroncons.keySet()){
				if(idTroncon.equals(idTronconTarget)){
				}
			}

			if(!idTronconTarget.equals(scrollPositionId)){
				scrollPositionId = idTronconTarget;
			}
		}
	}

	/**
	 * Above 1000 m the distance is shown in km with one decimal, so 1534.2 gives "1.5 km";
	 * otherwise in truncated metres, so 850.7 gives "850 m" and exactly 1000.0 gives "1000 m".
	 */
	public void update(final NavigationCircuitUtil.NavigationInstruction instruction) {
		if (instruction.distanceTo > 1000.0) {
			distance.setText(formatter.format(instruction.distanceTo / 1000.0) + " km");
		} else {
			distance.setText((int) instruction.distanceTo + " m");
		}
		int iconId;
		// FINISH, LEFT and RIGHT have their own icons; any other direction uses the straight-ahead
		// icon.
		switch (instruction.direction) {
		case FINISH:
			iconId = R.drawable.nav_f;
			break;
		case LEFT:
			iconId = R.drawable.nav_l;
			break;
		case RIGHT:
			iconId = R.drawable.nav_r;
			break;
		default:
			iconId = R.drawable.nav_s;
		}
		direction.setImageResource(iconId);
		nextRoad.setText(instruction.nextRoad);
	}

	/**
	 * Each BarreauVH is read as a Troncon; segments without X coordinates are logged and left out,
	 * so the result can be shorter than the input.
	 */
	public static List<TronconMapMatching.TronconUtm<Troncon>> getTronconUtmCircuit(List<BarreauVH> troncons){
		List<TronconMapMatching.TronconUtm<Troncon>> tronconUtms = new ArrayList<>();

		for (Troncon troncon : troncons) {

			if(troncon.getX() != null){

				float[][] utm = toUtm(troncon.getX(), troncon.getY());
				TronconMapMatching.TronconUtm tronconUtm = new TronconMapMatching.TronconUtm<Troncon>(utm[0], utm[1], troncon);
				tronconUtms.add(tronconUtm);
			}else{
				Log.d(LOGCAT_TAG, "Troncon sans coordonnées : "+troncon.getDescription());
			}

		}
		return tronconUtms;
	}


	/**
	 * Back presses are passed to the parent activity this screen is embedded in.
	 */
	@Override
	public void onBackPressed() {
		this.getParent().onBackPressed();
	}


	/**
	 * Converts parallel longitude and latitude arrays point by point in the configured UTM zone;
	 * result[0] holds the x values and result[1] the y values, and the loop runs over the
	 * longitude array length.
	 */
	public static float[][] toUtm(float[] longitudes, float[] latitudes) {
		float[] longUtm = new float[longitudes.length];
		float[] latUtm = new float[longitudes.length];
		float[][] result = new float[][]{longUtm, latUtm};
		for (int i = 0; i < longitudes.length; i++) {
			UnPoint utm = new UnPoint(longitudes[i], latitudes[i]).toUTM(ConfigurationControleurFactory.getInstance().getZoneUtm());
			longUtm[i] = utm.x;
			latUtm[i] = utm.y;
		}
		return result;
	}

	/**
	 * The app's own position notifications go through the same handler as Android fixes.
	 */
	@Override
	public void notificationPositionChanged(Location l) {
		Log.d(LOGCAT_TAG, "notificationPositionChanged");
		onLocationChanged(l);
	}

	/**
	 * Opens the search, stops camera tracking, arms tap creation, hides the PLO list and adds the
	 * tap layer only if the map does not already hold it.
	 */
	public void activerAstreinteMode() {
		searchLocalisation(true);
		activateGpsTracking(false);
		creationInterventionAstreinte = true;
		findViewById(R.id.valeurDropListePLO).setVisibility(View.GONE);
		if (!mapView.getLayerManager().getLayers().contains(pointAstreinte)) {
			mapView.addLayer(pointAstreinte);
		}
	}

	public boolean isCreationInterventionAstreinte() {
		return creationInterventionAstreinte;
	}

	/**
	 * Leaves on-call creation, clears the highlight, rebuilds both lists unfiltered, shows the
	 * commune and axis spinners and hides the PLO and special point lists.
	 */
	public void resetSearchLocalisation(View v){
		if(selectionLayer == null){
			selectionLayer = new LinearLayer(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 10, STROKE,
					null), AndroidGraphicFactory.INSTANCE, getResources());
			mapView.addLayer(selectionLayer);
		}
		creationInterventionAstreinte = false;
		selectionLayer.setEntities(null);
		miseAJourLibelleRecherche();
		searchLocalisationCity(null);
		searchLocalisationRoad(null);
		findViewById(R.id.valeurDropListeCity).setVisibility(View.VISIBLE);
		findViewById(R.id.valeurDropListeRoad).setVisibility(View.VISIBLE);
		findViewById(R.id.valeurDropListePLO).setVisibility(View.GONE);
		findViewById(R.id.valeurDropListePP).setVisibility(View.GONE);
	}


	/**
	 * Toggles the static search flag.
	 */
	public void searchLocalisation(View v) {
		searchLocalisation(!searchLoc);
	}
	/**
	 * Shows or hides the whole search block; the highlight is cleared either way, and showing it
	 * reloads the full commune list.
	 */
	public void searchLocalisation(boolean active) {
		searchLoc = active;
		if (selectionLayer == null) {
			selectionLayer = new LinearLayer(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 10, STROKE,
					null), AndroidGraphicFactory.INSTANCE, getResources());
			mapView.addLayer(selectionLayer);
		}
		selectionLayer.setEntities(null);

		final ImageView localisationButton = (ImageView) findViewById(R.id.search_layout_button);
		localisationButton.setImageResource(searchLoc ? R.drawable.search_loc_on : R.drawable.search_loc_off);

		View spCommune = findViewById(R.id.valeurDropListeCity);
		if (searchLoc) {
			// search layout is displayed
			spCommune.setVisibility(View.VISIBLE);
			findViewById(R.id.valeurDropListeRoad).setVisibility(View.VISIBLE);
			findViewById(R.id.search_layout_result).setVisibility(View.VISIBLE);
			searchLocalisationCity(null);
		} else {
			spCommune.setVisibility(View.GONE);
			findViewById(R.id.valeurDropListeRoad).setVisibility(View.GONE);
			findViewById(R.id.valeurDropListePLO).setVisibility(View.GONE);
			findViewById(R.id.valeurDropListePP).setVisibility(View.GONE);
			findViewById(R.id.search_layout_result).setVisibility(View.GONE);
		}

	}

	/**
	 * Geocodes the text typed in the field; the view argument is not read.
	 */
	private void geolocaliserTexte(EditText et, View v){
		geolocalisation(et.getText().toString());
	}

	/**
	 * Fills the commune spinner with a placeholder at position 0, then the communes on the given
	 * axis, or all communes containing an axis when axe is empty. The listener captures axe, so
	 * what a selection does depends on how the list was built.
	 */
	public void searchLocalisationCity(String axe) {
		// on affiche le composant de recherches
		final SearchableSpinner spinner = (SearchableSpinner) findViewById(R.id.valeurDropListeCity);
		List<String> choicesOfCommune = new ArrayList<String>();
		String line = "<" + PrismUtils.getString(R.string.libelleSearchCommune) + ">";

		choicesOfCommune.add(0, line);
		if (!GLS.estVide(axe)) {
			choicesOfCommune.addAll(MetierLocalisation.getListeCommune(axe));
		} else {
			choicesOfCommune.addAll(MetierLocalisation.getListeCommunesContenantAxe());
		}
		MySpinnerAdapter adapter = new MySpinnerAdapter(PrismMapsActivity.this, spinner, choicesOfCommune.toArray(new String[0]));
		spinner.setAdapter(adapter);
		// Click Listener to handle onItemSelect action
		spinner.activerRecherche(true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private boolean firstFireDone = false;

			@Override
			public void onItemSelected(AdapterView<?> av, View arg1, int id, long arg3) {

				// Position 0 is the placeholder and only reloads the axis list.
				if (id > 0) {
					final int couleurLigneBase = MySpinnerAdapter.COULEUR_LIGNE_BASE;
					spinner.getSelectedView().setBackgroundColor(couleurLigneBase);
					spinner.setVisibility(View.GONE);
					String nomcommune = "";
					try {
						if (spinner.getSelectedItem() != null) {
							nomcommune = spinner.getSelectedItem().toString();
							if (nomcommune != null && !nomcommune.equals("")) {
								if (selectionLayer == null) {
									selectionLayer = new LinearLayer(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 10,
											STROKE, null), AndroidGraphicFactory.INSTANCE, getResources());
									mapView.addLayer(selectionLayer);

								}
								// The bounds come back as minLon, minLat, maxLon, maxLat,
								// reordered below for mapsforge's BoundingBox(minLat, minLon,
								// maxLat, maxLon); the lookup also receives the highlight layer.
								Double[] bbox = MetierLocalisation.getCommuneBounds(nomcommune, 4326, selectionLayer);
								if (bbox != null) {
									LatLong latLong = new BoundingBox(bbox[1], bbox[0], bbox[3], bbox[2]).getCenterPoint();
									mapView.setCenter(latLong);
									View listeAxes = findViewById(R.id.valeurDropListeRoad);
									// With an unfiltered commune list, the chosen commune now
									// filters the axis list; with a list already filtered by an
									// axis, that axis is known and the axis spinner is hidden.
									if (axe == null || axe.equals("")) {
										listeAxes.setVisibility(View.VISIBLE);
										searchLocalisationRoad(nomcommune);
									} else {
										listeAxes.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(getApplicationContext(), "BBOx pour " + nomcommune + " est nulle", Toast.LENGTH_LONG).show();
								}

							} else if (nomcommune != null && nomcommune.equals("")) {
								if (axe == null || axe.equals("")) {
									searchLocalisationRoad(null);
								}
							}
						}
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(), nomcommune + " Not found", Toast.LENGTH_LONG).show();
					}
					miseAJourLibelleRecherche();
				} else {
					if (axe == null || axe.equals("")) {
						searchLocalisationRoad(null);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spinner.setEnabled(true);
	}

	/**
	 * Fills the axis spinner with a placeholder, then the axes of the given commune, or the
	 * filtered list of all axes, sorted by MetierCommun.trier; choosing an axis leads on to
	 * special points and PLO.
	 */
	public void searchLocalisationRoad(String commune) {
		final SearchableSpinner spinner = (SearchableSpinner) findViewById(R.id.valeurDropListeRoad);
		List<String> listeFiltreeAXes = new ArrayList<String>();
		String line = "<" + PrismUtils.getString(R.string.libelleSearchAxe) + ">";
		listeFiltreeAXes.add(0, line);
		if (!GLS.estVide(commune)) {
			listeFiltreeAXes.addAll(MetierLocalisation.getListeAxe(commune));
		} else {
			listeFiltreeAXes.addAll(PrismUtils.getAxesFiltres(MetierLocalisation.getListeAxe()));
		}
		/** sort axes using method from metier commun */
		MySpinnerAdapter adapter = new MySpinnerAdapter(PrismMapsActivity.this, spinner, MetierCommun.trier(listeFiltreeAXes));
		spinner.setAdapter(adapter);
		spinner.activerRecherche(true);
		spinner.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private boolean firstFireDone = false;

			@Override
			public void onItemSelected(AdapterView<?> av, View arg1, int id, long arg3) {
				if (id > 0) {
					final int couleurLigneBase = MySpinnerAdapter.COULEUR_LIGNE_BASE;
					spinner.getSelectedView().setBackgroundColor(couleurLigneBase);
					spinner.setVisibility(View.GONE);
					String nomaxe = "";
					if (spinner.getSelectedItem() != null) {
						nomaxe = spinner.getSelectedItem().toString();
					}
					try {
						if (!(MetierCommun.estVide(nomaxe))) {
							if (selectionLayer == null) {
								selectionLayer = new LinearLayer(Utils.createPaint(AndroidGraphicFactory.INSTANCE.createColor(BLUE), 10, STROKE,
										null), AndroidGraphicFactory.INSTANCE, getResources());
								mapView.addLayer(selectionLayer);
							}
							Double[] bbox = MetierLocalisation.getAxeBounds(commune, nomaxe, 4326, selectionLayer);
							// Without a commune, the commune list is rebuilt for this axis and the
							// map centred on the axis bounds; with a commune, the view does not
							// move here.
							if (commune == null || commune.equals("")) {
								searchLocalisationCity(nomaxe);
								if (bbox != null) {
									LatLong latLong = new BoundingBox(bbox[1], bbox[0], bbox[3], bbox[2]).getCenterPoint();
									mapView.setCenter(latLong);
								} else {
									Toast.makeText(getApplicationContext(), "BBOx pour " + commune + "/" + nomaxe + " est nulle", Toast.LENGTH_LONG)
											.show();
								}
							}
							findViewById(R.id.valeurDropListePLO).setVisibility(View.VISIBLE);
							List<ZoneSensible> listePP = PrismUtils.getPointsParticuliers(nomaxe);
							// Special points appear only when the axis has some; the PLO list is
							// then rebuilt either way.
							if (!GLS.estVide(listePP)) {
								searchLocalisationPointParticulier(commune, nomaxe, listePP);
							}
							searchLocalisationPLO(commune, nomaxe);
						}
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(), commune + "/" + nomaxe + " Not found", Toast.LENGTH_LONG).show();
					}
				}
				// Runs on every selection, placeholder included, so the result text always matches
				// the spinners.
				miseAJourLibelleRecherche();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spinner.setEnabled(true);
	}

	/**
	 * Inserts a placeholder zone at index 0 of the caller's list, so the list passed in grows by
	 * one; a null or empty list hides the spinner.
	 */
	protected void searchLocalisationPointParticulier(final String commune, final String nomaxe, List<ZoneSensible> listePP) {
		final SearchableSpinner spinner = (SearchableSpinner) findViewById(R.id.valeurDropListePP);
		if (!GLS.estVide(listePP)) {
			ZoneSensible zoneLibelle = new ZoneSensible();
			zoneLibelle.setDescription(null);
			zoneLibelle.setAxe("<" + getString(R.string.mapSearchPP) + ">");
			listePP.add(0, zoneLibelle);
			MySpinnerAdapter adapter = new MySpinnerAdapter(PrismMapsActivity.this, spinner, listePP);
			spinner.setAdapter(adapter);
			spinner.activerRecherche(false);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				private boolean firstFireDone = false;

				@Override
				public void onItemSelected(AdapterView<?> av, View arg1, int id, long arg3) {
					if (spinner != null && id > 0) {
						final int couleurLigneBase = MySpinnerAdapter.COULEUR_LIGNE_BASE;
						spinner.getSelectedView().setBackgroundColor(couleurLigneBase);
						ZoneSensible poi = null;
						try {
							if (spinner.getSelectedItem() != null) {
								poi = (ZoneSensible) spinner.getSelectedItem();
								if (poi != null) {  
										String nomCommune = commune;
										if (GLS.estVide(commune)) {
											// Without a commune, the commune is found from the
											// first vertex of the point converted in UTM zone 30,
											// and the result text becomes commune / axis.
											UnPoint utm = new UnPoint(poi.getX()[0], poi.getY()[0]).toUTM(30);
											nomCommune = MetierLocalisation.getCommune(utm.x, utm.y, 1);
											findViewById(R.id.valeurDropListeCity).setVisibility(View.GONE);
											TextView tv = (TextView) findViewById(R.id.search_layout_result_tv);
											tv.setText(nomCommune+" / "+nomaxe);
										}
										Double[] bbox = MetierLocalisation.getPointParticulierBounds(nomCommune, nomaxe, poi, 4326);
										if (bbox != null) {
											LatLong latLong = new LatLong(bbox[1], bbox[0]);
											// The zoom is applied before centring on the point.
											mapView.setZoomLevel((byte)PrismUtils.getZoomPloLevel());
											mapView.setCenter(latLong);  
										} else {
											Toast.makeText(getApplicationContext(), "BBOx pour " + commune + "/" + nomaxe + "/" + poi + " est nulle",
													Toast.LENGTH_LONG).show();
										}
								
									// Choosing a special point hides the PLO list and resets it to
									// its placeholder.
									SearchableSpinner sp = (SearchableSpinner) findViewById(R.id.valeurDropListePLO);
									sp.setVisibility(View.GONE);
									sp.setSelection(0);
								}
							}
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(), commune + "/" + nomaxe + "/" + poi + " Not found", Toast.LENGTH_LONG).show();
						}
					} else {
						// On peut réafficher les PLO
						SearchableSpinner sp = (SearchableSpinner) findViewById(R.id.valeurDropListePLO);
						// Selecting the placeholder shows the PLO list again when getSize reports
						// more than one entry.
						if (sp.getSize() > 1) {
							sp.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			spinner.setVisibility(View.VISIBLE);
			spinner.setEnabled(true);
		} else {
			spinner.setVisibility(View.GONE);
		}

	}

	/**
	 * Lists the PLO of the commune and axis, sorted by GLS.sortPR, with the placeholder added
	 * after sorting; an empty list hides the spinner.
	 */
	protected void searchLocalisationPLO(final String commune, final String nomaxe) {
		final SearchableSpinner spinner = (SearchableSpinner) findViewById(R.id.valeurDropListePLO);
		List<String> listePLO = MetierLocalisation.getListePLO(commune, nomaxe);
		listePLO = (List<String>) GLS.sortPR(listePLO);
		if (!GLS.estVide(listePLO)) {
			listePLO.add(0, "<" + PrismUtils.getString(R.string.libelleChoixPlo) + ">");
			MySpinnerAdapter adapter = new MySpinnerAdapter(PrismMapsActivity.this, spinner, listePLO.toArray(new String[0]));
			spinner.setAdapter(adapter);
			spinner.activerRecherche(false);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				private boolean firstFireDone = false;

				@Override
				public void onItemSelected(AdapterView<?> av, View arg1, int id, long arg3) {
					if (spinner != null && id > 0) {
						final int couleurLigneBase = MySpinnerAdapter.COULEUR_LIGNE_BASE;
						spinner.getSelectedView().setBackgroundColor(couleurLigneBase);
						String ploNumber = "";
						try {
							if (spinner.getSelectedItem() != null) {
								ploNumber = spinner.getSelectedItem().toString();
								if (ploNumber != null && !ploNumber.equals("")) {
									SearchableSpinner sp = (SearchableSpinner) findViewById(R.id.valeurDropListePP);
									sp.setVisibility(View.GONE);
									// Choosing a PLO hides the special point list and centres on
									// the PLO before zooming in.
									Double[] bbox = MetierLocalisation.getPLOBounds(commune, nomaxe, ploNumber, 4326);
									if (bbox != null) {
										LatLong latLong = new LatLong(bbox[1], bbox[0]);
										mapView.setCenter(latLong);
										mapView.setZoomLevel((byte)PrismUtils.getZoomPloLevel());
									} else {
										Toast.makeText(getApplicationContext(), "BBOx pour " + commune + "/" + nomaxe + "/" + ploNumber + " est nulle",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(), commune + "/" + nomaxe + "/" + ploNumber + " Not found", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						// On the placeholder, the special point list comes back only when
						// configuration shows passage points and it holds more than one entry.
						if (PrismUtils.affichePointPassage()) {
							// on peut réafficher les PP
							SearchableSpinner sp = (SearchableSpinner) findViewById(R.id.valeurDropListePP);
							if (sp.getSize() > 1) {
								sp.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			spinner.setVisibility(View.VISIBLE);
			spinner.setEnabled(true);
		} else {
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the layer manager dialog over the same registry the layers button uses.
	 */
	public void onMoreUseCaseClick(View v) {
		final LayerManagerFragment layerManagerFragment = new LayerManagerFragment(this, layerManager);
		layerManagerFragment.showDialog();
	}

	/**
	 * Hides every built base layer, then shows the chosen one or builds it on first use: 0 local
	 * map files, 1 online tiles, 2 WMS plan, any other value ortho WMS. For example
	 * setBaseLayer(2) after 0 hides the local renderer and builds downloadLayerWMS once; a later
	 * setBaseLayer(0) just shows the existing renderer again.
	 */
	public void setBaseLayer(int baseLayer) {
		if(downloadLayer != null){
			downloadLayer.setVisible(false);
		}
		if(downloadLayerWMS != null){
			downloadLayerWMS.setVisible(false);
		}
		if(downloadLayerOrtho != null){
			downloadLayerOrtho.setVisible(false);
		}
		if(tileRendererLayer != null){
			tileRendererLayer.setVisible(false);
		}
		if(baseLayer == 0){
			if(tileRendererLayer != null){
				tileRendererLayer.setVisible(true);
			}else{
				setBaseLayerLocale();
			}

		} else if(baseLayer == 1){
			if(downloadLayer != null){
				downloadLayer.setVisible(true);
			}else{
				setBaseLayerOSM();
			}

		} else if(baseLayer == 2){
			if(downloadLayerWMS != null){
				downloadLayerWMS.setVisible(true);
			}else{
				setBaseLayerWMS();
			}

		}else{
			if(downloadLayerOrtho != null){
				downloadLayerOrtho.setVisible(true);
			}else{
				setBaseLayerOrtho();
			}

		}
	}

	private void setBaseLayerLocale() {
		// This sets the shared "path" field that creationLayerRoutes, createVisu and
		// creationLayerPR read later; it is also assigned in onCreate and in
		// setBaseLayerLocaleVectorielle.
		path = MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());
		TileCache tileCache = AndroidUtil.createTileCache(this, "mapcache",
				mapView.getModel().displayModel.getTileSize(), 1f, mapView.getModel().frameBufferModel.getOverdrawFactor());

		// RETURN_ALL merges the data of every added map file when rendering.
		MultiMapDataStore mmds = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
		try{
			/** Chargement fond de carte */
			mapDataStore = new MapFile(MetierLocalisation.getDatabaseName("map"));
			// If the main file fails to open, the error is logged and mapDataStore stays null; the
			// numbered files are still tried.
			mmds.addMapDataStore(mapDataStore, false, false);
		}catch (Throwable th){
			Log.e(LOGCAT_TAG, "ERR CHGT MAP", th);
		}
		// Adds map_1, map_2 and so on until the first missing index; with map_1 and map_2 present
		// the loop stops after checking map_3.
		int i = 1;
		boolean next = true;
		File tmp;
		/** chargement des plans suivants */
		while (next) {
			tmp = MetierLocalisation.getDatabaseName("map", "_" + i, false);
			next = tmp.exists();
			if (next) {
				mmds.addMapDataStore(new MapFile(tmp), false, false);
			}
			i++;
		}

		tileRendererLayer = new TileRendererLayer(tileCache, mmds, mapView.getModel().mapViewPosition,
				AndroidGraphicFactory.INSTANCE);
		tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
		// Added at the end of the list, above whatever was added before it.
		mapView.getLayerManager().getLayers().add(tileRendererLayer);
	}

	/**
	 * Port des serveurs de tuiles (réglage "mce.carte.tuiles.port", 443 par défaut) : https sur le
	 * port 443, http sinon.
	 */
	private static int getPortTuiles() {
		// A non-numeric setting makes parseInt throw NumberFormatException.
		return Integer.parseInt(PrismUtils.getString("mce.carte.tuiles.port", "443"));
	}

	/**
	 * Online base layer: host from mce.carte.osm, protocol from the port (443 gives https, any
	 * other http), PNG tiles, up to 8 parallel requests and a persistent cache. It is inserted at
	 * index 0 so every overlay draws above it.
	 */
	private void setBaseLayerOSM() {
		OnlineTileSource tileSource = new OnlineTileSource(new String[] {PrismUtils.getString("mce.carte.osm", "tile.openstreetmap.org")}, getPortTuiles());
		tileSource.setName("osm").setProtocol(getPortTuiles() == 443 ? "https" : "http").setBaseUrl("/").setExtension("png")
				.setParallelRequestsLimit(8).setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin()).setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
		tileSource.setUserAgent("mapsforge-android");

		List<TileCache> listTileCache = new ArrayList<TileCache>();
		TileCache tileCache = AndroidUtil.createTileCache(this, "osm",
				mapView.getModel().displayModel.getTileSize(), 1f,
				mapView.getModel().frameBufferModel.getOverdrawFactor(),
				true);
		listTileCache.add(tileCache);

		downloadLayer = new TileDownloadLayer(listTileCache.get(0), mapView.getModel().mapViewPosition,
				tileSource, AndroidGraphicFactory.INSTANCE);
		mapView.getLayerManager().getLayers().add(0,downloadLayer);

		downloadLayer.onResume();

		mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
		mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
	}

    /**
     * Appended rather than inserted at index 0, so it draws above the layers added before it; it
     * is not kept in a field, so setBaseLayer never hides it. Tiles are fetched per circuit
     * through the circuit parameter, with a cache that is not persistent.
     */
    private void setBaseLayerWMSFauchage(String idCircuit) {
        WMSTileSource tileSource = new WMSTileSource(new String[] {PrismUtils.getString("mce.carte.wms.fauchage", "tiles-a.example")}, getPortTuiles());

        tileSource.setBaseUrl("/cgi-bin/mapserv?MAP=/prism_data/carto/departement_fauchage_wms.map&");

        tileSource.setLayer("fauchage_wms_circuit_passe");
        tileSource.setUserAgent("PRISM_ANDROID");

        List<TileCache> listTileCache = new ArrayList<TileCache>();

        List<String> p = new ArrayList<String>();
        p.add("circuit");
        p.add(idCircuit);
        tileSource.setParam(p);

        listTileCache.add(AndroidUtil.createTileCache(this, "fauchage_wms",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor(), false));

        TileDownloadLayer downloadLayerFauchage = new TileDownloadLayer(listTileCache.get(0), mapView.getModel().mapViewPosition,
                tileSource, AndroidGraphicFactory.INSTANCE);
        mapView.getLayerManager().getLayers().add(downloadLayerFauchage);

        downloadLayerFauchage.onResume();

        mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
        mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
    }

	/**
	 * WMS plan base layer: host from mce.carte.wms.plan, one named layer, persistent cache,
	 * inserted at index 0 below all overlays.
	 */
	private void setBaseLayerWMS() {
		WMSTileSource tileSource = new WMSTileSource(new String[] {PrismUtils.getString("mce.carte.wms.plan", "wxs.ign.fr")}, getPortTuiles());

		tileSource.setLayer("GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2");
		tileSource.setUserAgent("mapsforge-android");

		List<TileCache> listTileCache = new ArrayList<TileCache>();
		TileCache tileCache = AndroidUtil.createTileCache(this, "mapsforge-android",
				mapView.getModel().displayModel.getTileSize(), 1f,
				mapView.getModel().frameBufferModel.getOverdrawFactor(),
				true);
		listTileCache.add(tileCache);

		downloadLayerWMS = new TileDownloadLayer(listTileCache.get(0), mapView.getModel().mapViewPosition,
				tileSource, AndroidGraphicFactory.INSTANCE);
		mapView.getLayerManager().getLayers().add(0,downloadLayerWMS);

		downloadLayerWMS.onResume();

		mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
		mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
	}

	/**
	 * Ortho base layer: host from mce.carte.wms.ortho, a fixed map server path, persistent cache,
	 * inserted at index 0 below all overlays.
	 */
	private void setBaseLayerOrtho() {

		WMSTileSource tileSource = new WMSTileSource(new String[] {PrismUtils.getString("mce.carte.wms.ortho", "tiles-b.example")}, getPortTuiles());

		tileSource.setBaseUrl("/cgi-bin/mapserv?MAP=/prism_data/carto/departement.map&");

		tileSource.setLayer("ortho-ign");
		tileSource.setUserAgent("PRISM_ANDROID");

		List<TileCache> listTileCache = new ArrayList<TileCache>();
		listTileCache.add(AndroidUtil.createTileCache(this, "ortho",
				mapView.getModel().displayModel.getTileSize(), 1f,
				mapView.getModel().frameBufferModel.getOverdrawFactor(), true));

		downloadLayerOrtho = new TileDownloadLayer(listTileCache.get(0), mapView.getModel().mapViewPosition,
				tileSource, AndroidGraphicFactory.INSTANCE);
		mapView.getLayerManager().getLayers().add(0,downloadLayerOrtho);

		downloadLayerOrtho.onResume();

		mapView.setZoomLevelMin(OpenStreetMapMapnik.INSTANCE.getZoomLevelMin());
		mapView.setZoomLevelMax(OpenStreetMapMapnik.INSTANCE.getZoomLevelMax());
	}

	/**
	 * Builds a local renderer over a multi-store with no map file added, unlike
	 * setBaseLayerLocale; it sets tileRendererLayer, so setBaseLayer(0) reuses it afterwards.
	 */
	private void setBaseLayerLocaleVectorielle() {
		path = MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());
		TileCache tileCache = AndroidUtil.createTileCache(this, "mapcache",
				mapView.getModel().displayModel.getTileSize(), 1f, mapView.getModel().frameBufferModel.getOverdrawFactor());

		MultiMapDataStore mmds = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
		tileRendererLayer = new TileRendererLayer(tileCache, mmds, mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
		tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
		mapView.getLayerManager().getLayers().add(tileRendererLayer);
	}

	/**
	 * Queries the configured geocoder with the URL-encoded text and a 10 s connect timeout, reads
	 * the whole body, then animates to the first feature. GeoJSON coordinates are longitude then
	 * latitude, hence index 1 as latitude. A non-200 reply does nothing; any error, including a
	 * reply with no feature, is only logged.
	 */
	private void geolocalisation(String adresse) {
		try {
			URL url = new URL(PrismUtils.getString("mce.carte.geocodeur", "http://localhost:2322") + "//api?q=" + URLEncoder.encode(adresse, "UTF-8"));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line);
				}
				reader.close();
				in.close();

				JSONObject rech = new JSONObject(out.toString());
				JSONArray features = (JSONArray) rech.getJSONArray("features");
				JSONObject feature = (JSONObject) features.get(0);
				JSONObject geometry = feature.getJSONObject("geometry");
				JSONArray coordinates = geometry.getJSONArray("coordinates");
				mapViewPosition.animateTo(new LatLong(coordinates.getDouble(1), coordinates.getDouble(0)));
			}
		} catch (Exception ex) {
			Log.e("", ex.toString());
		}
	}

	/**
	 * Provider status and enable or disable callbacks are not acted on; only onLocationChanged is.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
}

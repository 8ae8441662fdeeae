/*
 * Opens the map activity with a test cartography installed and fine location granted. The tests
 * check the layer dialog, the search by commune, GPS tracking with rotation, map matching of one
 * section, base map tiles requested from a local tile server, and taps on the stormwater basin
 * layer. Every activity opened is kept in a list and destroyed after each test, since the GPS
 * trace field is static. A test that needs another configuration reinstalls it, destroys the open
 * map and opens a new one.
 */
package com.normetec.prismandroid.vue.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.TronconMapMatching;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.SearchableSpinner;

import symelin.layer.BassinOrageLayerSQL;

import tuiles.ServeurTuiles;
import symelin.localisation.CartoDeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrismMapsActivityTest {

	/**
	 * The most recently opened map, set by ouvrir.
	 */
	private PrismMapsActivity carte;

	private final List<ActivityController<PrismMapsActivity>> ouvertes = new ArrayList<ActivityController<PrismMapsActivity>>();

	@Before
	public void ouvrirLaCarte() throws Exception {
		CartoDeTest.installer(null, "mce.carte.recherche", "true", "mce.carte.tracegps", "true");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ouvrir();
	}

	private void ouvrir() {
		// setup runs the create, start and resume cycle, and the idle then runs what the map
		// posted while starting.
		ouvertes.add(Robolectric.buildActivity(PrismMapsActivity.class).setup());
		carte = ouvertes.get(ouvertes.size() - 1).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** la trace GPS, partagée, quitte la carte fermée */
	@After
	public void fermerLaCarte() {
		for (ActivityController<PrismMapsActivity> c : ouvertes) {
			c.destroy();
		}
	}

	private MapView mapView() {
		return (MapView) carte.findViewById(R.id.mapView);
	}

	private static List<String> libelles(Adapter adapter) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add(adapter.getItem(i).toString());
		}
		return l;
	}

	@Test
	public void laCarteSOuvreAvecSesCalquesQueLeDialogueAfficheOuMasque() {
		carte.findViewById(R.id.button_layer_manager).performClick();
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		List<String> couches = libelles(dialogue.getListView().getAdapter());
		// The seven layer names, in the order the dialog shows them.
		assertEquals("[zonecommune, Routes, Evénement, Bornes, Bassins d'Orage, Schéma routier, Points de Passage]", couches.toString());

		// Clicking the Routes entry changes its check before the positive button applies the
		// choice.
		shadowOf(dialogue).clickOnItem(couches.indexOf("Routes"));
		dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only road layers are checked, leaving out the linear styles layers that extend
		// RoadLayerSQL; if no such layer is present, the loop asserts nothing.
		for (Layer l : mapView().getLayerManager().getLayers()) {
			if (l instanceof symelin.layer.RoadLayerSQL && !(l instanceof symelin.layer.LinearStylesLayerSQL)) {
				assertTrue(l.isVisible());
			}
		}
	}

	@Test
	public void laRechercheParCommuneCentreLaCarteEtProposeSesRoutes() {
		carte.searchLocalisation(true);
		SearchableSpinner communes = (SearchableSpinner) carte.findViewById(R.id.valeurDropListeCity);
		// The two communes are expected at positions 1 and 2 of the commune list.
		assertEquals("[VILLEA, VILLEB]", libelles(communes.getAdapter()).subList(1, 3).toString());

		// choix de VILLEB ; comme sur l'appareil, la liste est mise en page avant d'avertir du choix
		AdapterView.OnItemSelectedListener choix = communes.getOnItemSelectedListener();
		// The listener is taken off so that setSelection does not notify it early; after measure
		// and layout it is called by hand with position and id 2.
		communes.setOnItemSelectedListener(null);
		communes.setSelection(2);
		communes.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		communes.layout(0, 0, 600, 80);
		choix.onItemSelected(communes, communes.getSelectedView(), 2, 2);

		LatLong centre = mapView().getModel().mapViewPosition.getCenter();
		// The centre must fall in the box of longitude 3.0247 to 3.0496 and latitude 43.596 to
		// 43.614, and it is printed on failure.
		assertTrue(centre.toString(), centre.longitude > 3.0247 && centre.longitude < 3.0496 && centre.latitude > 43.596 && centre.latitude < 43.614);
		SearchableSpinner routes = (SearchableSpinner) carte.findViewById(R.id.valeurDropListeRoad);
		// Choosing the commune fills the roads list, which must contain at least D12 and D14.
		assertTrue(libelles(routes.getAdapter()).containsAll(java.util.Arrays.asList("D12", "D14")));
	}

	@Test
	public void laPositionGpsDeplaceLeMarqueurAllongeLaTraceEtTourneLaCarte() throws Exception {
		// Turns on rotation following the GPS heading.
		carte.findViewById(R.id.buttonGPSRotate).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.60587);
		fix.setLongitude(3.01858);
		carte.onLocationChanged(fix);
		Location suivant = new Location(fix);
		// Same latitude with longitude rising from 3.01858 to 3.02000, which is a move due east.
		suivant.setLongitude(3.02000);
		carte.onLocationChanged(suivant);

		// The marker, the trace and the heading are private, so they are read by reflection;
		// traceGps is static, hence get(null).
		Field marqueur = PrismMapsActivity.class.getDeclaredField("marker");
		marqueur.setAccessible(true);
		assertEquals(new LatLong(43.60587, 3.02000), ((Marker) marqueur.get(carte)).getLatLong());
		Field trace = PrismMapsActivity.class.getDeclaredField("traceGps");
		trace.setAccessible(true);
		List<LatLong> points = ((org.mapsforge.map.layer.overlay.Polyline) trace.get(null)).getLatLongs();
		assertEquals(new LatLong(43.60587, 3.02000), points.get(points.size() - 1));
		// cap vers l'est
		Field cap = RotateView.class.getDeclaredField("heading");
		cap.setAccessible(true);
		// Heading east is 90 degrees, checked within 1 degree.
		assertEquals(90f, cap.getFloat(carte.findViewById(R.id.rotateView)), 1f);
	}

	@Test
	public void unTronconVersLeNordOuestSeRecaleSurUnCapDe315() {
		TronconMapMatching.TronconUtm<String> troncon = new TronconMapMatching.TronconUtm<String>(new float[] { 0, -10 }, new float[] { 0, 10 }, "NO");
		// A single section with payload "NO", queried at (-5, 5) with a heading of 315 degrees,
		// must come back as exactly one match.
		assertEquals(1, TronconMapMatching.getInstance().match(-5, 5, 315, java.util.Collections.singletonList(troncon)).size());
	}

	@Test
	public void leFondDeCarteChoisiEstDemandeAuServeurDeTuiles() throws Exception {
		// The tile server is created with port 0, and the port it reports through getPort is
		// written into the configuration.
		ServeurTuiles tuiles = new ServeurTuiles(0);
		try {
			CartoDeTest.installer(null, "serverWMSAvailable", "true", "mce.carte.osm", "localhost", "mce.carte.wms.plan", "localhost",
					"mce.carte.tuiles.port", String.valueOf(tuiles.getPort()));
			// The map opened by @Before used the earlier configuration, so it is destroyed,
			// dropped from the list and replaced.
			ouvertes.remove(0).destroy();
			ouvrir();
			carte.onMoreUseCaseClick(null);
			// The third entry of the use case menu picks the base map whose tiles come from both
			// sources checked below.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			shadowOf(Looper.getMainLooper()).idle();

			List<String> demandes = new ArrayList<String>();
			// Up to 100 rounds of 100 ms, until both OSM tiles and the PLANIGNV2 WMS layer have
			// been requested.
			for (int i = 0; i < 100 && !(demandes.contains("osm") && demandes.contains("GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2")); i++) {
				// la carte affichée laisse dessiner l'image suivante, qui demande ses tuiles
				Thread.sleep(100);
				mapView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
				shadowOf(Looper.getMainLooper()).idle();
				demandes.clear();
				for (java.util.Map<String, String> r : tuiles.getRequetes()) {
					// A request with a LAYERS parameter is named by that layer; otherwise a path
					// of three numbers ending in .png, such as /12/2048/1500.png, counts as an OSM
					// tile, and anything else counts as "?".
					demandes.add(r.containsKey("LAYERS") ? r.get("LAYERS") : r.get("chemin").matches("/\\d+/\\d+/\\d+\\.png") ? "osm" : "?");
				}
			}
			assertTrue(demandes.toString(), demandes.contains("osm") && demandes.contains("GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2"));
		} finally {
			// Stopped in finally so that the server does not outlive a failing test.
			tuiles.arreter();
		}
	}

	@Test
	public void toucherUnBassinDOrageOuvreSonDocumentOuLaListeDesBassins() throws Exception {
		BassinOrageLayerSQL bassins = null;
		// If there were several basin layers, the last one found would be kept.
		for (Layer l : mapView().getLayerManager().getLayers()) {
			if (l instanceof BassinOrageLayerSQL) {
				bassins = (BassinOrageLayerSQL) l;
			}
		}

		// A tap on a basin opens its document: a PDF viewer intent, with the file written under
		// the system storage path in carto.
		bassins.onTap(new LatLong(43.60047, 3.01487), new Point(0, 0), new Point(0, 0));
		Intent visionneuse = shadowOf(carte).getNextStartedActivity();
		assertEquals("application/pdf", visionneuse.getType());
		File pdf = new File(PrismUtils.getCheminStockageSystem(), "carto/bassin_orage.pdf");
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));

		// à mi-chemin des deux bassins : le choix entre les deux
		bassins.onTap(new LatLong(43.60047, 3.01893), new Point(0, 0), new Point(0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The choice dialog lists two entries, one per basin.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}
}

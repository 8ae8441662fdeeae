/*
 * Fills a field with an attribute read from a map layer at the device's position. The constructor
 * opens the layer's SQLite tables and, when editable and a location permission is granted,
 * subscribes to location updates. The first position received, or the supplied captureGps in its
 * place, triggers a single spatial lookup whose result becomes the field value. Later fixes only
 * extend the positions track under speed and distance rules. dispose stops the updates.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import symelin.Enregistrement;
import symelin.ICouche;
import symelin.LiensCD;
import symelin.android.CartoInfo;
import symelin.donctr.CoucheSql;
import symelin.donctr.FichierDonContSqlite;
import symelin.localisation.MetierLocalisation;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampCoucheBox;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.PositionFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.vue.evenements.ChampEvenementListAdapter;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import commun.UnPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Composant pour la sélection d'une couche au d'une box
 * 
 */
public class ComposantCoucheBoxManager extends ComposantManager implements LocationListener {

	private static final String LOGCAT_TAG = "ComposantCoucheBoxManag";// $NON-NLS-1$
	private static final int AGE_MAX_POSITION_GPS = 3000;
	/**
	 * Minimum distance in metres from the last kept position for a new fix to be added to
	 * positions.
	 */
	private static final float DIST_MAX_ENTRE_POSITION_GPS = 20; // en m
	/**
	 * A fix is kept only if Position.getVitesse() is strictly above this value.
	 */
	private static final float VITESSE_MIN = 10;
	private ChampCoucheBox champ;
	private Position captureGps;
	protected TextView titre;
	protected TextView valeur;
	/**
	 * Switches to true once, on the first position, so the layer lookup runs only once per
	 * instance.
	 */
	private boolean premierePosition = false;
	/**
	 * Null until the first position arrives, which is added unconditionally.
	 */
	private List<Position> positions;
	private Position dernierePositionRecue;
	private long dateDernierePosition;
	private LocationManager locationManager;
	private ICouche couche;

	public ComposantCoucheBoxManager(ChampCoucheBox champ, final Context context, boolean lectureSeule, ChampEvenementListAdapter adapter, Position captureGps) {
		super(context, adapter, lectureSeule);
		this.champ = champ;
		this.captureGps = captureGps;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.composanttexte, null);
		titre = (TextView) view.findViewById(R.id.titre);
		valeur = (TextView) view.findViewById(R.id.valeurTexte);
		view.setTag(this);
		titre.setText(champ.getLibelle());

		valeur.setText(champ.getValeur());
		// The value is display-only; it changes only through rechercherCoucheBox.
		valeur.setEnabled(false);

		if(ScoopService.getInstance() != null && ScoopService.getInstance().getScoopConnection() != null) {
			valeur.setTextColor(ScoopUtils.getColorText());		
		}
		
		// In read-only mode no listener is registered, the field keeps its stored value, and
		// locationManager stays null, so dispose does nothing.
		if (!lectureSeule) {
			// listener position
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Either permission is enough; with neither, no updates are requested and no lookup
			// ever runs.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// A minimum time of 0 and a minimum distance of 0 ask the configured provider to
				// deliver every fix.
				locationManager.requestLocationUpdates(ConfigurationControleurFactory.getInstance().getLocalisationProvider(), 0, 0, this);
			}
		}

		// Init de la base des couches
		Vector<String> listeSeManager = new Vector<String>();
		File fichierMetier = MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());// $NON-NLS-1$

		// Opens the table named by the field, using the project EPSG and "PK_UID" as key column;
		// the same object is passed as both arguments of LiensCD below.
		FichierDonContSqlite baseLiens = new FichierDonContSqlite(fichierMetier, champ.getNomCouche(), PrismUtils.getEpsg(), "PK_UID", listeSeManager);// $NON-NLS-1$
		couche = new CoucheSql(champ.getNomCouche());
		LiensCD liens = new LiensCD(baseLiens, baseLiens, null);
		couche.seLiens(liens);

	}

	@Override
	public Champ getChamp() {
		return champ;
	}

	@Override
	public TextView getTitre() {
		return titre;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(LOGCAT_TAG, "Position reçue : " + location.toString());// $NON-NLS-1$
		Position pos = null;
		// On the first callback, a non-null captureGps replaces the received location; later
		// callbacks, or a null captureGps, convert the location through PositionFactory.
		if (premierePosition || captureGps == null) {
			// Si au moins une position a déja été reçue, on ne prend pas en compte le x y et on prend la dernière position dans l'enregistremnet de la position
			pos = PositionFactory.positionDepuisLocation(location);
		} else {
			pos = captureGps;
		}

		receptionPosition(pos);
	}

	private void receptionPosition(Position pos) {
		// The last position and its timestamp are updated for every fix, whether or not it is kept
		// in positions.
		dernierePositionRecue = pos;
		dateDernierePosition = System.currentTimeMillis();
		if (positions == null) {
			positions = new ArrayList<Position>();
			positions.add(pos);
		} else if (dernierePositionRecue.getVitesse() > VITESSE_MIN && positionAssezEloignee(dernierePositionRecue, positions.get(positions.size() - 1))) {
			positions.add(pos);
		}
		if (!premierePosition) {
			premierePosition = true;
			// The lookup uses the first position only, and the adapter is refiltered because the
			// field value may have changed.
			rechercherCoucheBox(pos);
			adapter.refilter();
		}
	}

	private void rechercherCoucheBox(Position pos) {
		UnPoint point = new UnPoint(pos.getX(), pos.getY());
		// The query point is converted to UTM in the configured zone before searching.
		point = point.toUTM(PrismUtils.getZoneUTM());
		// Only the first identifier returned is used; 100 is passed as the second argument of the
		// search.
		int[] noUids = couche.getCont().getAllNumEntXY(point, 100);
		String valeur = null;
		// With no hit, the field and its display are left unchanged; with a hit but no record,
		// null is written to both.
		if (noUids != null && noUids.length > 0) {
			Enregistrement enreg = couche.getDon().getEnreg(noUids[0]);
			if (enreg != null) {
				valeur = enreg.getValeur(champ.getChampCouche());
			}
			champ.setValeur(valeur);
			this.valeur.setText(valeur);
		}
	}

	private boolean positionAssezEloignee(Position mesuree, Position dernierePosition) {
		float[] results = new float[2];

		// distanceBetween takes latitude then longitude, so Y is passed as latitude and X as
		// longitude; results[0] receives the distance in metres.
		Location.distanceBetween(mesuree.getY(), mesuree.getX(), dernierePosition.getY(), dernierePosition.getX(), results);
		return results[0] >= DIST_MAX_ENTRE_POSITION_GPS;
	}

	@Override
	protected boolean estRenseigne() {
		// The field is never reported as missing, so it never blocks the form as mandatory.
		return true;
	}

	/**
	 * Arrête l'écoute des positions à la fermeture du formulaire
	 */
	@Override
	public void dispose() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

}

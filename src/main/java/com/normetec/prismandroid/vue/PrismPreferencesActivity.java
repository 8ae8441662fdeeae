/*
 * Displays the preference screen loaded from XML and, once it is finished, reinitialises whatever
 * the changed settings require and then restarts the application. onCreate snapshots the server
 * URL, delegation, centre and road zone from the configuration controller, and onDestroy compares
 * those values with the current ones. Three preference entries each close the screen: save does
 * nothing else, init first reinitialises events, and restore first clears every default shared
 * preference and reinitialises identification. The static FERMETURE_AUTO_PREMIER_DEMARRAGE flag
 * makes the screen open hidden and close at once, a single time.
 */
package com.normetec.prismandroid.vue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.saleuse.SaleuseService;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import gls.outils.GLS;

public class PrismPreferencesActivity extends PreferenceActivity {
	private static final String LOGCAT_TAG = "PrismPrefAct";
	
	/**
	 * Set from outside before launch and reset in onCreate, so only the next opening closes itself
	 * automatically.
	 */
	public static boolean FERMETURE_AUTO_PREMIER_DEMARRAGE = false;
	private String serveur;
	private String delegation;
	private String centre;
	private String zoneRoutiere;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		if (FERMETURE_AUTO_PREMIER_DEMARRAGE)
			setVisible(false);
		
		// Closing triggers onDestroy, so the comparison with the snapshot and the restart still
		// run after save.
		findPreference(getString(R.string.save)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				fermer();
				return true;
			}
        });
        findPreference(getString(R.string.init)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {					
				// Any exception from the event reinitialisation is dropped, and the screen still
				// closes.
				try {
					IdentificationControleurFactory.getInstance().initialiserEvenement();				
				} catch(Exception e) {

				}
				fermer();
				return true;
			}
        });
        
        findPreference(getString(R.string.restore)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {	
				try {
					// commit() writes synchronously, so the preferences are already empty when
					// initialiser() runs. onDestroy may then call initialiser() again if the
					// cleared settings differ from the snapshot.
					PreferenceManager.getDefaultSharedPreferences(PrismPreferencesActivity.this).edit().clear().commit();
					IdentificationControleurFactory.getInstance().initialiser();				
				} catch(Exception e) {

				}
				fermer();								
				return true;
			}
        });
        
        // The snapshot must exist before any close, because onDestroy compares against these
        // fields.
        serveur = ConfigurationControleurFactory.getInstance().getServeurUrl();   
        delegation = ConfigurationControleurFactory.getInstance().getDelegation();  
        centre = ConfigurationControleurFactory.getInstance().getCentre();  
        zoneRoutiere = ConfigurationControleurFactory.getInstance().getZoneRoutiere();
        
        if (FERMETURE_AUTO_PREMIER_DEMARRAGE) {
        	// The snapshot is already taken here, so onDestroy sees no difference unless the
        	// configuration changed in between, but the restart still runs.
        	FERMETURE_AUTO_PREMIER_DEMARRAGE = false;
        	fermer();
        }
	}
	
	protected boolean estServeurVide() {
		String valeurServeur = PreferenceManager.getDefaultSharedPreferences(PrismUtils.getPrismContext()).getString("serveur", "");
		return valeurServeur == null || valeurServeur.equals("");
	}
	
	
	/**
	 * Relies on the snapshot values from onCreate being non-null, since equals is called on them.
	 */
	private boolean reinitialiserPrism() {		
		return !serveur.equals(ConfigurationControleurFactory.getInstance().getServeurUrl()) || !zoneRoutiere.equals(ConfigurationControleurFactory.getInstance().getZoneRoutiere());
	}
	private boolean reinitialiserEvenement() {
		return !delegation.equals(ConfigurationControleurFactory.getInstance().getDelegation()) || !centre.equals(ConfigurationControleurFactory.getInstance().getCentre());
	}
	
	protected void onDestroy() {
		super.onDestroy();
		verification();
		relancer();
	}
	
	private void verificationServeur() {
		String valeurServeur = PreferenceManager.getDefaultSharedPreferences(PrismUtils.getPrismContext()).getString("serveur", "");
		if(!GLS.estVide(valeurServeur) && !valeurServeur.startsWith("http://")){
			String chemin = "http://";
			chemin = chemin.concat(valeurServeur).concat(".prism-savh.com/prism/servlet/Prism");
			PreferenceManager.getDefaultSharedPreferences(PrismUtils.getPrismContext()).edit().putString("serveur", chemin).apply();
		}
	}
	
	/**
	 * A change to the server or road zone takes precedence: if both the server and the centre
	 * changed, only initialiser() runs, and the event reinitialisation happens only when neither
	 * of the first two changed.
	 */
	private void verification() {
		if (reinitialiserPrism()) {
			try {
				IdentificationControleurFactory.getInstance().initialiser();				
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "impossible initialiser pref prism", e);
			}
		}
		else if (reinitialiserEvenement()) {
			try {
				IdentificationControleurFactory.getInstance().initialiserEvenement();				
			} catch (Exception e) {
				Log.e(LOGCAT_TAG, "impossible initialiser pref prism evt", e);
			}
		}
	}
	
	public void fermer() {
		// La méthode qui appelle onDestroy est dans la classe mère.
		finish();
	}

	/**
	 * Runs on a new thread and restarts only when the main activity instance exists. Otherwise it
	 * logs and does nothing, and any restart error is only logged.
	 */
	private void relancer() {
    	new Thread(
			new Runnable() {
				@Override
				public void run() {
					if(PrismAndroidActivity.getInstance() != null) {
			    		try {
							PrismApplication.relancer();
						} catch (Exception e) {
							Log.e(LOGCAT_TAG, "Erreur restart prism", e);
						}
					} else {
						Log.e(LOGCAT_TAG, "ACT NULL QUIT PREF");
					}
				}
			}
        ).start();
	}
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

			Log.d(LOGCAT_TAG, "Le service de saleuse est maintenant déconnecté");
			binder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOGCAT_TAG, "Le service de saleuse est connecté !");

			binder = (SaleuseService.SaleuseBinder) service;
			binder.stop();
		}
	};
	private SaleuseService.SaleuseBinder binder;
}

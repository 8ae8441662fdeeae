/*
 * Refreshes a ZoneSensibleView about once a second while the activity is in the foreground, using
 * the two entries vd and vg of the current ZoneSensibleAProximite. onResume starts a worker thread
 * that binds the localisation service and then loops, posting a task to the UI thread that turns
 * each entry into a start distance, an end distance and a colour. onPause calls stop, which ends
 * the loop through the stop flag and the thread reference, then unbinds the service if it had
 * connected. The UI thread and the worker share the fields t, stop and serviceLocalisation.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneSensibleActivity extends Activity implements Runnable
{

    public static final String LOGCAT_TAG = "ZoneSensibleActivity"; 
    /**
     * Pause between two posted refreshes; at 1000 ms the view is redrawn about once a second.
     */
    private static final int INTERVALLE_MISEAJOUR_BARRE_ETAT = 1000; // en ms
    /**
     * stop() sets this to end the worker loop, and run() resets it to false when a worker begins.
     */
    private boolean stop;
    /**
     * Non-null only after onServiceConnected has fired; stop() uses it to decide whether to
     * unbind.
     */
    private LocalisationService.LocalisationBinder serviceLocalisation;
    private ZoneSensibleView zsv;
    /**
     * A worker keeps looping only while this field still refers to it, so replacing or clearing it
     * retires the older worker.
     */
    private volatile Thread t;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.zonesensibleactivity);
        zsv = (ZoneSensibleView) this.findViewById(R.id.zonesensibleview);
    }
        
    private void start()
    {
        // Retires any previous worker first: killThread clears t, so the old loop fails its t ==
        // currentThread check.
        killThread();
        try
        {
            t = new Thread(this);
            t.start();
        }
        catch (Exception e)
        {
            ;
        }
    }
    
    /**
     * Waits at most 100 ms for the worker to end, then clears t either way; a worker still
     * sleeping exits at its next loop check.
     */
    private void killThread()
    {
        if (t != null)
        {
            try
            {
                t.join(100);
            }
            catch (Exception e)
            {
                Log.e("", "", e);
            }
            finally
            {
                t = null;
            }
        }
    }
    
    public void onBackPressed()
    {
        // Passes the back key to the parent activity that embeds this one.
        getParent().onBackPressed();
    }
    
    /**
     * Raises the flag, retires the worker, then unbinds only if a connection had been reported.
     */
    public void stop()
    {
        stop = true;
        killThread();

        if (serviceLocalisation != null)
        {
            try
            {
                // Unbinds through the application context because the bind was made through that
                // same Context, as Android requires.
                getApplicationContext().unbindService(connLocalisation);
            }
            catch (IllegalArgumentException e)
            {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered with that context.
                Log.wtf(LOGCAT_TAG, "Erreur service non connecté alors que non null !!!");
            }
            serviceLocalisation = null;
        }
    }
    
    public void run()
    {
        stop = false;
        // The bind starts on each launch of a worker; the binder arrives later through
        // connLocalisation.
        connectLocalisationService();
        while (!stop && t == Thread.currentThread())
        {
            // View changes must run on the UI thread, so each pass posts the update instead of
            // touching zsv here.
            runOnUiThread(new Runnable(){

                public void run()
                {
                    // Null when no PrismAndroidActivity instance exists or it reports no zone;
                    // both cases reset the view below.
                    ZoneSensibleAProximite zsap  = (PrismAndroidActivity.getInstance() != null) ? PrismAndroidActivity.getInstance().getMiseAJourLocalisationTempsReel().getZoneSensibleAProximite() : null;
                    if (zsap != null)
                    {
                        List<ZoneSensibleView.ZoneSensibleInfo> zones = new ArrayList<ZoneSensibleView.ZoneSensibleInfo>();
                        ZoneSensibleView.ZoneSensibleInfo zoneDroite = zsv.new ZoneSensibleInfo();
                        if (zsap.vd != null)
                        {
                        		// Inside the zone the start is negated so the range straddles
                        		// zero: distanceDebut 30 and distanceFin 70 give -30 to 70.
                        		if (zsap.vd.estDedans)
        	            {
        	                zoneDroite.startDistance = zsap.vd.distanceDebut * -1;
        	                zoneDroite.endDistance = zsap.vd.distanceFin;
        	                zoneDroite.color = PrismUtils.getCouleur(zsap.vd.z);
        	            }
        	            else
        	            {
        	                // Outside the zone the range starts at distanceDebut and spans the
        	                // zone length: 50 with getLongueur 200 gives 50 to 250.
        	                zoneDroite.startDistance = zsap.vd.distanceDebut;
        	                zoneDroite.endDistance = zsap.vd.distanceDebut + zsap.vd.z.getLongueur();
        	                zoneDroite.color = PrismUtils.getCouleur(zsap.vd.z);
        	            }
                        }
                        else
                        {
                            // With no entry only the grey colour is set; the distances keep the
                            // defaults of ZoneSensibleInfo.
                            zoneDroite.color = ZoneSensibleView.ZONE_GRISE;
                        }
                        ZoneSensibleView.ZoneSensibleInfo zoneGauche = zsv.new ZoneSensibleInfo();
                        if (zsap.vg != null)
                        {
                            if (zsap.vg.estDedans)
                            {
                                zoneGauche.startDistance = zsap.vg.distanceDebut * -1;
                                zoneGauche.endDistance = zsap.vg.distanceFin;
                                zoneGauche.color = PrismUtils.getCouleur(zsap.vg.z);
                            }
                            else
                            {
                                zoneGauche.startDistance = zsap.vg.distanceDebut;
                                zoneGauche.endDistance = zsap.vg.distanceDebut + zsap.vg.z.getLongueur();
                                zoneGauche.color = PrismUtils.getCouleur(zsap.vg.z);
                            }
                        }
                        else
                        {
                            zoneGauche.color = ZoneSensibleView.ZONE_GRISE;
                        }
                        // Left goes in before right, and updateView receives them in that order.
                        zones.add(zoneGauche);
                        zones.add(zoneDroite);
                        zsv.updateView(zones);
                    }
                    else
                    {
                        zsv.initView();
                    }
                }
            });
            // An interrupt is only printed; the loop then rechecks its exit condition.
            try
            {Thread.sleep(INTERVALLE_MISEAJOUR_BARRE_ETAT);}catch (InterruptedException e){e.printStackTrace();};
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stop();
    }
    
    /**
     * service de localisation
     */
    
    final ServiceConnection connLocalisation = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName name)
        {
            Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
            // Clearing the binder means stop() will not try to unbind a lost connection.
            serviceLocalisation = null;
        }
        
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
            serviceLocalisation = (LocalisationService.LocalisationBinder) service;
        }
    };
    
    private void connectLocalisationService()


    {
        try
        {
            // On essaie de bind le service.
            Intent intentServiceLoc = new Intent(getApplicationContext(), LocalisationService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; a false result means no
            // connection will be delivered.
            boolean bindOk = getApplicationContext().bindService(intentServiceLoc, connLocalisation, Context.BIND_AUTO_CREATE);
            
            if (!bindOk)
            {
                Log.e(LOGCAT_TAG, "Impossible de bind le service.");
            }
        }
        catch (Exception e)
        {
            Log.e(LOGCAT_TAG, "Impossible de bind le service.", e);
        }
    }
}

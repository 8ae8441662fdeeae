/*
 * Sets up process-wide state when the process starts and gives static access to it. onCreate
 * stores the application context, initialises the map graphics factory and the crash handler, and
 * then tracks the current activity through lifecycle callbacks. After that it starts the
 * background services that the configuration enables. getActivity reads the tracked activity and
 * relancer uses the stored context, so both depend on onCreate having run first.
 */
package com.normetec.prismandroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.normetec.prismandroid.service.bluetoothgps.ExternalGpsProvider;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.stacktraces.ExceptionHandler;
import com.normetec.prismandroid.vue.PrismAndroidActivity;

/**
 * Application PRISM : contexte global, activite au premier plan, redemarrage, et lancement des
 * services qui doivent tourner des le demarrage (capture des plantages, interface Scoop, GPS
 * Bluetooth).
 */
public class PrismApplication extends Application {
	private static final String LOGCAT_TAG = "PrismApplication";

	private static Context context;
	/**
	 * Updated on every create and resume, and cleared only when that same activity is destroyed,
	 * so it can still point at a paused or stopped activity.
	 */
	private static Activity activiteCourante;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Mapsforge needs its graphic factory created from the application before any map view or
		// bitmap is built.
		org.mapsforge.map.android.graphics.AndroidGraphicFactory.createInstance(this);
		ExceptionHandler.register(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activiteCourante = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				activiteCourante = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// The identity check keeps a newer activity, created or resumed before the old one
				// is destroyed, from being cleared.
				if (activiteCourante == activity) {
					activiteCourante = null;
				}
			}
		});
		// Both services share one try block: if starting Scoop throws, the Bluetooth GPS start is
		// skipped too, and the error is only logged so the application still comes up.
		try {
			if (ConfigurationControleurFactory.getInstance().isScoopActive()) {
				startForegroundService(new Intent(this, ScoopService.class));
			}
			if (ConfigurationControleurFactory.getInstance().isGpsBluetoothUtilise()) {
				ExternalGpsProvider.getInstance().start();
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "Erreur au lancement des services", e);
		}
	}

	/**
	 * Contexte de l'application, null avant onCreate.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Retourne ctx s'il est une activite, sinon l'activite au premier plan, sinon l'activite
	 * principale.
	 */
	public static Activity getActivity(Context ctx) {
		if (ctx instanceof Activity) {
			return (Activity) ctx;
		}
		if (activiteCourante != null) {
			return activiteCourante;
		}
		// Reached when no activity has been tracked yet or the last tracked one was destroyed.
		return PrismAndroidActivity.getInstance();
	}

	/**
	 * Relance l'application : programme l'ouverture de l'activite de lancement puis termine le
	 * processus. Peut etre appele depuis n'importe quel thread.
	 */
	public static void relancer() {
		// Posting to the main looper lets any thread call this; the restart runs later, after
		// relancer has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (intent != null) {
					// NEW_TASK is needed because the intent is started from the application
					// context, and CLEAR_TASK drops the old back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// CANCEL_CURRENT replaces any restart still pending with request code 0, and
					// IMMUTABLE stops the receiver from altering the intent.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The alarm is set 500 ms ahead in wall-clock time, which leaves room for the
					// process to be killed below before the launch activity opens.
					alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
				}
				Log.d(LOGCAT_TAG, "Relance de l'application");
				// Killing the process drops all static state, so the relaunch goes through a fresh
				// onCreate; without a launch intent the process still dies, with no relaunch.
				Process.killProcess(Process.myPid());
			}
		});
	}
}

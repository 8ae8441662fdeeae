/*
 * Binds each subclass screen to LocalisationService while the screen is in the foreground.
 * onResume binds through the application context. The connection then stores the binder and calls
 * onResumeAfterConnect. onPause unbinds, clears the binder and calls onPauseAfterDisconnect.
 * Subclasses should use localisationService only between those two hooks, because it is null
 * outside them and after an unexpected disconnect.
 */
package com.normetec.prismandroid.vue.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.normetec.prismandroid.service.localisation.LocalisationService;

/**
 * Écran lié au service de localisation tant qu'il est au premier plan : onResumeAfterConnect une
 * fois le service connecté, onPauseAfterDisconnect une fois délié.
 */
public abstract class ActivityLocalisation extends Activity {

	private static final String LOGCAT_TAG = "ActivityLocalisation";

	protected LocalisationService.LocalisationBinder localisationService;
	/**
	 * True only while a bind request has succeeded and has not yet been undone; it guards
	 * unbindService, which throws IllegalArgumentException for a connection that is not bound.
	 */
	private boolean lie;

	private final ServiceConnection connexion = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			localisationService = (LocalisationService.LocalisationBinder) binder;
			onResumeAfterConnect();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			localisationService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if needed, and the connection callback arrives later
		// on the main thread.
		lie = getApplicationContext().bindService(new Intent(this, LocalisationService.class), connexion, Context.BIND_AUTO_CREATE);
		if (!lie) {
			Log.e(LOGCAT_TAG, "Impossible de lier le service de localisation");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lie) {
			getApplicationContext().unbindService(connexion);
			lie = false;
			localisationService = null;
		}
		// Called whether or not binding succeeded, so subclasses always get their pause hook.
		onPauseAfterDisconnect();
	}

	@Override
	public void onBackPressed() {
		// Inside a parent activity, back is handed to the parent rather than finishing only this
		// child.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			finish();
		}
	}

	protected abstract void onResumeAfterConnect();

	protected abstract void onPauseAfterDisconnect();
}

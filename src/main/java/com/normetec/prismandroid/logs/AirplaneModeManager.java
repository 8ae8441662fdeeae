package com.normetec.prismandroid.logs;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Mode avion : lecture de son etat et ouverture de l'ecran des reglages pour le desactiver (une
 * application ne peut plus le changer elle-meme).
 */
public class AirplaneModeManager {

	public static boolean isAirplaneModeOn(Context ctx) {
		// A missing setting reads as 0 (off); any non-zero value counts as on.
		return Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static void desactivateAirPlaneMode(Context ctx) {
		// NEW_TASK is needed because ctx may be the application context rather than an activity.
		ctx.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Trace du mode avion actif dans les rapports d'erreur. */
	public static class AirplaneModeActivatedException extends Exception {
		private static final long serialVersionUID = 1L;

		public AirplaneModeActivatedException() {
			super("Mode avion actif");
		}
	}
}

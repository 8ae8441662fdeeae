package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Message bref affiché près d'une vue.
 */
public class AfficheMessage {

	private static final int DUREE_DEFAUT = 2000;

	public static void affiche(Context c, View ancre, String texte) {
		affiche(c, ancre, texte, DUREE_DEFAUT);
	}

	/**
	 * Affiche le texte au dessus de la vue (au centre sans vue) pendant la durée donnée (ms).
	 */
	public static void affiche(final Context c, final View ancre, final String texte, final int dureeMs) {
		// Posted to the main thread so the method can be called from any thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			// LENGTH_LONG is only the upper bound; the delayed cancel below cuts the toast at
			// dureeMs.
			final Toast toast = Toast.makeText(c.getApplicationContext(), texte, Toast.LENGTH_LONG);
			if (ancre != null && ancre.isShown()) {
				int[] position = new int[2];
				ancre.getLocationOnScreen(position);
				// Placed one anchor height above the anchor's top, clamped at 0 for an anchor near
				// the top of the screen.
				toast.setGravity(Gravity.TOP | Gravity.START, position[0], Math.max(0, position[1] - ancre.getHeight()));
			} else {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
			new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, dureeMs);
		});
	}
}

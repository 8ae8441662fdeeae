/*
 * Long-press handler for the main activity: it clears stored GPS position captures and refreshes
 * the activity's capture label, and in demo GPS mode, when peutSaisirEnRoulant is false, it also
 * opens the mock position chooser.
 */
package com.normetec.prismandroid.vue;

import android.view.View;

import com.normetec.prismandroid.mockgps.PrismMockProvider;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

class CaptureLongClickListener implements View.OnLongClickListener {

	
	final PrismAndroidActivity activity; 
	
	CaptureLongClickListener(PrismAndroidActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View arg0) {
		PrismUtils.supprimerCapturesPositionGPS();
		activity.miseAJourLibelleCaptureGPS();
		if (ConfigurationControleurFactory.getInstance().isDemoGpsMode() && !PrismUtils.peutSaisirEnRoulant()) {
			PrismMockProvider.getInstance().afficherChoixPosition(activity);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}

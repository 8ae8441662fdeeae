package com.normetec.prismandroid.service.scoop;

import android.content.Context;

import com.normetec.prismandroid.vue.MiseAJourLocalisationTempReel;

/**
 * Mise à jour de la localisation temps réel pour le service SCOOP.
 */
public class MiseAJourLocalisationScoop extends MiseAJourLocalisationTempReel {

	public MiseAJourLocalisationScoop(Context context) {
		// All behaviour is inherited unchanged.
		super(context);
	}
}

/*
 * Dialog button listener that calls prepareExit on the main activity it was built with, whichever
 * button was pressed.
 */
package com.normetec.prismandroid.vue;

import android.content.DialogInterface;

class PrismExitListener implements DialogInterface.OnClickListener {

	final PrismAndroidActivity activity; 
	
	PrismExitListener(PrismAndroidActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.prepareExit();
	}
}

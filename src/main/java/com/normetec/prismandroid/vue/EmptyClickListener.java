/*
 * Click listener whose onClick does nothing; setting it on a view makes that view clickable while
 * taps have no effect.
 */
package com.normetec.prismandroid.vue;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

	final PrismAndroidActivity activity; 
	
	EmptyClickListener(PrismAndroidActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    
	}

}

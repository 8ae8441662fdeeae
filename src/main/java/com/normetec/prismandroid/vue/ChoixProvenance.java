package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * Demande la provenance de l'information parmi celles de la configuration ; le choix appelle
 * {@link #action(String)}, l'abandon l'appelle avec "".
 */
public abstract class ChoixProvenance {

	public ChoixProvenance(Activity activity) {
		final String[] provenances = ConfigurationControleurFactory.getInstance().getProvenanceInformation();
		// The dialog is built on the parent activity when this one sits inside a tab.
		AlertDialog.Builder b = new AlertDialog.Builder(activity.getParent() != null ? activity.getParent() : activity);
		b.setTitle(R.string.titreProvenanceInformation);
		b.setItems(provenances, (dialog, which) -> action(provenances[which]));
		// Cancelling still calls action, with "", so the caller can go on without a provenance.
		b.setOnCancelListener(dialog -> action(""));
		PrismUtils.afficherDialog(b);
	}

	public abstract void action(String provenance);
}

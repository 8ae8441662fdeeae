/*
 * As soon as a subclass is constructed, a dialog shows a date picker above a 24-hour time picker.
 * Confirming hands the chosen moment to the subclass's action, and cancelling calls nothing.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.neogls.prismandroid.R;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.Calendar;

/**
 * Demande une date et une heure (maintenant par défaut) ; la validation appelle
 * {@link #action(Calendar)}.
 */
public abstract class ChoixDateHeure {

	public ChoixDateHeure(Activity activity) {
		// Inside a tab the dialog is built on the parent activity rather than on the embedded one.
		Activity hote = activity.getParent() != null ? activity.getParent() : activity;
		final DatePicker date = new DatePicker(hote);
		final TimePicker heure = new TimePicker(hote);
		heure.setIs24HourView(true);
		LinearLayout vue = new LinearLayout(hote);
		vue.setOrientation(LinearLayout.VERTICAL);
		vue.addView(date);
		vue.addView(heure);
		AlertDialog.Builder b = new AlertDialog.Builder(hote);
		b.setView(vue);
		b.setPositiveButton(R.string.valider, (dialog, which) -> {
			Calendar cal = Calendar.getInstance();
			// Seconds and milliseconds are zeroed, so picking 14:05 gives exactly 14:05:00.000 on
			// the chosen day.
			cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), heure.getHour(), heure.getMinute(), 0);
			cal.set(Calendar.MILLISECOND, 0);
			action(cal);
		});
		b.setNegativeButton(R.string.cancel, null);
		PrismUtils.afficherDialog(hote, b);
	}

	public abstract void action(Calendar cal);
}

/*
 * Copies a day picked in a CalendarView into the manager's field through accesChamp, then calls
 * refilter on that manager.
 */
package com.normetec.prismandroid.vue.evenements.manager;

import android.widget.CalendarView;

/**
 * Listener pour les composants CalendarView
 * 
 */
class ComposantDateHeureManagerCalendarListener implements CalendarView.OnDateChangeListener {
	/**
	 * The manager whose field receives each selected year, month and day.
	 */
	final ComposantDateHeureManager manager;

	ComposantDateHeureManagerCalendarListener(ComposantDateHeureManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		ComposantDateHeureManager.accesChamp(manager).setAnnee(year);
		ComposantDateHeureManager.accesChamp(manager).setMois(month);
		ComposantDateHeureManager.accesChamp(manager).setJour(dayOfMonth);
		manager.refilter();

	}
}

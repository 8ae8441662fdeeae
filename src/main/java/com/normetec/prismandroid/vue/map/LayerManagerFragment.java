/*
 * Shows a list dialog of the base map choices. The tapped entry's position, 0 to 3 in FONDS order,
 * is passed to activity.setBaseLayer, so reordering FONDS changes which layer each label selects.
 */
package com.normetec.prismandroid.vue.map;

import android.app.AlertDialog;

/**
 * Choix du fond de carte : carte locale, OpenStreetMap, plan WMS ou orthophotos.
 */
public class LayerManagerFragment {

	private static final String[] FONDS = { "Carte locale", "OpenStreetMap", "Plan", "Orthophotos" };

	private final PrismMapsActivity activity;

	private final LayerManager layerManager;

	public LayerManagerFragment(PrismMapsActivity activity, LayerManager layerManager) {
		this.activity = activity;
		this.layerManager = layerManager;
	}

	public void showDialog() {
		new AlertDialog.Builder(activity).setTitle("Fond de carte").setItems(FONDS, (dialog, which) -> activity.setBaseLayer(which))
				.show();
	}
}

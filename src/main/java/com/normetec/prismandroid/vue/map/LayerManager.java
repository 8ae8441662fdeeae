package com.normetec.prismandroid.vue.map;

import org.mapsforge.map.layer.Layer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calques de la carte que l'utilisateur peut afficher ou masquer, par nom, dans l'ordre d'ajout.
 */
public class LayerManager {

	private final Map<String, Layer> layers = new LinkedHashMap<>();

	public void addLayer(String name, Layer layer) {
		// Reusing a name replaces the layer but keeps its original position.
		layers.put(name, layer);
	}

	public Map<String, Layer> getLayers() {
		return layers;
	}
}

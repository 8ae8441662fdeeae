package com.normetec.prismandroid.vue.map;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.download.tilesource.AbstractTileSource;
import org.mapsforge.map.layer.download.tilesource.OpenStreetMapMapnik;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Tuiles d'un serveur WMS (requête GetMap en EPSG:3857, une image PNG transparente par tuile).
 * Adresse : https sur le port 443, http sur un autre port.
 */
public class WMSTileSource extends AbstractTileSource {

	/** Demi-étendue de la projection Web Mercator (mètres) */
	private static final double ETENDUE = 20037508.342789244;

	/**
	 * The base URL must end with '?' or '&', since the parameters are appended directly.
	 */
	private String baseUrl = "/wms?";

	private String layer;

	private List<String> param = new ArrayList<>();

	public WMSTileSource(String[] hostNames, int port) {
		super(hostNames, port);
	}

	/**
	 * @param baseUrl chemin et début de la requête, terminé par '?' ou '&amp;'
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	/**
	 * @param keyValue paramètres supplémentaires : clé, valeur, clé, valeur...
	 */
	public void setParam(List<String> keyValue) {
		this.param = keyValue;
	}

	@Override
	public URL getTileUrl(Tile tile) throws MalformedURLException {
		// Tile side in meters: the full 2 × 20037508 m width at zoom 0, half of it at zoom 1.
		double taille = 2 * ETENDUE / (1 << tile.zoomLevel);
		double minx = -ETENDUE + tile.tileX * taille;
		// Tile rows count from the top, so maxy decreases as tileY grows.
		double maxy = ETENDUE - tile.tileY * taille;
		StringBuilder sb = new StringBuilder(baseUrl);
		// BBOX order is minx, miny, maxx, maxy; zoom 1, tile (1,0) gives
		// 0,0,20037508.34,20037508.34.
		sb.append("SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=").append(layer).append("&STYLES=&SRS=EPSG:3857&BBOX=")
				.append(minx).append(',').append(maxy - taille).append(',').append(minx + taille).append(',').append(maxy)
				.append("&WIDTH=").append(tile.tileSize).append("&HEIGHT=").append(tile.tileSize)
				.append("&FORMAT=image/png&TRANSPARENT=TRUE");
		// A trailing key without a value is ignored.
		for (int i = 0; i + 1 < param.size(); i += 2) {
			sb.append('&').append(param.get(i)).append('=').append(param.get(i + 1));
		}
		// Only port 443 uses https.
		return new URL(port == 443 ? "https" : "http", getHostName(), port, sb.toString());
	}

	@Override
	public int getParallelRequestsLimit() {
		return 8;
	}

	/**
	 * The zoom range is the same as the OpenStreetMap Mapnik source.
	 */
	@Override
	public byte getZoomLevelMax() {
		return OpenStreetMapMapnik.INSTANCE.getZoomLevelMax();
	}

	@Override
	public byte getZoomLevelMin() {
		return OpenStreetMapMapnik.INSTANCE.getZoomLevelMin();
	}

	@Override
	public boolean hasAlpha() {
		// Matches TRANSPARENT=TRUE in the request.
		return true;
	}
}

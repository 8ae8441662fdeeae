/*
 * Draws the outlines of selected entities as WGS84 polylines. It also provides two static helpers
 * used by the other layers in the package: chemin projects longitude/latitude arrays to a
 * view-relative path, and versDouble widens float coordinates. setEntities stores the list and
 * requests a redraw; null clears the layer, because draw then returns at once.
 */
package symelin.layer;

import android.content.res.Resources;
import android.util.Log;

import symelin.entgeo.EntGeoSQL;

import java.util.List;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

/**
 * Calque du contour des entités sélectionnées (commune, axe recherchés), en WGS84.
 */
public class LinearLayer extends Layer {

	private final Paint paintStroke;

	private final GraphicFactory graphicFactory;

	private List<EntGeoSQL> entities;

	public LinearLayer(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		this.graphicFactory = graphicFactory;
	}

	/**
	 * @param entities entités à tracer, null pour effacer
	 */
	public void setEntities(List<EntGeoSQL> entities) {
		this.entities = entities;
		// Without this call the new selection would only appear after the next map move.
		requestRedraw();
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		// The local copy keeps one list for the loop even if setEntities runs during the draw.
		List<EntGeoSQL> liste = entities;
		if (liste == null) {
			return;
		}
		try {
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			for (EntGeoSQL e : liste) {
				canvas.drawPath(chemin(graphicFactory, e.getX(), e.getY(), mapSize, topLeftPoint), paintStroke);
			}
		} catch (Exception e) {
			Log.e("LinearLayer", "erreur affichage sélection", e);
		}
	}

	/**
	 * Tracé en pixels de la vue d'une polyligne WGS84
	 */
	static Path chemin(GraphicFactory graphicFactory, double[] lon, double[] lat, long mapSize, Point topLeftPoint) {
		// Each vertex is projected with Mercator at mapSize, then shifted by topLeftPoint so (0,0)
		// is the view's top-left corner. lat is indexed with the same i, so it must be at least as
		// long as lon. An empty array yields an empty path.
		Path path = graphicFactory.createPath();
		for (int i = 0; i < lon.length; i++) {
			float px = (float) (MercatorProjection.longitudeToPixelX(lon[i], mapSize) - topLeftPoint.x);
			float py = (float) (MercatorProjection.latitudeToPixelY(lat[i], mapSize) - topLeftPoint.y);
			// The first vertex starts the path and the others extend it, so a single vertex gives
			// a path with no segment.
			if (i == 0) {
				path.moveTo(px, py);
			} else {
				path.lineTo(px, py);
			}
		}
		return path;
	}

	/**
	 * Widens each element to double, keeping the length. A null array throws, which is why callers
	 * test getX() before calling.
	 */
	static double[] versDouble(float[] valeurs) {
		double[] d = new double[valeurs.length];
		for (int i = 0; i < valeurs.length; i++) {
			d[i] = valeurs[i];
		}
		return d;
	}
}

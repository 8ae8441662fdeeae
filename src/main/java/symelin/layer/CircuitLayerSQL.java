/*
 * Draws the patrol circuit sections, supplied as float WGS84 arrays through setTroncons, as
 * polylines with one stroke paint. Each redraw projects every section with LinearLayer's path
 * helper. The resources argument is not kept.
 */
package symelin.layer;

import android.content.res.Resources;
import android.util.Log;

import com.normetec.prismandroid.model.Troncon;

import java.util.List;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

/**
 * Calque des tronçons du circuit de patrouille (WGS84).
 */
public class CircuitLayerSQL extends Layer {

	private final Paint paintStroke;

	private final GraphicFactory graphicFactory;

	private List<Troncon> troncons;

	public CircuitLayerSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		this.graphicFactory = graphicFactory;
	}

	public void setTroncons(List<Troncon> troncons) {
		this.troncons = troncons;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		// The local copy keeps one list for the whole loop even if setTroncons runs during the
		// draw.
		List<Troncon> liste = troncons;
		if (liste == null) {
			return;
		}
		try {
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			for (Troncon t : liste) {
				// Sections without X coordinates are skipped rather than drawn as empty paths.
				if (t.getX() != null) {
					canvas.drawPath(LinearLayer.chemin(graphicFactory, LinearLayer.versDouble(t.getX()), LinearLayer.versDouble(t.getY()),
							mapSize, topLeftPoint), paintStroke);
				}
			}
		} catch (Exception e) {
			// An exception is logged and stops drawing for this frame.
			Log.e("CircuitLayerSQL", "erreur affichage circuit", e);
		}
	}
}

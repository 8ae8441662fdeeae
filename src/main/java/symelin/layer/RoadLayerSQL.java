/*
 * Draws each line entity of a table as an open path with the paint returned by getPaint.
 * Subclasses override getPaint to choose a paint per entity; the default is the layer's stroke
 * paint.
 */
package symelin.layer;

import android.content.res.Resources;

import symelin.entgeo.EntGeoSQL;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Point;

/**
 * Calque des lignes (routes) d'une table.
 */
public class RoadLayerSQL extends PrismLayerSQL {

	public RoadLayerSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		super(paintStroke, graphicFactory, resources);
	}

	/** Pinceau de l'entité */
	protected Paint getPaint(EntGeoSQL entite) {
		return paintStroke;
	}

	@Override
	protected void dessinerEntite(Canvas canvas, EntGeoSQL entite, Path path, long mapSize, Point topLeftPoint) {
		// The path is left open, unlike in the area layer, so no closing segment is added.
		canvas.drawPath(path, getPaint(entite));
	}
}

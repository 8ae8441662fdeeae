/*
 * Draws each area supplied by PrismLayerSQL as a closed path, fill first, then the stroke paint on
 * top so the outline stays visible.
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
 * Calque des surfaces d'une table : remplissage puis contour.
 */
public class PolygonLayerSQL extends PrismLayerSQL {

	private final Paint paintFill;

	public PolygonLayerSQL(Paint paintStroke, Paint paintFill, GraphicFactory graphicFactory, Resources resources) {
		super(paintStroke, graphicFactory, resources);
		this.paintFill = paintFill;
	}

	@Override
	protected void dessinerEntite(Canvas canvas, EntGeoSQL entite, Path path, long mapSize, Point topLeftPoint) {
		// Closing joins the last vertex to the first, so the outline has no gap.
		path.close();
		canvas.drawPath(path, paintFill);
		canvas.drawPath(path, paintStroke);
	}
}

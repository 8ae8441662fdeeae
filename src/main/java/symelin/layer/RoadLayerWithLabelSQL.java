/*
 * Draws lines like its parent and also writes each entity's label at its first coordinate, using
 * the stroke paint. Labels come only when the column set by setLabelName is returned by
 * getLabelColumn.
 */
package symelin.layer;

import android.content.res.Resources;

import symelin.entgeo.EntGeoSQL;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;

/**
 * Calque des lignes d'une table avec le libellé de chacune à sa position.
 */
public class RoadLayerWithLabelSQL extends RoadLayerSQL {

	private String labelName;

	public RoadLayerWithLabelSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		super(paintStroke, graphicFactory, resources);
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	@Override
	protected String getLabelColumn() {
		// Returning the column makes the base draw ask the table for labels; with null, no entity
		// has a label.
		return labelName;
	}

	@Override
	protected void dessinerEntite(Canvas canvas, EntGeoSQL entite, Path path, long mapSize, Point topLeftPoint) {
		// The line is drawn first so the label sits on top of it.
		super.dessinerEntite(canvas, entite, path, mapSize, topLeftPoint);
		if (entite.getLabel() != null) {
			// The entity's own first coordinate is projected directly as longitude/latitude,
			// without the UTM conversion applied to the path.
			int x = (int) (MercatorProjection.longitudeToPixelX(entite.getX()[0], mapSize) - topLeftPoint.x);
			int y = (int) (MercatorProjection.latitudeToPixelY(entite.getY()[0], mapSize) - topLeftPoint.y);
			canvas.drawText(entite.getLabel(), x, y, paintStroke);
		}
	}
}

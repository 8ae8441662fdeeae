/*
 * Draws the tour's checkpoints. Every coordinate of each zone gets a 10 px circle, with the
 * description beside the first one. A zone whose id appears in the identification controller's map
 * of validated zones is filled green; the others use the stroke paint. The validated map is read
 * again at each redraw, so a new validation shows on the next draw.
 */
package symelin.layer;

import android.content.res.Resources;
import android.util.Log;

import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;

import java.util.List;
import java.util.Map;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

/**
 * Calque des points de passage de la tournée, avec leur description ; les points validés sont en
 * vert.
 */
public class PointPassageLayer extends Layer {

	private final Paint paintStroke;

	private final Paint paintValide;

	private List<ZoneSensible> pointsPassage;

	public PointPassageLayer(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		// A fresh paint, so the green fill does not change the stroke paint.
		this.paintValide = graphicFactory.createPaint();
		this.paintValide.setColor(Color.GREEN);
		this.paintValide.setStyle(Style.FILL);
	}

	public void setPointsPassage(List<ZoneSensible> pointsPassage) {
		this.pointsPassage = pointsPassage;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		List<ZoneSensible> liste = pointsPassage;
		if (liste == null) {
			return;
		}
		try {
			Map<String, Long> valides = IdentificationControleurFactory.getInstance().getMapZonesSensiblesValidees();
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			for (ZoneSensible z : liste) {
				if (z.getX() == null) {
					continue;
				}
				// When the validated map is null, no zone is drawn green.
				Paint paint = valides != null && valides.containsKey(z.getId()) ? paintValide : paintStroke;
				// Each vertex gets its own circle. z.getY() is indexed with the same i, so it must
				// be at least as long as z.getX().
				for (int i = 0; i < z.getX().length; i++) {
					int x = (int) (MercatorProjection.longitudeToPixelX(z.getX()[i], mapSize) - topLeftPoint.x);
					int y = (int) (MercatorProjection.latitudeToPixelY(z.getY()[i], mapSize) - topLeftPoint.y);
					canvas.drawCircle(x, y, 10, paint);
					// Only the first vertex carries the description, 12 px to the right, always
					// drawn with paintStroke whatever the circle colour.
					if (i == 0 && z.getDescription() != null) {
						canvas.drawText(z.getDescription(), x + 12, y, paintStroke);
					}
				}
			}
		} catch (Exception e) {
			Log.e("PointPassageLayer", "erreur affichage points de passage", e);
		}
	}
}

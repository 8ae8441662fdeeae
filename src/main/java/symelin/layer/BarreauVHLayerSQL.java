/*
 * Draws winter-viability road segments fetched from the barreau manager on each redraw, one path
 * per segment. Each path gets an optional outline pass first, then a colour chosen from the
 * segment's traffic condition code. The constructor builds one paint per condition code by copying
 * the base stroke paint and changing only its colour. Nothing is drawn until setBarreauManager has
 * been called. Float coordinates are widened and projected through LinearLayer's path helper.
 */
package symelin.layer;

import android.content.res.Resources;
import android.util.Log;

import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismcentral.beans.BarreauVH;
import com.neogls.prismandroid.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

/**
 * Calque des barreaux de viabilité hivernale, colorés selon leur condition de circulation
 * (C0 à C4, NR) sur un contour gris.
 */
public class BarreauVHLayerSQL extends Layer {

	private final Paint paintStroke;

	private final GraphicFactory graphicFactory;

	private Paint paintContour;

	private IBarreauManager barreauManager;

	/** Pinceau de chaque condition de circulation */
	private final Map<String, Paint> paintsCch = new HashMap<>();

	public BarreauVHLayerSQL(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		this.graphicFactory = graphicFactory;
		// The two arrays are paired by index, so "NR" gets the light grey colour; they must keep
		// the same length.
		String[] cchs = { "C0", "C1", "C2", "C3", "C4", "NR" };
		int[] couleurs = { R.color.vh_c0, R.color.vh_c1, R.color.vh_c2, R.color.vh_c3, R.color.vh_c4, R.color.gris_clair };
		for (int i = 0; i < cchs.length; i++) {
			// Starting from the stroke paint gives each condition paint the same width and style,
			// with only the colour differing.
			Paint p = graphicFactory.createPaint(paintStroke);
			p.setColor(resources.getColor(couleurs[i]));
			paintsCch.put(cchs[i], p);
		}
	}

	public void setPaintContour(Paint paintContour) {
		this.paintContour = paintContour;
	}

	public void setBarreauManager(IBarreauManager barreauManager) {
		this.barreauManager = barreauManager;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (barreauManager == null) {
			return;
		}
		try {
			List<BarreauVH> barreaux = barreauManager.getBarreauxVH();
			if (barreaux == null) {
				return;
			}
			// Full map width in pixels at this zoom; the Mercator projection uses it to turn
			// degrees into pixels.
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			for (BarreauVH b : barreaux) {
				// Segments with no X coordinates have no geometry and are skipped.
				if (b.getX() == null) {
					continue;
				}
				Path path = LinearLayer.chemin(graphicFactory, LinearLayer.versDouble(b.getX()), LinearLayer.versDouble(b.getY()), mapSize,
						topLeftPoint);
				// The outline is drawn first so the coloured stroke is painted over it.
				if (paintContour != null) {
					canvas.drawPath(path, paintContour);
				}
				// An unknown or null condition code finds no entry in the map and falls back to
				// the base stroke paint.
				Paint paint = paintsCch.get(b.getCch());
				canvas.drawPath(path, paint != null ? paint : paintStroke);
			}
		} catch (Exception e) {
			// Any failure is logged and ends drawing for this frame, so segments after the failing
			// one are not drawn.
			Log.e("BarreauVHLayerSQL", "erreur affichage barreaux", e);
		}
	}
}

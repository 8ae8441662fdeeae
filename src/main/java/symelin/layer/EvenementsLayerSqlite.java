/*
 * Draws events stored in a SQLite database. On each redraw it queries every event that has at
 * least one location inside the visible box, returning all of that event's locations ordered by
 * event and index. Consecutive rows are grouped by event id, and each group goes to dessiner.
 * dessiner draws a polyline when there are several points, then a circle at the first point with
 * the event code beside it. The constructor sets the given paint to red, a 6 px stroke and text
 * size 30, which changes the caller's Paint object too.
 */
package symelin.layer;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.IMapViewPosition;

/**
 * Calque des événements de la base des événements (positions WGS84) : un rond et le code pour un
 * événement ponctuel, le tracé pour un événement linéaire.
 */
public class EvenementsLayerSqlite extends Layer {

	private static final String LOGCAT_TAG = "EvenementsLayer";

	/** Événements ayant une position dans la vue, avec toutes leurs positions dans l'ordre */
	private static final String SQL_EVENEMENTS = "SELECT e._id, e.code_evenement, l.x, l.y FROM evenement e, localisation l"
			+ " WHERE l.id_evenement = e._id AND e._id IN (SELECT id_evenement FROM localisation"
			+ " WHERE x BETWEEN ? AND ? AND y BETWEEN ? AND ?) ORDER BY e._id, l.indice";

	private final Paint paintStroke;

	private final GraphicFactory graphicFactory;

	private Activity context;

	private SQLiteDatabase dbEvent;

	private MapView mapView;

	private IMapViewPosition mapViewPosition;

	public EvenementsLayerSqlite(Paint paintStroke, GraphicFactory graphicFactory, Resources resources) {
		this.paintStroke = paintStroke;
		// These setters act on the Paint passed in, not on a copy.
		this.paintStroke.setColor(Color.RED);
		this.paintStroke.setStrokeWidth(6);
		this.paintStroke.setStyle(Style.STROKE);
		this.paintStroke.setTextSize(30);
		this.graphicFactory = graphicFactory;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setDbEvent(SQLiteDatabase dbEvent) {
		this.dbEvent = dbEvent;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapViewPosition(IMapViewPosition mapViewPosition) {
		this.mapViewPosition = mapViewPosition;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (dbEvent == null) {
			return;
		}
		try {
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			// The bind order matches the placeholders: x between the min and max longitude, then y
			// between the min and max latitude.
			Cursor c = dbEvent.rawQuery(SQL_EVENEMENTS, new String[] { String.valueOf(boundingBox.minLongitude),
					String.valueOf(boundingBox.maxLongitude), String.valueOf(boundingBox.minLatitude), String.valueOf(boundingBox.maxLatitude) });
			// An id of -1 means no event has been read yet; points holds the rows of the current
			// event until the id changes.
			long id = -1;
			String code = null;
			List<double[]> points = new ArrayList<>();
			while (c.moveToNext()) {
				// A new id means the previous event is complete, so it is drawn before collecting
				// the new one. For rows (5,a),(5,b),(7,c), event 5 is drawn with two points when
				// row 7 arrives.
				if (c.getLong(0) != id && !points.isEmpty()) {
					dessiner(canvas, code, points, mapSize, topLeftPoint);
					points.clear();
				}
				id = c.getLong(0);
				code = c.getString(1);
				points.add(new double[] { c.getDouble(2), c.getDouble(3) });
			}
			c.close();
			// The last event never sees an id change, so it is drawn after the loop.
			if (!points.isEmpty()) {
				dessiner(canvas, code, points, mapSize, topLeftPoint);
			}
		} catch (Exception e) {
			Log.e(LOGCAT_TAG, "erreur affichage événements", e);
		}
	}

	/**
	 * Splits the {lon, lat} pairs into parallel arrays for LinearLayer.chemin. Both callers pass a
	 * non-empty list, which lon[0] relies on.
	 */
	private void dessiner(Canvas canvas, String code, List<double[]> points, long mapSize, Point topLeftPoint) {
		double[] lon = new double[points.size()];
		double[] lat = new double[points.size()];
		for (int i = 0; i < lon.length; i++) {
			lon[i] = points.get(i)[0];
			lat[i] = points.get(i)[1];
		}
		// A single point gives no line, only the marker below.
		if (lon.length > 1) {
			canvas.drawPath(LinearLayer.chemin(graphicFactory, lon, lat, mapSize, topLeftPoint), paintStroke);
		}
		// View position of the first point: its world pixel minus the view's top-left pixel.
		int x = (int) (MercatorProjection.longitudeToPixelX(lon[0], mapSize) - topLeftPoint.x);
		int y = (int) (MercatorProjection.latitudeToPixelY(lat[0], mapSize) - topLeftPoint.y);
		canvas.drawCircle(x, y, 10, paintStroke);
		if (code != null) {
			// The code is placed 12 px right of the centre, just past the 10 px circle radius.
			canvas.drawText(code, x + 12, y, paintStroke);
		}
	}
}

/*
 * Draws the point entities of a table, starting at the zoom level set by setZoomLevelShow. For
 * each entity inside the visible box it draws the label centred below, a 6 px circle, and the
 * icon, if any, centred above. The table, label column and icon are supplied through setters; with
 * no table nothing is drawn.
 */
package symelin.layer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import symelin.donctr.IFichierDonContSql;
import symelin.entgeo.EntGeoSQL;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidBitmap;
import org.mapsforge.map.layer.Layer;

/**
 * Calque des points d'une table (bornes PR) : un rond, le libellé dessous et l'icône éventuelle
 * au-dessus, à partir d'un niveau de zoom.
 */
public class PointLayer extends Layer {

	private static final String TAG = "PointLayer";

	private final Paint paintStroke;

	private Activity context;

	private IFichierDonContSql fDonCont;

	private String labelName;

	/**
	 * Defaults to 0, so without setZoomLevelShow the points show at every zoom.
	 */
	private byte zoomLevelShow;

	private Bitmap icon;

	public PointLayer(Paint paintStroke) {
		this.paintStroke = paintStroke;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setfCont(IFichierDonContSql fCont) {
		this.fDonCont = fCont;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setZoomLevelShow(byte zoomLevel) {
		this.zoomLevelShow = zoomLevel;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		IFichierDonContSql table = this.fDonCont;
		// Below the threshold the points are hidden. For example, with a threshold of 14 they show
		// at zoom 14 and above.
		if (table == null || zoomLevel < zoomLevelShow) {
			return;
		}
		try {
			long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
			// The box is passed as min lon, min lat, max lon, max lat. SRID 4326 is requested when
			// the table is UTM and -1 otherwise, and labelName selects the label column.
			for (EntGeoSQL e : table.getEntitesInBBox(boundingBox.minLongitude, boundingBox.minLatitude, boundingBox.maxLongitude,
					boundingBox.maxLatitude, table.estProjectionUTM() ? 4326 : -1, labelName)) {
				// Only the first coordinate of each entity is used as its position.
				int x = (int) (MercatorProjection.longitudeToPixelX(e.getX()[0], mapSize) - topLeftPoint.x);
				int y = (int) (MercatorProjection.latitudeToPixelY(e.getY()[0], mapSize) - topLeftPoint.y);
				if (e.getLabel() != null) {
					// Shifting x left by half the text width centres the label; moving y down by
					// the text height plus 4 px places it below the circle.
					canvas.drawText(e.getLabel(), x - paintStroke.getTextWidth(e.getLabel()) / 2, y + paintStroke.getTextHeight(e.getLabel()) + 4,
							paintStroke);
				}
				canvas.drawCircle(x, y, 6, paintStroke);
				if (icon != null) {
					// The bitmap is wrapped on every draw and placed with its centre above the
					// point and its bottom edge 10 px above it.
					canvas.drawBitmap(new AndroidBitmap(icon), x - icon.getWidth() / 2, y - icon.getHeight() - 10);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "erreur affichage carto", e);
		}
	}
}

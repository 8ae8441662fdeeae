/*
 * Draws the marker's bitmap rotated by a heading set from outside. setHeading and draw are
 * synchronized on the marker, so a heading change cannot interleave with a draw in progress.
 */
package com.normetec.prismandroid.vue.map;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Marqueur dont l'icône est tournée du cap du véhicule.
 */
public class RotateMarker extends Marker {

	private float heading;

	public RotateMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
		super(latLong, bitmap, horizontalOffset, verticalOffset);
	}

	/**
	 * @param degrees cap en degrés depuis le nord, sens horaire
	 */
	public synchronized void setHeading(float degrees) {
		this.heading = degrees;
	}

	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		// Without a position or a bitmap there is nothing to place, so nothing is drawn.
		if (getLatLong() == null || getBitmap() == null) {
			return;
		}
		// The position becomes pixels at this zoom level, relative to the visible area's top-left
		// corner, shifted by the marker offsets.
		long mapSize = MercatorProjection.getMapSize(zoomLevel, this.displayModel.getTileSize());
		double x = MercatorProjection.longitudeToPixelX(getLatLong().longitude, mapSize) - topLeftPoint.x + getHorizontalOffset();
		double y = MercatorProjection.latitudeToPixelY(getLatLong().latitude, mapSize) - topLeftPoint.y + getVerticalOffset();
		float demiLargeur = getBitmap().getWidth() / 2f;
		float demiHauteur = getBitmap().getHeight() / 2f;
		Matrix matrix = AndroidGraphicFactory.INSTANCE.createMatrix();
		// Translating by half the bitmap size centres it on the point: a 32x32 bitmap starts at
		// (x-16, y-16).
		matrix.translate((float) x - demiLargeur, (float) y - demiHauteur);
		// The rotation pivots on the bitmap's own centre (16,16 in that example), so the icon
		// turns in place. The heading is converted from degrees to radians first.
		matrix.rotate((float) Math.toRadians(heading), demiLargeur, demiHauteur);
		canvas.drawBitmap(getBitmap(), matrix);
	}
}

package com.normetec.prismandroid.vue.map;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Outils de dessin de la carte.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Pinceau de la couleur, de l'épaisseur et du style donnés, en pointillés si dashIntervals
	 * n'est pas null.
	 */
	public static Paint createPaint(int color, int strokeWidth, Style style, float[] dashIntervals) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		// The int width is passed on as a float.
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		// A null array leaves a solid line.
		if (dashIntervals != null) {
			paint.setDashPathEffect(dashIntervals);
		}
		return paint;
	}
}

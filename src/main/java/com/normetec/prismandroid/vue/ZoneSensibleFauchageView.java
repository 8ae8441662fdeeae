package com.normetec.prismandroid.vue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Barre des zones sensibles de fauchage : le dessin de {@link ZoneSensibleView} et le libellé de
 * la zone.
 */
public class ZoneSensibleFauchageView extends View {

	/**
	 * Une zone d'un côté de la route, avec son libellé.
	 */
	public class ZoneSensibleFauchageInfo {
		public int startDistance;
		public int endDistance;
		public int color = ZoneSensibleView.ZONE_GRISE;
		public String libelle;
	}

	private List<ZoneSensibleFauchageInfo> zones;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZoneSensibleFauchageView(Context context) {
		super(context);
	}

	public ZoneSensibleFauchageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param zones
	 *            indice 0 : côté gauche, indice 1 : côté droit
	 */
	public void updateView(List<ZoneSensibleFauchageInfo> zones) {
		this.zones = zones;
		invalidate();
	}

	/**
	 * Remet les deux côtés en gris (aucune zone).
	 */
	public void initView() {
		this.zones = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The scale is at least 500 m and grows to the farthest zone end, so every zone fits in
		// the bar.
		int echelle = ZoneSensibleView.DISTANCE_AFFICHEE_MIN;
		if (zones != null) {
			for (ZoneSensibleFauchageInfo z : zones) {
				echelle = Math.max(echelle, z.endDistance);
			}
		}
		for (int cote = 0; cote < 2; cote++) {
			// A list with fewer than two entries leaves the missing side drawn grey.
			ZoneSensibleFauchageInfo z = (zones != null && zones.size() > cote) ? zones.get(cote) : new ZoneSensibleFauchageInfo();
			ZoneSensibleView.dessinerZone(this, canvas, paint, cote, echelle, z.startDistance, z.endDistance, z.color,
					z.libelle);
		}
	}
}

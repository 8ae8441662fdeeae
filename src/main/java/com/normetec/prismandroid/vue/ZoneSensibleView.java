package com.normetec.prismandroid.vue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.neogls.prismandroid.R;

import java.util.List;

/**
 * Barre des zones sensibles devant le véhicule : deux voies (gauche, droite), le véhicule en bas,
 * la route vers le haut. Une zone est une bande colorée de startDistance à endDistance mètres
 * devant le véhicule (un début négatif : le véhicule est déjà dedans).
 */
public class ZoneSensibleView extends View {

	/** Couleur d'un côté sans zone sensible. */
	public static final int ZONE_GRISE = Color.LTGRAY;

	/** Couleur de la route hors zone. */
	static final int COULEUR_ROUTE = Color.DKGRAY;

	/** Distance minimale (en mètres) représentée par la hauteur de la barre. */
	static final int DISTANCE_AFFICHEE_MIN = 500;

	/**
	 * Une zone d'un côté de la route.
	 */
	public class ZoneSensibleInfo {
		public int startDistance;
		public int endDistance;
		public int color = ZONE_GRISE;
	}

	private List<ZoneSensibleInfo> zones;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ZoneSensibleView(Context context) {
		super(context);
	}

	public ZoneSensibleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param zones
	 *            indice 0 : côté gauche, indice 1 : côté droit
	 */
	public void updateView(List<ZoneSensibleInfo> zones) {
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
		// The scale grows to the farthest end, so every band fits. For example, ends of 300 and
		// 800 give 800 m over the full height.
		int echelle = DISTANCE_AFFICHEE_MIN;
		if (zones != null) {
			for (ZoneSensibleInfo z : zones) {
				echelle = Math.max(echelle, z.endDistance);
			}
		}
		for (int cote = 0; cote < 2; cote++) {
			// A null list or a missing side falls back to a default entry, which is grey.
			ZoneSensibleInfo z = (zones != null && zones.size() > cote) ? zones.get(cote) : new ZoneSensibleInfo();
			dessinerZone(this, canvas, paint, cote, echelle, z.startDistance, z.endDistance, z.color, null);
		}
	}

	/**
	 * Dessine un côté de la barre (partagé avec {@link ZoneSensibleFauchageView}).
	 * 
	 * @param cote
	 *            0 : gauche, 1 : droite
	 * @param echelle
	 *            distance en mètres représentée par la hauteur de la vue
	 */
	static void dessinerZone(View vue, Canvas canvas, Paint paint, int cote, int echelle, int debut, int fin,
			int couleur, String libelle) {
		// Each side is half the width, rounded down; an odd width leaves the last pixel column
		// undrawn.
		int largeur = vue.getWidth() / 2;
		int hauteur = vue.getHeight();
		int gauche = cote * largeur;
		paint.setStyle(Paint.Style.FILL);
		// The grey colour alone marks a side with no zone; it is drawn plain, with no road or
		// text.
		if (couleur == ZONE_GRISE) {
			paint.setColor(ZONE_GRISE);
			canvas.drawRect(gauche, 0, gauche + largeur, hauteur, paint);
			return;
		}
		// Road over the whole side first, then the band on top. Negative distances are clamped to
		// 0, so a zone already entered starts at the bottom edge. With 400 px and a scale of 800
		// m, a zone from 200 to 300 m spans y 300 down to 250.
		paint.setColor(COULEUR_ROUTE);
		canvas.drawRect(gauche, 0, gauche + largeur, hauteur, paint);
		// Le véhicule est en bas : 0 m en bas de la vue, echelle mètres en haut.
		float yDebut = hauteur - hauteur * (float) Math.max(debut, 0) / echelle;
		float yFin = hauteur - hauteur * (float) Math.max(fin, 0) / echelle;
		paint.setColor(couleur);
		canvas.drawRect(gauche, yFin, gauche + largeur, yDebut, paint);

		String metres = vue.getContext().getString(R.string.unitemetres);
		paint.setColor(Color.WHITE);
		// Starts at one eighth of the half width, never under 12 px. For example, a 200 px half
		// gives 25 px.
		paint.setTextSize(Math.max(12, largeur / 8f));
		float x = gauche + largeur / 10f;
		// La taille est réduite pour que le plus long texte tienne dans la moitié, marges comprises.
		float plusLong = Math.max(paint.measureText(fin + metres), Math.max(paint.measureText(debut + metres),
				libelle == null ? 0 : paint.measureText(libelle)));
		// The divisor is never zero because the distance text always has a digit. A longest text
		// of 250 px at 25 px becomes 25 × 160 / 250 = 16 px; min keeps it from growing.
		paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * largeur * 0.8f / plusLong));
		// Une ligne chacun, de haut en bas : la fin, le libellé, le début ; la dernière ligne reste
		// au-dessus du bas de la vue.
		int lignes = 1 + (libelle != null ? 1 : 0) + (debut > 0 ? 1 : 0);
		float bas = hauteur - paint.descent();
		// The first line sits just below the band's far end but not above the top. It is also high
		// enough that the remaining lines still fit above the bottom.
		float y = Math.min(Math.max(yFin + paint.getTextSize(), paint.getTextSize()), bas - (lignes - 1) * paint.getTextSize());
		canvas.drawText(fin + metres, x, y, paint);
		if (libelle != null) {
			y += paint.getTextSize();
			canvas.drawText(libelle, x, y, paint);
		}
		// The start distance is shown only ahead of the vehicle, near the band's start. It stays
		// below the previous line and above the bottom.
		if (debut > 0) {
			canvas.drawText(debut + metres, x, Math.min(Math.max(yDebut - 4, y + paint.getTextSize()), bas), paint);
		}
	}
}

package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Barre des zones sensibles : une zone à droite, de 100 à 300 m devant le véhicule sur une barre de
 * 500 m, et rien à gauche.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoneSensibleViewTest {

	/**
	 * The right zone runs from 100 m to 300 m on a 500 px bar. At 1 m per pixel, counted up from
	 * the vehicle at the bottom, it is painted between y=400 and y=200.
	 */
	@Test
	public void laZoneEstPeinteASaDistanceDuCoteOuElleEst() {
		ZoneSensibleView vue = new ZoneSensibleView(RuntimeEnvironment.getApplication());
		// The left zone keeps its default values, so the left half must stay in the grey zone
		// colour.
		ZoneSensibleView.ZoneSensibleInfo gauche = vue.new ZoneSensibleInfo();
		ZoneSensibleView.ZoneSensibleInfo droite = vue.new ZoneSensibleInfo();
		droite.startDistance = 100;
		droite.endDistance = 300;
		droite.color = Color.RED;
		// List order is left then right. The red zone is expected only at x=190, in the right
		// half.
		vue.updateView(Arrays.asList(gauche, droite));
		// The view is measured and laid out at the bitmap's exact size before drawing, so its
		// pixels line up one to one with the bitmap.
		vue.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		vue.layout(0, 0, 200, 500);
		Bitmap image = Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));

		// 1 m = 1 pixel, le véhicule en bas : la zone va de y=400 à y=200.
		assertEquals(ZoneSensibleView.ZONE_GRISE, image.getPixel(50, 300));
		assertEquals(Color.RED, image.getPixel(190, 300));
		// At y=450 the vehicle is only 50 m away, before the zone starts, so the road colour
		// shows.
		assertEquals(ZoneSensibleView.COULEUR_ROUTE, image.getPixel(190, 450));
		// At y=150 the vehicle is 350 m away, past the 300 m end of the zone.
		assertEquals(ZoneSensibleView.COULEUR_ROUTE, image.getPixel(190, 150));
	}

	/**
	 * Fauchage, à la largeur de la tablette : la zone de droite de 150 à 250 m, ses deux distances
	 * et son long libellé sur trois lignes distinctes, dans la moitié droite.
	 */
	@Test
	public void leLibelleDeLaZoneDeFauchageNeCouvrePasSesDistances() {
		ZoneSensibleFauchageView vue = new ZoneSensibleFauchageView(RuntimeEnvironment.getApplication());
		ZoneSensibleFauchageView.ZoneSensibleFauchageInfo droite = vue.new ZoneSensibleFauchageInfo();
		droite.startDistance = 150;
		droite.endDistance = 250;
		droite.color = Color.RED;
		droite.libelle = "Ambroisie talus et fosse";
		vue.updateView(Arrays.asList(vue.new ZoneSensibleFauchageInfo(), droite));
		vue.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		vue.layout(0, 0, 1280, 600);
		Bitmap image = Bitmap.createBitmap(1280, 600, Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));

		// A text line starts at a row with a pixel in the right half whose green channel is above
		// 200, when the row above has none. The red zone has green 0, so only light text counts.
		int lignes = 0;
		boolean texte = false;
		for (int y = 0; y < 600; y++) {
			boolean blanc = false;
			for (int x = 640; x < 1280 && !blanc; x++) {
				blanc = Color.green(image.getPixel(x, y)) > 200;
			}
			lignes += blanc && !texte ? 1 : 0;
			texte = blanc;
		}
		// The start distance, the end distance and the label each make one separate band.
		assertEquals(3, lignes);
		// le long libellé tient dans sa moitié : rien de blanc contre le bord droit de la vue
		for (int y = 0; y < 600; y++) {
			// Checks the last 60 columns, from x=1220 to the 1280 px edge.
			for (int x = 1220; x < 1280; x++) {
				assertTrue(Color.green(image.getPixel(x, y)) <= 200);
			}
		}
	}
}

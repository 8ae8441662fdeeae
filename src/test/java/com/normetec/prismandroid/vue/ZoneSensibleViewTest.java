package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;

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

	@Test
	public void laZoneEstPeinteASaDistanceDuCoteOuElleEst() {
		ZoneSensibleView vue = new ZoneSensibleView(RuntimeEnvironment.getApplication());
		ZoneSensibleView.ZoneSensibleInfo gauche = vue.new ZoneSensibleInfo();
		ZoneSensibleView.ZoneSensibleInfo droite = vue.new ZoneSensibleInfo();
		droite.startDistance = 100;
		droite.endDistance = 300;
		droite.color = Color.RED;
		vue.updateView(Arrays.asList(gauche, droite));
		vue.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		vue.layout(0, 0, 200, 500);
		Bitmap image = Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));

		// 1 m = 1 pixel, le véhicule en bas : la zone va de y=400 à y=200.
		assertEquals(ZoneSensibleView.ZONE_GRISE, image.getPixel(50, 300));
		assertEquals(Color.RED, image.getPixel(190, 300));
		assertEquals(ZoneSensibleView.COULEUR_ROUTE, image.getPixel(190, 450));
		assertEquals(ZoneSensibleView.COULEUR_ROUTE, image.getPixel(190, 150));
	}
}

/*
 * Follows one event photo through the resource controller. Storage is pointed at the app cache,
 * and a 1600 by 1200 JPEG is written into the event photo directory. The test then reads a
 * 200-pixel-wide thumbnail, which is cached beside the photo with a .thumb suffix. Finally it
 * compresses the photo in place and deletes it along with its thumbnail.
 */
package com.normetec.prismandroid.service.ressources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RessourcesControleurTest {

	@Test
	public void photoVignetteCompressionEtSuppression() throws Exception {
		// The storage path is set and then saved, because a value passed to set is not read back
		// until save.
		ConfigurationControleurFactory.getInstance().set("cheminRepertoireStockage", new File(PrismApplication.getContext().getCacheDir(), "stockage").getAbsolutePath());
		ConfigurationControleurFactory.getInstance().save();
		IRessourcesControleur<Bitmap> ressources = RessourcesControleurFactory.getInstance();
		File photo = new File(ressources.getCheminRepertoirePhotoEvenements(), "photo1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A quality-90 JPEG of a blank ARGB bitmap; only its size matters to the assertions.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		Bitmap vignette = ressources.getPetitePhoto("photo1.jpg");
		assertEquals(200, vignette.getWidth());
		assertTrue(new File(photo.getPath() + ".thumb").exists());

		// Compression rewrites the same file: 1600 by 1200 comes back as 640 by 480, a factor of
		// 2.5 on both sides, so the 4:3 ratio holds.
		ressources.compressPhoto(photo);
		Bitmap compressee = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(640, compressee.getWidth());
		assertEquals(480, compressee.getHeight());

		// Deletion takes the bare file name, as getPetitePhoto does, and removes the .thumb file
		// too.
		ressources.supprimerPhoto("photo1.jpg");
		assertFalse(photo.exists());
		assertFalse(new File(photo.getPath() + ".thumb").exists());
	}
}

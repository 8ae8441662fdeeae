/*
 * Android helpers: decode an image file and straighten it from its EXIF orientation, test network
 * connectivity through the application context, and compute the ground distance between two
 * positions with Location.distanceBetween.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Position;

import java.io.IOException;

/**
 * Fonctions utilitaires Android : images, réseau, distances.
 */
public class AndroidUtils {

	private static final String LOGCAT_TAG = "AndroidUtils";

	/**
	 * L'image du fichier, tournée selon son orientation EXIF ; null si illisible.
	 */
	public static Bitmap rotateBitmap(String cheminImage) {
		Bitmap image = BitmapFactory.decodeFile(cheminImage);
		if (image == null) {
			return null;
		}
		// Stays 0 for normal, unknown or mirrored orientations and when the EXIF data cannot be
		// read, so the decoded bitmap is returned unchanged.
		int degres = 0;
		try {
			switch (new ExifInterface(cheminImage).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degres = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degres = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degres = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			Log.e(LOGCAT_TAG, "EXIF illisible : " + cheminImage, e);
		}
		if (degres == 0) {
			return image;
		}
		Matrix rotation = new Matrix();
		rotation.postRotate(degres);
		// For 90 or 270 degrees the new bitmap has width and height swapped, so a 4000x3000 photo
		// becomes 3000x4000; filter true smooths the resampling.
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, true);
	}

	public static boolean estConnecte() {
		ConnectivityManager cm = (ConnectivityManager) PrismApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and having no active network both count as disconnected.
		NetworkInfo reseau = cm == null ? null : cm.getActiveNetworkInfo();
		return reseau != null && reseau.isConnected();
	}

	/**
	 * Distance en mètres entre deux positions (X = longitude, Y = latitude).
	 */
	public static double distance2(Position a, Position b) {
		float[] resultat = new float[1];
		// distanceBetween takes latitude before longitude, hence Y before X; the distance is
		// written into the first element of the array.
		Location.distanceBetween(a.getY(), a.getX(), b.getY(), b.getX(), resultat);
		return resultat[0];
	}
}

/*
 * Builds storage paths under the configured storage directory and creates the directories on each
 * call. It also loads bitmaps for business modules, natures, choice images, logos and photo
 * thumbnails, and rewrites photos as smaller JPEGs. Decoded images are kept in three in-memory
 * maps keyed by module name, nature id, and choice name plus value. Image sources are tried in
 * order: bytes held by the model or the identification service, then files in the storage tree,
 * then bundled drawables. Photo rewrites go through a ".tmp" sibling that replaces the original by
 * delete then rename.
 */
package com.normetec.prismandroid.service.ressources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.AndroidUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Accès aux ressources locales : répertoires de stockage, photos, logos et images.
 */
class RessourcesControleur implements IRessourcesControleur<Bitmap> {
	/**
	 * JPEG quality, on Android's 0 to 100 scale, used by both compressPhoto variants unless a
	 * caller passes its own.
	 */
	private static final int QUALITY = 40;
	/**
	 * Target width for compressed photos, and the default for the longer side in the File-based
	 * variant.
	 */
	private static final int IMAGE_WIDTH = 640;
	/**
	 * Keyed by module name and also stores null results, so a module whose image could not be
	 * found is not looked up again.
	 */
	Map<String, Bitmap> mmCache = new HashMap<String, Bitmap>();
	Map<String, Bitmap> natureCache = new HashMap<String, Bitmap>();
	/**
	 * Two levels, choice name then value; only non-null bitmaps are stored in the inner maps.
	 */
	Map<String, Map<String, Bitmap>> choixImageCache = new HashMap<String, Map<String, Bitmap>>();

	/**
	 * Decoded once per instance, so the application context must be available when the controller
	 * is constructed.
	 */
	private Bitmap choixImageDefault = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.erreurphoto);

	public RessourcesControleur() {
	}

	/**
	 *
	 * @param moduleMetier
	 *            module metier dont on veut l'image
	 * @return bitmap
	 */
	@Override
	public Bitmap getModuleMetierImage(ModuleMetier moduleMetier) {
		// Lookup order is cache, then the module's embedded bytes, then
		// "<storage>moduleMetier/<name>.gif", then a bundled drawable chosen by name.
		Bitmap retour = null;
		String nomModuleMetier = moduleMetier.getNom();
		if (!mmCache.containsKey(nomModuleMetier)) {
			if (moduleMetier.getImage() != null) {
				retour = BitmapFactory.decodeByteArray(moduleMetier.getImage(), 0, moduleMetier.getImage().length);
			} else {
				Log.d("PrismAndroidActivity", "decode " + nomModuleMetier + " from file");
				// The storage path is joined directly with "moduleMetier", so the configured path
				// must already end with a separator.
				retour = BitmapFactory.decodeFile(this.getCheminRepertoireStockage() + "moduleMetier" + File.separator + nomModuleMetier + ".gif");
				if (retour == null) {
					// The first three names are compared case-sensitively and the rest after
					// lowercasing, so "PatrouillageVH" finds its drawable but "Fauchage" does not;
					// an unmatched name leaves null.
					if (nomModuleMetier.equals("autres")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_autres);
					} else if (nomModuleMetier.equals("fauchage")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_fauchage);
					} else if (nomModuleMetier.equals("patrouillage")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_patrouillage);
					} else if (nomModuleMetier.toLowerCase(Locale.getDefault()).equals("patrouillagevh")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_patrouillagevh);
					} else if (nomModuleMetier.toLowerCase(Locale.getDefault()).equals("patrimoine")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_patrimoine);
					} else if (nomModuleMetier.toLowerCase(Locale.getDefault()).equals("espacevert")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_espacevert);
					} else if (nomModuleMetier.toLowerCase(Locale.getDefault()).equals("intervention")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_intervention);
					} else if (nomModuleMetier.toLowerCase(Locale.getDefault()).equals("ic")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.mm_itinirairecyclable);
					}
				}
			}
			mmCache.put(nomModuleMetier, retour);
		} else {
			Log.d("PrismAndroidActivity", "get " + nomModuleMetier + " in bitmap cache");
			retour = mmCache.get(nomModuleMetier);
		}
		return retour;
	}

	@Override
	public String getCheminRepertoireStockage() {
		// mkdirs runs on every call and its result is not checked, so the path is returned even if
		// the directory could not be created.
		String chemin = ConfigurationControleurFactory.getInstance().getCheminRepertoireStockage();
		File fich = new File(chemin);
		fich.mkdirs();
		return chemin;
	}

	@Override
	public String getCheminRepertoireTemporaire() {
		String retour = this.getCheminRepertoireStockage() + "tmp" + File.separator;
		new File(retour).mkdirs();
		return retour;
	}

	@Override
	public String getCheminRepertoirePhotoEvenements() {
		String retour = this.getCheminRepertoireStockage() + "photos" + File.separator;
		new File(retour).mkdirs();
		return retour;
	}

	@Override
	public String getCheminRepertoireLogo() {
		String retour = this.getCheminRepertoireStockage() + "logos" + File.separator;
		new File(retour).mkdirs();
		return retour;
	}

	public File getFichierBaseDonneeEvenement() {
		// Only builds the path "<storage>evts.db"; no file is created here, although the storage
		// directory itself is.
		String retour = this.getCheminRepertoireStockage() + "evts" + ".db";
		return new File(retour);
	}

	@Override
	public Bitmap getPetitePhoto(String nomPhoto) {
		try {
			// The thumbnail lives next to the photo as "<name>.thumb", and its existence on disk
			// is the only cache; supprimerPhoto removes both files.
			String chemin = getCheminRepertoirePhotoEvenements() + nomPhoto;
			File fThumb = new File(chemin + ".thumb");
			Bitmap retour = null;

			if (!fThumb.exists()) {
				// Scales to exactly 200x200, so the source aspect ratio is not kept; a photo that
				// cannot be decoded makes this step throw and the outer catch returns the
				// erreurphoto drawable.
				retour = Bitmap.createScaledBitmap(AndroidUtils.rotateBitmap(chemin), 200, 200, true);

				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(fThumb));
					retour.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					Log.e("RessourcesControleur","",e);
				}
			} else {
				retour = BitmapFactory.decodeFile(fThumb.getAbsolutePath());
			}

			return retour;
		} catch (Exception exception) {
			Bitmap retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.erreurphoto);
			return retour;
		}
	}

	@Override
	public Bitmap getLogo(String serveurWMSPrism) {
		try {
			String chemin = this.getCheminRepertoireLogo() + serveurWMSPrism + ".jpg";

			Bitmap retour = null;

			// Logo bytes from the identification service take precedence over the name passed in;
			// the name matters only when they are null.
			byte[] logo = IdentificationControleurFactory.getInstance().getLogo();

			if (logo != null) {
				retour = BitmapFactory.decodeByteArray(logo, 0, logo.length);
			} else {
				File file = new File(chemin);
				// Without a stored "<name>.jpg", the three known names map to their drawables and
				// any other name gets logo_gls; a null name throws on equals and falls into the
				// catch.
				if (!file.exists()) {
					if (serveurWMSPrism.equals("cg38")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.logo_cg38);
					} else if (serveurWMSPrism.equals("cg67")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.logo_cg67);
					} else if (serveurWMSPrism.equals("cg50")) {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.logo_cg50);
					} else  {
						retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.logo_gls);
					}
				} else {
					retour = BitmapFactory.decodeFile(chemin);
				}
			}

			return retour;
		} catch (Exception exception) {
			Bitmap retour = BitmapFactory.decodeResource(PrismUtils.getPrismContext().getResources(), R.drawable.erreurphoto);
			return retour;
		}
	}

	@Override
	public void supprimerPhoto(String nomPhoto) {
		File photoBase = new File(this.getCheminRepertoirePhotoEvenements() + nomPhoto);
		File thumbPhoto = new File(this.getCheminRepertoirePhotoEvenements() + nomPhoto + ".thumb");

		// Delete results are not checked, so missing files raise no error.
		photoBase.delete();
		thumbPhoto.delete();

	}

	// 72/14+X/13,8 Y=X*800/640
	@Override
	public void compressPhoto(String nomPhoto) {
		// Decodes without rotation, unlike the File variant, which goes through
		// AndroidUtils.rotateBitmap.
		String chemin = this.getCheminRepertoirePhotoEvenements() + nomPhoto;

		File fichierPhoto = new File(chemin);
		// Writing to a temporary file first means the original is replaced only after the full
		// JPEG has been written; an exception leaves the original in place.
		File tmpPhoto = new File(chemin + ".tmp");

		Bitmap bitmap = BitmapFactory.decodeFile(chemin);
		if (bitmap == null) {
			Log.e("RessourcesControleur", "error compressing photo, cannot decode " + chemin);
			return;
		}

		double tx = (double) bitmap.getHeight() / (double) bitmap.getWidth();
		// Width becomes 640 while height becomes ratio times 800: a 3000x4000 photo gives tx 1.333
		// and an output of 640x1066, so the output is 800/640 taller than the source proportion.
		double h = tx * 800.0;

		Bitmap retour = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, (int) h, true);
		BufferedOutputStream bos;
		
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tmpPhoto));
			retour.compress(Bitmap.CompressFormat.JPEG, QUALITY, bos);
			bos.flush();
			bos.close();

			fichierPhoto.delete();
			tmpPhoto.renameTo(fichierPhoto);
		}catch (Exception e) {
			Log.e("RessourcesControleur","error compressing photo",e);
		}


	}
	@Override
	public void compressPhoto(File fichierPhoto) {
		// Uses the class defaults: longer side 640, quality 40.
		this.compressPhoto(fichierPhoto, IMAGE_WIDTH, QUALITY);

	}
	@Override
	public void compressPhoto(File fichierPhoto, int width, int quality) {
		File tmpPhoto = new File(fichierPhoto.getParent(), fichierPhoto.getName() + ".tmp");

		Bitmap bitmap = AndroidUtils.rotateBitmap(fichierPhoto.getAbsolutePath());
		if (bitmap == null) {
			Log.e("RessourcesControleur", "error compressing photo, cannot decode " + fichierPhoto);
			return;
		}

		int destImageHeight, destImageWidth;
		// The longer side becomes width and the shorter is scaled by the ratio: a 3000x4000
		// portrait gives 480x640, a 4000x3000 landscape gives 640x480, and a square image goes to
		// the else branch and gives width x width.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			double tx = (double) bitmap.getWidth() / (double) bitmap.getHeight();
			destImageHeight = width;
			destImageWidth = (int) (destImageHeight * tx);
		} else {
			double tx = (double) bitmap.getHeight() / (double) bitmap.getWidth();
			destImageWidth = width;
			destImageHeight = (int) (destImageWidth * tx);
		}

		Bitmap retour = Bitmap.createScaledBitmap(bitmap, destImageWidth, destImageHeight, true);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tmpPhoto));
			retour.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			bos.close();

			fichierPhoto.delete();
			tmpPhoto.renameTo(fichierPhoto);
		} catch (Exception e) {
			Log.e("RessourcesControleur", "error compressing photo", e);
		}

	}
	public String getCheminRepertoireModuleMetier() {
		String retour = this.getCheminRepertoireStockage() + "moduleMetier" + File.separator;
		new File(retour).mkdirs();
		return retour;
	}

	@Override
	public void saveModuleMetierImage(String nomModuleMetier, byte[] image) {
		try {
			// The directory already ends with a separator, so this adds a second one; it still
			// names the file that getModuleMetierImage reads as its fallback. Saving does not
			// update mmCache, so a module already cached keeps its old bitmap.
			String cheminImageMM = this.getCheminRepertoireModuleMetier() + File.separator + nomModuleMetier + ".gif";
			FileOutputStream fos = new FileOutputStream(cheminImageMM);
			fos.write(image);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Any failure, including null image bytes, is logged and not rethrown.
			Log.e("RessourcesControleur", "Impossible de sauvegarder l'image du mm", e);
		}

	}

	@Override
	public Bitmap getNatureImage(NatureOuRaccourci nature) {
		// Decodes on the first request per unique id and caches even a null decode result; a
		// nature with null image bytes throws on length, outside any catch.
		if (!natureCache.containsKey(nature.getUniqueId())) {
			Bitmap retour = BitmapFactory.decodeByteArray(nature.getImage(), 0, nature.getImage().length);
			natureCache.put(nature.getUniqueId(), retour);
		}
		return natureCache.get(nature.getUniqueId());
	}

	/**
	 * recupere une image pour un choix de ChoixImageImage
	 */
	@Override
	public Bitmap getChoixImageBitmap(String nomChoix, String valeur) {
		// The per-choice map is created lazily on the first request for that choice name.
		if (!choixImageCache.containsKey(nomChoix)) {
			choixImageCache.put(nomChoix, new HashMap<String, Bitmap>());
		}
		Map<String, Bitmap> cache = choixImageCache.get(nomChoix);
		Bitmap bitmap = null;
		if (!cache.containsKey(valeur)) {
			bitmap = loadChoixImage(nomChoix, valeur);
			// Failed loads are not cached, so they are retried on each call and return
			// choixImageDefault meanwhile.
			if (bitmap != null) {
				cache.put(valeur, bitmap);
			}

		} else {
			bitmap = cache.get(valeur);
		}
		if (bitmap != null) {
			return bitmap;
		} else {
			return choixImageDefault;
		}
	}

	private Bitmap loadChoixImage(String nomChoix, String valeur) {
		Bitmap retour = null;
		Map<String, Map<String, byte[]>> map = IdentificationControleurFactory.getInstance().getChoixImageImage();
		// Returns null when there is no map or no entry for the choice, which the caller does not
		// cache. A missing value instead returns the default bitmap, which the caller does cache
		// under that value.
		if (map != null) {
			Map<String, byte[]> nc = map.get(nomChoix);
			if (nc != null) {
				byte[] b = nc.get(valeur);
				if (b != null) {
					retour = BitmapFactory.decodeByteArray(b, 0, b.length);
				} else {
					Log.e("RessourcesCotroleur", "err getbitmap - nom : " + nomChoix + " - valeur " + valeur);
					retour = choixImageDefault;
				}
			}
		}
		return retour;
	}

	@Override
	public Bitmap loadImage(String serveurWMSPrism) {
		throw new RuntimeException("not implemented");
	}

}

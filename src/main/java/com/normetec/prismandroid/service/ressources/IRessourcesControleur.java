package com.normetec.prismandroid.service.ressources;

import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;

import java.io.File;

/**
 * Ressources locales de l'application : repertoires de stockage, photos et leurs vignettes, logos,
 * images des modules metiers, des natures et des listes a images. T est le type d'image.
 */
public interface IRessourcesControleur<T> {

	/**
	 * T is Bitmap for the instance given by RessourcesControleurFactory.
	 */
	public T getModuleMetierImage(ModuleMetier moduleMetier);

	/**
	 * Repertoire de stockage, termine par un separateur et cree au besoin.
	 */
	public String getCheminRepertoireStockage();

	public String getCheminRepertoireTemporaire();

	public String getCheminRepertoirePhotoEvenements();

	public String getCheminRepertoireLogo();

	/**
	 * Vignette de la photo, creee a cote de la photo au premier appel.
	 */
	public T getPetitePhoto(String nomPhoto);

	public T getLogo(String serveurWMSPrism);

	public void supprimerPhoto(String nomPhoto);

	/**
	 * The overloads take either a photo name or the file itself. The width and quality of the last
	 * overload are left to the implementation.
	 */
	public void compressPhoto(String nomPhoto);

	public void compressPhoto(File fichierPhoto);

	public void compressPhoto(File fichierPhoto, int width, int quality);

	public void saveModuleMetierImage(String nomModuleMetier, byte[] image);

	public T getNatureImage(NatureOuRaccourci nature);

	public T getChoixImageBitmap(String nomChoix, String valeur);

	public T loadImage(String serveurWMSPrism);
}

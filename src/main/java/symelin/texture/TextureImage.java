package symelin.texture;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Image de remplissage d'une couche, chargée depuis un fichier.
 */
public class TextureImage {

	private final Image image;

	public TextureImage(String nomFichier) {
		// ImageIcon waits for the load to finish before getImage returns.
		image = new ImageIcon(nomFichier).getImage();
	}

	public Image getImage() {
		return image;
	}
}

package gls.outils.ui;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Une ligne d'infobulle : un libellé et, s'il y en a une, son image (chemin d'un fichier image).
 */
public class LabelChamps extends JLabel {
    private String image;

    public LabelChamps(String libelle) {
        // Stores "", not null, so getImage is non-null for this constructor.
        this(libelle, "");
    }

    public LabelChamps(String libelle, String image) {
        super(libelle);
        this.image = image;
        // No icon for a null or empty path; the path is read as a file name.
        if (image != null && !image.isEmpty()) {
            setIcon(new ImageIcon(image));
        }
    }

    public String getLibelle() {
        return getText();
    }

    public String getImage() {
        return image;
    }
}

package symelin;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Raster whose level file and images are read from file paths built by string concatenation.
 */
public class RasterString extends Raster {

    public RasterString(String nomFicRas) {
	this("", "", nomFicRas);
    }

    public RasterString(String cheminFicNiv, String nomFicRas) {
	this.fichierRaster = nomFicRas;
	this.cheminFicNiv = cheminFicNiv;
	this.initialiserMinMaxXY();
    }

    /**
     * The first argument becomes the level-file directory and the second the image directory,
     * as the parameter names say.
     */
    public RasterString(String cheminFicRas, String cheminFicIm, String nomFicRas) {
	this.fichierRaster = nomFicRas;
	this.cheminFicNiv = cheminFicRas;
	this.cheminFicIm = cheminFicIm;
	this.initialiserMinMaxXY();
    }

    @Override
    protected InputStream getInputStreamFromRasterImp() throws FileNotFoundException {
	// A missing file is logged by lireFichierNiveau, which leaves the raster without images.
	return new FileInputStream(cheminFicNiv + fichierRaster);
    }

    @Override
    protected Image getImageFromRasterImp(String rq) {
	return new ImageIcon(cheminFicIm + rq).getImage();
    }
}

/*
 * Holds a layer's rendering options as plain mutable fields, each with a setter and most with a
 * getter, starting from the defaults below; nothing here draws or checks values. EntGeoS reads
 * getCouleurSelection() to outline an entity selected in a selected layer.
 */
package symelin;

import java.awt.Color;
import java.awt.Image;

/**
 * Options de rendu d'une couche : pointillés, encadrement des libellés, sélection, icônes de début
 * et de fin de ligne, latéralisation, suivi du tracé, transparence.
 */
public class CoucheStyle {

	/**
	 * Dotted lines, framed labels and transparent label backgrounds are all off by default.
	 */
	private boolean enPointille = false;

	private boolean aFontEncadre = false;

	/**
	 * Defaults to a one-element array holding white; the getter hands out this same array, so
	 * writes into it change the style.
	 */
	private Color[] fontColorEncadre = { Color.white };

	private boolean libelleFondTransparent = false;

	/**
	 * Defaults to 6; no range is checked.
	 */
	private int tailleSelection = 6;

	/**
	 * Defaults to red, the same colour EntGeoS uses for selection when no style is given.
	 */
	private Color couleurSelection = Color.red;

	/**
	 * Both icons stay null until set.
	 */
	private Image iconeDebut, iconeFin;

	/**
	 * Lateralisation is off, with distance and side both starting at 0.
	 */
	private boolean lateralisation = false;

	private double distance = 0;

	private int lateraliteSens = 0;

	/**
	 * Starts at -1, and valeurSensPositif starts at null until set.
	 */
	private int champsSens = -1;

	private String valeurSensPositif;

	/**
	 * The flag and the transparence value are set independently; transparence starts at 1f while
	 * the flag is off.
	 */
	private boolean transparent = false;

	private float transparence = 1f;

	/**
	 * Off by default.
	 */
	private boolean suiviTrace = false;

	public boolean isEnPointille() {
		return enPointille;
	}

	public void setEnPointille(boolean enPointille) {
		this.enPointille = enPointille;
	}

	public boolean aFontEncadre() {
		return aFontEncadre;
	}

	public void setAFontEncadre(boolean aFontEncadre) {
		this.aFontEncadre = aFontEncadre;
	}

	public Color[] getFontColorEncadre() {
		return fontColorEncadre;
	}

	public void setFontColorEncadre(Color[] fontColorEncadre) {
		this.fontColorEncadre = fontColorEncadre;
	}

	public boolean aLibelleFondTransparent() {
		return libelleFondTransparent;
	}

	public void setLibelleFondTransparent(boolean libelleFondTransparent) {
		this.libelleFondTransparent = libelleFondTransparent;
	}

	public int getTailleSelection() {
		return tailleSelection;
	}

	public void setTailleSelection(int tailleSelection) {
		this.tailleSelection = tailleSelection;
	}

	public Color getCouleurSelection() {
		return couleurSelection;
	}

	public void setCouleurSelection(Color couleurSelection) {
		this.couleurSelection = couleurSelection;
	}

	public Image getIconeDebut() {
		return iconeDebut;
	}

	public void setIconeDebut(Image iconeDebut) {
		this.iconeDebut = iconeDebut;
	}

	public Image getIconeFin() {
		return iconeFin;
	}

	public void setIconeFin(Image iconeFin) {
		this.iconeFin = iconeFin;
	}

	public boolean isLateralisation() {
		return lateralisation;
	}

	public void setLateralisation(boolean lateralisation) {
		this.lateralisation = lateralisation;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getLateraliteSens() {
		return lateraliteSens;
	}

	public void setLateraliteSens(int lateraliteSens) {
		this.lateraliteSens = lateraliteSens;
	}

	public int getChampsSens() {
		return champsSens;
	}

	public void setChampsSens(int champsSens) {
		this.champsSens = champsSens;
	}

	public String getValeurSensPositif() {
		return valeurSensPositif;
	}

	public void setValeurSensPositif(String valeurSensPositif) {
		this.valeurSensPositif = valeurSensPositif;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void setTransparence(float transparence) {
		this.transparence = transparence;
	}

	public boolean isSuiviTrace() {
		return suiviTrace;
	}

	public void setSuiviTrace(boolean suiviTrace) {
		this.suiviTrace = suiviTrace;
	}
}

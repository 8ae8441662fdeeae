package com.normetec.prismcentral.beans.onedrive;

import java.io.Serializable;

/**
 * Un élément d'un dossier du cloud : fichier, sous-dossier ou lien vers le dossier parent.
 */
public class PrismOneDriveItem implements Serializable {

	private static final long serialVersionUID = -6424393584632770135L;

	/**
	 * type defaults to 0, so an item whose type was never set reads as TYPE_FILE.
	 */
	public static final int TYPE_FILE = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_PARENT = 2;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

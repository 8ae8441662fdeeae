package com.normetec.prismandroid.model.evenements;

import java.io.Serializable;

/**
 * Une nature d'événement ou un raccourci vers l'une de ses descriptions : code, module métier,
 * libellé et image.
 */
public abstract class NatureOuRaccourci implements Serializable {

	/**
	 * Keep fixed: natures and raccourcis are stored serialized in preinit.ser.
	 */
	private static final long serialVersionUID = -6046569525700838470L;

	private String code;
	/** Code du module métier. */
	private int codeMM = -1;
	private String label;
	private byte[] image;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCodeMM() {
		return codeMM;
	}

	public void setCodeMM(int codeMM) {
		this.codeMM = codeMM;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/**
	 * @return la clé de l'image, propre à chaque nature et à chaque raccourci
	 */
	public abstract String getUniqueId();

	@Override
	public String toString() {
		return label;
	}
}

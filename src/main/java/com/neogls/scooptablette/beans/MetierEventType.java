/*
 * Event type description carried through an Android Parcel, with a code, a label, an integer code
 * and raw image bytes; setters fill it, writeToParcel flattens it, and CREATOR rebuilds it through
 * the private constructor.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un type d'événement que le service compagnon peut créer.
 */
public class MetierEventType implements Parcelable {

	public static final Parcelable.Creator<MetierEventType> CREATOR = new Parcelable.Creator<MetierEventType>() {
		@Override
		public MetierEventType createFromParcel(Parcel in) {
			return new MetierEventType(in);
		}

		@Override
		public MetierEventType[] newArray(int size) {
			return new MetierEventType[size];
		}
	};

	private String code;
	private String libelle;
	/** Code du module métier. */
	private int codeMM;
	private byte[] image;

	public MetierEventType() {
		super();
	}

	private MetierEventType(Parcel in) {
		code = in.readString();
		libelle = in.readString();
		codeMM = in.readInt();
		// createByteArray reads the length-prefixed array written by writeByteArray into a new
		// array; an image written as null comes back null.
		image = in.createByteArray();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public int getCodeMM() {
		return codeMM;
	}

	public void setCodeMM(int codeMM) {
		this.codeMM = codeMM;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it alter this object's
	 * image.
	 */
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(libelle);
		dest.writeInt(codeMM);
		dest.writeByteArray(image);
	}
}

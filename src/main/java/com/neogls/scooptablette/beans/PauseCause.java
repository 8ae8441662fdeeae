/*
 * Code and label pair for a pause cause, filled by setters and passed through an Android Parcel;
 * CREATOR rebuilds it through the private constructor, which reads in writeToParcel's order.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Une cause de pause proposée par le service compagnon.
 */
public class PauseCause implements Parcelable {

	public static final Parcelable.Creator<PauseCause> CREATOR = new Parcelable.Creator<PauseCause>() {
		@Override
		public PauseCause createFromParcel(Parcel in) {
			return new PauseCause(in);
		}

		@Override
		public PauseCause[] newArray(int size) {
			return new PauseCause[size];
		}
	};

	private String code;
	private String libelle;

	public PauseCause() {
		super();
	}

	/**
	 * Reads the code before the label, as writeToParcel writes them; both are strings, so changing
	 * the order on one side only would swap them without any error.
	 */
	private PauseCause(Parcel in) {
		code = in.readString();
		libelle = in.readString();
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(libelle);
	}
}

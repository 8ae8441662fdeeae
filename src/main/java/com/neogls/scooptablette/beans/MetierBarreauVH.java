/*
 * Holds a single name that crosses an Android Parcel: writeToParcel writes it, and CREATOR
 * rebuilds the object through the private Parcel constructor.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Le barreau de viabilité hivernale courant, envoyé au service compagnon.
 */
public class MetierBarreauVH implements Parcelable {

	public static final Parcelable.Creator<MetierBarreauVH> CREATOR = new Parcelable.Creator<MetierBarreauVH>() {
		@Override
		public MetierBarreauVH createFromParcel(Parcel in) {
			return new MetierBarreauVH(in);
		}

		@Override
		public MetierBarreauVH[] newArray(int size) {
			return new MetierBarreauVH[size];
		}
	};

	private String nom;

	public MetierBarreauVH(String nom) {
		this.nom = nom;
	}

	/**
	 * Reading one string mirrors the single write in writeToParcel; a new field has to be added to
	 * both at the same position.
	 */
	private MetierBarreauVH(Parcel in) {
		nom = in.readString();
	}

	public String getNom() {
		return nom;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nom);
	}
}

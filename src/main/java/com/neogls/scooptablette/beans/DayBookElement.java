/*
 * Carries one timestamped text entry across an Android Parcel: the public constructor fills both
 * fields, writeToParcel flattens them, and CREATOR rebuilds an instance through the private Parcel
 * constructor.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Une ligne de la main courante envoyée au service compagnon.
 */
public class DayBookElement implements Parcelable {

	public static final Parcelable.Creator<DayBookElement> CREATOR = new Parcelable.Creator<DayBookElement>() {
		@Override
		public DayBookElement createFromParcel(Parcel in) {
			return new DayBookElement(in);
		}

		@Override
		public DayBookElement[] newArray(int size) {
			return new DayBookElement[size];
		}
	};

	private long date;
	private String valeur;

	public DayBookElement(long date, String valeur) {
		this.date = date;
		this.valeur = valeur;
	}

	/**
	 * Reads the long and then the string, the same order writeToParcel writes them; changing one
	 * order without the other would bring fields back shifted or misread.
	 */
	private DayBookElement(Parcel in) {
		date = in.readLong();
		valeur = in.readString();
	}

	public long getDate() {
		return date;
	}

	public String getValeur() {
		return valeur;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeString(valeur);
	}
}

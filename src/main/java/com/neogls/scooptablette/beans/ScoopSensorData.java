/*
 * Named float measurement carried through an Android Parcel; setters fill the name and value,
 * writeToParcel writes them, CREATOR rebuilds them through the private constructor, and toString
 * renders "name=value".
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Une mesure d'un capteur du véhicule (salage, lame, largeur, dosages).
 */
public class ScoopSensorData implements Parcelable {

	public static final Parcelable.Creator<ScoopSensorData> CREATOR = new Parcelable.Creator<ScoopSensorData>() {
		@Override
		public ScoopSensorData createFromParcel(Parcel in) {
			return new ScoopSensorData(in);
		}

		@Override
		public ScoopSensorData[] newArray(int size) {
			return new ScoopSensorData[size];
		}
	};

	/** Nom du capteur. */
	private String item;
	private float value;

	public ScoopSensorData() {
		super();
	}

	/**
	 * Reads the name, then the float, in writeToParcel's order.
	 */
	private ScoopSensorData(Parcel in) {
		item = in.readString();
		value = in.readFloat();
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(item);
		dest.writeFloat(value);
	}

	/**
	 * Joins name and value with "=", so item "lame" with value 1.5 gives "lame=1.5"; an unset item
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return item + "=" + value;
	}
}

/*
 * Location record of four strings (commune, axis, PR, direction) set one by one and carried across
 * an Android Parcel; writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * La localisation courante du véhicule envoyée au service compagnon.
 */
public class MetierLocalisation implements Parcelable {

	public static final Parcelable.Creator<MetierLocalisation> CREATOR = new Parcelable.Creator<MetierLocalisation>() {
		@Override
		public MetierLocalisation createFromParcel(Parcel in) {
			return new MetierLocalisation(in);
		}

		@Override
		public MetierLocalisation[] newArray(int size) {
			return new MetierLocalisation[size];
		}
	};

	private String commune;
	private String axe;
	/** PR du type « (38)12+350 ». */
	private String pr;
	private String sens;

	/**
	 * Sets no field; any field left unset travels through the Parcel as null.
	 */
	public MetierLocalisation() {
		super();
	}

	/**
	 * All four fields are strings, so a changed order would not fail on reading but would silently
	 * put values into the wrong fields, for example the axis into commune.
	 */
	private MetierLocalisation(Parcel in) {
		commune = in.readString();
		axe = in.readString();
		pr = in.readString();
		sens = in.readString();
	}

	public String getCommune() {
		return commune;
	}

	public void setCommune(String commune) {
		this.commune = commune;
	}

	public String getAxe() {
		return axe;
	}

	public void setAxe(String axe) {
		this.axe = axe;
	}

	public String getPr() {
		return pr;
	}

	public void setPr(String pr) {
		this.pr = pr;
	}

	public String getSens() {
		return sens;
	}

	public void setSens(String sens) {
		this.sens = sens;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commune);
		dest.writeString(axe);
		dest.writeString(pr);
		dest.writeString(sens);
	}
}

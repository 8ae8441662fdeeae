/*
 * Immutable snapshot of the front and rear zone states: all four values come in through the
 * constructor, are exposed by getters only, and cross an Android Parcel as four ints.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Les zones d'ombre à l'avant et à l'arrière du véhicule : présence dans la zone et distance (m).
 */
public class ScoopShadowZone implements Parcelable {

	public static final Parcelable.Creator<ScoopShadowZone> CREATOR = new Parcelable.Creator<ScoopShadowZone>() {
		@Override
		public ScoopShadowZone createFromParcel(Parcel in) {
			return new ScoopShadowZone(in);
		}

		@Override
		public ScoopShadowZone[] newArray(int size) {
			return new ScoopShadowZone[size];
		}
	};

	private boolean frontInside;
	private int frontDistance;
	private boolean rearInside;
	private int rearDistance;

	/**
	 * Makes no range check, so distances are stored exactly as given, negative values included.
	 */
	public ScoopShadowZone(boolean frontInside, int frontDistance, boolean rearInside, int rearDistance) {
		this.frontInside = frontInside;
		this.frontDistance = frontDistance;
		this.rearInside = rearInside;
		this.rearDistance = rearDistance;
	}

	private ScoopShadowZone(Parcel in) {
		// Each boolean is carried as an int, 1 or 0 from writeToParcel, and any non-zero value
		// reads as true; the order is front flag, front distance, rear flag, rear distance.
		frontInside = in.readInt() != 0;
		frontDistance = in.readInt();
		rearInside = in.readInt() != 0;
		rearDistance = in.readInt();
	}

	public boolean isFrontInside() {
		return frontInside;
	}

	public int getFrontDistance() {
		return frontDistance;
	}

	public boolean isRearInside() {
		return rearInside;
	}

	public int getRearDistance() {
		return rearDistance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(frontInside ? 1 : 0);
		dest.writeInt(frontDistance);
		dest.writeInt(rearInside ? 1 : 0);
		dest.writeInt(rearDistance);
	}
}

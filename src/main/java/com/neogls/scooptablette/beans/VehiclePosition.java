/*
 * Position sample carried through an Android Parcel: setters fill latitude, longitude, speed and
 * heading, writeToParcel writes them, CREATOR rebuilds them through the private constructor, and
 * toString lists all four.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * La position du véhicule donnée par le service compagnon ; une vitesse de -1 est inconnue.
 */
public class VehiclePosition implements Parcelable {

	public static final Parcelable.Creator<VehiclePosition> CREATOR = new Parcelable.Creator<VehiclePosition>() {
		@Override
		public VehiclePosition createFromParcel(Parcel in) {
			return new VehiclePosition(in);
		}

		@Override
		public VehiclePosition[] newArray(int size) {
			return new VehiclePosition[size];
		}
	};

	private double lat;
	private double lon;
	/** Vitesse en m/s. */
	private float speed;
	/** Cap en degrés. */
	private double heading;

	/**
	 * Sets nothing, so the fields start at zero and an unset speed reads as 0, not as the -1 used
	 * for an unknown speed.
	 */
	public VehiclePosition() {
		super();
	}

	/**
	 * Reads double, double, float, double, matching writeToParcel; reading the speed as a double
	 * or the heading as a float would misread every value after it.
	 */
	private VehiclePosition(Parcel in) {
		lat = in.readDouble();
		lon = in.readDouble();
		speed = in.readFloat();
		heading = in.readDouble();
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeFloat(speed);
		dest.writeDouble(heading);
	}

	@Override
	public String toString() {
		return "VehiclePosition [lat=" + lat + ", lon=" + lon + ", speed=" + speed + ", heading=" + heading + "]";
	}
}

/*
 * Event create or update request flattened into an Android Parcel: setters fill the type code,
 * tablet identifier, end flag, coordinates and date, writeToParcel writes them in a fixed order,
 * and CREATOR rebuilds them through the private constructor.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un événement créé ou modifié sur le service compagnon.
 */
public class ScoopEvent implements Parcelable {

	public static final Parcelable.Creator<ScoopEvent> CREATOR = new Parcelable.Creator<ScoopEvent>() {
		@Override
		public ScoopEvent createFromParcel(Parcel in) {
			return new ScoopEvent(in);
		}

		@Override
		public ScoopEvent[] newArray(int size) {
			return new ScoopEvent[size];
		}
	};

	/** Code du type d'événement. */
	private String eventType;
	/** Identifiant de l'événement de la tablette, null pour un nouvel événement. */
	private String tabletId;
	/** L'événement est terminé. */
	private boolean termination;
	private double lat;
	private double lon;
	private long date;

	/**
	 * Sets nothing, so a new event has a null type and tablet identifier, termination false, and
	 * zero coordinates and date.
	 */
	public ScoopEvent() {
		super();
	}

	/**
	 * Reads two strings, the int flag, latitude, longitude, and then the long date, in
	 * writeToParcel's order.
	 */
	private ScoopEvent(Parcel in) {
		eventType = in.readString();
		tabletId = in.readString();
		// The flag travels as an int: writeToParcel sends 1 for true and 0 for false, and any
		// non-zero value reads back as true.
		termination = in.readInt() != 0;
		lat = in.readDouble();
		lon = in.readDouble();
		date = in.readLong();
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getTabletId() {
		return tabletId;
	}

	public void setTabletId(String tabletId) {
		this.tabletId = tabletId;
	}

	public boolean isTermination() {
		return termination;
	}

	public void setTermination(boolean termination) {
		this.termination = termination;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(eventType);
		dest.writeString(tabletId);
		dest.writeInt(termination ? 1 : 0);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeLong(date);
	}
}

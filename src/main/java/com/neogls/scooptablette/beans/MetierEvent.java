/*
 * Mutable event record filled through setters and flattened into an Android Parcel; CREATOR hands
 * the Parcel to the private constructor, which reads the seven fields back in the order
 * writeToParcel wrote them.
 */
package com.neogls.scooptablette.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un événement de la tablette envoyé au service compagnon.
 */
public class MetierEvent implements Parcelable {

	public static final Parcelable.Creator<MetierEvent> CREATOR = new Parcelable.Creator<MetierEvent>() {
		@Override
		public MetierEvent createFromParcel(Parcel in) {
			return new MetierEvent(in);
		}

		@Override
		public MetierEvent[] newArray(int size) {
			return new MetierEvent[size];
		}
	};

	private String id;
	/** Identifiant de l'événement sur la tablette. */
	private String tabletId;
	/** Code de la nature. */
	private String code;
	private String libelle;
	private long date;
	private double lat;
	private double lon;

	/**
	 * Sets nothing, so an event sent before any setter call carries null strings and a zero date
	 * and coordinates.
	 */
	public MetierEvent() {
		super();
	}

	/**
	 * Reads four strings, then the long date, then latitude and longitude as doubles, matching
	 * writeToParcel exactly; swapping lat and lon on one side only would go unnoticed, since both
	 * are doubles.
	 */
	private MetierEvent(Parcel in) {
		id = in.readString();
		tabletId = in.readString();
		code = in.readString();
		libelle = in.readString();
		date = in.readLong();
		lat = in.readDouble();
		lon = in.readDouble();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTabletId() {
		return tabletId;
	}

	public void setTabletId(String tabletId) {
		this.tabletId = tabletId;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the layout that the Parcel constructor reads back, so any added
		// field must go in at the same place in both.
		dest.writeString(id);
		dest.writeString(tabletId);
		dest.writeString(code);
		dest.writeString(libelle);
		dest.writeLong(date);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
	}
}

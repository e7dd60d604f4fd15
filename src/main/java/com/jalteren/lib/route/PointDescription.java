/*
 * Describes a point by text, an optional GeoPoint position in microdegrees, an integer location id
 * and an optional address, and moves it through Android parcels. It can be built from fields,
 * copied field by field, or derived from an android.location.Address. Equality and hashing cover
 * all four fields, and clone gives the copies JalterenRoute hands out as waypoints.
 */
package com.jalteren.lib.route;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.util.Utility;

public class PointDescription implements Parcelable {
	private String description = "";
	/**
	 * -1 means no location id and stays unless a constructor passes one.
	 */
	private int locationID = -1;
	private String address;
	
	private GeoPoint  pos;
	
	public PointDescription(Parcel in) {
		description = in.readString();

		// Reads a longitude only when the latitude slot is not the null-position sentinel,
		// mirroring writeToParcel.
		int latitude = in.readInt();
		if (latitude != Integer.MIN_VALUE) {
			pos = new GeoPoint(latitude, in.readInt());
		} else {
			pos = null;
		}
		
		locationID = in.readInt();
		address = in.readString();
	}

	public PointDescription(PointDescription wp){
		if(wp.description != null)
			description = new String(wp.description);

		// Copies the position into a new GeoPoint rather than sharing the source's instance.
		pos =  wp.pos == null ? null : new GeoPoint(wp.pos.getLatitudeE6(), wp.pos.getLongitudeE6());
		locationID = wp.locationID;
		if(wp.address != null)
			address = new String(wp.address);
	}
	
	public PointDescription(String description, GeoPoint pos, int locationID, String address) {
		this.description = description;
		this.pos = pos;
		this.locationID = locationID;
		setAddress(address);
	}
	
	/**
	 * The shorter constructors default the address to an empty string and locationID to -1.
	 */
	public PointDescription(String description, GeoPoint pos, int locationID) {
		this(description, pos, locationID, "");
	}

	public PointDescription(String description, GeoPoint pos) {
		this(description, pos, -1, "");
	}
	
	/** Builds description, position and address. */
	public PointDescription(Address item) {
		assert item!=null;
		// With a null item nothing is set: description stays empty, pos and address null.
		if (item != null) {
			this.address = Utility.buildReadableAddress(item);
			// Degrees become microdegrees by multiplying by 1e6 and truncating toward zero, e.g.
			// 52.3702157 becomes 52370215.
			pos = new GeoPoint(
					(int)(item.getLatitude()*1e6), (int)(item.getLongitude()*1e6));
			// The description repeats the readable address; locationID stays -1.
			description = address;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeString(description);
		// A null position is written as Integer.MIN_VALUE in the latitude slot with no longitude
		// after it; latitudes in microdegrees lie within ±90,000,000, so the sentinel cannot
		// collide.
		if (pos != null) {
			out.writeInt(pos.getLatitudeE6());
			out.writeInt(pos.getLongitudeE6());
		} else {
			out.writeInt(Integer.MIN_VALUE);
		}
        out.writeInt(locationID);
        out.writeString(address);
	}
	
	public static final Parcelable.Creator<PointDescription> CREATOR =
			new Parcelable.Creator<PointDescription>()
	{
		public PointDescription createFromParcel(Parcel in) {
			return new PointDescription(in);
		}

		public PointDescription[] newArray(int size) {
			return new PointDescription[size];
		}
	};

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the pos
	 */
	public GeoPoint getPos() {
		return pos;
	}

	/**
	 * @param pos the pos to set
	 */
	public void setPos(GeoPoint pos) {
		this.pos = pos;
	}

	/**
	 * @return the locationID
	 */
	public int getLocationID() {
		return locationID;
	}

	/**
	 * @param locationID the locationID to set
	 */
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	@Override
	public boolean equals(Object obj) {
		boolean bRes = false;
		if (obj instanceof PointDescription) {
			PointDescription wp = (PointDescription) obj;
			if (wp != null &&
					Utility.safeEquals(description, wp.description) &&
					locationID ==  wp.locationID &&
					Utility.safeEquals(pos, wp.pos) &&
					Utility.safeEquals(address, wp.address)) {
				bRes = true;
			}
		}

		return bRes;
	}

	@Override
	public int hashCode() {
		final int prime = 89;
		// Mixes the same four fields that equals compares, a null field adding 0; the seed is 89*5
		// = 445.
		int result = prime*5 + ((description == null) ? 0 : description.hashCode());
		result = prime * result + locationID;
		result = prime * result + ((pos == null) ? 0 : pos.hashCode());
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

	@Override
	protected PointDescription clone() {
		return new PointDescription(this);
	}

}

package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

/**
 * This class represents a location / destination.
 */
public abstract class Location implements Parcelable {

	@SerializedName(value = "address")
	public String address;

	@SerializedName(value = "latitude")
	public double latitude;

	@SerializedName(value = "longitude")
	public double longitude;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "olsonTimeZoneId")
	public String olsonTimeZoneId;

	/**
	 * Instantiates a new location.
	 */
	public Location() {
		this.name = null;
		this.address = null;
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.olsonTimeZoneId = null;
	}

	/**
	 * Instantiates a new location.
	 * 
	 * @param name
	 *            the name
	 * @param address
	 *            the address
	 * @param geoPoint
	 *            the geo point
	 */
	public Location(final String name, final String address, final GeoPoint geoPoint) {
		this.name = name;
		this.address = address;
		// With a null geoPoint, latitude and longitude keep their default of 0.0.
		if (geoPoint != null) {
			this.latitude = geoPoint.getLatitude();
			this.longitude = geoPoint.getLongitude();
		}
		this.olsonTimeZoneId = null;
	}

	/**
	 * Instantiates a new location.
	 * 
	 * @param in
	 *            the in
	 */
	public Location(final Parcel in) {
		// The read order (name, address, latitude, longitude, time zone id) must match
		// writeToParcel.
		this.name = in.readString();
		this.address = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.olsonTimeZoneId = in.readString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (this.getClass() != o.getClass())) {
			return false;
		}

		final Location location = (Location) o;

		// Double.compare makes NaN equal to NaN and 0.0 differ from -0.0. This is consistent with
		// doubleToLongBits in hashCode, so equal objects hash alike.
		if (Double.compare(location.latitude, this.latitude) != 0) {
			return false;
		}
		if (Double.compare(location.longitude, this.longitude) != 0) {
			return false;
		}
		if (this.address != null ? !this.address.equals(location.address) : location.address != null) {
			return false;
		}
		if (this.name != null ? !this.name.equals(location.name) : location.name != null) {
			return false;
		}
		if (this.olsonTimeZoneId != null ? !this.olsonTimeZoneId.equals(location.olsonTimeZoneId)
				: location.olsonTimeZoneId != null) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the address.
	 * 
	 * @return the address
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * Gets the geo point.
	 * 
	 * @return the geo point
	 */
	public GeoPoint getGeoPoint() {
		// A new point is built on every call, and unset coordinates yield (0, 0) rather than a NaN
		// marker.
		return new GeoPoint(this.latitude, this.longitude);
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public abstract String getId();

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the time zone.
	 * 
	 * @return the time zone
	 */
	public TimeZone getTimeZone() {
		// A missing id gives null. An id that TimeZone does not recognise gives GMT.
		if (this.olsonTimeZoneId == null)
			return null;
		return java.util.TimeZone.getTimeZone(this.olsonTimeZoneId);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = (this.name != null) ? this.name.hashCode() : 0;
		result = (31 * result) + ((this.address != null) ? this.address.hashCode() : 0);
		temp = Double.doubleToLongBits(this.latitude);
		// The 64-bit pattern is folded to an int by XOR-ing its high and low halves. For example,
		// bits 0x00000001_00000002 become 1 ^ 2 = 3.
		result = (31 * result) + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.longitude);
		result = (31 * result) + (int) (temp ^ (temp >>> 32));
		result = (31 * result) + ((this.olsonTimeZoneId != null) ? this.olsonTimeZoneId.hashCode() : 0);
		return result;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            the new address
	 */
	public void setAddress(final String address) {
		this.address = address;
	}
	
	/**
	 * Sets the geo point.
	 * 
	 * @param geoPoint
	 *            the new geo point
	 */
	public void setGeoPoint(final GeoPoint geoPoint) {
		// geoPoint must be non-null because it is dereferenced. The time zone id is left
		// unchanged.
		this.latitude = geoPoint.getLatitude();
		this.longitude = geoPoint.getLongitude();
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(this.name);
		out.writeString(this.address);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
		out.writeString(this.olsonTimeZoneId);
	}
}

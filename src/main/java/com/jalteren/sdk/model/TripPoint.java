/*
 * TripPoint holds one point of a trip: a location id, coordinates, a name, a duration, a deletion
 * flag, a time zone id and free-form string properties, which Gson fills by their serialized
 * names. It can be cloned, compared, hashed, printed as JSON and passed through an Android Parcel.
 * The transient location object is left out of all of these, so it lives only on the instance it
 * was set on. writeToParcel and the Parcel constructor must keep exactly the same field order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Represents a point on a trip.
/// </summary>
public class TripPoint implements Parcelable, Cloneable {

    @SerializedName("locationId")
    public String locationId;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("name")
    public String name;

    @SerializedName("durationMinutes")
    public int durationMinutes;

    @SerializedName("locationIsDeleted")
    public boolean locationIsDeleted;

    @SerializedName("olsonTimeZoneId")
    public String olsonTimeZoneId;

    @SerializedName("properties")
    public Map<String, String> properties;

    /**
     * Gson skips transient fields, and clone, equals, hashCode and writeToParcel ignore this one
     * too, so after a clone or a parcel round trip it is null and must be set again with
     * setLocation.
     */
    public transient Location location;


    /**
     * Gson builds objects through this no-arg constructor, so when the JSON has no properties key
     * the map stays empty rather than null.
     */
    public TripPoint() {
        locationId = null;
        latitude = 0;
        longitude = 0;
        name = null;
        durationMinutes = 0;
        locationIsDeleted = false;
        olsonTimeZoneId = null;
        properties = new HashMap<>();
        location = null;
    }

    /// <summary>
    /// Gets the database identifier of the location.
    /// </summary>
    public String getLocationId() {
        return locationId;
    }



    /// <summary>
    /// Create cloned TripPoint object
    /// </summary>
    /// <returns>new TripPoint object</returns>
    @Override
    public final Object clone() {

        TripPoint cloned = new TripPoint();

        cloned.locationId = locationId;
        cloned.latitude = latitude;
        cloned.longitude = longitude;
        cloned.name = name;
        cloned.durationMinutes = durationMinutes;
        cloned.locationIsDeleted = locationIsDeleted;
        cloned.olsonTimeZoneId = olsonTimeZoneId;
        // The clone gets its own HashMap, so adding or removing entries on one copy does not
        // affect the other; location is not copied.
        cloned.properties = properties == null ? null : new HashMap<>(properties);

        return cloned;
    }


    public void setLocation(Location location){
        this.location = location;
    }

    /**
     * Logic for Equals Override Function
     * @param o Object to compare with current Trip Point
     * @return True if objects are equal
     */
    @Override
    public final boolean equals(Object o) {
        //If equal pointers
        if (this == o) {
            return true;
        }

        //If null or not same class
        if (o == null || TripPoint.class != o.getClass()) {
            return false;
        }

        TripPoint that = (TripPoint) o;

        // Double.compare is used instead of == so that NaN matches NaN and 0.0 differs from -0.0,
        // which agrees with the doubleToLongBits hashing below.
        if (
                //If class properties not same
            Double.compare(that.latitude, this.latitude) != 0 ||
            Double.compare(that.longitude, this.longitude) != 0 ||
            this.durationMinutes != that.durationMinutes ||
            this.locationIsDeleted != that.locationIsDeleted) {
            return false;

        } else {

            if(
                    //If  string or collection properties not same
                this.locationId != null ?
                !this.locationId.equals(that.locationId) :
                that.locationId != null) {

                return false;

            } else {
                if (
                        //If  string or collection properties not same
                    this.name != null ? !this.name.equals(that.name) : that.name != null) {

                    return false;

                } else {
                    if (
                         //If  string or collection properties not same
                        this.olsonTimeZoneId != null ?
                        !this.olsonTimeZoneId.equals(that.olsonTimeZoneId) :
                        that.olsonTimeZoneId != null) {

                        return false;

                    } else {
                        // Map equality compares entries, not HashMap iteration order, so two maps
                        // filled in different orders are equal.
                        return this.properties != null ?
                                this.properties.equals(that.properties) :
                                that.properties == null;
                    }

                }

            }

        }


    }

    public Location getLocation(){
        return location;
    }

    /**
     * Returns a new instance of the GeoPoint class with the latitude and longitude for this point.
     * @return GeoPoint with the latitude and longitude of this point.
     */
    public GeoPoint getPoint(){
        return new GeoPoint(latitude, longitude);
    }

    @Override
    public final int hashCode() {

        int result;                     //If String Class properties
        result = (locationId != null ? locationId.hashCode() : 0);

        /* Logic for All primitive values which get directly assigned to integer */
        long temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into 32 bits by XORing its high and low halves, the same result
        // as Double.hashCode.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        //If String Class properties
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + durationMinutes;
        result = 31 * result + (locationIsDeleted ? 1 : 0);


        result = 31 * result + (olsonTimeZoneId != null ? olsonTimeZoneId.hashCode() : 0);

        /* Logic for Map Class */
        result = 31 * result + (properties != null ? properties.hashCode() : 0);

        return result;
    }

    @Override
    public final String toString() {
        try {
            // Serializes the public fields under their serialized names, leaving out the transient
            // location; any exception is turned into a message string rather than thrown.
            final Gson gson = new GsonBuilder().create();
            return gson.toJson(this);
        } catch (Exception e) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", TripPoint.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.name);
        dest.writeInt(this.durationMinutes);
        dest.writeByte(this.locationIsDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.olsonTimeZoneId);
        // The entry count is written first and then each key and value in map iteration order,
        // which the Parcel constructor reads back as count-prefixed pairs; properties must be
        // non-null here because its size is read directly.
        dest.writeInt(this.properties.size());
        for (Map.Entry<String, String> keyValue : this.properties.entrySet()) {
            dest.writeString(keyValue.getKey());
            dest.writeString(keyValue.getValue());
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them, and location is left null.
     */
    public TripPoint(Parcel in) {
        this.locationId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.name = in.readString();
        this.durationMinutes = in.readInt();
        this.locationIsDeleted = in.readByte() != 0;
        this.olsonTimeZoneId = in.readString();
        this.properties = new HashMap<>();

        // Takes the count written by writeToParcel; with a count of 0 the loop is skipped and the
        // map stays empty.
        int serverSuppliersSize = in.readInt();
        for (int i = 0; i < serverSuppliersSize; i++) {
            String key = in.readString();
            String val = in.readString();
            this.properties.put(key, val);
        }
    }

    /**
     * Android uses this creator to rebuild TripPoint objects and arrays from a Parcel, and it
     * hands the work to the Parcel constructor.
     */
    public static final Parcelable.Creator<TripPoint> CREATOR = new Parcelable.Creator<TripPoint>() {
        @Override
        public TripPoint createFromParcel(Parcel source) {
            return new TripPoint(source);
        }

        @Override
        public TripPoint[] newArray(int size) {
            return new TripPoint[size];
        }
    };
}

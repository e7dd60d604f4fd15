/*
 * Access point parsed by Gson from latitude, longitude and travel mode names, and passed through a
 * Parcel using those same three raw fields. The GeoPoint and the travel mode list are built on
 * first access and cached in transient fields, so Gson skips them and a copy built from a Parcel
 * computes them again. equals, hashCode and toString all go through these getters, so comparing
 * two items fills both caches.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class AccessPointItem implements Parcelable {
    //region members
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("travelModes")
    public List<String> travelModeNames;

    /**
     * Cache for getPoint, filled from latitude and longitude on the first call and not refreshed
     * if those fields change later.
     */
    public transient GeoPoint point;

    public transient List<AccessPointTravelMode> travelModes;
    //endregion


    //region constructor
    public AccessPointItem(Parcel in) {
        // Reads latitude, longitude and names in the same order writeToParcel writes them.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.travelModeNames = in.createStringArrayList();
    }
    //endregion


    //region equals, hashcode, toString
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || AccessPointItem.class != obj.getClass()) {
            return false;
        }

        AccessPointItem item = (AccessPointItem) obj;
        // Equality ignores the raw names, so names that decode to the same modes, such as
        // "driving" and "DRIVING", compare equal.
        boolean isPointEquals = getPoint().equals(item.getPoint());
        boolean isTravelModesEquals = getTravelModes().equals(item.getTravelModes());

        return isPointEquals && isTravelModesEquals;
    }

    @Override
    public int hashCode() {
        int pointHashCode = getPoint().hashCode();
        int travelModesHashCode = getTravelModes().hashCode();
        return 31 * pointHashCode + travelModesHashCode;
    }

    @Override
    public String toString() {
        return "{point=" + getPoint() + ", travelModes=" + getTravelModes() + "}";
    }
    //endregion


    //region getters
    public GeoPoint getPoint() {
        if (point != null) {
            return point;
        }

        point = new GeoPoint(latitude, longitude);
        return point;
    }

    public List<AccessPointTravelMode> getTravelModes() {
        if (travelModes != null) {
            return travelModes;
        }

        // The set drops repeats, and null, empty or unrecognized names all decode to UNKNOWN; for
        // example "DRIVING", "driving" and "x" yield DRIVING and UNKNOWN once each, in the set's
        // iteration order.
        HashSet<AccessPointTravelMode> uniqueModes = new HashSet<AccessPointTravelMode>();
        if (travelModeNames != null && !travelModeNames.isEmpty()) {
            for (String item : travelModeNames) {
                uniqueModes.add(AccessPointTravelMode.fromString(item));
            }
        }

        travelModes = new ArrayList<AccessPointTravelMode>(uniqueModes);
        return travelModes;
    }
    //endregion


    //region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeStringList(this.travelModeNames);
    }

    public static final Parcelable.Creator<AccessPointItem> CREATOR = new Parcelable.Creator<AccessPointItem>() {
        @Override
        public AccessPointItem createFromParcel(Parcel source) {
            return new AccessPointItem(source);
        }

        @Override
        public AccessPointItem[] newArray(int size) {
            return new AccessPointItem[size];
        }
    };
    //endregion
}

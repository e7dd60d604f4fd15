/*
 * Wraps a LocationMatch as a SearchResult with a distance, so that a list of nearby results can be
 * sorted by distance through compareTo. fromLocationMatch copies the title, address and
 * coordinates from the match into the base SearchResult. The distance stays NaN until setDistance
 * is called. The parcel form adds the distance and the match after whatever the base class writes.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * A {@link SearchResult} for nearby locations search. It has a
 * distance property, which is used for sorting
 */
public final class NearbySearchResult extends SearchResult implements Parcelable, Comparable<NearbySearchResult> {
    public double distance = Double.NaN;
    public LocationMatch locationMatch;

    public NearbySearchResult() {
    }

    @Override
    public int getResultType() {
        return 2;
    }

    @Override
    public int compareTo(NearbySearchResult another) {
        // Orders by distance, equal distances give 0 and a NaN distance sorts after every number.
        return Double.compare(getDistance(), another.getDistance());
    }

    /**
     * The distance of this result
     *
     * @return double
     */
    public final double getDistance() {
        return distance;
    }

    /**
     * The original match
     *
     * @return LocationMatch
     */
    public final LocationMatch getLocationMatch() {
        return locationMatch;
    }

    public static NearbySearchResult fromLocationMatch(LocationMatch match) {
        NearbySearchResult result = new NearbySearchResult();
        if (match != null) {
            result.locationMatch = match;
            // The title is the location name, with the formatted address used when the name is
            // null or empty. A null match leaves every field unset and the distance NaN.
            result.setTitle(TextUtils.isEmpty(match.getLocationName()) ? match.getFormattedAddress() : match.getLocationName());
            result.setAddress(match.getFormattedAddress());
            result.setCoordinates(GeoUtils.geoPointToLatLng(match.getLocation()));
        }
        return result;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    //region <--Parcelable implementation-->

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, then the distance, then the match; the Parcel constructor calls
        // super(in) before reading these two in the same order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.distance);
        ParcelableUtils.writeParcelable(dest, flags, this.getLocationMatch());
    }

    public NearbySearchResult(Parcel in) {
        super(in);
        this.distance = in.readDouble();
        // The stored match is resolved with the LocationMatchGoogle class loader.
        this.locationMatch = ParcelableUtils.readParcelable(in, LocationMatchGoogle.class.getClassLoader());
    }

    public static final Creator<NearbySearchResult> CREATOR =
            new Creator<NearbySearchResult>() {
                public NearbySearchResult createFromParcel(Parcel source) {
                    return new NearbySearchResult(source);
                }

                public NearbySearchResult[] newArray(int size) {
                    return new NearbySearchResult[size];
                }
            };

    //endregion
}

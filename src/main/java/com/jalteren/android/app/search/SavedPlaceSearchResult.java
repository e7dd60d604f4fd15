/*
 * Wraps a SavedLocation as a search result of type 2. It copies the location's name, position and
 * address into the base fields and marks the result saved. The wrapped location is written to the
 * parcel after the base fields.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.util.GeoUtils;

/**
 * Wrapper around saved location with necessary methods from SearchResult.
 */
public final class SavedPlaceSearchResult extends SearchResult implements Parcelable {
    public final SavedLocation savedLocation;

    public SavedPlaceSearchResult(SavedLocation savedLocation) {
        super();
        this.savedLocation = savedLocation;

        setTitle(savedLocation.getName());
        setCoordinates(GeoUtils.geoPointToLatLng(this.savedLocation.getGeoPoint()));
        setAddress(savedLocation.getAddress());
        setSaved(true);
    }

    @Override
    public int getResultType() {
        return 2;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the order the parcel constructor reads them.
        dest.writeParcelable(savedLocation, flags);
    }

    public SavedPlaceSearchResult(Parcel in) {
        super(in);
        // SavedLocation's class loader lets the parcel create the stored object. Saved is not set
        // here; it comes from the base fields.
        this.savedLocation = in.readParcelable(SavedLocation.class.getClassLoader());
    }

    public static final Creator<SavedPlaceSearchResult> CREATOR = new Creator<SavedPlaceSearchResult>() {
        @Override
        public SavedPlaceSearchResult createFromParcel(Parcel source) {
            return new SavedPlaceSearchResult(source);
        }

        @Override
        public SavedPlaceSearchResult[] newArray(int size) {
            return new SavedPlaceSearchResult[size];
        }
    };
}

/*
 * Wraps a saved location as a clustered map item, pairing the model with a map position converted
 * from the location's geo point. When rebuilt from a parcel, the superclass reads its part first
 * and the saved location is then read from the same parcel using the model's class loader.
 */
package com.jalteren.sdk.ui.map.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredPlace extends ClusteredMapItem<SavedLocation> {

    public static final Parcelable.Creator<ClusteredPlace> CREATOR = new Parcelable.Creator<ClusteredPlace>() {
        @Override
        public ClusteredPlace createFromParcel(Parcel parcel) {
            return new ClusteredPlace(parcel);
        }

        @Override
        public ClusteredPlace[] newArray(int i) {
            return new ClusteredPlace[i];
        }
    };

    public ClusteredPlace(SavedLocation savedLocation) {
        super(savedLocation, GeoUtils.geoPointToLatLng(savedLocation.getGeoPoint()));
    }

    public ClusteredPlace(Parcel parcel) {
        super(parcel);
        model = ParcelableUtils.readParcelable(parcel, SavedLocation.class.getClassLoader());
    }
}

/*
 * Wraps one ParkingBlock as a map item positioned at the block's center point, so the shared
 * clustering and marker code can place it. The Parcel constructor and CREATOR rebuild an item from
 * saved state: the superclass restores its own fields first, then the block itself is read back.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredOnStreetParking extends ClusteredMapItem<ParkingBlock> {

    public final static Parcelable.Creator<ClusteredOnStreetParking> CREATOR = new Parcelable.Creator<ClusteredOnStreetParking>() {
        @Override
        public ClusteredOnStreetParking createFromParcel(Parcel parcel) {
            return new ClusteredOnStreetParking(parcel);
        }

        @Override
        public ClusteredOnStreetParking[] newArray(final int size) {
            return new ClusteredOnStreetParking[size];
        }
    };

    public ClusteredOnStreetParking(final ParkingBlock model) {
        super(model, GeoUtils.geoPointToLatLng(model.getCenter()));
    }

    /**
     * Reads the superclass state before the model, so whatever wrote this parcel must have written
     * the model after the superclass fields, because Parcel values come back only in the order
     * they were written.
     */
    public ClusteredOnStreetParking(final Parcel source) {
        super(source);
        model = ParcelableUtils.readParcelable(source, ParkingBlock.class.getClassLoader());
    }

}

/*
 * Map cluster item that carries a ParkingLot and places it at the lot's latitude and longitude. It
 * can be written into a Parcel and recreated from one through CREATOR.
 */
package com.jalteren.sdk.ui.map.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredParking extends ClusteredMapItem<ParkingLot> {

    public ClusteredParking(final Parcel src) {
        // The superclass reads its fields first, then the lot is read, so the parcel must hold
        // them in that order.
        super(src);
        model = ParcelableUtils.readParcelable(src, ParkingLot.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClusteredParking> CREATOR
            = new Parcelable.Creator<ClusteredParking>() {

        @Override
        public ClusteredParking createFromParcel(Parcel parcel) {
            return new ClusteredParking(parcel);
        }

        @Override
        public ClusteredParking[] newArray(int size) {
            return new ClusteredParking[size];
        }
    };

    public ClusteredParking(final ParkingLot lot) {
        super(lot, toLatLng(lot));
    }

    /**
     * Returns null for a missing lot or a lot without a geo point, instead of throwing.
     */
    public static LatLng toLatLng(final ParkingLot lot) {
        if (lot == null || lot.getGeoPoint() == null) {
            return null;
        }
        return new LatLng(lot.getGeoPoint().getLatitude(), lot.getGeoPoint().getLongitude());
    }
}

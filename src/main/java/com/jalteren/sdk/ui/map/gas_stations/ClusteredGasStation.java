/*
 * Adapts a GasStation into a clustered map item placed at the station's location, converted to a
 * LatLng. CREATOR rebuilds it from a Parcel so cluster items can be saved and restored.
 */
package com.jalteren.sdk.ui.map.gas_stations;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredGasStation extends ClusteredMapItem<GasStation> {

    public static final Parcelable.Creator<ClusteredGasStation> CREATOR = new Parcelable.Creator<ClusteredGasStation>() {
        @Override
        public ClusteredGasStation createFromParcel(Parcel source) {
            return new ClusteredGasStation(source);
        }

        @Override
        public ClusteredGasStation[] newArray(int size) {
            return new ClusteredGasStation[size];
        }
    };

    public ClusteredGasStation(GasStation gasStation){
        super(gasStation, GeoUtils.geoPointToLatLng(gasStation.getLocation()));
    }

    /**
     * The base class reads its own fields from the parcel first, and only then is the gas station
     * read, so the parcel must hold them in that order.
     */
    public ClusteredGasStation(Parcel in) {
        super(in);
        model = ParcelableUtils.readParcelable(in, GasStation.class.getClassLoader());
    }
}

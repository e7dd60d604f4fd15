/*
 * Adapts an Incident into a clustered map item placed at the incident's location, converted to a
 * LatLng. It is Parcelable through CREATOR, which rebuilds items with the parcel constructor.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredIncident extends ClusteredMapItem<Incident> {

    public static final Parcelable.Creator<ClusteredIncident> CREATOR = new Parcelable.Creator<ClusteredIncident>() {

        @Override public ClusteredIncident createFromParcel(final Parcel source) {
            return new ClusteredIncident(source);
        }

        @Override public ClusteredIncident[] newArray(final int size) {
            return new ClusteredIncident[size];
        }
    };

    public ClusteredIncident(Incident model) {
        super(model, GeoUtils.geoPointToLatLng(model.getLocation()));
    }

    public ClusteredIncident(Parcel source) {
        // Superclass fields are read first and the model after, so the parcel must have been
        // written in that same order. The model is read with Incident's class loader.
        super(source);
        final ClassLoader loader = Incident.class.getClassLoader();
        this.model = ParcelableUtils.readParcelable(source, loader);
    }
}

/*
 * Wraps a Camera model as a map cluster item placed at the camera's geo point converted to a
 * LatLng, and rebuilds it from a Parcel through CREATOR.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public final class ClusteredCamera extends ClusteredMapItem<Camera> {
    public static final Parcelable.Creator<ClusteredCamera> CREATOR = new Parcelable.Creator<ClusteredCamera>() {
        @Override
        public ClusteredCamera createFromParcel(Parcel parcel) {
            return new ClusteredCamera(parcel);
        }

        @Override
        public ClusteredCamera[] newArray(int size) {
            return new ClusteredCamera[size];
        }
    };

    public ClusteredCamera(Camera camera) {
        super(camera, GeoUtils.geoPointToLatLng(camera.getGeoPoint()));
    }

    /**
     * Parcel reads are positional: the superclass reads its own fields first and the Camera is
     * read after them, so the fields must have been written in that same order.
     */
    public ClusteredCamera(Parcel parcel) {
        super(parcel);
        this.model = ParcelableUtils.readParcelable(parcel, Camera.class.getClassLoader());
    }
}

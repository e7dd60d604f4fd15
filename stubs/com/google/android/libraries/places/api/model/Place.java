// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// a place as the Places server describes it.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public enum Field {
        ID,
        NAME,
        ADDRESS,
        LAT_LNG,
        PLUS_CODE,
    }

    public abstract String getName();

    public abstract String getAddress();

    public abstract LatLng getLatLng();
}

// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// the answer to a place-details query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {

    public abstract Place getPlace();
}

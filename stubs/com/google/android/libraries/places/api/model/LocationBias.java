// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// an area that results are biased to.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}

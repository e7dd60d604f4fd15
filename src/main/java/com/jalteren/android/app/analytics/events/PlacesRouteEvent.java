/*
 * Reports a route started from a place under category "places", using event "PlaceSingleRoute" or
 * "PlaceDoubleRoute". It adds no fields and declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

@SuppressLint("ParcelCreator")
public class PlacesRouteEvent extends AnalyticsEvent {

    //region Factory methods
    public static PlacesRouteEvent forSingleRoute(){
        return new PlacesRouteEvent(true);
    }

    public static PlacesRouteEvent forDoubleRoute(){
        return new PlacesRouteEvent(false);
    }
    //endregion facotry methods

    public PlacesRouteEvent(boolean singleRoute) {
        // Passes only FLAG_EXT, so unlike events built with the two-argument constructor, this
        // event lacks FLAG_BASIC.
        super("places", singleRoute ? "PlaceSingleRoute" : "PlaceDoubleRoute", FLAG_EXT);
    }

}

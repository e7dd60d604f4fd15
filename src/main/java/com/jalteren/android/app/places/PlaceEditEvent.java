package com.jalteren.android.app.places;

import com.jalteren.sdk.model.SavedLocation;

/**
 * Asks for the details screen of a saved place.
 */
public class PlaceEditEvent {
    public final SavedLocation place;

    public PlaceEditEvent(SavedLocation place) {
        this.place = place;
    }

    public SavedLocation getPlace() {
        return place;
    }
}

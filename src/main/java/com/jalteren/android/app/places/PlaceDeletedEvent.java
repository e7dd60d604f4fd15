package com.jalteren.android.app.places;

/**
 * Posted after a saved place was deleted.
 */
public class PlaceDeletedEvent {
}

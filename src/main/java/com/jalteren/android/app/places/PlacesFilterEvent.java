/*
 * Wraps a single int places-filter type in an immutable event; EventType is a source-retained
 * annotation that tags that int.
 */
package com.jalteren.android.app.places;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event carrying a places filter {@link EventType}.
 */
public class PlacesFilterEvent {

    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {

    }

    public final int type;

    public PlacesFilterEvent(@EventType int type) {
        this.type = type;
    }

    @EventType
    public int getType() {
        return type;
    }
}

/*
 * Wraps a Location as a client event and formats it for the PHSX upload group. hashCode covers
 * only selected fields, so the cache key EventRecorder builds can be recomputed after a cache
 * round trip. equals, by contrast, compares the whole Location. The Serializer adds the last
 * recognized activity and the configured vehicle id through a Phs object.
 */
package com.jalteren.sdk.tools.edust;

import android.location.Location;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;

import java.util.Objects;

@SerializeWith(group = "PHSX", serializer = LocationChangeEvent.Serializer.class)
public final class LocationChangeEvent implements IClientEvent {
    /**
     * hashCode and the serializer dereference it as well, so a null location fails there too.
     */
    public final Location location;

    public LocationChangeEvent(Location location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationChangeEvent)) return false;

        LocationChangeEvent event = (LocationChangeEvent) o;

        // Equality follows the wrapped Location, so location must not be null.
        return location.equals(event.location);

    }

    @Override
    public int hashCode() {
        // Only what the cache keeps of a Location is hashed, so an event read back from the cache
        // has the hash, and so the key, that EventRecorder gave it.
        return Objects.hash(location.getProvider(), location.getTime(), location.getLatitude(), location.getLongitude());
    }

    public static final class Serializer implements IClientEventSerializer {

        @Override
        public String serialize(IClientEvent event) {
            if (!(event instanceof LocationChangeEvent)) {
                return null;
            }

            LocationChangeEvent locationChangeEvent = (LocationChangeEvent) event;

            // When there is no controller or no capture, 0xFF is passed as the last activity.
            ActivityRecognitionController controller = JalterenCore.getActivityRecognition();
            ActivityInfoProvider.ActivityInfoCapture capture = controller != null
                    ? controller.getActivityInfoCapture()
                    : null;

            int lastActivity = capture != null
                    ? capture.getLastActivity()
                    : 0xFF;

            Phs phs = new Phs(locationChangeEvent.location,
                    JalterenCore.getConfiguration().getVehicleId(),
                    lastActivity);
            // The Phs query string is the line added to the PHSX group.
            return phs.toQueryString(true);
        }

        public IClientEvent deserialize(String data) {
            // Always returns null, so nothing is parsed back from text.
            return null;
        }
    }
}

/*
 * Wraps one detected activity as a client event and formats it as a line in the
 * ActivityRecognition upload group. The event stores a flag for the activity type, the confidence,
 * and its construction time. equals and hashCode cover all three fields, and EventRecorder and
 * EventSyncTask build the cache key from hashCode. The nested Serializer is found through the
 * SerializeWith annotation.
 */
package com.jalteren.sdk.tools.edust;

import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.TimeVariant;

@SerializeWith(group = "ActivityRecognition", serializer = ActivityRecognitionEvent.Serializer.class)
public final class ActivityRecognitionEvent implements IClientEvent {

    // maps the detected activity type to an activity flag bit
    public static int toActivityFlag(DetectedActivity activity) {
        // Each listed type maps to its own power of two from 1 to 64, so flags can be combined
        // with OR. UNKNOWN and any unlisted type give 0.
        switch (activity.getType()) {
            case DetectedActivity.ON_BICYCLE:
                return 2;
            case DetectedActivity.ON_FOOT:
                return 16;
            case DetectedActivity.RUNNING:
                return 8;
            case DetectedActivity.STILL:
                return 32;
            case DetectedActivity.TILTING:
                return 64;
            case DetectedActivity.IN_VEHICLE:
                return 1;
            case DetectedActivity.WALKING:
                return 4;
            case DetectedActivity.UNKNOWN:
            default:
                return 0;
        }
    }

    public final int activityType;
    public final int confidence;
    /**
     * Taken when the event is built, not when the activity was detected. Two events with the same
     * type and confidence are therefore only equal if built in the same millisecond.
     */
    public final long timestamp = TimeVariant.get().getCurrentTimeMillis();

    public ActivityRecognitionEvent(DetectedActivity activity) {
        this(toActivityFlag(activity), activity.getConfidence());
    }

    public ActivityRecognitionEvent(int activityType, int confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityRecognitionEvent)) return false;

        ActivityRecognitionEvent event = (ActivityRecognitionEvent) o;

        return confidence == event.confidence &&
                activityType == event.activityType &&
                timestamp == event.timestamp;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR of its two halves, then mixes in type and
        // confidence with the multiplier 31.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + activityType;
        result = 31 * result + confidence;
        return result;
    }

    public static final class Serializer implements IClientEventSerializer {

        @Override
        public String serialize(IClientEvent event) {
            if (!(event instanceof ActivityRecognitionEvent)) {
                return null;
            }
            ActivityRecognitionEvent activityRecognitionEvent = (ActivityRecognitionEvent) event;

            // Produces "time|type|confidence". For example, a walking event at 80 percent
            // confidence gives the formatted time followed by "|4|80".
            return JalterenDateUtils.getCSTimeFormatFromMS(activityRecognitionEvent.timestamp) + "|" +
                    activityRecognitionEvent.activityType + "|" +
                    activityRecognitionEvent.confidence;
        }

        public IClientEvent deserialize(String data) {
            // Always returns null, so events are never rebuilt from text.
            return null;
        }
    }
}

// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// a circular region watched by GeofencingClient against the fixes of android.location.LocationManager.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expirationDuration = NEVER_EXPIRE;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from the time the geofence is added; NEVER_EXPIRE (negative) keeps it. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /** A mask of GEOFENCE_TRANSITION_* values. */
        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMillis) {
            this.loiteringDelay = loiteringDelayMillis;
            return this;
        }

        /** Transitions are sent as soon as a fix shows them, so there is no latency to tune. */
        public Builder setNotificationResponsiveness(int notificationResponsivenessMillis) {
            return this;
        }

        public Geofence build() {
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes,
                    expirationDuration, loiteringDelay);
        }
    }
}

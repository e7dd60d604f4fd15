/*
 * Event posted when the alert reports slowdowns paired with their distances, built from that map
 * and the total route length in meters.
 */
package app.route.alert;

import com.jalteren.sdk.model.DangerousSlowdown;

/**
 * DangerousSlowdown with distance.
 */
public final class DangerousSlowdownWithDistance {

    public DangerousSlowdownWithDistance(androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> slowdownsWithDistance,
                                         int totalRouteDistanceMeters) {
    }
}

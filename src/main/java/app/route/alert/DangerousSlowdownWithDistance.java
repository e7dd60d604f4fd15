package app.route.alert;

import com.jalteren.sdk.model.DangerousSlowdown;

/**
 * DangerousSlowdown with distance.
 */
public final class DangerousSlowdownWithDistance {

    /**
     * RouteAlertController passes the tracked route's total length in meters at posting time.
     */
    public DangerousSlowdownWithDistance(d.e.g_2<DangerousSlowdown, Double> slowdownsWithDistance,
                                         int totalRouteDistanceMeters) {
    }
}

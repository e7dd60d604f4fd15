/*
 * Snapshot of tracking progress, posted for each status update that is neither an arrival nor
 * off-route.
 */
package app.route.alert;

import com.jalteren.sdk.model.GeoPoint;

public final class RouteStatusEvent {

  public final double distance;
  /**
   * -1 when no route is tracked or the status has no time. At start it holds the full travel time,
   * and on route the remaining minutes.
   */
  public final int travelTimeMinutes;
  public final double progress;
  public final GeoPoint point;
  /**
   * -1 when no route is tracked.
   */
  public final int routeQuality;

  public RouteStatusEvent(double distance, int travelTimeMinutes, double progress, GeoPoint point,
      int routeQuality) {
    this.distance = distance;
    this.travelTimeMinutes = travelTimeMinutes;
    this.progress = progress;
    this.point = point;
    this.routeQuality = routeQuality;
  }

  public double getDistance() {
    return distance;
  }

  public GeoPoint getPoint() {
    return point;
  }

  public double getProgress() {
    return progress;
  }

  public int getRouteQuality() {
    return routeQuality;
  }

  public int getTravelTimeMinutes() {
    return travelTimeMinutes;
  }
}

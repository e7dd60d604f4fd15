/*
 * Event posted when tracking changes into the off-route state, carrying the tracked route and the
 * location reported with that status.
 */
package app.route.alert;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.model.GeoPoint;

public final class OffRouteEvent {

  public JalterenRoute route;
  public GeoPoint point;

  public OffRouteEvent(JalterenRoute route, GeoPoint point) {
    this.route = route;
    this.point = point;
  }
}

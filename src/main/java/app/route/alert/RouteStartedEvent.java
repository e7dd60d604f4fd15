/*
 * Event posted when the route alert begins tracking a route, carrying that route after conversion.
 */
package app.route.alert;

import com.jalteren.android.app.routes.JalterenRoute;

public class RouteStartedEvent {

  public final JalterenRoute route;

  public RouteStartedEvent(JalterenRoute route) {
    this.route = route;
  }

  public JalterenRoute getRoute() {
    return route;
  }
}

/*
 * Event naming the route whose destination has been reached, posted on arrival.
 */
package app.route.alert;

import com.jalteren.android.app.routes.JalterenRoute;

public final class DestinationReachedEvent {

  public JalterenRoute route;

  public DestinationReachedEvent(JalterenRoute route) {
    this.route = route;
  }

  public JalterenRoute getRoute() {
    return route;
  }
}

/*
 * Event that carries the alternate routes of an updated route result, meaning every route after
 * the first in that list.
 */
package app.route.alert;

import com.jalteren.android.app.routes.JalterenRoute;

import java.util.ArrayList;

public final class AlternateRoutesEvent {

  public final ArrayList<JalterenRoute> routes;

  public AlternateRoutesEvent(ArrayList<JalterenRoute> routes) {
    this.routes = routes;
  }

  public ArrayList<JalterenRoute> getRoutes() {
    return routes;
  }
}

/*
 * Static setters that write a RoutablePlaceItem's route cache and counter fields directly, the
 * same fields its constructor otherwise fills through @Inject.
 */
package app.places.list;

import app.routes.remote.RouteCache;
import app.util.RefCounter;

import javax.inject.Named;

public final class PlaceItemInjector {

  public static void setRouteService(RoutablePlaceItem instance, RouteCache routeService) {
    instance.routeService = routeService;
  }

  @Named("ReferencedCappuccinoIdlingResource")
  public static void setIdlingResource(RoutablePlaceItem instance, RefCounter idlingResource) {
    instance.idlingResource = idlingResource;
  }
}

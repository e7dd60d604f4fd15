/*
 * Static setters that assign the leaderboard service, route request registry, idling counter and
 * route cache to fields of a PlaceDetailsFragment, one field per method.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlaceDetailsFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import javax.inject.Named;

public final class PlaceDetailsInjector {

  public static void injectLeaderboardService(PlaceDetailsFragment instance, LeaderboardService leaderboardService) {
    instance.leaderboardService = leaderboardService;
  }

  public static void injectRouteRequests(PlaceDetailsFragment instance, CancellableRegistry routeRequests) {
    instance.routeRequests = routeRequests;
  }

  @Named("ReferencedCappuccinoIdlingResource")
  public static void injectIdlingResource(PlaceDetailsFragment instance, RefCounter idlingResource) {
    instance.idlingResource = idlingResource;
  }

  public static void injectRouteService(PlaceDetailsFragment instance, RouteCache routeService) {
    instance.routeService = routeService;
  }
}

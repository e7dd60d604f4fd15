/*
 * Base for rows that fetch routes from the last known location to the place. At most one request
 * is outstanding per item, and the named RefCounter is incremented when a request starts. It is
 * decremented when the request is cancelled, finishes or fails, so each started request is counted
 * down once on those paths. The fields are filled by the app component in the constructor, or
 * directly through PlaceItemInjector. Results go to whatever RouteListener was set as the
 * callback, and are dropped when none is set.
 */
package app.places.list;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.di.AppComponentHolder;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteListener;
import app.util.RefCounter;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class RoutablePlaceItem extends PlaceItem {
  @Inject @Named("ReferencedCappuccinoIdlingResource") public RefCounter idlingResource;
  @Inject public RouteCache routeService;

  public RouteListener callback;
  public ICancellable request;

  public RoutablePlaceItem() {
    // Injection runs in the base constructor, so subclasses can use routeService and
    // idlingResource as soon as they are built.
    AppComponentHolder.INSTANCE.main().inject(this);
  }

  /**
   * Clearing request lets a later requestRoutes start again, and the decrement balances the
   * increment made when that request began.
   */
  public void cancelRequest() {
    if(request != null) {
      request.cancel();
      request = null;
      idlingResource.decrement(RoutablePlaceItem.class);
    }
  }

  /**
   * Returns at once while a request is outstanding, so repeated calls cannot stack requests or
   * increments.
   */
  public void requestRoutes() {
    if(request != null) {
      return;
    }
    idlingResource.increment(RoutablePlaceItem.class);
    request = routeService.getRoutes(GeoUtils.locationToLatLng(LocationSource.getLastLocation(true)), getLatLng(), 1, new RouteListener() {
      // Intermediate routes are passed on without clearing request or touching the counter; only
      // onRoutes or onError ends the request.
      @Override
      public void onRoute(JalterenRoute route, boolean obsolete) {
        if(callback == null) {
          return;
        }
        callback.onRoute(route, obsolete);
      }

      @Override
      public void onRoutes(List<JalterenRoute> routes) {
        // request is cleared before the callback runs, so the callback may start a new request.
        // The finally block releases the counter even when no callback is set or the callback
        // throws.
        request = null;
        try {
          if(callback == null) {
            return;
          }
          callback.onRoutes(routes);
        } finally {
          idlingResource.decrement(RoutablePlaceItem.class);
        }
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        request = null;
        try {
          if(callback == null) {
            return;
          }
          callback.onError(error);
        } finally {
          idlingResource.decrement(RoutablePlaceItem.class);
        }
      }
    });
  }

  /**
   * Delegates to the route cache, which stores the routes and returns their ids.
   */
  public String[] toRouteIds(List<JalterenRoute> result) {
    return routeService.cacheRoutes(result);
  }

  public abstract String getAddress();

  public abstract String getName();

  public abstract LatLng getLatLng();

  public void setCallback(RouteListener callback) {
    this.callback = callback;
  }
}

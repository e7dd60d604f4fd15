/*
 * Turns the reply to a custom-route request into a result for the listener. On success it takes
 * the first returned RouteEntity and binds it to the custom route, together with the end point's
 * location ID, the departure time and the tolerance. When save was requested it then stores the
 * route through the manager and sends the listener a one-item RoutesCollection. Any other outcome
 * goes to the listener's onError with the original event. The manager is held by the
 * weak-reference handler base, so once it is gone the event is dropped and the listener hears
 * nothing.
 */
package com.jalteren.lib.route.custom;

import android.util.Log;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RoutesCollection;

import java.util.List;

final class CustomRouteResponseHandler extends CsEvent.WeakReferenceEventHandler<CustomRouteManager> {

    private CustomRoute customRoute;

    private IOnRoutesResultListener callback;

    private int tolerance;
    private long departureTime;
    private boolean save;
    private boolean notifyUserAboutFailure;

    public CustomRouteResponseHandler(CustomRouteManager reference, CustomRoute route,
                                      long departureTime, int tolerance, boolean save,
                                      boolean notifyUserAboutFailure,
                                      IOnRoutesResultListener callback) {
        super(reference);
        this.customRoute = route;
        this.callback = callback;
        this.save = save;
        this.departureTime = departureTime;
        this.tolerance = tolerance;
        this.notifyUserAboutFailure = notifyUserAboutFailure;
    }

    @Override
    public void onCsEvent(CsEvent event) {
        Log.d("test", "onCsEvent");
        boolean success = false;
        // getDispatcher returns null after the manager is released; in that case no state changes
        // and neither onComplete nor onError is called.
        CustomRouteManager manager = this.getDispatcher();
        if (manager != null) {
            if (event.EventStatus == CsEvent.Status.Success) {
                if (event.obj != null) {
                    // The unchecked cast relies on a successful route reply carrying a List of
                    // RouteEntity in obj.
                    List<RouteEntity> list = (List<RouteEntity>) event.obj;
                    if (!list.isEmpty()) {
                        // Success is set only for a non-empty list. A Success event whose list is
                        // empty or whose obj is null still ends in onError, carrying that Success
                        // event.
                        success = true;
                        // Only the first entity is used, and any further entries are ignored.
                        RouteEntity route = list.get(0);
                        route.setLocationId(customRoute.getEndPoint().getLocationID());
                        customRoute.setRouteEntity(route);
                        customRoute.setDepartureTime(departureTime);
                        customRoute.setTolerance(tolerance);
                        if (save) {
                            // The save is started without a completion callback, so a failed save
                            // is not reported to this listener.
                            manager.saveCustomRoute(customRoute, null);
                        }
                    }
                } else {
                    JalterenDebug.LogE("CsEvent.obj is null for CsEvent.Status.Success");
                }
            } else {
                //remove relation between a route and custom route
                if (event.csStatus.csReason == CsStatus.CsReason.RouteIdNotFound) {
                    // A RouteIdNotFound failure detaches the stored route entity; other failure
                    // reasons leave the custom route untouched.
                    customRoute.setRouteEntity(null);
                }
                JalterenDebug.LogE(event.toString());
            }
            if (callback != null) {
                //prepare a result collection to send to an upper layer
                if (success) {
                    RoutesCollection result = new RoutesCollection(
                            customRoute.getEndPoint().getLocationID());
                    result.add(customRoute);
                    // notifyUserAboutFailure is forwarded on both paths, so the listener receives
                    // the same flag as on error.
                    callback.onComplete(result, notifyUserAboutFailure);
                } else {
                    callback.onError(event, notifyUserAboutFailure);
                }
            }
        }
    }
}

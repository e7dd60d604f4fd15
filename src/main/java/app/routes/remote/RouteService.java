package app.routes.remote;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.RouteManager.ITravelTimeResponseListener;
import com.jalteren.sdk.RouteManager.RouteType;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;

import java.util.Date;
import java.util.List;

/**
 * Defines a backing API that provides access to routes.
 *
 * @see RemoteRouteService
 */
public interface RouteService {

    /**
     * Requests routes based on the parameters.
     *
     * @param start      starting point.
     * @param end        end point.
     * @param arrival    optional arrival time.
     * @param departure  optional departure time.
     * @param waypoints  optional list of waypoints to route through.
     * @param alternates number of alternate routes to return.
     * @param avoid      want to avoid.
     * @param routeType  type of the route, i.e. fastest, most efficient, etc.
     * @param listener   listener to provide the routes.
     * @return a token that may be used for cancelling the request.
     */
    ICancellable requestRoutes(LatLng start, LatLng end,
                               Date arrival, Date departure, List<GeoPoint> waypoints,
                               int alternates, int avoid, RouteType routeType,
                               RouteListener listener);

    /**
     * Requests travel times for the route at the specified time.
     *
     * @param route             route need to know the travel time.
     * @param travelTime        absolute time for the specified parameter (depart or arrive).
     * @param departAt          {@code true} if travel time should calculate at what time to leave,
     *                          otherwise {@code false} if it is suppose to tell when arrive should.
     * @param numTravelTimes    number of travel times to request.
     * @param timeIntervalInSec time period between travel times.
     * @param listener          listener to provide the travel time.
     * @return a token that may be used for cancelling the request.
     */
    ICancellable requestTravelTimes(Route route,
                                    Date travelTime, boolean departAt, int numTravelTimes, long timeIntervalInSec,
                                    ITravelTimeResponseListener listener);

    /**
     * Requests an updated route for the referenced route.
     *
     * @param ref              referenced route representing part of current route.
     * @param arrival          optional arrival time.
     * @param departure        optional departure time.
     * @param currentLocation  {@code true} to use current location.
     * @param alternates       number of alternate routes to return.
     * @param routeType        type of the route, i.e. fastest, most efficient, etc.
     * @param listener         listener to provide the routes.
     * @return a token that may be used for cancelling the request.
     */
    ICancellable requestUpdatedRoute(Route ref,
                                     Date arrival, Date departure,
                                     boolean currentLocation,
                                     int alternates, RouteType routeType,
                                     RouteListener listener);

}

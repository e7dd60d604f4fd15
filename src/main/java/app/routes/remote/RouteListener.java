package app.routes.remote;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.Error;

import java.util.List;

/**
 * Callbacks that provide route request results.
 */
public interface RouteListener {

    /**
     * Provide the best route as a part of the request result.
     *
     * @param best            optimal route or {@code null} if no route was returned.
     * @param trafficAdjusted flag reported together with the route.
     */
    void onRoute(JalterenRoute best, boolean trafficAdjusted);

    /**
     * Provide all available routes as a part of the request result.
     *
     * @param routes list of all returned routes, including the optimal one,
     *               or an empty list if no routes were returned.
     */
    void onRoutes(List<JalterenRoute> routes);

    /**
     * Called instead of onRoute and onRoutes when a request fails; the error is passed on
     * unchanged.
     */
    void onError(Error error);

}

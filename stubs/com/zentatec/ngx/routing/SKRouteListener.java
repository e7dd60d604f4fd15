// Stand-in for the Zentatec map engine's SKRouteListener (engine API not served): route calculation results.
package com.zentatec.ngx.routing;

public interface SKRouteListener {

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

    void onOnlineRouteComputationHanging(int status);

    /**
     * Why a route could not be calculated.
     */
    enum SKRoutingErrorCode {
        /**
         * The request gave no points, or lacked its start or destination.
         */
        MISSING_ARGUMENT
    }
}

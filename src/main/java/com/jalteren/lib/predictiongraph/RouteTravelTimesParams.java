/*
 * Supplies the request parameter names and a default parameter map for the travel-times action.
 */
package com.jalteren.lib.predictiongraph;

import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

public class RouteTravelTimesParams extends CsRequest.Params
{

    public static final String ACTION = "Mobile.Route.TravelTimes";
    
    public static final String PARAM_ROUTE_ID = "RouteId";

    public static final String PARAM_DEPARTURE_TIME = "DepartureTime";
    public static final String PARAM_TRAVEL_TIME_COUNT = "TravelTimeCount";
    public static final String PARAM_TIME_INTERVAL = "TravelTimeInterval";
    
    /**
     * Starts from the base defaults and adds this action's name plus default values for every
     * parameter; callers replace them with put() before sending. The departure time defaults to an
     * empty string.
     */
    public static HashMap<String, String> getDefaultParamHash()
    {
        final HashMap<String, String> ret = CsRequest.Params.getDefaultParamHash();

        ret.put("action", ACTION);

        ret.put(PARAM_ROUTE_ID, "8");
        ret.put(PARAM_DEPARTURE_TIME, "");
        ret.put(PARAM_TRAVEL_TIME_COUNT, "32");
        ret.put(PARAM_TIME_INTERVAL, "15");

        return ret;
    }

}

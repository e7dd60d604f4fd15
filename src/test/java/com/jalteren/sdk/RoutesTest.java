package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.TravelTime;
import java.util.List;
import org.junit.Test;

public class RoutesTest extends SdkTestBase {
    /** Seattle downtown to Bellevue: at least one route, each with a travel time, and its forecast. */
    @Test
    public void findRouteBetweenTwoPoints() {
        Outcome<RequestRouteResults> out = new Outcome<>();
        JalterenCore.getRouteManager().requestRoutes(
                new RouteManager.RequestRouteOptions(new GeoPoint(47.6062, -122.3321), new GeoPoint(47.6101, -122.2015)),
                out.as(RouteManager.IRouteResponseListener.class));
        List<Route> routes = out.result().getRoutes();
        assertFalse(routes.isEmpty());
        for (Route r : routes) assertTrue(r.getTravelTimeMinutes() > 0);

        // the drive-time forecast of that route (RouteForecastFragment): four departures 15 minutes apart
        Outcome<RouteTravelTime> forecast = new Outcome<>();
        JalterenCore.getRouteManager().requestTravelTimes(new RouteManager.TravelTimeOptions(routes.get(0), 4, 15 * 60000L),
                forecast.as(RouteManager.ITravelTimeResponseListener.class));
        List<TravelTime> times = forecast.result().getTravelTimes();
        assertEquals(4, times.size());
        for (TravelTime t : times) assertTrue(t.travelTimeMinutes > 0);
    }
}

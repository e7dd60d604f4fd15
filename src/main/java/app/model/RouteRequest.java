/*
 * Takes a ForecastEntry in its constructor but stores nothing from it.
 */
package app.model;

import app.forecast.hourly.ForecastEntry;

public class RouteRequest {
    public RouteRequest(ForecastEntry forecastEntry) {
    }
}

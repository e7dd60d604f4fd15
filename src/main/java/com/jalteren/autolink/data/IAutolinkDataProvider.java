/*
 * Contract for the data a headunit connection needs: registration, incidents, saved locations and
 * their routes, a route by ID, traffic quality, and composite map images. Every member except
 * getCompositeImageUrl answers through a listener rather than a return value, so results may
 * arrive after the call returns. registerHeadunit takes the headunit's message and reports nothing
 * back.
 */
package com.jalteren.autolink.data;

import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.sdk.CompositeTileManager;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.TrafficManager;

public interface IAutolinkDataProvider
{
    void registerHeadunit(HeadunitMessage message);
    void getIncidentsInBox(IncidentsManager.IncidentBoxOptions options, IncidentsManager.IIncidentsResponseListener responseListener);
    void getSavedLocations(LocationsManager.IGetSavedLocationsResponseListener responseListener);
    void getSavedLocationRoutes(long locationId, RouteManager.RequestRouteOptions options, RouteManager.IRouteResponseListener responseListener);
    void getRoute(long routeId, IGetRouteResponseListener responseListener);
    void getTrafficQuality(TrafficManager.TrafficQualityOptions options, TrafficManager.ITrafficQualityResponseListener responseListener);
    void getCompositeImageData(CompositeTileManager.CompositeTileMetadataOptions options, CompositeTileManager.ICompositeTileMetadataListener metadataListener);
    String getCompositeImageUrl(String imageKey);
}

/*
 * Supplies the data a headunit session needs, mostly by handing options and listeners straight to
 * the SDK managers from JalterenCore. Saved locations are served from the active headunit's cache
 * manager when the key is present. Otherwise they are fetched from the SDK and stored there, so
 * later calls skip the request while the entry remains. Headunit registration sends the capability
 * message's parameters as an analytics event whose outcome is only logged.
 */
package com.jalteren.autolink.data;

import com.jalteren.autolink.AutolinkController;
import com.jalteren.autolink.Headunit;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.cache.ICacheManager;
import com.jalteren.sdk.AnalyticsManager;
import com.jalteren.sdk.CompositeTileManager;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.TrafficManager;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.RequestRouteResults;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutolinkDataProvider implements IAutolinkDataProvider
{
    /**
     * Formatted with the requested route ID; for example, 42 gives "Cannot find route with ID:
     * 42.".
     */
    private static final String ERROR_CANT_FIND_ROUTE = "Cannot find route with ID: %s.";
    private static final Logger logger = LoggerFactory.getLogger(AutolinkDataProvider.class);

    // Returns null when no headunit is active.
    private ICacheManager getCacheManager()
    {
        Headunit headunit = AutolinkController.getInstance().getActiveHeadunit();
        // The active headunit is looked up on every call, so the cache used follows whichever
        // headunit is active at that moment.
        return headunit == null ? null : headunit.getContentResolver().getCacheManager();
    }

    @Override
    public void registerHeadunit(HeadunitMessage headunitCapabilitiesMessage)
    {
        // The event starts from the fixed source name, the controller version and the connect
        // type. Every parameter name in the message is then copied with its value as a custom
        // parameter, so the event carries whatever the headunit sent.
        AnalyticsManager.ReportDataOptions reportDataOptions = new AnalyticsManager.ReportDataOptions(Constants.REPORT_DATA_SOURCE, AutolinkController.getVersion(), Constants.REPORT_DATA_TYPE_CONNECT);

        for (String attribute : headunitCapabilitiesMessage.getAllParameterNames())
        {
            String value = headunitCapabilitiesMessage.getNamedParameter(attribute);
            reportDataOptions.addCustomParameter(attribute, value);
        }

        AnalyticsManager analyticsManager = JalterenCore.getAnalyticsManager();
        // The report runs asynchronously and nothing is passed back to the caller; a failure only
        // produces a warning in the log.
        analyticsManager.reportData(reportDataOptions, new AnalyticsManager.IReportDataListener()
        {
            @Override
            public void onResult(ReportDataResponse result)
            {
                logger.debug("Headunit registered.");
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                logger.warn("Failed to report headunit registration: {}.", error.getErrorMessage());
            }
        });
    }

    @Override
    public void getIncidentsInBox(IncidentsManager.IncidentBoxOptions options, IncidentsManager.IIncidentsResponseListener responseListener)
    {
        // Passes through unchanged, so the caller's listener receives the SDK response directly.
        JalterenCore.getIncidentsManager().getIncidentsInBox(options, responseListener);
    }

    @Override
    public void getSavedLocations(final LocationsManager.IGetSavedLocationsResponseListener responseListener)
    {
        final ICacheManager cacheManager = getCacheManager();
        // On a cache hit the listener is called before this method returns. On a miss it is called
        // later from the SDK callback, so callers must handle both timings.
        if (cacheManager != null && cacheManager.contains(Constants.CACHE_LOCATIONS_KEY))
        {
            // The cast is unchecked; in this class the key is only ever written with the list
            // delivered by the SDK below.
            List<SavedLocation> locations = (List<SavedLocation>)cacheManager.get(Constants.CACHE_LOCATIONS_KEY);
            responseListener.onResult(locations);
        }
        else
        {
            // The cache manager captured before the request is the one filled, even if the active
            // headunit changes while the request runs. With no active headunit the result is
            // passed on without being cached.
            new LocationsManager().getSavedLocations(new LocationsManager.GetLocationsOptions(), new LocationsManager.IGetSavedLocationsResponseListener()
            {
                @Override
                public void onResult(List<SavedLocation> locations)
                {
                    if (cacheManager != null)
                    {
                        // The entry returned by add is tagged before the listener is told, so the
                        // cache already holds the list when the caller sees it.
                        cacheManager.add(Constants.CACHE_LOCATIONS_KEY, locations).setTag("autolink");
                    }

                    responseListener.onResult(locations);
                }

                @Override
                public void onError(com.jalteren.sdk.Error error)
                {
                    // Errors are not cached, so the next call sends the request again.
                    responseListener.onError(error);
                }
            });
        }
    }

    @Override
    public void getSavedLocationRoutes(long locationId, RouteManager.RequestRouteOptions params, final RouteManager.IRouteResponseListener responseListener)
    {
        // Wraps the caller's listener and forwards the result or error unchanged.
        JalterenCore.getRouteManager().requestRoutes(params, new RouteManager.IRouteResponseListener()
        {
            @Override
            public void onResult(RequestRouteResults result)
            {
                responseListener.onResult(result);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                responseListener.onError(error);
            }
        });
    }

    @Override
    public final void getRoute(long routeId, final IGetRouteResponseListener responseListener)
    {
        String errorMessage = String.format(ERROR_CANT_FIND_ROUTE, routeId);
        // The listener receives this error before the method returns.
        responseListener.onError(new com.jalteren.sdk.Error(errorMessage));
    }

    @Override
    public final void getTrafficQuality(TrafficManager.TrafficQualityOptions options, TrafficManager.ITrafficQualityResponseListener responseListener)
    {
        // Passes through unchanged to the traffic manager.
        JalterenCore.getTrafficManager().getTrafficQuality(options, responseListener);
    }

    @Override
    public final void getCompositeImageData(CompositeTileManager.CompositeTileMetadataOptions options, CompositeTileManager.ICompositeTileMetadataListener metadataListener)
    {
        // Passes through unchanged; the metadata arrives through the caller's listener.
        JalterenCore.getCompositeTileManager().getMetadata(options, metadataListener);
    }

    @Override
    public final String getCompositeImageUrl(String snapshotImageKey)
    {
        // Returns whatever URL the composite tile manager builds for this snapshot key.
        CompositeTileManager.CompositeTileOptions compositeTileOptions = new CompositeTileManager.CompositeTileOptions(snapshotImageKey);
        return JalterenCore.getCompositeTileManager().getUrl(compositeTileOptions);
    }
}

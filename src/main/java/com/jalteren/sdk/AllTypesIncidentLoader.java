/*
 * Loads incidents of every type within a radius around a point, through the incidents manager and
 * with that manager's own configuration. The listener passed in gets the manager's response
 * directly, and the returned handle can cancel the request.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;

/**
 * Loads all incident types.
 * @hide
 */
public class AllTypesIncidentLoader extends IncidentAlertAbstractIncidentLoader {

    public AllTypesIncidentLoader(final IncidentsManager incidentsManager,
            final IGeolocationController differentialProvider) {
        super(incidentsManager, differentialProvider);
    }

    @Override
	public ICancellable loadIncidents(final GeoPoint center, final double distanceKM,
            final IncidentsManager.IIncidentsResponseListener incidentsListener) {
        // The options get the centre, the radius in kilometres and the manager's configuration
        // first; the type mask is set on them afterwards, before they are sent.
        final IncidentsManager.IncidentRadiusOptions options = new IncidentsManager.IncidentRadiusOptions(
                center, distanceKM, this.incidentsManager.getConfiguration());
        // Mask of all incident types
        options.setIncidentType(65535);

        return this.incidentsManager.getIncidentsInRadius(options,
                incidentsListener);
    }

}

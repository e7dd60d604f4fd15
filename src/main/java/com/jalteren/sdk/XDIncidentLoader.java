/*
 * Loads XD incidents of every type within a radius around a point. The manager's XD response is
 * wrapped in an adapter, so the caller's plain incidents listener receives it. The returned handle
 * can cancel the request.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;

/**
 * Loads XD incidents of all types.
 * @hide
 */
public class XDIncidentLoader extends IncidentAlertAbstractIncidentLoader {

    public XDIncidentLoader(final IncidentsManager incidentsManager,
            final IGeolocationController differentialProvider) {
        super(incidentsManager, differentialProvider);
    }

    @Override
	public ICancellable loadIncidents(final GeoPoint center, final double distanceKM,
            final IncidentsManager.IIncidentsResponseListener incidentsListener) {
        // Unlike the all-types loader, these radius options take no manager configuration, only
        // the centre and the radius in kilometres.
        final IncidentsManager.XDIncidentOptionsInRadius options = new IncidentsManager.XDIncidentOptionsInRadius(
                center, distanceKM);
        // Mask of all incident types
        options.setIncidentTypes(65535);
        // The adapter converts the XD result list into an incident list before it reaches the
        // caller's listener.
        return this.incidentsManager.getXDIncidentsInRadius(options,
                new XDIncidentResponseAdapter(this, incidentsListener));
    }

}

/*
 * Base for incident loaders that holds the IncidentsManager and tracks an in-flight request
 * through pendingRequest.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;

public
abstract
class IncidentAlertAbstractIncidentLoader
{
	public final IncidentsManager   incidentsManager;
	public ICancellable pendingRequest;

	public IncidentAlertAbstractIncidentLoader(IncidentsManager manager,
	                                           IGeolocationController  geolocationController)
	{
		super();
		this.incidentsManager = manager;
	}

	public abstract ICancellable loadIncidents(GeoPoint location, double distance, IncidentsManager.IIncidentsResponseListener listener);

	public
	boolean isPending()
	{
		// True exactly while pendingRequest is non-null, so code that starts or cancels a request
		// must set or clear that field.
		return (this.pendingRequest != null);
	}
}

/*
 * Starts or reuses an incidents download for a location id and a box given by two corners. A
 * usable cached item just gets the observer and notifies at once. Otherwise an item is created or
 * reused, put in Download state and handed to MultipleIncidentOperation as its event handler,
 * whose completion fills the item.
 */
package com.jalteren.lib.trafficnews.incidents;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.incidents.MultipleIncidentOperation;

import java.util.concurrent.RejectedExecutionException;

public class IncidentsRequester {
	
	/**
	 * Synchronized on the class, so two callers for the same id cannot both start a download. The
	 * second sees Download, which isValid accepts, and only queues its observer.
	 */
	public static synchronized final void updateLastPosition(
			final int locationId,
			final LatLng position1,
			final LatLng position2,
			IncidentCacheObserver observer ) {
		
		IncidentsCacheItem cacheItem = IncidentsCache.getInstance().getItem(locationId);
			
		//Cached item is valid
		if (cacheItem != null && cacheItem.isValid()) {
			cacheItem.addListener(observer);
			cacheItem.notifyListeners();
		} else {
			CsRequest request = new CsRequest(CsRequest.Type.IncidentsBox,(int) (position1.longitude * 1e6));
	  
			//Request Parameter is added
			request.setParameter("incidentsource","inrixmobile");
			request.setParameter("token", CsDataStore.getInstance().getAuthToken());
			request.setParameter("incidenttype", "all");
			request.setParameter("corner1", new double[] {position1.latitude, position1.longitude});
			request.setParameter("corner2", new double[] {position2.latitude, position2.longitude});
	  
			try {
				if (cacheItem == null)
					cacheItem = IncidentsCache.getInstance().putItem(locationId, observer);
				else
					cacheItem.addListener(observer);
					  
				// Set before executing so observers added meanwhile stay queued until the result
				// arrives rather than being notified early.
				cacheItem.setState(IncidentsCacheItem.CacheItemState.Download);
				MultipleIncidentOperation op = new MultipleIncidentOperation(cacheItem);
				op.doExecute(request);
			} catch (RejectedExecutionException e) {
				// A rejected request fails the item, so its observers hear of it and the next call
				// tries again.
				JalterenDebug.LogW("Too many network requests. Can't receive incidents at this moment" );
				cacheItem.onComplete(false, null, null);
			}
		}
	}
}

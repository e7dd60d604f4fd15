/*
 * Holds one location's incident list, a one-shot list of observers and a lifecycle state that
 * callers read to decide whether to download again. A result arrives through onComplete, as the
 * download's event handler, or through setIncidents. Either way the list is sorted, the state set
 * to Empty or Valid, observers notified and a 175-second timer restarted that marks the item
 * Expired. Observers are dropped after each notification, so one that wants later updates must add
 * itself again.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.os.CountDownTimer;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.mapitems.incidents.MultipleIncidentOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IncidentsCacheItem extends MultipleIncidentOperation.EventHandler {

	private static final long INCIDENT_EXPIRATION_PERIOD = 175000; 	// Run every 175 seconds, expiration period is 175 seconds 

	private List<IncidentObject> incidents;							// Cached incidents
	private List<IncidentObject> filterIncidents;					// Filtered incidents
	private List<IncidentCacheObserver> listeners;					// Listeners that are listening for incidents retrieval
	
	/**
	 * One-shot countdown whose interval equals its duration, so only onFinish acts. Only
	 * setIncidents starts or cancels it.
	 */
	CountDownTimer timer = new CountDownTimer(
			INCIDENT_EXPIRATION_PERIOD,
			INCIDENT_EXPIRATION_PERIOD) {
		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			currentState = CacheItemState.Expired;
		}
	};
	
	/**
	 * Starts as Expired, so a new item notifies no observer until a result arrives.
	 */
	private CacheItemState currentState = CacheItemState.Expired;

	/**
	 * Transient item state can be used as flag in timer implementation
	 *
	 */
	public static enum CacheItemState{
		/**
		 * setIncidents sets Empty or Valid, a failed onComplete sets Fail, and Expired comes from
		 * construction or the timer. Download and UnFiltered are set by callers through setState.
		 */
		Empty,
		Expired,
		Valid,
		UnFiltered,
		Download,
		Fail,
	}

	public IncidentsCacheItem(IncidentCacheObserver listener) {
		listeners = new ArrayList<IncidentCacheObserver>();
		listeners.add(listener);
	}
	
	public synchronized void addListener(IncidentCacheObserver observer) {
		if (observer != null && listeners != null)
			listeners.add(observer);
	}

	/**
	 * Removes every entry equal to the observer, not just the first.
	 */
	public synchronized void removeListener(IncidentCacheObserver observer) {
		if (observer != null && listeners != null) {
			Iterator<IncidentCacheObserver> foreach = listeners.iterator();

			while (foreach.hasNext()) {
				IncidentCacheObserver current = foreach.next();
				if (current.equals(observer)) {
					foreach.remove();
				}
			}
		}
	}

	public void setIncidents(List<IncidentObject> incidentsList) {

		/** Logic to work with valid state that start as soon as we received
		 * non null and not empty incidents **/
		timer.cancel();
		// The list is kept by reference and sorted in place, so the caller's list is reordered
		// too. Dropping the filtered copy forces a rebuild from the new list.
		incidents = incidentsList;
		filterIncidents = null;

		if (incidents == null || incidents.isEmpty())
		{
			setState(CacheItemState.Empty);
		}
		else {
			setState(CacheItemState.Valid);
			Collections.sort(incidents, new IncidentComparator());
		}

		notifyListeners();
		// Started after notification, so each result gets a full 175 seconds before the item turns
		// Expired and isValid returns false.
		timer.start();
	}

	//Logic to work with valid state
	public boolean isIncidentListEmpty() {
		return this.incidents == null || this.incidents.size() == 0;
	}

	public void setDistance(List<IncidentObject> incidentsList)
	{
		if (incidentsList != null) {
			for (IncidentObject item : incidentsList) {
				item.setDistance(Globals.getCurrentLatitude(), Globals.getCurrentLongitude());
			}
		}
	}

	public void setState(CacheItemState value) {
		currentState = value;
	}

	public CacheItemState getState() {
		return currentState;
	}

	//Logic to work with valid state
	public boolean isValid() {
		// Only Fail and Expired count as invalid, which is what makes IncidentsRequester download
		// again.
		return 
				currentState == CacheItemState.Valid ||
				currentState == CacheItemState.Empty ||
				currentState == CacheItemState.UnFiltered ||
				currentState == CacheItemState.Download;
	}

	public List<IncidentObject> getIncidents() {
		return incidents;
	}
	
	public List<IncidentObject> getFilteredIncidents() {
		// Rebuilds a filtered copy when none exists or filter settings changed, leaving the raw
		// list unfiltered. A null incident list yields an empty list.
		if( filterIncidents == null || currentState == CacheItemState.UnFiltered ) {
			if( incidents == null )
				filterIncidents = new ArrayList<IncidentObject>();
			else {
				filterIncidents = new ArrayList<IncidentObject>(incidents);
				IncidentsCache.filterIncidents(filterIncidents);
			}
			if( currentState == CacheItemState.UnFiltered )
				currentState = CacheItemState.Valid;
		}
		
		return filterIncidents;
	}

	/**
	 * Overrides EventHandler `onComplete` method
	 */
	@Override
	public void onComplete(
			boolean success,
			CsStatus.CsReason status,
			List<IncidentObject> incidentObjList) {

		if (success) {
			// Distances from the current global position are set before setIncidents sorts the
			// list.
			setDistance(incidentObjList);
			setIncidents(incidentObjList);
		}
			
		else {
			setState(CacheItemState.Fail);
			notifyListeners();
		}
	}

	/**
	 * Notifies all observers about Download Completion
	 */
	public synchronized void notifyListeners() {
		// While downloading or expired, observers stay queued for the next result. The list is
		// copied and cleared before calling out, because an observer may add itself back inside
		// onCacheItemChanged.
		if( currentState != CacheItemState.Download && currentState != CacheItemState.Expired ) {
			List<IncidentCacheObserver> safeIterator = new ArrayList<IncidentCacheObserver>();
			safeIterator.addAll(listeners);
			listeners.clear();
	
			for( IncidentCacheObserver listener : safeIterator)
				if( listener != null)
					listener.onCacheItemChanged(this);
		}
	}
}

/*
 * Keeps one process-wide, lazily created cache of incident results keyed by an integer location
 * id, where ids 0 and 1 stand for the current location in portrait and landscape. Observers reach
 * an item through getItem(id, observer) or IncidentsRequester. A missing item is created empty
 * with the observer queued, and the download result later fills that item. A static bit mask built
 * from user preferences decides which incident kinds survive filtering. filterCache rebuilds that
 * mask and marks every item so its filtered list is recomputed on the next read.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IncidentsCache {

	private static IncidentsCache instance = null;

	// Current Location id = 0
	private final static int CURRENT_LOCATION_PORTRAIT = 0;

	// Current Location id = 1 
	private final static int CURRENT_LOCATION_LANDSCAPE = 1;

	/**
	 * Items by location id. No entry is ever removed here; entries are only added when absent or
	 * replaced by putItem(id, observer).
	 */
	private SparseArray<IncidentsCacheItem> cachedItems = null;

	/**
	 * Stays portrait (0) until updateCurrentLocationId reads the orientation.
	 */
	private int currentLocationId = 0;

	private static final int MAP_ITEM_FILTER_FLAG_ACCIDENT = 2;
	private static final int MAP_ITEM_FILTER_FLAG_POLICE = 4;
	private static final int MAP_ITEM_FILTER_FLAG_CONSTRUCTION = 8;
	private static final int MAP_ITEM_FILTER_FLAG_EVENT = 16;
	private static final int MAP_ITEM_FILTER_FLAG_CONGESTION = 32;
	private static final int MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE = 128;
	private static final int MAP_ITEM_FILTER_FLAG_HAZARD = 256;

	/**
	 * Static so the static filter helpers can read it, and shared by all items. Only
	 * updateFilterFlags recomputes it, and the constructor and filterCache both call that. A value
	 * of 0 lets no incident through isMapItemAllowed.
	 */
	private static int mapItemsFilterFlags = 0;

	// Singleton pattern that allows to store current incidents in RAM and use them across the application
	private IncidentsCache() {
		cachedItems = new SparseArray<IncidentsCacheItem>();
		updateFilterFlags();
	}

	public static IncidentsCache getInstance() {
		if (instance == null)
			instance = new IncidentsCache();

		return instance;
	}

	/**
	 * Returns true when no item existed for the id. In that case a new item in state Expired is
	 * stored with the observer queued, and nothing notifies it until the item gets a result. With
	 * an existing item the observer is queued and notified at once, unless the item is downloading
	 * or expired; then it waits for the next result.
	 */
	public boolean getItem(final int nLocationId, IncidentCacheObserver observer) {
		IncidentsCacheItem result = cachedItems.get(nLocationId);
		
		boolean isExpired = result == null;
				  
		if (!isExpired) {
			result.addListener(observer);
			result.notifyListeners();
		}
		else
		{
			cachedItems.put(nLocationId, new IncidentsCacheItem(observer));
		}
		
		return isExpired;
	}

	public IncidentsCacheItem getItem(final int nLocationId) {
		
		return cachedItems.get(nLocationId);
	}
	
	/**
	 * Unlike the other put, this always replaces any existing item, so observers queued on the old
	 * item are dropped.
	 */
	public IncidentsCacheItem putItem(
			final int nLocationId,
			IncidentCacheObserver observer) {
		
		IncidentsCacheItem result = new IncidentsCacheItem(observer);
		cachedItems.put(nLocationId, result);
		return result;
	}
	
	/**
	 * Reuses an existing item so its queued observers stay. setIncidents then sorts the list,
	 * notifies them and restarts the expiry timer.
	 */
	public void putItem(
			final int nLocationId,
			IncidentCacheObserver observer,
			final List<IncidentObject> incidents) {
		
		IncidentsCacheItem oldItem = cachedItems.get(nLocationId);
		if ( oldItem == null ) {
			oldItem = new IncidentsCacheItem(observer);
			cachedItems.put(nLocationId, oldItem);
		}
		else
			oldItem.addListener(observer);

		oldItem.setIncidents(incidents);
	}

	public static boolean isCurrentLocationId(int idToCheck) {
		return idToCheck == CURRENT_LOCATION_PORTRAIT || idToCheck == CURRENT_LOCATION_LANDSCAPE;
	}

	/**
	 * Merges the filtered lists of both orientation items, skipping any item that is missing or in
	 * Fail state, then sorts the result. Returns null when neither item is usable. For example,
	 * portrait Valid with 3 incidents and landscape Fail gives a sorted copy of those 3.
	 */
	public List<IncidentObject> combineCurrentLocationIncidents() {
		IncidentsCacheItem incidentsPortrait = getItem(CURRENT_LOCATION_PORTRAIT);
		IncidentsCacheItem incidentLandscape = getItem(CURRENT_LOCATION_LANDSCAPE);
		
		List<IncidentObject> listPortrait = null;
		if( incidentsPortrait != null &&
				incidentsPortrait.getState() != IncidentsCacheItem.CacheItemState.Fail )
			listPortrait = incidentsPortrait.getFilteredIncidents();
		
		List<IncidentObject> listLandscape = null;
		if( incidentLandscape != null &&
				incidentLandscape.getState() != IncidentsCacheItem.CacheItemState.Fail )
			listLandscape = incidentLandscape.getFilteredIncidents();
		
		// combine always copies, so the sort below never reorders an item's cached filtered list.
		List<IncidentObject> list = combine(listPortrait, listLandscape);

		if( list != null )
			Collections.sort(list, new IncidentComparator());
		
		return list;
	}

	private static List<IncidentObject> combine(
			List<IncidentObject> first,
			List<IncidentObject> second ) {
		
		List<IncidentObject> result = null;
		
		if( first == null && second == null )
			return result;
		
		if( first == null ) 
			result = new ArrayList<IncidentObject>(second);
		else if( second == null )
			result = new ArrayList<IncidentObject>(first);
		else {
			// Duplicates across the two lists collapse by IncidentObject's equals and hashCode.
			// The set loses order, which the caller's sort restores.
			Set<IncidentObject> set = new HashSet<IncidentObject>();
			set.addAll(first);
			set.addAll(second);
			result = new ArrayList<IncidentObject>(set);
		}
		
		return result;
	}
	
	
	/**
	 * Returns current location ID. If is in portrait returns CURRENT_LOCATION_PORTRAIT else CURRENT_LOCATION_LANDSCAPE
	 * @return
	 */
	public int getCurrentLocationId() {
		return currentLocationId;
	}

	/**
	 * Updates current location ID in orientation changes
	 * @param resources
	 */
	public void updateCurrentLocationId(Resources resources) {

		// Null resources fall back to portrait.
		if (resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			currentLocationId = CURRENT_LOCATION_LANDSCAPE;
		} else {
			currentLocationId = CURRENT_LOCATION_PORTRAIT;
		}
	}
	
	/**
	 * Example: with only accidents and police enabled, the mask is 2 | 4 = 6.
	 */
	public static final void updateFilterFlags() {
		mapItemsFilterFlags = 0;
		
		if( UserPreferences.getShowAccidentFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_ACCIDENT;

		if( UserPreferences.getShowPoliceFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_POLICE;

		if( UserPreferences.getShowConstructionFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_CONSTRUCTION;

		if( UserPreferences.getShowEventFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_EVENT;

		if( UserPreferences.getShowCongestionFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_CONGESTION;

		if( UserPreferences.getShowRoadClosureFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE;

		if( UserPreferences.getShowHazardFlag() )  
			mapItemsFilterFlags |= MAP_ITEM_FILTER_FLAG_HAZARD;
	}
	
	/**
	 * Marking each item UnFiltered makes its next getFilteredIncidents rebuild against the new
	 * mask instead of returning the cached list.
	 */
	public void filterCache() {
		updateFilterFlags();
		
		for (int i = 0; i < cachedItems.size(); i++) {
			int key = cachedItems.keyAt(i);
			
			IncidentsCacheItem curentIncident = cachedItems.get(key);
			curentIncident.setState(IncidentsCacheItem.CacheItemState.UnFiltered);
		}
	}
	
	/**
	 * Removes in place, through the iterator, every incident whose kind is switched off. It also
	 * removes type-3 incidents with expectedDelay under 5 even when congestion is shown: a delay
	 * of 4 is dropped and 5 is kept.
	 */
	public static final void filterIncidents(List<IncidentObject> incidents) {
		if( incidents != null && !incidents.isEmpty() ) {
			Iterator<IncidentObject> iterator = incidents.iterator();
			while( iterator.hasNext() ) {
				IncidentObject incident = iterator.next(); 
				if( !isMapItemAllowed(incident) )
					iterator.remove();
				else if( incident.getTypeCode() == 3 && incident.expectedDelay < 5 )
					iterator.remove();
			}
		}
	}
	
	public static final boolean isMapItemAllowed( IncidentObject model ) {
		
		boolean result = false;
		int mapItemFlag = 0;

		// Road closures are checked first, so a closure uses the road-closure flag whatever its
		// type code.
		if( MapItemsUtils.isRoadClosure(model.eventCodeInt)  )
			mapItemFlag = MAP_ITEM_FILTER_FLAG_ROAD_CLOSURE;
		else switch( model.getTypeCode() ) {
			case 1: 
				mapItemFlag = MAP_ITEM_FILTER_FLAG_CONSTRUCTION;
				break;
				
			case 6: // Police
				mapItemFlag = MAP_ITEM_FILTER_FLAG_POLICE;
				break;

			case 4: // Accident
				mapItemFlag = MAP_ITEM_FILTER_FLAG_ACCIDENT;
				break;

			case 3: // Speed
				mapItemFlag = MAP_ITEM_FILTER_FLAG_CONGESTION;
				break;

			case 2: // Event
				mapItemFlag = MAP_ITEM_FILTER_FLAG_EVENT;
				break;

			case 8: // Animals, trash, etc...
				mapItemFlag = MAP_ITEM_FILTER_FLAG_HAZARD;
				break;
				
			// Type 7 and unknown codes leave mapItemFlag at 0. Since 0 & mask is 0, such incidents
			// are never allowed.
			case 7:	// Weather
				break;

			default:
				JalterenDebug.LogW("Unknown type of map item requested: " + model.getTypeCode());
				break;
		}

		// With mask 6, an accident (2) gives 6 & 2 = 2 and is allowed, while a construction item
		// (8) gives 0 and is rejected.
		result = ((mapItemsFilterFlags & mapItemFlag) != 0);
		
		return result;
	}
}

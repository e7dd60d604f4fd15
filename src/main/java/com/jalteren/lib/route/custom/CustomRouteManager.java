/*
 * Singleton that keeps an in-memory map of custom routes keyed by CRID, loaded from the server,
 * and acts as the entry point for saving, deleting and calculating routes. Creating the instance
 * starts a server fetch. syncWithServer funnels overlapping requests into one
 * GetCustomRoutesOperation, whose handler calls setCustomRoutes to rebuild the map. Saves and
 * deletes are handed to worker classes. Their success callbacks update the map through
 * addToCollection or deleteFromCollection, which announce the change with LocalBroadcastManager
 * intents. Receivers subscribe either to collection-wide actions or to the modified action for one
 * CRID.
 */
package com.jalteren.lib.route.custom;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.IPlacesInfoProvider;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomRouteManager
{	
	/**
	 * Map from CRID to route. setCustomRoutes replaces it as a whole, while addToCollection and
	 * deleteFromCollection change single entries.
	 */
	private HashMap<String, CustomRoute> customRoutesCollection = new HashMap<>();
	/**
	 * True while a fetch is running. It is set in syncWithServer and cleared in both result
	 * callbacks before any waiter is called.
	 */
	private boolean isSettingsRequestInProgress = false;
	private static CustomRouteManager instance = null;
	/**
	 * Raw list from the last successful fetch. It stays null until the first success, and
	 * getCustomRoutesByLocationID treats null as not yet loaded.
	 */
	private ArrayList<CustomRoute> routesSummary = null;

	private IPlacesInfoProvider placesInfoProvider = null;
	/**
	 * Callbacks waiting for the result of the fetch that is currently running.
	 */
	private ArrayList<IOnResultListener> syncListeners = new ArrayList<>();

	private LocalBroadcastManager broadcastManager;

	public static final String CUSTOM_ROUTE_ACTION_ADDED = "cr_added";
	public static final String CUSTOM_ROUTE_ACTION_MODIFIED = "cr_modified";
	public static final String CUSTOM_ROUTE_ACTION_DELETED = "cr_deleted";
	/**
	 * The added, modified and deleted intents carry the route under CUSTOM_ROUTE_KEY. The
	 * recreated intent carries no extra.
	 */
	public static final String CUSTOM_ROUTE_ACTION_COLLECTION_RECREATED = "cr_collection_recreated";

	public static final String CUSTOM_ROUTE_KEY = "cr_key";

	/**
	 * One hour in milliseconds, used as the grace period in the zombie-route check in
	 * setCustomRoutes.
	 */
	private static final long ONE_HOUR = 3600000;

	private CustomRouteManager()
	{
		// The broadcast manager must be set before syncWithServer, because a completed fetch
		// broadcasts through it in setCustomRoutes.
		broadcastManager = LocalBroadcastManager.getInstance(JalterenApplication.getAppContext());

		 /* Sync with server to get the routes */
		 syncWithServer(null);
	}

	public static CustomRouteManager getInstance()
	{
		// The instance is created on the first call, and that call also starts the initial fetch.
		if (instance == null) instance = new CustomRouteManager();

		return instance;
	}


	public CustomRoute getCustomRouteForLocation(int locationID, int routeId)
	{
		// If the collection has not been loaded, the list is empty and this method returns null.
		ArrayList<CustomRoute> routes = getCustomRoutesByLocationID(locationID, false);
		for(CustomRoute route : routes)
		{
			if(route.getRouteID() == routeId)
				return route;
		}
		return null;
	}

	public ArrayList<CustomRoute> getCustomRoutesForLocation(int locationID)
	{
		return getCustomRoutesByLocationID(locationID, false);
	}

	public ArrayList<CustomRoute> getCustomRoutesForLocation(int locationID, boolean sortOutDepartureAlerts)
	{
		return getCustomRoutesByLocationID(locationID, sortOutDepartureAlerts);
	}

	public void setPlacesInfoProvider(IPlacesInfoProvider provider)
	{
		this.placesInfoProvider = provider;
	}

	public LocationEntity  getLocationEntityForRoute(CustomRoute route)
	{
		if(placesInfoProvider == null)
		{
			// With no provider set, the LocationsManagerAdapter instance is used and kept for
			// later calls.
			placesInfoProvider = LocationsManagerAdapter.getInstance(JalterenApplication.getAppContext());
		}

		LocationEntity entity = placesInfoProvider.findLocationEntity(route.getEndPoint().getLocationID());

		return entity;
	}

	public void registerCollectionChangeListener(BroadcastReceiver receiver)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CUSTOM_ROUTE_ACTION_ADDED);
		// The modified action is not part of this filter. Per-route changes reach only receivers
		// registered through registerRouteChangeListener.
		intentFilter.addAction(CUSTOM_ROUTE_ACTION_COLLECTION_RECREATED);
		intentFilter.addAction(CUSTOM_ROUTE_ACTION_DELETED);

		broadcastManager.registerReceiver(receiver, intentFilter);
	}

	public void registerRouteChangeListener(String CRID, BroadcastReceiver receiver)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CUSTOM_ROUTE_ACTION_MODIFIED);
		// An intent matches a filter only if every category in the intent is also in the filter. A
		// modified intent carries its route's CRID as a category, so it reaches only receivers
		// registered for that CRID.
		intentFilter.addCategory(CRID);

		broadcastManager.registerReceiver(receiver, intentFilter);
	}

	public void unregisterChangeListener(BroadcastReceiver receiver)
	{
		broadcastManager.unregisterReceiver( receiver);
	}

    public void requestRouteOnMap(CustomRoute route, long departureTime, int tolerance, boolean notifyUser, IOnRoutesResultListener callback) {
        // The destination is looked up only if a provider is already set, unlike
        // getLocationEntityForRoute, so the worker may receive null.
        LocationEntity destinationEntity = null;
        if (placesInfoProvider != null) {
            destinationEntity = placesInfoProvider.findLocationEntity(route.getEndPoint().getLocationID());
        }
        // Of the worker's arguments, requestRouteOnMap passes true for all four flags after
        // departureTime plus the caller's notifyUser. requestRoute passes calculateIAT, false,
        // false, saveResult, false. run is called on the caller's thread.
        CustomRouteWorker<IOnRoutesResultListener> worker = new CustomRouteRequestWorker(this, route, destinationEntity, tolerance, departureTime,
                true, true, true, true, notifyUser, callback);
        worker.run();
    }
	
	public void requestRoute(CustomRoute route, long departureTime, int tolerance, boolean saveResult, boolean calculateIAT, IOnRoutesResultListener callback) {
		LocationEntity destinationEntity = null;
		if (placesInfoProvider != null) {
			destinationEntity = placesInfoProvider.findLocationEntity(route.getEndPoint().getLocationID());
		}
		CustomRouteWorker<IOnRoutesResultListener> worker = new CustomRouteRequestWorker(this, route, destinationEntity, tolerance, departureTime,
				calculateIAT, false, false, saveResult, false, callback);
		worker.run();
	}
	
	public void getRouteByRouteID(final String crid, final IOnRoutesResultListener callback) 
	{
		// With a null callback or an empty CRID, the method returns without calling anything.
		if (callback == null || TextUtils.isEmpty(crid))
			return;

		CustomRoute result = null;
		// The scan compares each route's CRID with safeEquals and keeps the last match.
		for (CustomRoute cr : customRoutesCollection.values())
		{
			if (Utility.safeEquals(cr.getCRID(), crid)) 
			{
				result = cr;
			}
		}

		if (result != null)
		{
			RoutesCollection response = new RoutesCollection(result.getEndPoint().getLocationID());
			response.add(result);
			callback.onComplete(response, false);
		}
		else 
		{
			// If the route is not in memory, a sync is started or joined and the lookup is
			// repeated on the refreshed map. A route still missing after that yields an NA error.
			syncWithServer(new IOnResultListener () 
			{
				@Override
				public void onError(CsEvent response) 
				{
					callback.onError(response, false);
				}

				@Override
				public void onComplete() 
				{
					CustomRoute result = null;
					for (CustomRoute cr : customRoutesCollection.values())
					{
						if (Utility.safeEquals(cr.getCRID(), crid)) 
						{
							result = cr;
						}
					}

					if (result != null) 
					{
						RoutesCollection response = new RoutesCollection(result.getEndPoint().getLocationID());
						response.add(result);
						callback.onComplete(response, false);

					}
					else 
					{		
						callback.onError(new CsEvent(CsEvent.Status.NA), false);
					}
				}
			});
		}
	}

	/**
	 * Only one fetch runs at a time. Callbacks that arrive during a fetch are queued, and all of
	 * them receive that fetch's result; the queue is cleared before they are called. A null callback still starts a
	 * fetch but is not queued.
	 */
	public void syncWithServer(IOnResultListener callback)
	{
		if (!isSettingsRequestInProgress)
		{
			isSettingsRequestInProgress = true;

			if (callback != null) syncListeners.add(callback);

			requestCustomRoutes(new IOnResultListener()
			{
				@Override
				public void onError(CsEvent response)
				{
					isSettingsRequestInProgress = false;

					// The flag is cleared and the queue is copied and emptied before any waiter
					// runs. A waiter that calls syncWithServer therefore starts a fresh fetch
					// instead of changing the list being iterated.
					ArrayList<IOnResultListener> listeners = new ArrayList<>(syncListeners);
					syncListeners.clear();

					for (IOnResultListener callback : listeners)
					{
						callback.onError(response);
					}					

				}

				@Override
				public void onComplete()
				{
					isSettingsRequestInProgress = false;

					ArrayList<IOnResultListener> listeners = new ArrayList<>(syncListeners);
					syncListeners.clear();

					for (IOnResultListener callback : listeners)
					{
						callback.onComplete();
					}
				}
			});
		}
		else if (callback != null)
		{
			syncListeners.add(callback);
		}
	}

	public void saveCustomRoute(final CustomRoute route, final IOnResultListener listener)
	{
		if (route == null)
		{
			JalterenDebug.LogE("Route is null!");

			if (listener != null)
			{
				listener.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}

		// An end point without a position gets one from the provider's location entity. With no
		// provider or no matching entity, the save fails with NA.
		if (route.getEndPoint().getPos() == null) 
		{
			LocationEntity endPoint = null;

			if (placesInfoProvider != null)
			{
				endPoint = placesInfoProvider.findLocationEntity(route.getEndPoint().getLocationID());
			}

			if (endPoint == null)
			{
				JalterenDebug.LogE("Location pos is missing!");

				if (listener != null)
				{
					listener.onError(new CsEvent(CsEvent.Status.NA));
				}

				return;
			} 
			else 
			{
				route.getEndPoint().setPos(endPoint.getGeoPoint());
			}
		}

		if (TextUtils.isEmpty(route.getName())) 
		{
			route.setName(route.getDefaultName());
		}
		CustomRouteWorker<CustomRouteWorker.IOnWorkerResult> worker;
		// The choice between modify and create depends on whether the CRID is already a key. A
		// route from the last fetch is a key and goes to CustomRouteModifyWorker. A route whose
		// CRID is not in the map goes to CustomRouteCreateWorker.
		if (customRoutesCollection.containsKey(route.getCRID())) 
		{
			Log.d("test", "ask for modify worker");
			worker =  new CustomRouteModifyWorker(this, route, new CustomRouteWorker.IOnWorkerResult() {
				@Override
				public void onError(CsEvent response) {
					Log.e("test", "modify failed!!!");
					if (listener != null) {
						listener.onError(response);
					}
				}
				@Override
				public void onComplete(CustomRoute routeFromWorker) {
					Log.d("test", "modify succeded! :)");
					// The route returned by the worker, possibly recalculated, is stored and
					// broadcast. The listener is completed only after that.
					addToCollection(routeFromWorker, listener);
				}
			});
		} else {
			Log.d("test", "ask for create worker");
			worker = new CustomRouteCreateWorker(this, route, new CustomRouteWorker.IOnWorkerResult() {
				@Override
				public void onError(CsEvent response) {
					Log.e("test", "create failed!!!");
					if (listener != null) {
						listener.onError(response);
					}
				}
				@Override
				public void onComplete(CustomRoute routeFromWorker) {
					Log.d("test", "create succeded! :)");
					addToCollection(routeFromWorker, listener);
				}
			});
		}
		worker.run();
	}
	
	public void deleteCustomRoute(final CustomRoute route, final IOnResultListener callback) {
		Log.d("test", "deleteCustomRoute");
		if (route == null) {
			JalterenDebug.LogE("Attempt to delete invalid route");
			if (callback != null) {
				callback.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}
	
		CustomRouteWorker<CustomRouteWorker.IOnWorkerResult> worker = new CustomRouteDeleteWorker(this, route, new CustomRouteWorker.IOnWorkerResult() {
			
			@Override
			public void onError(CsEvent event) {
				if (callback != null) {
					callback.onError(event);
				}
			}
			
			@Override
			public void onComplete(CustomRoute route) {
				// The worker hands back the route, and only then is it removed from the map and
				// the deletion broadcast.
				deleteFromCollection(route, callback);
			}
		});
		worker.run();
	}

	private ArrayList<CustomRoute> getCustomRoutesByLocationID(int locationID, boolean sortOutDepartureAlerts)
	{
		ArrayList<CustomRoute> result = new ArrayList<>();

		if (routesSummary != null)
		{
			for (Map.Entry<String, CustomRoute> entry : customRoutesCollection.entrySet())
			{
				CustomRoute route = entry.getValue();
				// A locationID of -1 matches every route. When sortOutDepartureAlerts is set,
				// routes with no waypoints are dropped, but only for a specific location. For
				// example, with location 5 and the flag set, a waypoint-less route to 5 is
				// excluded, while with -1 it is kept.
				if ((route.getEndPoint().getLocationID() == locationID || locationID == -1) && !(sortOutDepartureAlerts && route.getWaypoints().isEmpty() && locationID != -1))
				{
					result.add(route);
				}
			}
		}
		else
		{
			// Before the first load, callers get an empty list while a sync starts or is joined.
			// The recreated broadcast signals when data is available.
			syncWithServer(null);
		}

		return result;
	}

	private void addToCollection(CustomRoute route, IOnResultListener callback)
	{
		Log.d("test", "addToCollection");
		// A route ID of -1 is refused, so only calculated routes enter the map.
		if (route == null || route.getRouteID() == -1)
		{
			JalterenDebug.LogE("Attempt to add invalid CustomRoute to collection!");
			if (callback != null)
			{
				callback.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}

		Intent intent = new Intent();
		// The action is chosen before the put. An existing CRID produces the modified action with
		// the CRID as its category, and a new CRID produces the added action.
		if (customRoutesCollection.containsKey(route.getCRID())) 
		{
			Log.d("test", "send MODIFY broadcast");
			intent.setAction(CUSTOM_ROUTE_ACTION_MODIFIED); 
			intent.addCategory(route.getCRID());
		}
		else
		{
			Log.d("test", "send ADD broadcast");
			intent.setAction(CUSTOM_ROUTE_ACTION_ADDED);
		}

		customRoutesCollection.put(route.getCRID(), route);

		intent.putExtra(CUSTOM_ROUTE_KEY, route);
		// sendBroadcast queues delivery, so receivers may run after callback.onComplete.
		broadcastManager.sendBroadcast(intent);

		if (callback != null)
		{
			callback.onComplete();
		}
	}

	private void deleteFromCollection(CustomRoute route, IOnResultListener callback)
	{
		if (route == null) 
		{
			if (callback != null) 
			{
				callback.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}
		Intent intent = null;

		// The delete broadcast is sent only for a route that was in the map. The removal and the
		// callback happen either way.
		if (customRoutesCollection.containsKey(route.getCRID())) 
		{
			intent = new Intent(CUSTOM_ROUTE_ACTION_DELETED);
			intent.putExtra(CUSTOM_ROUTE_KEY, route);
		}
		customRoutesCollection.remove(route.getCRID());

		Log.d("test", "deleteFromCollection");
		if (intent != null) {
			Log.d("test", "send DELETE broadcast");
			// sendBroadcastSync delivers to receivers before it returns, so they run before
			// callback.onComplete.
			broadcastManager.sendBroadcastSync(intent);
		}

		if (callback != null) {
			callback.onComplete();
		}
	}

	private void requestCustomRoutes(IOnResultListener callback)
	{
		GetCustomRoutesOperation getOperation = new GetCustomRoutesOperation();
		getOperation.setHandler(new CustomRoutesOperationHandler(this, callback));

		Uri request = GetCustomRoutesOperation.buildRequest();
		getOperation.execute(request);
	}

	public void setCustomRoutes(ArrayList<CustomRoute> routes)
	{
		if (routes != null)
		{
			HashMap<String, CustomRoute> newRoutesCollection = new HashMap<>();

			for (CustomRoute cr : routes) {
				if (cr != null) {
					// Every fetched route is marked promoted, saved remotely and not needing
					// recalculation.
					cr.setPromoted(true);
					cr.setSavedRemotely(true);
					cr.setRouteRecalculationNeeded(false);
					if (placesInfoProvider != null) {
						LocationEntity destinationLocationEntity = placesInfoProvider.findLocationEntity(cr.getEndPoint().getLocationID());

						// A route is treated as a zombie when its destination location is unknown
						// and the locations were updated more than an hour after the route. For
						// example, with locations at 10,000,000 ms and the route at 6,000,000 ms,
						// the difference is 4,000,000, which is more than 3,600,000, so the route
						// is deleted on the server and left out of the map.
						if ((destinationLocationEntity == null) && ((placesInfoProvider.getLastUpdateTime() - cr.getLastUpdateTS()) > ONE_HOUR)) {
							JalterenDebug.LogD("Deleting zombie custom route: " + cr.toString());
							JalterenDebug.LogD("Locations last update: " + Utility.getCsTimeFormatFromMs(placesInfoProvider.getLastUpdateTime()));
							deleteCustomRoute(cr, null);
							continue;
						}

						if (destinationLocationEntity != null) {
							cr.getEndPoint().setPos(destinationLocationEntity.getGeoPoint());
						}
					}
					newRoutesCollection.put(cr.getCRID(), cr);
				}
			}

			// routesSummary keeps the full fetched list, including null entries and routes skipped
			// as zombies, while the map holds only the kept routes.
			this.routesSummary = routes;
			this.customRoutesCollection = newRoutesCollection;

			// Receivers of the recreated action must reread the whole collection, since the intent
			// carries no route.
			broadcastManager.sendBroadcast(new Intent(CUSTOM_ROUTE_ACTION_COLLECTION_RECREATED));

		}
	}

	public HashMap<String, CustomRoute> getCustomRouteCollection()
	{
		// This returns the live map rather than a copy.
		return customRoutesCollection;
	}

	private static class CustomRoutesOperationHandler extends CsEvent.WeakReferenceEventHandler<CustomRouteManager> 
	{

		private IOnResultListener callback = null;	
		public CustomRoutesOperationHandler(CustomRouteManager reference, IOnResultListener callback) 
		{
			super(reference);
			this.callback = callback;
		}

		@Override
		public void onCsEvent(CsEvent csEvent) 
		{
			if (csEvent.EventStatus == CsEvent.Status.Success) 
			{
				ArrayList<CustomRoute> routes = (ArrayList<CustomRoute>)csEvent.obj;

				// dispatcher is the manager held by the weak-reference base class. The new routes
				// are applied before the callback runs, so waiters see the refreshed map.
				dispatcher.get().setCustomRoutes(routes);
				callback.onComplete();
			}
			else
			{
				// A toast is shown on failure only when no callback was given.
				if (callback == null)
				{
					Toast.makeText(JalterenApplication.getAppContext(), "Failed to get custom routes", Toast.LENGTH_SHORT).show();	
				}
				else
				{
					callback.onError(csEvent);
				}
			} 
		}
	}
	
	public interface ICustomRouteCallBack 
	{
		public void onOperationResult(CustomRoute route, Enums.Action action, boolean succeeded);
	} 
	
	/**
	 * Result listener without a payload, shared by sync, save and delete.
	 */
	public interface IOnResultListener 
	{
		void onError(CsEvent response);
		void onComplete();
	}
	
}

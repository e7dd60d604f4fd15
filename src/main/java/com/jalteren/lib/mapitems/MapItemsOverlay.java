package com.jalteren.lib.mapitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;
import com.jalteren.lib.util.GeoRect;
import com.jalteren.lib.util.ZoomLevelManager;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Base class used for creating and using itemized overlay on Google maps.
 * <p/>
 * Inherited objects of this base class are able to apply specific items content
 * and handle user tap events on this content.
 */
@SuppressWarnings("unchecked")
abstract public class MapItemsOverlay extends ItemizedOverlay<MapItem> implements IMapItemsListener, IOnCoalesceCompleteListener, IMapViewFunctionsProvider.OnSingleTapListener, 
	IContentRotate {

	/**
	 * Used for storing reference to self context
	 */
	protected final Context context;
	/**
	 * Variable used for storing index of current selected item of this overlay
	 */
	protected int currentFocusedIndex;
	/**
	 * Variable used for storing current selected item of this overlay
	 */
	protected MapItem currentFocusedItem;
	/**
	 * Reference to map view used for creating this overlay
	 */
	protected final IMapViewFunctionsProvider mapView;
	/**
	 * Optional; it is null-checked before every use.
	 */
	protected final IMapItemsRefreshListener itemsRefreshListener;
	/**
	 * This variable is used for storing last geo rect representing
	 * user viewport
	 */
	protected GeoRect lastGeoRect = new GeoRect(0, 0, 0, 0);

	/**
	 * Variable used for storing flag which represents if this overlay able to
	 * update its contents ot not
	 */
	protected boolean isAutoUpdatesAllowed = true;

	/**
	 * Variable used for storing flag which represents if coalesce logic is
	 * enabled or not
	 */
	protected boolean isCoalescingEnabled = true;
	/**
	 * Specifies max possible zoom level for current map view - if
	 * it can be obtained from the map view. Otherwise - this value is
	 * used.
	 */
	protected int maxZoomLevel = ZoomLevelManager.MAX_ZOOM_LEVEL;
	/**
	 * Current zoom level
	 */
	protected int currentZoomLevel = -1;

	/**
	 * Represents handler which could be used to perform post to ui thread actions
	 */
	protected Handler uiThread = new Handler();

	/**
	 * Controller where content/state of items for this overlay is managed. Null when built with
	 * the two-argument constructor; the overlay then has no items and is not enabled.
	 */
	protected final MapItemsController mapItemsController;

	protected MapItemsOverlay(Context context, IMapViewFunctionsProvider mapView) {
		// No controller is set, so no listener is wired and populate is not called here.
		this(context, mapView, null, null);
	}

	protected MapItemsOverlay(Context context, IMapViewFunctionsProvider mapView, IMapItemsRefreshListener itemsRefreshListener, MapItemsController mapItemsController) {
		// ItemizedOverlay needs a default marker. This placeholder is bound at bottom center, and
		// createItem gives each item its own pin.
		super(boundCenterBottom(context.getResources().getDrawable(R.drawable.null_image)));
		this.context = context;
		this.mapView = mapView;
		currentZoomLevel = mapView.getCurrentZoomLevel();
		this.mapView.setOnSingleTapListener(this);
		// Some map views throw here; the default of 21 is kept then.
		try {
			maxZoomLevel = mapView.getMaxZoomLevel();
		} catch (Exception e) {
			JalterenDebug.LogW("Unable to get max zoom level - using default value");
		}
		this.itemsRefreshListener = itemsRefreshListener;
		this.mapItemsController = mapItemsController;

		if (this.mapItemsController != null) {
			// The controller reports new data through onDataReceived. populate makes
			// ItemizedOverlay read size() and createItem() from the controller.
			this.mapItemsController.setMapItemsListener(this);
			this.populate();
		}
	}

	public void setContent(Collection<? extends MapItem> newContent) {
		if (this.mapItemsController != null) {
			this.mapItemsController.setContent(newContent);
		}
	}

	/**
	 * Updates the current zoom level
	 *
	 * @param newZoom new zoom level to set
	 */
	public void updateZoomLevel(int newZoom) {
		this.currentZoomLevel = newZoom;
	}

	/**
	 * Release method - should be called always when you are going to dispose completely
	 * instance of object. Also stops automatic updates.
	 */
	public void release() {
        this.stopAutomaticUpdates();
		if (this.mapItemsController != null) {
			this.mapItemsController.release();
			// Focus is reset before populate so no old index points into the emptied content.
			this.setLastFocusedIndex(-1);
			this.populate();
		}
	}
	
	public void setGoogleMap(GoogleMap googleMap) {
		mapItemsController.setGoogleMap(googleMap);
	}

	/**
	 * Stops receiving items automatic updates
	 */
	public void stopAutomaticUpdates() {
		this.isAutoUpdatesAllowed = false;
	}

	/**
	 * Resume receiving items automatic updates
	 */
	public void startAutomaticUpdates() {
		this.isAutoUpdatesAllowed = true;
	}

	/**
	 * Returns reference to map view where this overlay is used
	 *
	 * @return reference to overlay map view
	 */
	public final IMapViewFunctionsProvider getMapView() {
		return mapView;
	}

	@Override
	protected MapItem createItem(int i) {
		MapItem result;

		// Called by populate for indexes below size(). The pin is reattached on every call so it
		// follows the item's current state.
		MapItem ipc = mapItemsController.getMapItem(i);
		Drawable pin = ipc.getPinDrawable(this.context);
		ipc.setMarker(pin);
		result = ipc;

		return result;
	}

	/**
	 * Sets state of all map items in this overlay
	 *
	 * @param state of this overlay to set
	 */
	public void setInitialMapItemState(MapItem.MapItemState state) {
		mapItemsController.setInitialMapItemState(state);
	}

	public MapItem.MapItemState getInitialMapItemState() {
		return mapItemsController.getInitialMapItemState();
	}

	/**
	 * Returns map item which is selected on map directly.
	 *
	 * @return selected map item or null
	 */
	@Override
	public MapItem getFocus() {
		return this.currentFocusedItem;
	}

	@Override
	public void setFocus(MapItem item) {
		super.setFocus(item);
		// super.setFocus updates the last focused index, which is read back here.
		this.currentFocusedIndex = getLastFocusedIndex();
		this.currentFocusedItem = item;
	}

	@Override
	public void rotateItems(float rotateAngle) {
		mapItemsController.rotateContent(rotateAngle);
	}

	public int size() {
		return mapItemsController != null ? mapItemsController.getItemsCount() : 0;
	}

	protected boolean onTap(int index) {
		boolean result;

		// an opened popup is closed instead of handling the tap
		if (this.mapView.getPopupManager().hasOpenedDialog()) {
			this.mapView.getPopupManager().dismissActiveDialog();
			result = true;
		} else {
			this.currentFocusedIndex = index;
			this.currentFocusedItem = createItem(index);
			setLastFocusedIndex(index);
			JalterenDebug.LogD("Item clicked: " + this.currentFocusedItem.toString());
			// The item decides whether the tap is consumed.
			result = this.currentFocusedItem.onTap(this);
		}

		return result;
	}

	/**
	 * Obtains the current center and span from overlay's map view.
	 * Then updates lastGeoRect value.
	 *
	 * @param mapView Map view for which we are creating item
	 */
	protected final void updateLastPosition(IMapViewFunctionsProvider mapView) {
		int spanLatitude = mapView.getLatitudeSpan();
		int spanLongitude = mapView.getLongitudeSpan();
		int centerLatitude = mapView.getMapCenter().getLatitudeE6();
		int centerLongutude = mapView.getMapCenter().getLongitudeE6();
		
		// This rectangle uses the full span on each side, so it is twice the viewport in each
		// direction. isSignificantMove uses half spans, so small pans stay inside. Example: center
		// 47000000 and span 200000 give 46800000 to 47200000 here, while the viewport is 46900000
		// to 47100000.
		int leftTop_lat = centerLatitude - spanLatitude;
		int leftTop_lon = centerLongutude - spanLongitude;
		
		int rightBottom_lat = centerLatitude + spanLatitude;
		int rightBottom_lon = centerLongutude + spanLongitude;
		
		lastGeoRect.left = leftTop_lon;
		lastGeoRect.top = leftTop_lat;
		lastGeoRect.right = rightBottom_lon;
		lastGeoRect.bottom = rightBottom_lat;
	}

	/**
	 * Checks whether current geo rect are contained in last geo rect or not.
	 * Using this logic we can determine if we need to update any map view items overlay or not.
	 *
	 * @param mapView current view for checking
	 * @return true - currentbox is not contained in last geo rect
	 */
	protected boolean isSignificantMove(IMapViewFunctionsProvider mapView) {
		boolean result = false;

		int spanLatitude = mapView.getLatitudeSpan();
		int spanLongitude = mapView.getLongitudeSpan();
		int centerLatitude = mapView.getMapCenter().getLatitudeE6();
		int centerLongutude = mapView.getMapCenter().getLongitudeE6();
		
		int leftTop_lat = centerLatitude - spanLatitude / 2;
		int leftTop_lon = centerLongutude - spanLongitude / 2;
		
		int rightBottom_lat = centerLatitude + spanLatitude / 2;
		int rightBottom_lon = centerLongutude + spanLongitude / 2;
		
		GeoRect curGeoRect = new GeoRect(leftTop_lon, leftTop_lat, rightBottom_lon, rightBottom_lat);
		
		if (!lastGeoRect.contains(curGeoRect)) {
			result = true;
		}

		return result;
	}

	/**
	 * Base method for providing updates logic for any overlays item
	 *
	 * @param mapView Map view for which we are creation item.
	 * @return true - data was updated, false - otherwise
	 */
	protected abstract boolean refreshData(IMapViewFunctionsProvider mapView);

	/**
	 * Internal logic for performing coalesce map items logic.
	 * NOTE: called always from background thread
	 *
	 * @param listener listener to notify about coalesce map items complete.
	 * @param map      map to use for projection
	 */
	protected abstract void performCoalesceInternal(IOnCoalesceCompleteListener listener, Object map);

	/**
	 * Performs coalesce logic in background and waits for its result.
	 */
	class ClusterTask extends AsyncTask<Object, Void, MapItemCollection<? extends MapItem>> implements IOnCoalesceCompleteListener {
		/**
		 * Created before performCoalesceInternal is called, so a synchronous callback still finds
		 * it and await returns at once.
		 */
		CountDownLatch latch;
		MapItemCollection<? extends MapItem> result = null;

		@Override
		protected MapItemCollection<? extends MapItem> doInBackground(Object... params) {
			latch = new CountDownLatch(1);
			performCoalesceInternal(this, params[0]);
			try {
				// Blocks the background thread until the listener fires. cancel(true) interrupts
				// the wait, and the result may then be null.
				latch.await();
			} catch (InterruptedException e) {
				JalterenDebug.LogError(e);
			}

			return result;
		}

		protected void onPostExecute(MapItemCollection<? extends MapItem> result) {
			// Runs on the UI thread. AsyncTask does not call it for a cancelled task, so only the
			// newest coalesce result is applied.
			MapItemsOverlay.this.onCoalesceComplete(result);
		}

		public void onCoalesceComplete(MapItemCollection<? extends MapItem> coalescedItems) {
			// Set before countDown, so the thread waiting on the latch sees the value.
			result = coalescedItems;
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	public void forceRefresh() {
		// Item states are refreshed before new data is requested.
		refresh();
		refreshData(getMapView());
	}

	public void refresh() {
		if (this.mapItemsController != null) {
			this.mapItemsController.refreshItemsState();
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The MapView passed in must also implement IMapViewFunctionsProvider, or this cast
		// throws.
		draw(canvas, (IMapViewFunctionsProvider)mapView, shadow);
	}
	
	public void draw(Canvas canvas, IMapViewFunctionsProvider mapView, boolean shadow) {
		// The shadow pass (shadow true) and a disabled layer draw nothing.
		if (!shadow && isEnabled()) {
			// data is refreshed only when the viewport left the last requested area
			boolean isFarAwayMove = isSignificantMove(mapView);

			if (isFarAwayMove && isAutoUpdatesAllowed) {
				// After a far move, items are drawn only when refreshData reports new data.
				if (MapItemsOverlay.this.refreshData(mapView)) {
					if (mapView instanceof MapView)
						super.draw(canvas, (MapView) mapView, shadow);
				}
			} else {
				if (mapView instanceof MapView)
					super.draw(canvas, (MapView) mapView, shadow);
			}
		}
	}
	public boolean isVisible() {
		return mapItemsController.isVisible();
	}

	/**
	 * At most one task runs; recoalesce cancels the previous one.
	 */
	ClusterTask clusterTask = null;

	/**
	 * Called when map items data is ready to be handled; recoalesces on the ui thread.
	 *
	 * @param mapItemsType - Represents type of map items which received
	 * @param rawData      - Represents raw data received
	 */
	@Override
	public void onDataReceived(MapItemType mapItemsType, Collection<? extends MapItem> rawData) {
		// Posted because recoalesce starts an AsyncTask, which must be executed from the UI
		// thread.
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				recoalesce();
			}
		});
	}

	/**
	 * Recoalesces map item overlay according to enable and visibility flags
	 */
	public void recoalesce() {
		if (isEnabled() && isVisible()) {
			// The projection is taken on the UI thread and handed to the background task.
			Object projection = mapView.getCustomProjection();
			if (clusterTask != null) {
				clusterTask.cancel(true);
			}
			clusterTask = new ClusterTask();
			clusterTask.execute(projection);
		}
	}

	/**
	 * Implementation of IOnCoalesceCompleteListener
	 * The content has been coalesced
	 */
	@Override
	public synchronized void onCoalesceComplete(final MapItemCollection<? extends MapItem> coalescedItems) {
		// A result is dropped if the layer was disabled or hidden while coalescing ran.
		if (isEnabled() && isVisible()) {
			uiThread.post(new Runnable() {
				@Override
				public void run() {
					//checks and update current focused items
					restoreActiveItem(coalescedItems);
					MapItemsOverlay.this.mapItemsController.updateContent(coalescedItems);
					// Indexes change with the new content, so the old focus index is cleared
					// before populate.
					MapItemsOverlay.this.setLastFocusedIndex(-1);
					MapItemsOverlay.this.populate();

					if (MapItemsOverlay.this.itemsRefreshListener != null) {
						MapItemsOverlay.this.itemsRefreshListener.onMapItemsRefresh();
					}
				}
			});
		}
	}

	/**
	 * Restores active item
	 *
	 * @param coalescedItems map items which we are currently on the map which should be
	 *                       scanned for active item
	 */
	private void restoreActiveItem(MapItemCollection<? extends MapItem> coalescedItems) {
		MapItem newActiveItem = null;
		MapItemsPopupManager popup = null;
		if (getMapView() != null) {
			popup = getMapView().getPopupManager();
		}

		if (popup != null) {
			MapItem activeMapItem = popup.getActiveMapItem();
			if (activeMapItem != null) {
				MapItem selectedItem = activeMapItem.getSelectedItem();
				if (selectedItem != null) {
					// Looked up by id in the raw collection because coalescing produces new
					// objects; the id carries the selection across them.
					newActiveItem = this.mapItemsController.getRawItemsCollection().findById(selectedItem.getId());
				}
			}

			if (newActiveItem != null) {
				newActiveItem.setState(MapItem.MapItemState.ACTIVE);
				// A child of a coalesced group: the group becomes active and is shown, then the
				// popup is told which child is selected.
				if (newActiveItem.getParent() != null) {
					newActiveItem.getParent().setState(MapItem.MapItemState.ACTIVE);
					popup.updateCurrentItem(newActiveItem.getParent());
					popup.onActiveItemChanged(newActiveItem);
				} else {
					popup.updateCurrentItem(newActiveItem);
				}
			}
		}
	}

	/**
	 * Adds item to itemized overlay - used for explicit data add
	 *
	 * @param cmi item to add
	 */
	public abstract void addExplicitItem(MapItem cmi);

	public void setCoalescingEnabled(boolean enable) {
		this.isCoalescingEnabled = enable;
		// Recoalesces even when the value did not change.
		recoalesce();
	}

	/**
	 * Enables/disables all map items and icons from map view of current overlay.
	 *
	 * @param areItemsEnabled flag which represents items are enabled or disabled.
	 */
	public void enable(boolean areItemsEnabled) {

		// Computed before enableItems changes the state. It is true only when going from disabled
		// to enabled; disabling never recoalesces.
		boolean isChanged = areItemsEnabled && areItemsEnabled != isEnabled();
		this.mapItemsController.enableItems(areItemsEnabled);

		if (isChanged) {
			recoalesce();
		}
	}

	public boolean isEnabled() {
		return this.mapItemsController != null && this.mapItemsController.isMapItemsEnabled();
	}

	public boolean getCoalescingEnabled() {
		return this.isCoalescingEnabled;
	}

	@Override
	public boolean onSingleTap(IMapViewFunctionsProvider mapView, MotionEvent e) {
		// Always consumes single taps.
		return true;
	}

	public boolean onGoogleMarkerClick(Marker marker) {
		boolean isMarkerClicked = false;
		// Null for markers from other sources; returning false then leaves the click to the map's
		// default handling.
		MapItem item = mapItemsController != null ? mapItemsController.getMapItemFromGoogleMarker(marker) : null;
		if (item != null) {
			isMarkerClicked = item.onTap(this);
		}
		
		return isMarkerClicked;
	}
}

package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;

import com.jalteren.lib.mapitems.IMapItemsRefreshListener;
import com.jalteren.lib.mapitems.IOnCoalesceCompleteListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsCoalescer;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;
import com.jalteren.lib.util.ZoomLevelManager;

/**
 * Map overlay for gas stations. It requests them through a GasStationController and may coalesce
 * nearby pins before they are drawn.
 */
public final class GasStationMapItemOverlay extends MapItemsOverlay 
{
	// Ivars 
	private MapItemsCoalescer coalescer = null;

	// ///////////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @param context context app context
	 * @param mapView {@link IMapViewFunctionsProvider} the overlay is added to
	 * @param listener {@link IMapItemsRefreshListener} notification listener
	 * 
	 */
	public GasStationMapItemOverlay(Context context, IMapViewFunctionsProvider mapView, IMapItemsRefreshListener listener)
	{
		super(context, mapView, listener, new GasStationController());
		coalescer = new MapItemsCoalescer(context);
	}	

	
	///////////////////////////////////////////////////////////////////////////////
	// MapItemsOverlay virtual methods implementation section
	///////////////////////////////////////////////////////////////////////////////
	
	/** Initiates refresh request to update map data */
	@Override
	protected boolean refreshData(IMapViewFunctionsProvider mapView)
	{
		boolean dataRequested = false;
		
		// Check zoom level
		final int currentZoomLevel = mapView.getCurrentZoomLevel();
		// Outside the zoom range allowed for gas stations, nothing is requested and false is
		// returned.
		if (ZoomLevelManager.getGasStationsAllowed(currentZoomLevel))
		{
			// lastGeoRect is refreshed before it is passed on, so the request covers the current
			// view.
			updateLastPosition(mapView);
			
			// Pass request to the controller
			mapItemsController.requestContent(lastGeoRect);
			dataRequested = true;
		}
	
		return dataRequested;
	}

	
	@Override
	public void updateZoomLevel(int newZoomLevel)
	{
		super.updateZoomLevel(newZoomLevel);
		// Controller visibility follows the same zoom rule that refreshData and onTap use.
		mapItemsController.setVisible(ZoomLevelManager.getGasStationsAllowed(newZoomLevel));
	}
	
	
	/**
	 * Handles the the MapView tap by letting items to handle it. 
	 * This method is called if MapView that contains the overlay consumes a tap screen event.
	 * This method determines if the tap event is targeted at any of the items.
	 *  
	 * @param index int index of selected item in the overlay 
	 * @return boolean true if the tap was handled by an item
	 */
	@Override
	protected boolean onTap(int index)
	{
		boolean result = false;
		
		// At a disallowed zoom level taps are not handled, even if items are still in the overlay.
		if (ZoomLevelManager.getGasStationsAllowed(currentZoomLevel))
		{
			result = super.onTap(index);
		}
		
		return result;
	}

	@Override
	protected void performCoalesceInternal(IOnCoalesceCompleteListener listener, Object projection)
	{
		// Without a listener no coalescing is done.
		if (listener != null)
		{
			// Get current raw data
			MapItemCollection<MapItem> mapItemsCopy = (MapItemCollection<MapItem>)mapItemsController.getRawItemsCollection().clone();
			// This local shadows the currentZoomLevel field and is read fresh from the map view.
			int currentZoomLevel = mapView.getCurrentZoomLevel();
			
			// Coalesce
			if (getCoalescingEnabled())
			{
				listener.onCoalesceComplete(coalescer.coalesce(mapItemsCopy, MapItemType.GasStation, currentZoomLevel, projection));
			}
			else
			{
				listener.onCoalesceComplete(mapItemsCopy);
			}
		}
	}

	/** Adds explicit item */
	@Override
	public void addExplicitItem(MapItem item)
	{
		final MapItemType type = item.getType();
		// Items of any other type are ignored without notice.
		if (type == MapItemType.GasStation || type == MapItemType.CoalescedGasStation)
		{
			mapItemsController.addExplicitItem(item);
		}	
	}	
}

/*
 * Map overlay for camera pins whose behaviour depends on the zoom level. It hands a
 * CamerasController to MapItemsOverlay. refreshData requests content for the visible rectangle
 * only when ZoomLevelManager allows cameras at the current zoom, taps are ignored at other zooms,
 * and zoom changes switch the controller's visibility. performCoalesceInternal gives the listener
 * a clone of the controller's raw items, grouped by MapItemsCoalescer when coalescing is enabled.
 */
package com.jalteren.lib.mapitems.cameras;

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

public final class CameraMapItemOverlay extends MapItemsOverlay
{
	private MapItemsCoalescer coalescer;

	public CameraMapItemOverlay(final Context context, final IMapViewFunctionsProvider mapView, final IMapItemsRefreshListener listener)
	{
		super(context, mapView, listener, new CamerasController());		
		coalescer = new MapItemsCoalescer(context);
	}

	@Override
	protected boolean refreshData(IMapViewFunctionsProvider mapView)
	{
		boolean result = false;

		// When cameras are not allowed at this zoom, the method returns false and sends no
		// request; otherwise it records the position and asks the controller for lastGeoRect.
		if (ZoomLevelManager.getCamerasAllowed(mapView.getCurrentZoomLevel()) == true)
		{
			updateLastPosition(mapView);
			mapItemsController.requestContent(lastGeoRect);
			result = true;
		}

		return result;
	}

	@Override
	protected boolean onTap(int index) 
	{
		boolean processed = false;
		// This check uses the cached currentZoomLevel, whereas refreshData asks mapView for the
		// zoom.
		if (ZoomLevelManager.getCamerasAllowed(currentZoomLevel) == true)
		{
			processed = super.onTap(index);
		}
		return processed;
	}

	@Override
	public void updateZoomLevel(int newZoomLevel)
	{
		super.updateZoomLevel(newZoomLevel);
		mapItemsController.setVisible(ZoomLevelManager.getCamerasAllowed(newZoomLevel));
	}

	@Override
	protected void performCoalesceInternal(
			IOnCoalesceCompleteListener coalesceCompleteListener,
			Object callbackInfo) {

		// Without a listener, nothing is computed.
		if (coalesceCompleteListener != null)
		{
			if (getCoalescingEnabled() == true)
			{
				// Coalescing works on the clone returned by clone(), not on the controller's
				// collection itself.
				MapItemCollection iterator = (MapItemCollection)this.mapItemsController.getRawItemsCollection().clone();
				
				MapItemCollection clusters = coalescer.coalesce(iterator, MapItemType.Camera, mapView.getCurrentZoomLevel(), callbackInfo);
				
				coalesceCompleteListener.onCoalesceComplete(clusters);
			}
			else
			{
				MapItemCollection iterator = (MapItemCollection)this.mapItemsController.getRawItemsCollection().clone();
				coalesceCompleteListener.onCoalesceComplete(iterator);
			}
		}
	}

	@Override
	public void addExplicitItem(MapItem item) 
	{
		MapItemType itemType = item.getType();
		// Items of any other type are silently ignored; only Camera and CoalescedCamera items
		// reach the controller.
		if(itemType == MapItemType.Camera || itemType == MapItemType.CoalescedCamera)
			mapItemsController.addExplicitItem(item);
	}
}

package com.jalteren.lib.mapitems.gasstations;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsController;
import com.jalteren.lib.util.GeoRect;

import java.util.List;

/**
 * Provides the gas stations data for the map by requesting them from an external source. 
 * 
 * Uses GasStationBoxOperation to perform an asynchronous download of gas stations for the given
 * geographical area.
 * 
 * 
 */
public final class GasStationController extends MapItemsController
{
	// ///////////////////////////////////////////////////////////////////
	// Events handlers implementation
	// ///////////////////////////////////////////////////////////////////
	static final class GasStationResponseHandler extends CsEvent.WeakReferenceEventHandler<GasStationController>
	{
		public GasStationResponseHandler(GasStationController dispatcher)
		{
			super(dispatcher);
		}

		@Override
		public void onCsEvent(CsEvent result)
		{
			// Sanity check
			if (result.obj == null || !(result.obj instanceof List))
			{
				return;
			}
			
			// The handler holds the controller weakly. If the controller has been collected, the
			// result is discarded.
			final GasStationController thisPtr = getDispatcher();
			if (thisPtr != null)
			{
				MapItemCollection<GasStationMapItem> gasStations = new MapItemCollection<GasStationMapItem>();
				List<GasStationObject> stationObjectList = (List<GasStationObject>)result.obj;
						
				for (GasStationObject object : stationObjectList)
				{
					GasStationMapItem gasStationItem = new GasStationMapItem(object);
					if (gasStationItem != null)
					{
						gasStations.add(gasStationItem);
					}
				}
	
				// Save reference to the request result for future use
				if (gasStations != null && !gasStations.isEmpty())
				{
					thisPtr.setRawItemsCollection(gasStations);
					thisPtr.listener.onDataReceived(MapItemType.GasStation, gasStations);
				}
				
				// Dispose operation
				if (thisPtr.gasStationsOperation != null && thisPtr.gasStationsOperation.isComplete())
				{
					thisPtr.gasStationsOperation = null;
				}
			}	
		}
	}
	
	
	// ivars
	private GasStationResponseHandler gasStationsResponseHandler = new GasStationResponseHandler(this);
	private GasStationBoxOperation gasStationsOperation;
	
	
	///////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////	
	
	@Override
	public void requestContent(GeoRect mapRect) 
	{
		// Check if this is allowed to be used
		if (!UserPreferences.getShowGasStationsFlag())
		{
			JalterenDebug.logVerbose("Gas stations disabled in settings.");	
		}
		else 
		{
			// Cancel previous request
			if (gasStationsOperation != null && !gasStationsOperation.isComplete())
			{
				JalterenDebug.logVerbose("Cancelling previous gas stations request.");
				gasStationsOperation.cancel(true);
			}
			
			// Save new data to request
			gasStationsOperation = GasStationBoxOperation.initiateNew(gasStationsResponseHandler, mapRect);
		}
	}

	@Override
	public MapItemType getMapItemsType() 
	{
		return MapItemType.GasStation;
	}

}

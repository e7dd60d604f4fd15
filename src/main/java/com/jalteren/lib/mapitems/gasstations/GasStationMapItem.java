package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;

/**
 * {@link GasStationMapItem} represents overlay item describing gas station information
 * The class holds both overlay information like coordinates and some
 * parameters that changes over time like status so it may and will
 * affect some events during drawing or tap processing.
 * 
 */
public final class GasStationMapItem extends MapItem
{
	
	protected GasStationMapItem(GasStationObject dataObject)
	{
		// dataObject must be non-null, because the location and id passed to MapItem come from it.
		super(dataObject.getLocation(), dataObject.getId());
		
		this.dataObject = dataObject;
		// 0.72 matches CoalescedGasStationMapItem, so single and coalesced pins line up.
		anchor[1] = 0.72f;
	}
	
	public final void setDataItem(GasStationObject dataItem)
	{
		// Only the data object changes. The location and id given to MapItem at construction stay
		// as they were.
		dataObject = dataItem;
	}

	@Override
	public boolean onTap(MapItemsOverlay overlay)
	{
		boolean handled = false;
		
		// A disabled item leaves the tap unhandled. An enabled one queues its popup at high
		// priority.
		if (isEnabled())
		{
			overlay.getMapView().getPopupManager().enqueueHigh(this, false);
			handled = true;
		}

		return handled;
	}

	/**
	 * Get {@link MapItemType} for this {@link MapItem}
	 * @return {@link MapItemType} value
	 */
	public MapItemType getType()
	{
		return MapItemType.GasStation;
	}

	@Override
	public int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_gas;
	}
	
	@Override
	public int getPinDrawableIdActive()
	{
		return R.drawable.map_icon_pin_gas_selected;
	}
	
	@Override
	public final int getDialogPinDrawableId() 
	{
		// The dialog, minimized and paging lists all use this same gas station icon.
		return R.drawable.map_icon_dialog_gas_station;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		return R.drawable.map_icon_dialog_gas_station;
	}
	
	/**
	 * Get the resource id of the drawable that will be used in the incidents list 
	 * @return drawable resource id 
	 */
	@Override
	public int getPagingIncidentDrawableId() 
	{
		return R.drawable.map_icon_dialog_gas_station;
	}
	
	/**
	 * Get priority of the gas station.
	 * @return 1
	 */
	public final int getPriority()
	{
		// Every gas station has the same fixed priority.
		return 1;
	}
	
	public final GasStationObject getDataItem()
	{
		return dataObject;
	}
	
	/**
	 * Gas station items are not cloned.
	 * @param newPoint ignored
	 * @return always null
	 */
	public MapItem cloneItem(GeoPoint newPoint)
	{
		return null;
	}

	@Override
	public final MapItemPopupDialogView getPopupDialogView(Context context) 
	{
		return new GasStationMapItemPopupDialogView(context);
	}
	
	/** 
	 * Return this item if it is active, otherwise null.
	 * 
	 * @return active {@link MapItem} object or null.
	 */
	public MapItem getSelectedItem()
	{
		// A single station is its own selection: it returns itself when ACTIVE, otherwise null.
		return getState() == MapItemState.ACTIVE ? this : null; 
	}	
	
	// ivars
	private GasStationObject dataObject;
}

package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.CoalescedMapItem;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;

/**
 * {@link CoalescedGasStationMapItem} represents overlay item 
 * which aggregates several separate {@link GasStationMapItem}
 * 
 */
public final class CoalescedGasStationMapItem extends CoalescedMapItem 
{
	/** 
	 * Creates new instance of the {@link CoalescedGasStationMapItem} class  
	 * @param anchorItem
	 */
	public CoalescedGasStationMapItem(MapItem anchorItem)
	{
		// The second anchor value is 0.72, the same as GasStationMapItem, so a coalesced pin and a
		// single station pin sit on the map point the same way.
		super(anchorItem);
		anchor[1] = 0.72f;
	}
	
	@Override
	protected int getPinDrawableIdIDLE()
	{
		return R.drawable.map_icon_pin_gas;
	}
	
	@Override
	public int getPinDrawableIdActive()
	{
		return R.drawable.map_icon_pin_gas_selected;
	}
	
	@Override
	public MapItemType getType() 
	{
		return MapItemType.CoalescedGasStation;
	}
	@Override
	public boolean onTap(MapItemsOverlay overlay)
	{
		boolean handled = false;
		
		// A disabled item leaves the tap unhandled. An enabled one queues this item's popup at
		// high priority and consumes the tap.
		if (isEnabled())
		{
			overlay.getMapView().getPopupManager().enqueueHigh(this, false);
			handled = true;
		}

		return handled;
	}

	
	/**
	 * Coalesced gas station items are not cloned.
	 * @param newPoint ignored
	 * @return always null
	 */
	public MapItem cloneItem(GeoPoint newPoint)
	{
		return null;
	}

	@Override
	public MapItemPopupDialogView getPopupDialogView(Context context) {
		// We are creating new instance of the view every time to avoid 
		// glitches in drawing it
		
		return new CoalescedGasStationMapItemPopupDialogView(context);
	}
	
	/** 
	 * Return an instance of the currently selected MapItem in the CoalescedMapItem
	 * or null if none is selected.
	 * @return selected MapItem object.
	 */
	public MapItem getSelectedItem()
	{
		// Children are searched only while this item is ACTIVE. The first ACTIVE child is
		// returned, and null if the item is idle or no child is active.
		if (getState() == MapItemState.ACTIVE)
		{
			for (MapItem item : getAll())
			{
				if (item.getState() == MapItemState.ACTIVE)
				{
					return item;
				}
			}
		}
			
		return null;
	}
}

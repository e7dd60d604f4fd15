/*
 * Map item for a traffic congestion incident, wrapping an IncidentObject and supplying its type,
 * pin, dialog and paging drawables and a fixed priority. Unlike the other incident items shown, it
 * turns on the delay display when built. cloneItem moves a copy of the data to a new location and
 * builds a new congestion item with the same rotation angle.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentCongestionMapItem extends IncidentMapItem {

	public IncidentCongestionMapItem(IncidentObject incidentObject) {
		super(incidentObject);

		// Set in the only constructor, so every congestion item, clones included, shows its delay.
		setShowDelay(true);
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	public final MapItemType getType() {
		return MapItemType.Congestion;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdIDLE()
	 */
	@Override
	public int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_congestion;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdActive()
	 */
	@Override
	public int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_congestion_selected;
	}
	
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getDialogPinDrawableId()
	 */
	@Override
	public final int getDialogPinDrawableId() {
		return R.drawable.map_icon_dialog_congestion;
	}

	@Override
	public final int getPriority() {
		// Fixed value 3, between event (2) and accident (5) among the incident items.
		return 3;
	}
	
	public MapItem cloneItem(GeoPoint location) {
		// The copy is moved, not dataItem, so this item keeps its coordinates; e.g. a latitudeE6
		// of 48856000 becomes 48.856.
		IncidentObject obj = dataItem.clone();
		obj.latitude = location.getLatitudeE6() / 1E6;
		obj.longitude = location.getLongitudeE6() / 1E6;

		IncidentMapItem result = new IncidentCongestionMapItem(obj);
		result.setRotateAngle(this.getRotateAngle());
		
		return result;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// Red paging control, the same as accident and hazard items.
		return R.drawable.paging_control_red;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
	 */
	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.paging_control_congestion;
	}
}

/*
 * Map item for an event incident, wrapping an IncidentObject and supplying its type, pin, dialog
 * and paging drawables and a fixed priority. cloneItem copies the incident data to a new location
 * and returns a new event item with the same rotation angle.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentEventMapItem extends IncidentMapItem {

	public IncidentEventMapItem(IncidentObject incidentObject) {
		super(incidentObject);
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	@Override
	public final MapItemType getType() {
		return MapItemType.Event;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdIDLE()
	 */
	@Override
	public int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_event;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdActive()
	 */
	@Override
	public int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_event_selected;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getDialogPinDrawableId()
	 */
	@Override
	public final int getDialogPinDrawableId() {
		return R.drawable.map_icon_dialog_events;
	}

	@Override
	public final int getPriority() {
		// Fixed value 2, above construction (1) and below congestion (3) among the incident items.
		return 2;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// Orange paging control, the same as construction items.
		return R.drawable.paging_control_orange;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
	 */
	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.paging_control_event;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#cloneItem(com.google.android.maps.GeoPoint)
	 */
	@Override
	public MapItem cloneItem(GeoPoint location) {
		// Coordinates go to the copy, so this item's own data keeps its position.
		IncidentObject obj = dataItem.clone();

		// Microdegrees become degrees by dividing by 1E6, e.g. -33870000 becomes -33.87.
		obj.latitude = location.getLatitudeE6() / 1E6;
		obj.longitude = location.getLongitudeE6() / 1E6;

		IncidentMapItem result = new IncidentEventMapItem(obj);
		// The rotation angle is copied so the clone's pin is drawn at the same rotation.
		result.setRotateAngle(this.getRotateAngle());
		
		return result;
	}
	
}

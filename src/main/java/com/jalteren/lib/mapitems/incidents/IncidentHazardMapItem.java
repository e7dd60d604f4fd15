/*
 * Map item for a hazard incident, wrapping an IncidentObject and supplying its type, title, pin,
 * dialog and paging drawables and a fixed priority. cloneItem copies the incident data to a new
 * location and returns a new hazard item with the same rotation angle, leaving this item's data
 * unchanged.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentHazardMapItem extends IncidentMapItem {

	public IncidentHazardMapItem(IncidentObject incidentObject) {
		super(incidentObject);
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	@Override
	public final MapItemType getType() {
		return MapItemType.Hazard;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdIDLE()
	 */
	@Override
	public final int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_hazard;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdActive()
	 */
	@Override
	public int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_hazard_selected;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getDialogPinDrawableId()
	 */
	@Override
	public final int getDialogPinDrawableId() {
		return R.drawable.map_icon_hazard;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// Red paging control, shared with accident and congestion items.
		return R.drawable.paging_control_red;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
	 */
	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.paging_control_hazard;
	}

	@Override
	public final int getPriority() {
		// Fixed value 7, the highest among the incident item types here, above accident (5).
		return 7;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.incident_hazard;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#cloneItem(com.google.android.maps.GeoPoint)
	 */
	@Override
	public MapItem cloneItem(GeoPoint location) {
		// Only the copy receives the new coordinates, converted from microdegrees by dividing by
		// 1E6, e.g. 51507000 becomes 51.507.
		IncidentObject obj = dataItem.clone();
		obj.latitude = location.getLatitudeE6() / 1E6;
		obj.longitude = location.getLongitudeE6() / 1E6;

		IncidentMapItem result = new IncidentHazardMapItem(obj);
		// The rotation angle is copied so the clone's pin is drawn at the same rotation.
		result.setRotateAngle(this.getRotateAngle());
		
		return result;
	}
}

/*
 * Map item for a construction incident, wrapping an IncidentObject and supplying its type, title,
 * pin, dialog and paging drawables and a fixed priority. cloneItem copies the incident data to a
 * new location and returns a new construction item with the same rotation angle, leaving the
 * original untouched.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentConstructionMapItem extends IncidentMapItem {

	public IncidentConstructionMapItem(IncidentObject incidentObject) {
		super(incidentObject);
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	@Override
	public final MapItemType getType() {
		return MapItemType.Construction;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdIDLE()
	 */
	@Override
	public final int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_construction;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdActive()
	 */
	@Override
	public int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_construction_selected;
	}	

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getDialogPinDrawableId()
	 */
	@Override
	public final int getDialogPinDrawableId() {
		return R.drawable.map_icon_dialog_construction;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// Orange paging control, shared with event items, while accident, congestion and hazard
		// items use red.
		return R.drawable.paging_control_orange;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
	 */
	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.paging_control_construction;
	}

	@Override
	public final int getPriority() {
		// Fixed value 1, the lowest among the incident item types here, below event (2).
		return 1;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.incident_construction;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#cloneItem(com.google.android.maps.GeoPoint)
	 */
	@Override
	public MapItem cloneItem(GeoPoint location) {
		// The clone receives the new coordinates, converted from microdegrees by dividing by 1E6,
		// e.g. 4900000 becomes 4.9; this item's own data is not changed.
		IncidentObject obj = dataItem.clone();
		obj.latitude = location.getLatitudeE6() / 1E6;
		obj.longitude = location.getLongitudeE6() / 1E6;

		IncidentMapItem result = new IncidentConstructionMapItem(obj);
		// The rotation angle is carried over so the clone's pin is drawn at the same rotation.
		result.setRotateAngle(this.getRotateAngle());
		
		return result;
	}

	
}

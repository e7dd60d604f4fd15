/*
 * Map item for an accident incident, wrapping an IncidentObject and supplying its type, title,
 * pin, dialog and paging drawables and a fixed priority. cloneItem copies the incident data to a
 * new position and returns a fresh accident item with the same rotation angle.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentAccidentMapItem extends IncidentMapItem {

	/**
	 * Builds the item from a location and a numeric incident type instead of a full incident
	 * object.
	 */
	public IncidentAccidentMapItem(GeoPoint location, int incidentType) {
		super(location, incidentType);
	}

	public IncidentAccidentMapItem(IncidentObject incidentObject) {
		super(incidentObject);
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	public final MapItemType getType() {
		return MapItemType.Accident;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.incident_accident;
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdIDLE()
	 */
	@Override
	public int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_accident;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getPinDrawableIdActive()
	 */
	@Override
	public int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_accident_selected;
	}

	
	@Override
	public final int getDialogPinDrawableId() {
		return R.drawable.map_icon_dialog_accident;
	}
	
	@Override
	public final int getPriority() {
		// Fixed value 5, above congestion (3) and below hazard (7) among the incident items.
		return 5;
	}
	
	public MapItem cloneItem(GeoPoint location) {
		
		// Coordinates are written to the clone, not to dataItem, so this item keeps its position;
		// microdegrees convert by dividing by 1E6, e.g. 52370000 becomes 52.37.
		IncidentObject obj = dataItem.clone();
		obj.latitude = location.getLatitudeE6() / 1E6;
		obj.longitude = location.getLongitudeE6() / 1E6;

		IncidentMapItem result = new IncidentAccidentMapItem(obj);
		result.setRotateAngle(this.getRotateAngle());
		
		return result;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// Red paging control, shared with congestion and hazard items.
		return R.drawable.paging_control_red;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
	 */
	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.paging_control_accident;
	}
}

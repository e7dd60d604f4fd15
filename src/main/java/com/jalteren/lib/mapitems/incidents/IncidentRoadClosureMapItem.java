/*
 * Map pin for a road closure incident, supplying its type, title, icon resources and priority 6 to
 * the IncidentMapItem base. IncidentsController builds one whenever MapItemsUtils.isRoadClosure
 * accepts the incident's event code, ahead of any type-code check.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

public final class IncidentRoadClosureMapItem extends IncidentMapItem {

	public IncidentRoadClosureMapItem(GeoPoint location, int block) {
		super(location, block);
	}
	
	public IncidentRoadClosureMapItem(IncidentObject item)
	{
		super(item);
	}

	@Override
	public final MapItemType getType()
	{
		return MapItemType.RoadClosure;
	}
	
	@Override
	public int getTitleResourceId()
	{
		return R.string.incident_road_closure;
	}
	
	@Override
    public int getPinDrawableIdIDLE() {
        return R.drawable.map_icon_pin_road_closure;
    }

    @Override
    public int getPinDrawableIdActive() {
        return R.drawable.map_icon_pin_road_closure_selected;
    }
    
    @Override
    public final int getDialogPinDrawableId() {
        return R.drawable.map_icon_dialog_road_closure;
    }
    
    @Override
    public int getMinimizedIncidentDrawableId() {
    	return R.drawable.paging_control_red;
    }
    
    @Override
    public int getPagingIncidentDrawableId() {
    	return R.drawable.paging_control_road_closure;
    }

    @Override
    public final int getPriority()
    {
        return 6;
    }
    
    @Override
	public MapItem cloneItem(GeoPoint newPosition) {
		

		// Writes to the object returned by dataItem.clone() and converts the new point from
		// microdegrees to degrees, e.g. latitudeE6 52370216 becomes 52.370216. The rotation angle
		// is carried over so the copy points the same way.
		IncidentObject newDataObject = dataItem.clone();
		newDataObject.latitude = newPosition.getLatitudeE6() / 1E6;
		newDataObject.longitude = newPosition.getLongitudeE6() / 1E6;
		
		MapItem newItem = new IncidentRoadClosureMapItem(newDataObject);
		newItem.setRotateAngle(this.getRotateAngle());
		return newItem;
	}
}

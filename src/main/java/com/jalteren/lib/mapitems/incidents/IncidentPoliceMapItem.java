/*
 * Police-type incident map item. It gives the IncidentMapItem base its Police type, title string,
 * map, dialog and paging drawables, and a fixed priority of 4. It can also clone itself at a new
 * geographic point.
 */
package com.jalteren.lib.mapitems.incidents;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;

/**
 * The Class IncidentPoliceMapItem.
 */
public final class IncidentPoliceMapItem extends IncidentMapItem {

    /**
     * Instantiates a new incident police map item.
     * @param item the item
     */
    public IncidentPoliceMapItem(IncidentObject item) {
        super(item);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItem#getType()
     */
    @Override
    public final MapItemType getType() {
        return MapItemType.Police;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getTitleResourceId()
     */
    @Override
    public int getTitleResourceId() {
        return R.string.incident_police;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPinDrawableIdIDLE()
     */
    @Override
    public int getPinDrawableIdIDLE() {
        return R.drawable.map_icon_pin_police;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPinDrawableIdActive()
     */
    @Override
    public int getPinDrawableIdActive() {
        return R.drawable.map_icon_pin_police_selected;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getDialogPinDrawableId()
     */
    @Override
    public final int getDialogPinDrawableId() {
        return R.drawable.map_icon_dialog_police;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getMinimizedIncidentDrawableId()
     */
    @Override
    public int getMinimizedIncidentDrawableId() {
        // The minimized drawable is the blue paging control, while the paging drawable is
        // police-specific.
        return R.drawable.paging_control_blue;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#getPagingIncidentDrawableId()
     */
    @Override
    public int getPagingIncidentDrawableId() {
        return R.drawable.paging_control_police;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItem#getPriority()
     */
    @Override
    public final int getPriority() {
        // Every police item returns 4; how this compares with other items is decided by the
        // callers of getPriority.
        return 4;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.mapitems.incidents.IncidentMapItem#cloneItem(com.google.android.maps.GeoPoint)
     */
    @Override
    public MapItem cloneItem(GeoPoint newPoint) {
        // The copy gets its coordinates from the GeoPoint's microdegrees, so a latitudeE6 of
        // 52370000 becomes 52.37. Every other field comes from dataItem.clone, and the rotation
        // angle is carried over.
        IncidentObject io = dataItem.clone();
        io.latitude = newPoint.getLatitudeE6() / 1e6;
        io.longitude = newPoint.getLongitudeE6() / 1e6;
        MapItem item = new IncidentPoliceMapItem(io);
        item.setRotateAngle(this.getRotateAngle());
        return item;
    }
}

/*
 * Shows one camera as a map pin. It wraps a CameraObject, passes its location and id to the base
 * MapItem, and supplies the idle pin, selected pin and dialog icons, a fixed priority and the
 * popup view. Tapping an enabled item queues it on the map's popup manager at high priority.
 * cloneItem copies the camera to a new point while keeping the rotation.
 */
package com.jalteren.lib.mapitems.cameras;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;

public class CameraMapItem extends MapItem
{
	private final CameraObject dataItem; 


	public CameraMapItem(final CameraObject cameraObject)
	{
		super(cameraObject.getLocation(), cameraObject.getId());
		this.dataItem = cameraObject;
		// Only the second anchor component is overridden; the first keeps the value set by
		// MapItem.
		anchor[1] = 0.72f;
	}

	public final String getCameraName()
	{
		return dataItem.getName();
	}

	@Override
	public MapItemType getType() 
	{
		return MapItemType.Camera;
	}

	@Override
	protected int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_camera;
	}
	
	@Override
	protected int getPinDrawableIdActive() {
		return R.drawable.map_icon_pin_camera_selected;
	}
	
	@Override
	public final int getDialogPinDrawableId() 
	{
		return R.drawable.map_icon_dialog_camera;
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		return R.drawable.map_icon_dialog_camera;
	}


	@Override
	public int getPagingIncidentDrawableId() {
		return R.drawable.map_icon_dialog_camera;
	}

	@Override
	public final int getPriority() {
		return 1;
	}

	@Override
	public MapItemPopupDialogView getPopupDialogView(Context context) {
		return new CameraMapItemPopupDialogView(context);
	}

	@Override
	public boolean onTap(MapItemsOverlay overlay) {
		// A disabled item returns false, so the tap is not reported as handled.
		if (isEnabled())
		{
			overlay.getMapView().getPopupManager().enqueueHigh(this, false);
			return true;
		}

		return false;
	}

	@Override
	public MapItem cloneItem(GeoPoint geo) 
	{
		// The new coordinates are written to the clone, not to this item's dataItem.
		CameraObject camera = this.dataItem.clone();
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 52370000 becomes 52.37.
		camera.setLatitude(geo.getLatitudeE6() / 1E6);
		camera.setLongitude(geo.getLongitudeE6() / 1E6);
		
		MapItem item = new CameraMapItem(camera);
		item.setRotateAngle(this.getRotateAngle());
		
		return item;
	}

	@Override
	public MapItem getSelectedItem() 
	{
		// Only the ACTIVE state returns this item; every other state returns null.
		if(this.getState() != MapItemState.ACTIVE)
			return null;
		
		return this;
	}
}

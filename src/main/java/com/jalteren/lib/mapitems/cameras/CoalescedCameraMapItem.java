/*
 * A single map pin that stands for several cameras at one position, drawn with the camera pin
 * icons. Tapping an enabled pin queues its popup at high priority and consumes the tap. The popup
 * is CoalescedCameraMapItemPopupDialogView. The item reports itself as the selected item only
 * while its state is ACTIVE.
 */
package com.jalteren.lib.mapitems.cameras;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.CoalescedMapItem;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;

public final class CoalescedCameraMapItem extends CoalescedMapItem {

    public CoalescedCameraMapItem(GeoPoint position) {
        super(position);
        
        //set anchor, relatively to pin image bounds
        anchor[1] = .72f;
    }
    
    public CoalescedCameraMapItem(MapItem item) {
        super(item);
        
        //set anchor, relatively to pin image bounds
        anchor[1] = .72f;
    }

    @Override
    public boolean onTap(MapItemsOverlay overlay) {
        
        boolean result = false;
        // A disabled pin returns false, so the tap is not consumed.
        if (isEnabled()) {
            
            overlay.getMapView().getPopupManager().enqueueHigh(this, false);
            result = true;
        }
        
        return result;
    }

    @Override
    public MapItemType getType() {
        
        return MapItemType.CoalescedCamera;
    }

    @Override
    protected int getPinDrawableIdIDLE() {
        
        return R.drawable.map_icon_pin_camera;
    }

    @Override
    public int getPinDrawableIdActive() {
        
        return R.drawable.map_icon_pin_camera_selected;
    }

    @Override
    public MapItemPopupDialogView getPopupDialogView(Context context) {
        
        return new CoalescedCameraMapItemPopupDialogView(context);
    }

    @Override
    public MapItem cloneItem(GeoPoint position) {
    
        // Only the rotation angle is copied from this item; the anchor is set again by the
        // constructor.
        MapItem newItem = new CoalescedCameraMapItem(position);
        newItem.setRotateAngle(getRotateAngle());
        
        return newItem;
    }
    
    @Override
    public MapItem getSelectedItem() {
      if (getState() != MapItem.MapItemState.ACTIVE) {
        return null;
      }
      
      return this;
    }

}

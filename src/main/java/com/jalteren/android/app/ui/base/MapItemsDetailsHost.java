package com.jalteren.android.app.ui.base;

import com.google.android.gms.maps.model.LatLng;

/**
 * Hosts the map item details panel.
 */
public interface MapItemsDetailsHost {
    /**
     * Told when the details panel is shown or hidden, so the map can make room for it.
     */
    interface Listener {
        void onMapItemsDetailsShown(LatLng location, int panelHeight, boolean skipMapUpdate);

        void onMapItemsDetailsHidden(boolean skipMapUpdate);
    }
}

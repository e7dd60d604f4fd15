// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: an
// image laid on the ground of a GoogleMap; it keeps what it is given and is not drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

    private final GoogleMap map;
    private final String id;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float bearing;
    private float zIndex;
    private boolean visible;

    /** Made by {@link GoogleMap#addGroundOverlay(GroundOverlayOptions)}. */
    public GroundOverlay(GoogleMap map, String id, GroundOverlayOptions options) {
        if (options.getImage() == null || options.getBounds() == null) {
            throw new IllegalArgumentException("a ground overlay needs an image and its bounds");
        }
        this.map = map;
        this.id = id;
        image = options.getImage();
        bounds = options.getBounds();
        bearing = options.getBearing();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.onRemoved(this);
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getBearing() {
        return bearing;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

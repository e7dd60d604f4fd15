// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: one
// map tile image as a provider returns it (width and height in pixels, encoded image bytes).
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

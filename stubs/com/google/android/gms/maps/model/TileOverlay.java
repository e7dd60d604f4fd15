// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: a
// tile overlay on a GoogleMap. The map asks its provider for the tiles of the visible area (off the main
// thread) and keeps what it gets; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {

    private final GoogleMap map;
    private final String id;
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private volatile boolean visible;
    private float zIndex;
    private boolean fadeIn;
    private float transparency;

    /** Made by {@link GoogleMap#addTileOverlay(TileOverlayOptions)}. */
    public TileOverlay(GoogleMap map, String id, TileOverlayOptions options) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("no tile provider in TileOverlayOptions");
        }
        this.map = map;
        this.id = id;
        tileProvider = options.getTileProvider();
        visible = options.isVisible();
        zIndex = options.getZIndex();
        fadeIn = options.getFadeIn();
        transparency = options.getTransparency();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        map.onRemoved(this);
        tiles.clear();
    }

    /** Drops the kept tiles; the provider is asked again for the visible ones. */
    public void clearTileCache() {
        tiles.clear();
        map.onTilesNeeded(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            map.onTilesNeeded(this);
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Tiles fetched so far, keyed "zoom/x/y" (NO_TILE where the provider has none). */
    public Map<String, Tile> getTiles() {
        return new TreeMap<>(tiles);
    }

    /** Asks the provider for one tile unless it is kept already; called by the map off the main thread. */
    public void fetchTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (!visible || tiles.containsKey(key)) {
            return;
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        if (tile != null && visible) {
            tiles.put(key, tile);
        }
    }
}

// Stand-in for the Zentatec map engine's SKTileCore (the engine's native tile store is not to be had). The stand-in
// has no map data, so it holds no tiles: no tile is listed or found and none of an area exists.
package com.zentatec.ngx.tile;

public class SKTileCore {

    public String[] gettilesinboundingbox(int tileType, int minX, int minY, int maxX, int maxY, int operation, int cloudIndex, byte caseVersion) {
        return new String[0];
    }

    public SKTileContent getspecifictile(int tileType, int cloudIndex, int operation, int version, boolean caseVersion) {
        return null;
    }

    public String gettexttileforroadtile(int roadTilePath, int operation, int version) {
        return null;
    }

    public float existingtilespercentage(float longitude, float latitude, int zoomLevel, short flags) {
        return 0f;
    }
}

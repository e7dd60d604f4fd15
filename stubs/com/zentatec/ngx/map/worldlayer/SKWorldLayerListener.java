// Stand-in for the Zentatec map engine's SKWorldLayerListener (engine API not served); SKWorldLayerManager calls it
// from its native callbacks.
package com.zentatec.ngx.map.worldlayer;

import com.zentatec.ngx.map.SKBoundingBox;

public interface SKWorldLayerListener {

    void onWorldLayerDownloaded(String layerName, SKBoundingBox region, int tilesProcessed, int totalTilesCount);

    void onWorldLayerGenerateImageUrl(String layerName, String url);
}

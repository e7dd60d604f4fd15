// Stand-in for the Zentatec map engine's SKMapRegionChangedListener (engine API not served): the visible map
// region. The stand-in renders nothing and has no gestures that move the map, so it does not call it.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKCoordinateRegion;

public interface SKMapRegionChangedListener {

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChanged(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);
}

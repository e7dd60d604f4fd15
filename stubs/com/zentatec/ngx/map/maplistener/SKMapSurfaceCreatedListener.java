// Stand-in for the Zentatec map engine's SKMapSurfaceCreatedListener (engine API not served): told when the map
// view is ready (the stand-in: when it is attached to a window).
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapViewHolder;

public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);
}

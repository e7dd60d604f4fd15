// Stand-in for the Zentatec map engine's SKZoomListener (engine API not served): pinch zoom gestures. The stand-in
// has no pinch gesture, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKZoomListener {

    void onActionZoom();
}

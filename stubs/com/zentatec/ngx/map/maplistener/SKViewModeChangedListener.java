// Stand-in for the Zentatec map engine's SKViewModeChangedListener (engine API not served): 2D/3D view mode changes
// made by gestures. The stand-in has no such gesture, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKViewModeChangedListener {

    void onViewModeChanged();
}

// Stand-in for the Zentatec map engine's SKPanListener (engine API not served): pan gestures. The stand-in has no
// pan gesture, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKPanListener {

    void onActionPan();
}

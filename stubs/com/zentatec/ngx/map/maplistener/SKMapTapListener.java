// Stand-in for the Zentatec map engine's SKMapTapListener (engine API not served): taps on the map view that hit no
// annotation.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

public interface SKMapTapListener {

    void onSingleTap(SKScreenPoint point);

    void onDoubleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);
}

// Stand-in for the Zentatec map engine's SKCompassListener (engine API not served): taps on the compass. The stand-
// in draws no compass, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKCompassListener {

    void onCompassSelected();
}

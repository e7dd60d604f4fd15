// Stand-in for the Zentatec map engine's SKCurrentPositionSelectedListener (engine API not served): taps on the
// current position icon. The stand-in draws no icon, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKCurrentPositionSelectedListener {

    void onCurrentPositionSelected();
}

// Stand-in for the Zentatec map engine's SKObjectSelectedListener (engine API not served): taps on map data
// objects. The stand-in has no map data, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKObjectSelectedListener {

    void onObjectSelected(int objectId);
}

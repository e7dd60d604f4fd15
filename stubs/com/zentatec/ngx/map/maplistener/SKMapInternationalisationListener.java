// Stand-in for the Zentatec map engine's SKMapInternationalisationListener (engine API not served): label language
// changes. The stand-in has no labels, so it never calls it.
package com.zentatec.ngx.map.maplistener;

public interface SKMapInternationalisationListener {

    void onInternationalisationCalled(int result);
}

// Stand-in for the Zentatec map engine's SKPOIListener (engine API not served): tapped points of interest of the
// map data. The stand-in has no map data, so it never calls it.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapPOI;
import com.zentatec.ngx.map.SKPOICluster;

public interface SKPOIListener {

    void onMapPOISelected(SKMapPOI poi);

    void onPOIClusterSelected(SKPOICluster cluster);
}

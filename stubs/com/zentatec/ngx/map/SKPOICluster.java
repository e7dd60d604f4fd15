// Stand-in for the Zentatec map engine's SKPOICluster (engine API not served): a cluster of points of interest. The
// stand-in has no map data, so it never selects one; the type only appears in map listener callbacks.
package com.zentatec.ngx.map;

public class SKPOICluster {
}

// Stand-in for the Zentatec map engine's SKMapPOI (engine API not served): a point of interest of the map data. The
// stand-in has no map data, so it never selects one; the type only appears in map listener callbacks.
package com.zentatec.ngx.map;

public class SKMapPOI {
}

// Stand-in for the Zentatec map engine's SKMapCustomPOI (engine API not served): a custom point of interest put on
// the map. The stand-in places none, so it never selects one; the type only appears in map listener callbacks.
package com.zentatec.ngx.map;

public class SKMapCustomPOI {
}

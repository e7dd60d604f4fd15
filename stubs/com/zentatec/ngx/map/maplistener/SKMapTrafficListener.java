// Stand-in for the Zentatec map engine's SKMapTrafficListener (engine API not served): traffic layer events. The
// stand-in has no traffic data and the app handles none, so it declares no callbacks.
package com.zentatec.ngx.map.maplistener;

public interface SKMapTrafficListener {
}

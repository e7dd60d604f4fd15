// Stand-in for the Zentatec map engine's SKDebugListener (engine API not served): engine debug output. The stand-in
// produces none and the app handles none, so it declares no callbacks.
package com.zentatec.ngx.map.maplistener;

public interface SKDebugListener {
}

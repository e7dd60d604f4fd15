/*
 * Connected-services event handler that is also told when tile loading starts and when it
 * completes.
 */
package com.jalteren.lib.tile.traffic;

import com.jalteren.lib.connectedservices.CsEvent;

public abstract class TrafficTileEventHandler extends CsEvent.EventHandler {
    public abstract void onTrafficTileLoadingCompleted();
    public abstract void onTrafficTileLoadingStarted();
}

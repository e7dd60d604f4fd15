/*
 * Callbacks for a Headunit connecting, disconnecting, or moving to another
 * AutolinkConnectionState.
 */
package com.jalteren.autolink;

public interface IHeadunitConnectionStateChangeListener {

    void onHeadunitConnected(Headunit headunit);

    void onHeadunitConnectionStateChanged(Headunit headunit, AutolinkConnectionState state);

    void onHeadunitDisconnected(Headunit headunit);

}

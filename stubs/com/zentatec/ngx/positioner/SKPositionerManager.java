// Stand-in for the Zentatec map engine's SKPositionerManager (engine API not served): keeps the last position the
// app reports and hands each one to the navigation manager.
package com.zentatec.ngx.positioner;

import com.zentatec.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {

    public static SKPositionerManager instance;

    public SKPosition currentPosition;

    public static synchronized SKPositionerManager getInstance() {
        if (instance == null) {
            instance = new SKPositionerManager();
        }
        return instance;
    }

    /**
     * The stand-in does no map matching, so the matched and the real position are the same: the last one
     * reported, or null before the first.
     */
    public SKPosition getCurrentGPSPosition(boolean realPosition) {
        return currentPosition;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentPosition = position;
        SKNavigationManager.getInstance().onNewPosition(position);
    }
}

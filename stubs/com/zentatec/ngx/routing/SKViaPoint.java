// Stand-in for the Zentatec map engine's SKViaPoint (engine API not served): a numbered stop on a route.
package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

public class SKViaPoint {

    public int uniqueId;
    public SKCoordinate position;

    public SKViaPoint(int uniqueId, SKCoordinate position) {
        this.uniqueId = uniqueId;
        this.position = position;
    }

    public SKCoordinate getPosition() {
        return position;
    }
}

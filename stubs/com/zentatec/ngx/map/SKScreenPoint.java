// Stand-in for the Zentatec map engine's SKScreenPoint (engine API not served): a point in view pixels.
package com.zentatec.ngx.map;

public class SKScreenPoint {

    public float x;
    public float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

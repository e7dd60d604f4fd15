// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: one
// element (dash, gap or dot) of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    final int type;
    final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}

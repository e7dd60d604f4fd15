// Stand-in for the Zentatec map engine's SKAnnotation (engine API not served): a marker at a coordinate, drawn by
// its annotation view, whose top left corner sits offset pixels up and left of the coordinate.
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKAnnotation {

    public int uniqueID;
    public SKAnnotationView annotationView;
    public SKScreenPoint offset;
    public SKCoordinate location;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public SKAnnotationView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public void setOffset(SKScreenPoint offset) {
        this.offset = offset;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }
}

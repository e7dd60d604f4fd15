// Stand-in for the Zentatec map engine's SKAnnotationListener (engine API not served): a tapped annotation. The
// stand-in places no custom POIs, so it never calls onCustomPOISelected.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKMapCustomPOI;

public interface SKAnnotationListener {

    void onAnnotationSelected(SKAnnotation annotation);

    void onCustomPOISelected(SKMapCustomPOI customPoi);
}

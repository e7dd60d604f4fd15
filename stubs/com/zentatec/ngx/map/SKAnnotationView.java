// Stand-in for the Zentatec map engine's SKAnnotationView (engine API not served): the Android view that draws an
// annotation.
package com.zentatec.ngx.map;

import android.view.View;

public class SKAnnotationView {

    public View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}

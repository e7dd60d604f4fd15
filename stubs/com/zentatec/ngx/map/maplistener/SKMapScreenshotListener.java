// Stand-in for the Zentatec map engine's SKMapScreenshotListener (engine API not served): gets the screenshot
// SKMapSurfaceView.requestScreenshot asks for.
package com.zentatec.ngx.map.maplistener;

import android.graphics.Bitmap;

public interface SKMapScreenshotListener {

    void onScreenshotReady(Bitmap screenshot);
}

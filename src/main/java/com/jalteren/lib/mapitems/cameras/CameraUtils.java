package com.jalteren.lib.mapitems.cameras;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;

public class CameraUtils {
    /**
     * Returns the size of camera image to be downloaded.
     */
    public static final int getPreviewSize(Context context) {
        final DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics(context);
        
        // Outside landscape the full width is used; in landscape it is 65% of the height, e.g. a
        // height of 480 px gives 312.
        if (Utility.DeviceOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Change the image size to approximate that of the smaller display dimension
            return displayMetrics.widthPixels;
        } else { // ORIENTATION_LANDSCAPE
            return (int)(displayMetrics.heightPixels * .65);
        }
    }
}

/*
 * Callback for a bitmap load: receives either the loaded image or an error message.
 */
package com.jalteren.autolink.data;

import android.graphics.Bitmap;

public interface IBitmapResourceLoadListener
{
    void onBitmapResourceLoadComplete(Bitmap image);
    void onBitmapResourceLoadError(String errorMessage);
}

/*
 * Loads a bitmap by URI through a callback and encodes a bitmap to bytes.
 */
package com.jalteren.autolink.data;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IAutolinkResourceProvider
{
    void loadBitmap(Uri imageUri, IBitmapResourceLoadListener loadListener);
    byte[] convertToBytes(Bitmap image);
}

/*
 * Builds Picasso image loaders for two named uses, Community and TBT, with identical settings:
 * RGB_565 bitmaps, an LruCache memory cache and an OkHttp3 downloader, each created from the given
 * Context.
 */
package app.di;

import android.content.Context;
import android.graphics.Bitmap;

import javax.inject.Named;
import javax.inject.Singleton;

public class ImageCacheModule {
    public ImageCacheModule() {
        super();
    }

    @Named(value = "Community")
    @Singleton
    public com.squareup.picasso.Picasso provideCommunityCache(Context context) {
        com.squareup.picasso.Picasso.Builder builder = new com.squareup.picasso.Picasso.Builder(context);
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves
        // decoded bitmap memory but drops transparency.
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        // The LruCache is built from the Context, so its size is worked out from the device rather
        // than set as a fixed byte count here.
        builder.memoryCache(new com.squareup.picasso.LruCache(context));
        builder.downloader(new com.squareup.picasso.OkHttp3Downloader(context));
        return builder.build();
    }

    @Named(value = "TBT")
    @Singleton
    public com.squareup.picasso.Picasso provideTbtCache(Context context) {
        com.squareup.picasso.Picasso.Builder builder = new com.squareup.picasso.Picasso.Builder(context);
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        builder.memoryCache(new com.squareup.picasso.LruCache(context));
        builder.downloader(new com.squareup.picasso.OkHttp3Downloader(context));
        return builder.build();
    }
}

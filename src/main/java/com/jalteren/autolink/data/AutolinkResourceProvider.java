/*
 * Loads images for the headunit and turns bitmaps into bytes. loadBitmap posts work to the
 * controller's handler, where the Universal Image Loader fetches the URI. The listener then
 * receives either the bitmap or one fixed error message on cancellation or failure. convertToBytes
 * encodes a bitmap as PNG.
 */
package com.jalteren.autolink.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.jalteren.autolink.AutolinkController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutolinkResourceProvider implements IAutolinkResourceProvider
{
    /**
     * The same text is used for cancellation and failure; the actual reason appears only in the
     * log.
     */
    private static final String ERROR_LOADING_RESOURCE = "Error loading resource.";
    private static final Logger logger = LoggerFactory.getLogger(AutolinkResourceProvider.class);

    @Override
    public final void loadBitmap(final Uri uri, final IBitmapResourceLoadListener listener)
    {
        logger.debug("Loading image: {}", uri);

        // Posting to the controller's handler runs the loader call on that handler's thread, so
        // this method returns before loading starts.
        AutolinkController.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                ImageLoader.getInstance().loadImage(uri.toString(), new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        logger.debug("Image loaded successfully: {}.", imageUri);
                        listener.onBitmapResourceLoadComplete(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        logger.debug("Loading image cancelled: {}.", imageUri);
                        // A cancelled load is reported to the caller as an error, so the listener
                        // hears back on cancellation as well as on success or failure.
                        listener.onBitmapResourceLoadError(ERROR_LOADING_RESOURCE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        logger.warn("Failed to load image: {}, reason: {}", imageUri, failReason);
                        listener.onBitmapResourceLoadError(ERROR_LOADING_RESOURCE);

                    }
                });
            }
        });
    }

    @Override
    public final byte[] convertToBytes(Bitmap image)
    {
        // A null input gives null rather than an exception, so a failed load can be passed
        // straight through.
        if (image == null)
        {
            return null;
        }

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0 here.
        image.compress(Bitmap.CompressFormat.PNG, 0, blob);
        return blob.toByteArray();
    }
}

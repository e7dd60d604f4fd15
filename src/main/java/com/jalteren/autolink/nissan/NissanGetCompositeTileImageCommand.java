package com.jalteren.autolink.nissan;

import android.graphics.Bitmap;
import android.net.Uri;

import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.autolink.data.IAutolinkResourceProvider;
import com.jalteren.autolink.data.IBitmapResourceLoadListener;

/**
 * Represents the "getcompositeimage" command: the composite map image whose key came with the
 * composite image metadata.
 */
final class NissanGetCompositeTileImageCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Initializes a new instance of the NissanGetCompositeTileImageCommand class with the given message id
     * @param messageId Command message id
     */
    public NissanGetCompositeTileImageCommand(int messageId)
    {
        super(messageId);

        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterRequiredValidator(this, "imagekey"));
    }

    /**
     * @return The key of the image, as given in the composite image metadata.
     */
    public final String getImageKey()
    {
        return this.getNamedParameter("imagekey");
    }

    /**
     * getcompositeimage command handler.
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();
        Uri imageUri = Uri.parse(dataProvider.getCompositeImageUrl(this.getImageKey()));

        // Load the image using the resource provider
        final IAutolinkResourceProvider resourceProvider = headunit.getContentResolver().getResourceProvider();
        resourceProvider.loadBitmap(imageUri, new IBitmapResourceLoadListener()
        {
            @Override
            public void onBitmapResourceLoadError(String msg)
            {
                callback.onError(msg);
            }

            @Override
            public void onBitmapResourceLoadComplete(final Bitmap bitmapImage)
            {
                byte[] payload = resourceProvider.convertToBytes(bitmapImage);
                // convertToBytes writes PNG, as for the map tiles.
                NissanHeadunitMessageResponse response = new NissanHeadunitMessageResponse(NissanGetCompositeTileImageCommand.this.getId(), payload, "image/png");
                callback.onResult(response);
            }
        });
    }
}

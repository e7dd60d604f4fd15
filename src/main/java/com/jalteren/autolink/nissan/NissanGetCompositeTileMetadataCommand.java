package com.jalteren.autolink.nissan;

import android.text.TextUtils;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.sdk.CompositeTileManager;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;

/**
 * Represents the getcompositemetadata command and its parameters. The getcompositemetadata command is used to retrieve Composite Tile metadata
 */
final class NissanGetCompositeTileMetadataCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Fallback style when mapstyle is missing or empty.
     */
    static final String DEFAULT_MAP_STYLE = "day";

    /**
     * Fallback locale string; getLocale returns it when no locale parameter is sent.
     */
    static final String DEFAULT_LOCALE = CompositeTileManager.MapLocale.EN.getValue();

    /**
     * Minimum allowed value for image width parameter.
     */
    static final int MIN_IMAGE_WIDTH = 64;

    /**
     * Minimum allowed value for image height parameter.
     */
    static final int MIN_IMAGE_HEIGHT = 64;

    /**
     * Maximum allowed value for image width parameter. Width and height are range-checked by the
     * validators registered in the constructor, so 64 and 1024 are accepted and 63 or 1025 are
     * rejected.
     */
    static final int MAX_IMAGE_WIDTH = 1024;

    /**
     * Maximum allowed value for image height parameter.
     */
    static final int MAX_IMAGE_HEIGHT = 1024;

    /**
     * Minimum allowed value for the image quality
     */
    static final int MIN_IMAGE_QUALITY = 0;

    /**
     * Maximum allowed value for the image quality
     */
    static final int MAX_IMAGE_QUALITY = 100;

    /**
     * Default image quality value
     */
    static final int DEfAULT_IMAGE_QUALITY = 80;

    /**
     * Minimum allowed value for maxalternates parameters.
     */
    static final int MIN_ALTERNATE_ROUTES = 0;

    /**
     * Maximum allowed value for maxalternates parameters
     */
    static final int MAX_ALTERNATE_ROUTES = 1;

    /**
     * Used both when maxalternates is absent and when it is outside 0..1, so a request for 2
     * alternates gets 0.
     */
    static final int DEFAULT_MAX_ALTERNATES = 0;

    /**
     * Initializes a new instance of the NissanGetCompositeTileMetadataCommand class with the given message id
     *
     * @param messageId Command message id
     */
    public NissanGetCompositeTileMetadataCommand(int messageId)
    {
        super(messageId);

        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "location"));
        // Only width and height get fixed range checks here. Destination and the corners are
        // checked in validate(), because which of them is required depends on what was sent.
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "width", MIN_IMAGE_WIDTH, MAX_IMAGE_WIDTH));
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "height", MIN_IMAGE_HEIGHT, MAX_IMAGE_HEIGHT));
    }

    /**
     * Gets the current location
     * @return A GeoPoint object that represents the current location of the car.
     */
    public final GeoPoint getLocation()
    {
        return this.getGeoPointFromParameter("location");
    }

    /**
     * @return the getcompositemetadata command's destination parameter.
     */
    public final GeoPoint getDestination()
    {
        return this.getGeoPointFromParameter("destination");
    }

    /**
     * @return The upper left corner of a rectangle that contains the location's map to retrieve
     */
    public final GeoPoint getCorner1()
    {
        return this.getGeoPointFromParameter("corner1");
    }

    /**
     * @return Gets the lower right corner of a rectangle that contains the location's map to retrieve
     */
    public final GeoPoint getCorner2()
    {
        return this.getGeoPointFromParameter("corner2");
    }

    /**
     * Gets the Map Tile width, in pixels
     * @return the width, in pixels of the Composite Map Image.
     */
    public final int getWidth()
    {
        return this.getIntParameter("width");
    }

    /**
     * Gets the Map Tile height, in pixels
     * @return the height, in pixels of the Composite Map Image.
     */
    public final int getHeight()
    {
        return this.getIntParameter("height");
    }

    /**
     * Gets the map style. Values: day, night. Any other value falls back to day.
     * @return the value of the mapstyle parameter.
     */
    public final String getMapStyle()
    {
        // Starting at "day" is what makes an unrecognised value fall back, e.g. "dusk" returns
        // "day". A recognised value is returned in the caller's case, so "NIGHT" stays "NIGHT".
        String style = "day";
        String value = this.getNamedParameterOrDefault("mapstyle", DEFAULT_MAP_STYLE);
        if (TextUtils.isEmpty(value))
        {
            style = DEFAULT_MAP_STYLE;
        }
        else if (value.equalsIgnoreCase("day"))
        {
            style = value;
        }
        else if (value.equalsIgnoreCase("night"))
        {
            style = value;
        }
        return style;
    }

    /**
     * Gets a value for image compression quality (non required)
     * @return the value of image quality
     */
    public final int getImageQuality()
    {
        int quality;
        int value = this.getIntParameterOrDefault("imagequality", DEfAULT_IMAGE_QUALITY);
        // Out-of-range quality is replaced rather than rejected: 150 or -1 become 80, while 0 and
        // 100 are kept.
        if (value < MIN_IMAGE_QUALITY || value > MAX_IMAGE_QUALITY)
        {
            quality = DEfAULT_IMAGE_QUALITY;
        }
        else
        {
            quality = value;
        }
        return quality;
    }

    /**
     * Gets the locale to return (non required)
     * @return the locale
     */
    public final String getLocale()
    {
        return this.getNamedParameterOrDefault("locale", DEFAULT_LOCALE);
    }

    /**
     * Gets the maximum alternates parameter
     * @return the maximum routes to return in the metadata if available (non required)
     */
    public final int getMaxAlternates()
    {
        int max = 0;
        int value = this.getIntParameterOrDefault("maxalternates", DEFAULT_MAX_ALTERNATES);
        // Only 0 or 1 pass; anything else is silently reset to the default instead of failing the
        // command.
        if (value < MIN_ALTERNATE_ROUTES || value > MAX_ALTERNATE_ROUTES)
        {
            max = DEFAULT_MAX_ALTERNATES;
        }
        else
        {
            max = value;
        }
        return max;
    }


    /**
     * Validates command parameters. This method contains dynamic validation rules that depend on specific command parameter values
     * @throws AutolinkException When at least one parameter is violates command protocol rules
     */
    @Override
    public final void validate() throws AutolinkException
    {
        // This part implements the dynamic validation for required parameters. Either destination or corner1-corner2 parameters are expected.
        if (this.hasParameter("destination"))
        {
            // When destination is present it wins; corner1 and corner2 are neither required nor
            // checked, even if they are also sent.
            this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "destination"));
        }
        else if (this.hasParameter("corner1") || this.hasParameter("corner2"))
        {
            // Sending either corner alone makes both corners required, since a bounding box needs
            // two points.
            this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "corner1"));
            this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "corner2"));
        }
        else
        {
            // With neither form present, destination is checked, so a request with no target is
            // judged against the destination parameter.
            this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "destination"));
        }
        // The conditional validators must be registered before the base validation runs, or they
        // would not take part in this call.
        super.validate();
    }


    /**
     * getcompositemetadata command handler
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Get a data provider from a headunit
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        // Create options object
        CompositeTileManager.CompositeTileMetadataOptions options;
        // Must follow the same precedence as validate(): destination first, otherwise the corner
        // box. If they differ, an unvalidated parameter could be read here.
        if (this.hasParameter("destination") == true)
        {
            options = new CompositeTileManager.CompositeTileMetadataOptions(this.getLocation(), this.getDestination());
        }
        else
        {
            // corner1 is read as the upper left and corner2 as the lower right corner of the box.
            BoundingBox box = new BoundingBox(this.getCorner1(), this.getCorner2());
            options = new CompositeTileManager.CompositeTileMetadataOptions(this.getLocation(), box);
        }
        // Quality and maxalternates are already clamped to their defaults by their getters; width
        // and height were range-checked during validation.
        options.setHeight(this.getHeight()).
                setWidth(this.getWidth()).
                setQuality(this.getImageQuality()).
                setMaxAlternateRoutes(this.getMaxAlternates()).
                setMapStyle(this.getMapStyle()).
                setLocale(CompositeTileManager.MapLocale.fromString(this.getLocale()));

        dataProvider.getCompositeImageData(options, new CompositeTileManager.ICompositeTileMetadataListener()
        {
            @Override
            public void onResult(CompositeTileMetadata result)
            {
                // The response also carries the request's location, not only the provider's
                // metadata.
                NissanCompositeTileMetadataResponse data = new NissanCompositeTileMetadataResponse(result,
                        NissanGetCompositeTileMetadataCommand.this.getLocation());
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanGetCompositeTileMetadataCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public final void onError(com.jalteren.sdk.Error error)
            {
                // SDK errors are turned into an AutolinkException and sent to the head unit as
                // JSON.
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

package com.jalteren.autolink.nissan;

import android.graphics.Bitmap;
import android.net.Uri;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkResourceProvider;
import com.jalteren.autolink.data.IBitmapResourceLoadListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TileManager;

/**
 * 
 * Represents the gettile command and its parameters.
 * Supports the map layer and the JALTEREN traffic layer
 * 
 */
final class NissanGetTileCommand extends HeadunitCommand implements INissanHeadunitMessage
{
     /**
     * Min allowed value of the zoom parameter.
     */
    private static final int MIN_ZOOM_VALUE = 0;
    
    /**
     * Max allows value of the zoom parameter.
     */
    private static final int MAX_ZOOM_VALUE = 21;
        
    /**
     * The layer is map tiles only. (no traffic).
     */
    private final static String TILE_LAYER_MAP = "m";
    
    /**
     * The layer is traffic.
     */
    private final static String TILE_LAYER_TRAFFIC = "t";
    
    /**
     * Bing map tile URL format
     */
    private final static String MAP_TILE_URL_FORMAT = "http://ecn.t%s.tiles.virtualearth.net/tiles/r%s?g=914&mkt=en-us&lbl=l1&stl=h&shading=hill&n=z";
    
    /**
     * Initializes a new instance of the NissanGetTileCommand class
     * @param messageId Command message id
     */
    public NissanGetTileCommand(int messageId)
    {
        super(messageId);
        
        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterRequiredValidator(this, "layers")); 
        // Zoom must be in 0..21. The x and y checks below read zoom, so their upper bound depends
        // on it.
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "zoom", MIN_ZOOM_VALUE, MAX_ZOOM_VALUE));
        
        // Validate X parameter value.
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "x", 0, Integer.MAX_VALUE)
        {
            @Override
            protected boolean aboveMax(final Integer value)
            {
                // At zoom z, tile indices run from 0 to 2^z - 1, e.g. zoom 3 allows x from 0 to 7
                // and x = 8 is rejected.
                Integer zoomLevel = this.tryParse(this.message.getNamedParameter("zoom"));

                // Check the value to conform to rules for tile indexing system
                int maxValue = (int)Math.pow(2, zoomLevel) - 1;
                return value > maxValue;
            }
        });
        
        // Validate Y parameter value.
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "y", 0, Integer.MAX_VALUE)
        {
            @Override
            protected boolean aboveMax(final Integer value)
            {
                // Same bound as for x: zoom 10 allows y from 0 to 1023.
                Integer zoomLevel = this.tryParse(this.message.getNamedParameter("zoom"));

                // Check the value to conform to rules for tile indexing system
                int maxValue = (int)Math.pow(2, zoomLevel) - 1;
                return value > maxValue;
            }
        });
    }
    
    /**
     * 
     * @return X position of the tile to retrieve.
     */
    public final int getX()
    {
        return this.getIntParameter("x");
    }
    
    /**
     * 
     * @return Y position of the tile to retrieve.
     */
    public final int getY()
    {
        return this.getIntParameter("y");
    }
    
    /**
     * 
     * @return The zoom level of the tile to retrieve. This value should be between [0-21]
     */
    public final int getZoomLevel()
    {
        return this.getIntParameter("zoom");
    }
    
    /**
     * 
     * @return The layer to retrieve. Possible values are [t,m]. ‘t’ means ‘traffic ‘, ‘m’ means ‘map’.
     */
    public final String getLayers()
    {
        return this.getNamedParameter("layers");
    }    
    
    /**
     * Override validation method in order to check additional parameter
     */
    @Override
    public final void validate() throws AutolinkException
    {
        // Base validation runs first, so the required-parameter check on "layers" happens before
        // it is compared below.
        super.validate();
        
        // Comparison ignores case, so "M" and "T" are accepted as well.
        if (this.getNamedParameter("layers").equalsIgnoreCase(TILE_LAYER_MAP) ||
            this.getNamedParameter("layers").equalsIgnoreCase(TILE_LAYER_TRAFFIC))
        {
           // Map or Traffic
        }
        else
        {
            // Any other layer value fails validation with "layers" as the offending parameter.
            throw AutolinkException.fromErrorCode(-200, "layers");
        }
    }

    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {   
        // Generate and get a tile URL
        Uri tileUrl = null;
        // Only "m" and "t" reach this point, since validate() rejects other layers.
        if (this.getLayers().equalsIgnoreCase(TILE_LAYER_MAP) == true)
        {
            tileUrl = this.getMapTileUri();
        }
        else if (this.getLayers().equalsIgnoreCase(TILE_LAYER_TRAFFIC) == true)
        {
            tileUrl = this.getTrafficTileUri();
        }        
        
        // Load the tile using the resource provider
        final IAutolinkResourceProvider resourceProvider = headunit.getContentResolver().getResourceProvider();
        resourceProvider.loadBitmap(tileUrl, new IBitmapResourceLoadListener()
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
                // The content type is always "image/png", whichever layer was loaded.
                String contentType = "image/png";

                NissanHeadunitMessageResponse response = new NissanHeadunitMessageResponse(NissanGetTileCommand.this.getId(), payload, contentType);
                callback.onResult(response);
            }
        });
    }
    
    private final Uri getTrafficTileUri()
    {
        TileManager tmgr = JalterenCore.getTileManager();
        TileManager.TileOptions tileOptions = new TileManager.TileOptions();
        String url = tmgr.getTileUrl(getX(), getY(), getZoomLevel(), tileOptions);
        return Uri.parse(url);
    }
    
    private final Uri getMapTileUri()
    {
        // Tiles are spread across four mirror hosts by (x + y) mod 4, e.g. x = 3, y = 5 picks
        // mirror 0. The same tile always maps to the same host.
        char[] mirrors = "0123".toCharArray();
        final int mirror = (this.getX() + this.getY()) % mirrors.length;
        String id = String.valueOf(mirrors[mirror]);
        String quadKey = tileXYtoQuadKey(this.getX(), this.getY(), this.getZoomLevel());
        String url = String.format(MAP_TILE_URL_FORMAT, id, quadKey);
        return Uri.parse(url);
    }
    
    /**
     * Interleaves the x and y bits into one base-4 digit per zoom level, most significant level
     * first. Each digit is 0 plus 1 for the x bit plus 2 for the y bit. Example: x = 3 (011), y =
     * 5 (101) at zoom 3 gives "213". The key length equals the zoom level, so zoom 0 gives an
     * empty key.
     */
    private final static String tileXYtoQuadKey(int tileX, int tileY, int levelOfDetail)
    {
         StringBuilder quadKey = new StringBuilder();
         for (int i = levelOfDetail; i > 0; i--)
         {
             char digit = '0';
             int mask = 1 << (i - 1);
             if ((tileX & mask) != 0)
             {
                 digit++;
             }
             if ((tileY & mask) != 0)
             {
                 digit++;
                 digit++;
             }
             quadKey.append(digit);
         }
        return (quadKey.toString());
    }

}

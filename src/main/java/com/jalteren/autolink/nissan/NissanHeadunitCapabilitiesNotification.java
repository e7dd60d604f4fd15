package com.jalteren.autolink.nissan;

import com.jalteren.autolink.HeadunitCapabilities;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.autolink.messages.HeadunitCapabilitiesNotification;
import com.jalteren.sdk.JalterenException;

/**
 * Represents the capabilities notification message.
 */
public final class NissanHeadunitCapabilitiesNotification extends HeadunitCapabilitiesNotification implements INissanHeadunitMessage
{
    /**
     * Initializes a new instance of the NissanHeadunitCapabilitiesNotification class
     * @param messageId Notification message id
     */
    public NissanHeadunitCapabilitiesNotification(int messageId)
    {
        super(messageId);        
    }
    
    /**
     * Gets a unique identifier for the head unit
     * @return Unique head unit identifier as a string
     */
    @Override
    public String getUniqueId()
    {
        return this.getNamedParameter("huid");
    }
    
    /**
     * Gets a head unit owner's vendor name
     * @return Name as a string
     */
    @Override
    public String getVendorName()
    {
        return this.getNamedParameter("vendor");
    }
    
    /**
     * Gets a head unit type
     * @return Type as a string
     */
    @Override
    public String getHeadunitType()
    {
        return this.getNamedParameter("hutype");
    }
    
    /**
     * Gets the head unit display resolution
     * @return Resolution as a string
     */
    public final String getResolution()
    {
        return this.getNamedParameter("resolution");
    }
    
    /**
     * Gets a size of the display area on the head unit in pixels in the format WidthxHeight
     * @return Display size as a string
     */
    public final String getDisplaySize()
    {
        return this.getNamedParameter("displaysize");
    }    

    /**
     * Capabilities notification handler
     * @param headunit Service that handled message
     * @param callback Callback that receives the result or the error
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Save confirmed capabilities
        HeadunitCapabilities capabilities = new HeadunitCapabilities(this.getUniqueId(), this.getVendorName(), this.getHeadunitType());
        // Capabilities are stored before registration, so they remain set even if registerHeadunit
        // throws.
        headunit.setCapabilities(capabilities);
        
        // Register headunit with the data provider
        try
        {
            IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();
            // The success status is sent only if registration does not throw.
            dataProvider.registerHeadunit(this);
            
            NissanStatusResponse data = new NissanStatusResponse("success");
            NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(this.getId(), data);
            callback.onResult(response);
            
        }
        catch(JalterenException err)
        {
            // Unlike the data commands, the raw exception message is sent, not an
            // AutolinkException in JSON form.
            callback.onError(err.getMessage());
        }        
    }
}

/*
 * Headunit message that identifies the connected headunit. Its constructor registers a
 * required-parameter validator for the unique ID, the vendor and the headunit type. The getters
 * read those same named parameters from the message.
 */
package com.jalteren.autolink.messages;

import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.HeadunitNotification;

public class HeadunitCapabilitiesNotification extends HeadunitNotification
{
    /**
     * These are the parameter names used on the wire. The validators and the getters share these
     * keys, so changing one changes both what is required and what is read.
     */
    public static final String PROPERTY_HEADUNIT_UNIQUE_ID = "huid";
    public static final String PROPERTY_HEADUNIT_VENDOR = "vendor";
    public static final String PROPERTY_HEADUNIT_TYPE = "hutype";

    /**
     * The ID is handed unchanged to the base notification.
     */
    public HeadunitCapabilitiesNotification(int uniqueId)
    {
        super(uniqueId);

        // Required parameters.
        registerValidator(new HeadunitMessage.ParameterRequiredValidator(this, PROPERTY_HEADUNIT_UNIQUE_ID));
        registerValidator(new HeadunitMessage.ParameterRequiredValidator(this, PROPERTY_HEADUNIT_VENDOR));
        registerValidator(new HeadunitMessage.ParameterRequiredValidator(this, PROPERTY_HEADUNIT_TYPE));
    }

    public String getUniqueId()
    {
        return getNamedParameter(PROPERTY_HEADUNIT_UNIQUE_ID);
    }

    public String getVendorName()
    {
        return getNamedParameter(PROPERTY_HEADUNIT_VENDOR);
    }

    public String getHeadunitType()
    {
        return getNamedParameter(PROPERTY_HEADUNIT_TYPE);
    }
}

package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.messages.HeadunitLocationChangedNotification;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.ValueConverter;

/**
 * Represents the "sendfcd" notification: floating car data, the car's position as the headunit
 * measures it. The headunit passes it on to its location listeners once handled.
 */
final class NissanFcdNotification extends HeadunitLocationChangedNotification implements INissanHeadunitMessage
{
    /**
     * Initializes a new instance of the NissanFcdNotification class with the given message id
     * @param messageId Notification message id
     */
    public NissanFcdNotification(int messageId)
    {
        super(messageId);

        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "location"));
        this.registerValidator(new HeadunitMessage.ParameterLongRangeValidator(this, "timestamp", 0L, Long.MAX_VALUE));
    }

    /**
     * Validates the optional parameters that were sent, then reads all of them into the location
     * fields.
     * @throws AutolinkException When a parameter violates the protocol rules
     */
    @Override
    public final void validate() throws AutolinkException
    {
        if (this.hasParameter("altitude"))
        {
            this.registerValidator(new HeadunitMessage.ParameterDoubleRangeValidator(this, "altitude", -Double.MAX_VALUE, Double.MAX_VALUE));
        }
        if (this.hasParameter("speed"))
        {
            this.registerValidator(new HeadunitMessage.ParameterFloatRangeValidator(this, "speed", 0f, Float.MAX_VALUE));
        }
        if (this.hasParameter("bearing"))
        {
            this.registerValidator(new HeadunitMessage.ParameterFloatRangeValidator(this, "bearing", 0f, 360f));
        }
        if (this.hasParameter("accuracy"))
        {
            this.registerValidator(new HeadunitMessage.ParameterFloatRangeValidator(this, "accuracy", 0f, Float.MAX_VALUE));
        }
        super.validate();

        GeoPoint location = this.getGeoPointFromParameter("location");
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.timestampUtcMillis = ValueConverter.tryParseLong(this.getNamedParameter("timestamp"));
        this.altitude = ValueConverter.tryParseDouble(this.getNamedParameterOrDefault("altitude", "0"));
        this.speed = ValueConverter.tryParseFloat(this.getNamedParameterOrDefault("speed", "0"));
        this.bearing = ValueConverter.tryParseFloat(this.getNamedParameterOrDefault("bearing", "0"));
        this.accuracy = ValueConverter.tryParseFloat(this.getNamedParameterOrDefault("accuracy", "0"));
    }

    /**
     * FCD notification handler: confirms receipt to the headunit.
     * @param headunit Service that handled message
     * @param callback Callback that receives the result
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        NissanStatusResponse data = new NissanStatusResponse("success");
        callback.onResult(NissanHeadunitMessageResponse.fromObject(this.getId(), data));
    }
}

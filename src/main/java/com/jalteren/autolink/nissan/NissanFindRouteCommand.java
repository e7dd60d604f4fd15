package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.utils.ValueConverter;

/**
 * Represents the "findroute" command: routes from the car's location to a destination, usually
 * a saved location.
 */
final class NissanFindRouteCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Minimum allowed value for maxalternates parameters.
     */
    static final int MIN_ALTERNATE_ROUTES = 0;

    /**
     * Maximum allowed value for maxalternates parameters
     */
    static final int MAX_ALTERNATE_ROUTES = 1;

    /**
     * Used when maxalternates is absent or outside 0..1.
     */
    static final int DEFAULT_MAX_ALTERNATES = 0;

    /**
     * Initializes a new instance of the NissanFindRouteCommand class with the given message id
     * @param messageId Command message id
     */
    public NissanFindRouteCommand(int messageId)
    {
        super(messageId);

        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "location"));
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "destination"));
    }

    /**
     * @return The current location of the car, the start of the routes.
     */
    public final GeoPoint getLocation()
    {
        return this.getGeoPointFromParameter("location");
    }

    /**
     * @return The end of the routes.
     */
    public final GeoPoint getDestination()
    {
        return this.getGeoPointFromParameter("destination");
    }

    /**
     * @return Id of the saved location the destination belongs to, 0 when none is sent.
     */
    public final long getLocationId()
    {
        return ValueConverter.tryParseLong(this.getNamedParameterOrDefault("locationid", "0"));
    }

    /**
     * @return The maximum number of alternate routes, 0 or 1; any other value gives the default.
     */
    public final int getMaxAlternates()
    {
        int value = this.getIntParameterOrDefault("maxalternates", DEFAULT_MAX_ALTERNATES);
        return (value < MIN_ALTERNATE_ROUTES || value > MAX_ALTERNATE_ROUTES) ? DEFAULT_MAX_ALTERNATES : value;
    }

    /**
     * The location id is optional; when sent it must be a non-negative number.
     * @throws AutolinkException When at least one parameter violates command protocol rules
     */
    @Override
    public final void validate() throws AutolinkException
    {
        if (this.hasParameter("locationid"))
        {
            this.registerValidator(new HeadunitMessage.ParameterLongRangeValidator(this, "locationid", 0L, Long.MAX_VALUE));
        }
        super.validate();
    }

    /**
     * findroute command handler.
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Get a data provider from a headunit
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        RouteManager.RequestRouteOptions options = new RouteManager.RequestRouteOptions(this.getLocation(), this.getDestination())
                .setNumAlternates(this.getMaxAlternates());

        dataProvider.getSavedLocationRoutes(this.getLocationId(), options, new RouteManager.IRouteResponseListener()
        {
            @Override
            public void onResult(RequestRouteResults result)
            {
                // Incident distances are measured from the car's location.
                NissanRouteResponse data = new NissanRouteResponse(result.getRoutes(), NissanFindRouteCommand.this.getLocation());
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanFindRouteCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.autolink.data.IGetRouteResponseListener;
import com.jalteren.sdk.model.Route;

/**
 * Represents the getRoute command and its parameters.
 */
final class NissanGetRouteCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Initializes a new instance of the NissanGetRouteCommand class with the given message id
     * @param messageId Command message id
     */
    public NissanGetRouteCommand(int messageId)
    {
        super(messageId);

        // Register parameter validators
        this.registerValidator(new HeadunitMessage.ParameterIntegerRangeValidator(this, "routeid", 0, Integer.MAX_VALUE));
    }

    /**
     * @return Gets JALTEREN Route id.
     * "routeid" command parameter.
     */
    public final int getRouteId()
    {
        // Relies on the range validator having run; handle() uses this value as the provider
        // lookup key.
        return this.getIntParameter("routeid");
    }

    public final String getOutputFields()
    {
        return this.getNamedParameter("routeoutputfields");
    }


    /**
     * GetRoute command handler.
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Get a data provider from a headunit
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        // Query data from the data provider
        dataProvider.getRoute(this.getRouteId(), new IGetRouteResponseListener()
        {
            @Override
            public final void onResult(Route result)
            {
                // Create a response data item
                NissanRouteResponseItem data = new NissanRouteResponseItem(result);
                // The route's point list is attached to the response item with an explicit call
                // after it is built.
                data.setPoints(result.getPoints());

                // Send the response to the caller
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanGetRouteCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                // Provider failures are reported to the head unit as the JSON form of an
                // AutolinkException.
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

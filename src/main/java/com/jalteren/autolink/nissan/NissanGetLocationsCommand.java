package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;

import java.util.List;

/**
 * Represents "getlocations" command.
 */
final class NissanGetLocationsCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Creates an instance of "getlocations" command.
     * @param messageId Request message id
     */
    public NissanGetLocationsCommand(int messageId)
    {
        // The command takes no parameters, so no validators are registered.
        super(messageId);
    }

    /**
     * "getlocations" command handler.
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Get a data provider from a headunit
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        // Get saved locations from the data provider
        dataProvider.getSavedLocations(new LocationsManager.IGetSavedLocationsResponseListener()
        {
            @Override
            public void onResult(List<SavedLocation> result)
            {
                // Create a response data item
                NissanLocationsResponse data = new NissanLocationsResponse(result);

                // Serialize data and return to the caller
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanGetLocationsCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error)
            {
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                // The error is serialised to JSON before it reaches the callback, as in the other
                // data commands.
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

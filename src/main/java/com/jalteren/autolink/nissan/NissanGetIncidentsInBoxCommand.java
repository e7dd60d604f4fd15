package com.jalteren.autolink.nissan;

import android.text.TextUtils;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;

import java.util.Collections;
import java.util.List;

/**
 * Represents the getincidentsinbox command and its parameters.
 */
final class NissanGetIncidentsInBoxCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    /**
     * Initializes a new instance of the NissanGetIncidentsInBoxCommand class with a specified message id
     * @param messageId The identifier of the command
     */
    public NissanGetIncidentsInBoxCommand(int messageId)
    {
        super(messageId);
        // All three points are required. The box corners drive the query; location is only passed
        // to the response.
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "corner1"));
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "corner2"));
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "location"));
    }

    /**
     * @return The upper left corner of a rectangle that contains the location for which to retrieve incidents
     */
    public final GeoPoint getCorner1()
    {
        return this.getGeoPointFromParameter("corner1");
    }

    /**
     * @return The lower right corner of a rectangle that contains the location for which to retrieve incidents
     */
    public final GeoPoint getCorner2()
    {
        return this.getGeoPointFromParameter("corner2");
    }

    /**
     * @return The current (latitude, longitude) of the vehicle
     */
    public final GeoPoint getCurrentLocation()
    {
        return this.getGeoPointFromParameter("location");
    }

    /**
     * @return Whether or not to sort the results. Default value is false
     */
    public final boolean shouldSort()
    {
        String sort = this.getNamedParameter("sort");
        // Boolean.valueOf is true only for "true" in any case, so "TRUE" sorts while "yes" or "1"
        // do not. A missing or empty value means no sorting.
        return TextUtils.isEmpty(sort) ? false : Boolean.valueOf(sort);
    }

    /**
     * Handles getincidentsinbox command and executes the command's handling logic
     * @param headunit Service that handled message
     * @param callback An instance of the NissanHeadunitMessageCallback interface that is called on successful message processing completion
     */
    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        // Get a data provider from a headunit
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        // Call the data provider method
        IncidentsManager.IncidentBoxOptions options = new IncidentsManager.IncidentBoxOptions(this.getCorner1(), this.getCorner2());
        dataProvider.getIncidentsInBox(options, new IncidentsManager.IIncidentsResponseListener()
        {
            @Override
            public final void onResult(List<Incident> result)
            {
                // Check if we have to sort the incidents
                if (shouldSort())
                {
                    // Sorts the provider's list in place, so that list has to be modifiable.
                    Collections.sort(result, IncidentUtils.getDefaultComparator());
                }

                // Construct a response data object
                NissanIncicentResponse data = new NissanIncicentResponse(result, getCurrentLocation());

                // Serialize the data and send a response
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanGetIncidentsInBoxCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public final void onError(com.jalteren.sdk.Error error)
            {
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

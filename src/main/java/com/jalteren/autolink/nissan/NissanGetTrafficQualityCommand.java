/*
 * Answers a traffic quality request for one point given by the "center" parameter. The constructor
 * registers a geo point check for that parameter, and handle builds the traffic options from it
 * and passes them to the head unit's data provider. The provider's listener then sends the outcome
 * to the caller's callback: a response object on success, or the SDK error converted to JSON text.
 */
package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.HeadunitCommand;
import com.jalteren.autolink.HeadunitMessage;
import com.jalteren.autolink.data.IAutolinkDataProvider;
import com.jalteren.sdk.TrafficManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.TrafficQuality;

final class NissanGetTrafficQualityCommand extends HeadunitCommand implements INissanHeadunitMessage
{
    public NissanGetTrafficQualityCommand(int messageId)
    {
        super(messageId);
        this.registerValidator(new HeadunitMessage.ParameterGeoPointValidator(this, "center"));
    }

    public final GeoPoint getCenter()
    {
        return this.getGeoPointFromParameter("center");
    }

    @Override
    public final void handle(final NissanHeadunit headunit, final INissanHeadunitMessageCallback callback)
    {
        IAutolinkDataProvider dataProvider = headunit.getContentResolver().getDataProvider();

        TrafficManager.TrafficQualityOptions options = new TrafficManager.TrafficQualityOptions(this.getCenter());
        // handle sends nothing itself; one of the two listener methods below delivers the outcome
        // to the callback.
        dataProvider.getTrafficQuality(options, new TrafficManager.ITrafficQualityResponseListener()
        {
            @Override
            public final void onResult(TrafficQuality result)
            {
                NissanTrafficQualityResponse data = new NissanTrafficQualityResponse(result);
                // Reuses this command's message id so that the reply is matched to the request
                // that carried it.
                NissanHeadunitMessageResponse response = NissanHeadunitMessageResponse.fromObject(NissanGetTrafficQualityCommand.this.getId(), data);
                callback.onResult(response);
            }

            @Override
            public final void onError(com.jalteren.sdk.Error error)
            {
                AutolinkException autolinkError = AutolinkException.fromSdkError(error);
                // Errors go back as the JSON text of the converted exception rather than as a
                // response object.
                callback.onError(autolinkError.toJson());
            }
        });
    }
}

package com.jalteren.lib.trafficnews.trafficcondition;

import android.net.Uri;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.json.JSONMOSIOperation;

/**
 * Operation that retrieves current traffic condition description (example: free, busy, etc). 
 * The result provided using ITrafficConditionCallback callback.
 * 
 */
public class TrafficConditionOperation extends JSONMOSIOperation<TrafficConditionObject>  {

    /**
     * URL that returns current traffic condition
     */
    private static final String API          = "GetTrafficQuality"; //$NON-NLS-1$

    
    private static final String PARAM_LAT    = "latitude"; //$NON-NLS-1$
    private static final String PARAM_LON    = "longitude"; //$NON-NLS-1$

    /**
     * reference to callback that is used to notify caller about result
     */
    private ITrafficConditionCallback callback;

    /**
     * Creates request that returns current traffic condition (example: free, busy, etc)
     * @return Uri with request 
     */
    public static Uri buildRequest() {
        StringBuilder builder = new StringBuilder();
        
        builder.append(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl()).append(API).append("?");
        builder.append(PARAM_LAT + "=" + Globals.getCurrentLatitude()).append("&");
        builder.append(PARAM_LON + "=" + Globals.getCurrentLongitude());

        
        // Uri.Builder keeps the server URL as given and adds the API name as a path segment, with
        // a slash separator if needed. It then encodes each query value. Example: latitude 47.6
        // and longitude -122.3 end in GetTrafficQuality?latitude=47.6&longitude=-122.3.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());        
        uriBuilder.appendPath(API);
        // The coordinates are read from Globals at call time, so the request carries whatever
        // position was current when it was built.
        uriBuilder.appendQueryParameter(PARAM_LAT, Double.toString(Globals.getCurrentLatitude()));
        uriBuilder.appendQueryParameter(PARAM_LON, Double.toString(Globals.getCurrentLongitude()));
        
        return uriBuilder.build();
    }

    /**
     * Constructs a new traffic condition request.
     */
    public TrafficConditionOperation(ITrafficConditionCallback callback) {
        // The parser builds its own result object for each reply. The callback is only used in
        // onPostExecute.
        super(new TrafficConditionObject(), new TrafficConditionObjectParser());
        this.callback = callback;
    }

    /**
     * Notifies callback about error or success
     * @param result result of operation, could be success or error
     */
    @Override
    protected void onPostExecute(Pair<TrafficConditionObject, CsStatus> result) {
        // Nothing is reported after cancellation or when no callback was given. A null result is
        // reported as UnknownServiceError. A non-null object always counts as success. Otherwise
        // the parser's status goes to onError.
        if (!isCancelled() && this.callback != null) {
            if (result == null)
            {
                this.callback.onError(new CsStatus(CsStatus.CsReason.UnknownServiceError));
                return;
            }
            if (result.first != null) {
                this.callback.onComplete(result.first);
            } else {
                this.callback.onError(result.second);
            }
        }
    }

    /**
     * Creates success from result of operation.
     * @param result result TrafficConditionObject that was parsed from response
     * @param csEvent instance of CsEvent that will be returned to caller
     * @return  instance of CsEvent that will be returned as result of operation to caller
     */
    @Override
    protected Object onComplete(TrafficConditionObject result, CsEvent csEvent) {
        // The parsed object travels in csEvent.obj. It is null when parsing failed.
        csEvent.obj = result;
        return csEvent;
    }
    

    /**
     * Callback required by TrafficConditionOperation that is used for notification the caller about results of request to 
     * retrieve current traffic condition data to specific coordinates
     * 
     */
    public interface ITrafficConditionCallback {

        /**
         * Notifies client that current condition data has been obtained
         * 
         * @param result returned data which describes current traffic situation
         */
        public void onComplete(TrafficConditionObject result);

        /**
         * Error was occurred during obtaining of current traffic condition
         * 
         * @param cs detailed description of error
         */
        public void onError(CsStatus cs);
    }
}

package com.jalteren.sdk.transport;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.GeoPoint;

import com.android.volley.Response;

import java.util.Map;

/**
 * Builder contract for requests with a string response.
 */
public interface RequestBuilder {

    /**
     * Action to be executed on the server.
     *
     * @param action The action.
     * @return The current builder.
     */
    RequestBuilder setAction(String action);

    /**
     * An optional map of request parameters.
     *
     * @param parameters The request parameters.
     * @return The current builder.
     */
    RequestBuilder setParameters(Map<String, Object> parameters);

    /**
     * Error listener
     *
     * @param errorListener The error listener.
     * @return The current builder.
     */
    RequestBuilder setErrorListener(Response.ErrorListener errorListener);

    /**
     * Listener for the successful response.
     *
     * @param listener The response listener.
     * @return The current builder.
     */
    RequestBuilder setResponseListener(Response.Listener<String> listener);

    /**
     * Optional region parameter.
     *
     * @param region The region point.
     * @return The current builder.
     */
    RequestBuilder setRegion(GeoPoint region);

    /**
     * Executes / queues the current request.
     *
     * @return A new Cancellable
     */
    ICancellable execute();
}

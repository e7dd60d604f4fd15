package com.jalteren.sdk.transport;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.model.IEntity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Custom response parser for handling sdkconfig response.
 * This parser provides a string response or an error depending on the response.
 */
public class SdkConfigResponseParser extends BaseResponseParser<IEntity> implements Response.ErrorListener, IEntity {

    public final IDataResponseListener<String> listener;
    public int statusId;
    public String statusText;
    public String sdkConfigJson;
    /**
     * Set once onResult has run, so a later error callback for the same request is not also sent
     * to the listener.
     */
    public boolean resultDelivered;

    public SdkConfigResponseParser(IDataResponseListener<String> listener) {
        super(IEntity.class);

        this.listener = listener;
    }

    @Override
    public IEntity parseBody(String body) throws com.android.volley.ParseError {

        // Only the first JSON value in the body is read.
        JsonObject jsonInput = new JsonStreamParser(body).next().getAsJsonObject();
        IDataResponseListener<String> listener = this.listener;

        if (jsonInput.has("statusId")) {
            statusId = jsonInput.getAsJsonPrimitive("statusId").getAsInt();
            statusText = jsonInput.has("userMessage")
                    ? jsonInput.getAsJsonPrimitive("userMessage").getAsString() : null;
        }

        if (jsonInput.has("result")) {
            JsonObject result = jsonInput.getAsJsonObject("result");
            // A result without sdkConfig throws here, and BaseResponseParser wraps that as
            // ParseError.
            sdkConfigJson = result.getAsJsonObject("sdkConfig").toString();

            if (result.has("accessTokenStatus")) {
                JsonObject tokenStatus = result.getAsJsonObject("accessTokenStatus");
                int statusCode = tokenStatus.getAsJsonPrimitive("statusId").getAsInt();
                String status = tokenStatus.getAsJsonPrimitive("status").getAsString();

                // We will only overwrite status code if it has not already been set
                if (statusId == 0) {
                    // Token status 200 means no error. 4011 maps to 43, and anything else maps to
                    // 42.
                    switch (statusCode) {
                        case 200:
                            statusId = 0;
                            break;
                        case 4011:
                            statusId = 43;
                            break;
                        default:
                            statusId = 42;
                            break;
                    }

                    // Only set status text on error
                    if (statusId != 0) {
                        statusText = status;
                    }
                }
            }
        }

        // If there was no error, then send through what data we have
        if (!TextUtils.isEmpty(sdkConfigJson) || statusId == 0) {
            // A present config is delivered even with an error status. BaseResponseParser then
            // raises the error, and onErrorResponse suppresses it because resultDelivered is set.
            listener.onResult(sdkConfigJson);
            resultDelivered = true;
        }

        // The parser is itself the entity, so its statusId drives the error check in
        // BaseResponseParser.
        return this;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int getStatusId() {
        return statusId;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    @Override
    public void postParse() {
    }

    // error listener implementation
    @Override
    public void onErrorResponse(VolleyError error) {
        if (resultDelivered) {
            return;
        }
        listener.onError(new com.jalteren.sdk.Error(error));
    }
}

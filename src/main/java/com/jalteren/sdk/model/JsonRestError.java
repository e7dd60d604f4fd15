package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for JSON error messages
 *
 */
public class JsonRestError {
    /**
     * When the JSON omits a field, ints stay 0 and strings stay null.
     */
    @SerializedName("statusId")
    public int statusId;

    @SerializedName("userMessage")
    public String userMessage;

    @SerializedName("httpCode")
    public int httpCode;

    @SerializedName("systemMessage")
    public String systemMessage;

    /**
     * Returns error code which represents the error status according to component design
     */
    public int getStatusId() {
        return statusId;
    }

    /**
     * Returns error message text
     */
    public String getUserMessage() {
        return userMessage;
    }
}

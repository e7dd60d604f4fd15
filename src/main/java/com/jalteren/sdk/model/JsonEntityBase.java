/*
 * Maps the server status fields with Gson and provides no-op hooks: postParse does nothing and
 * isValid always returns true.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base class to supply special JALTEREN conventions for server messages.
 * @exclude
 */
public class JsonEntityBase implements IEntity
{
    /**
     * Field defaults survive when the JSON omits a key, so a missing statusId reads as
     * Integer.MIN_VALUE rather than 0.
     */
    @SerializedName("statusId") public int statusId = Integer.MIN_VALUE;
    @SerializedName("statusText") public String statusText = "";
    @SerializedName("version") public int version;
    @SerializedName("requestId") public String requestId;

    @Override
    public void postParse() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int getStatusId() {
        return this.statusId;
    }

    @Override
    public String getStatusText() {
        return this.statusText;
    }
}

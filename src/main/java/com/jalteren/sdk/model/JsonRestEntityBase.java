/*
 * Maps a REST envelope that carries an error object, a typed result, or both. The status getters
 * read from the error and report 0 and null when it is absent.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Base class to supply special JALTEREN conventions for server messages.
 *
 */
public class JsonRestEntityBase<T> implements IEntity {
    @SerializedName("error")
    public JsonRestError error;

    @SerializedName("result")
    public T result;

    public void setResult(T theResult) {
        result = theResult;
    }

    /**
     * Returns result of REST operation
     *
     * @return Result, otherwise null
     */
    public T getResult() {
        return result;
    }

    @Override
    public void postParse() {
    }

    @Override
    public int getStatusId() {
        return (error == null) ? 0 : error.getStatusId();
    }

    @Override
    public String getStatusText() {
        return (error == null) ? null : error.getUserMessage();
    }

    @Override
    public boolean isValid() {
        // Only an envelope with both fields null, such as one parsed from an empty JSON object, is
        // invalid; an error with a null result still counts as valid.
        return (error != null || result != null);
    }

    @Override
    public String toString() {
        try {
            Gson gson = new GsonBuilder()
                    .create();

            return gson.toJson(this);
        } catch (Exception ex) {
            // A serialization failure is returned as text rather than thrown.
            return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(),
                    ex.toString());
        }
    }

}

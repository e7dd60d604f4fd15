package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

import com.android.volley.VolleyError;

/**
 * Base contract of response parsers.
 *
 * @param <T> entity class to deserialize response to.
 */
public interface IResponseParser<T extends IEntity> {

    /**
     * Parses a network response into an instance of the
     * specified entity class.
     * @see IEntity
     * @param response input network response
     * @return deserialized entity
     * @throws VolleyError if entity could not be parsed from the input
     * network response.
     */
    T parse(com.android.volley.NetworkResponse response) throws com.android.volley.VolleyError;
}

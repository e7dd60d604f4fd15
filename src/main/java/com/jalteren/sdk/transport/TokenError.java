package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;

/**
 * Error type for access token errors
 *
 */
public final class TokenError extends VolleyError {

    /**
     * JalterenRequest acts only on codes 42 (rejected) and 43 (expired).
     */
    public int code = Integer.MIN_VALUE;

    public String message = "";

    public TokenError(final int code, final String body) {
        this.code = code;
        this.message = body;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return TokenError.class.getSimpleName() + ": " + code + ":" + message;
    }
}

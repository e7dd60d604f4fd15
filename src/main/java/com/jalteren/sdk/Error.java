/*
 * Carries a failure's type, optional numeric ID and message to listeners, built either from a
 * plain SDK message or from a Volley error.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.transport.TokenError;

public class Error {
    /**
     * Integer.MIN_VALUE means no ID, and toString then leaves the ID part out.
     */
    public int errorId = Integer.MIN_VALUE;
    public String message = "";
    public Type type;

    public enum Type {
        NETWORK_ERROR,
        SDK_ERROR,
        SERVER_ERROR
    }

    public Error(String msg) {
        type = Type.SDK_ERROR;
        message = msg;
    }

    /**
     * TokenError is tested first and supplies its code and message; otherwise the Volley subclass
     * picks the type. A TimeoutError with a null message ends as NETWORK_ERROR with message
     * TimeoutError, printed as NETWORK_ERROR: TimeoutError.
     */
    public Error(com.android.volley.VolleyError error) {
        type = Type.SDK_ERROR;

        message = error.getLocalizedMessage();

        if (error instanceof TokenError) {
            TokenError tokenError = (TokenError) error;
            errorId = tokenError.getCode();
            type = Type.SERVER_ERROR;
            message = tokenError.getErrorMessage();
        } else {
            if (error instanceof com.android.volley.NetworkError || error instanceof com.android.volley.TimeoutError)
                type = Type.NETWORK_ERROR;
            else if (error instanceof com.android.volley.ServerError)
                type = Type.SERVER_ERROR;
            else
                type = Type.SDK_ERROR;
        }

        if (message == null)
            message = error.getClass().getSimpleName();
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMessage() {
        return message;
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        str.append(type).append(": ");
        if (errorId != Integer.MIN_VALUE)
            str.append(errorId).append(": ");
        str.append(message);

        return str.toString();
    }
}

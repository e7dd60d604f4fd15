/*
 * Wraps an SDK error as a java.lang.Error whose message is that error's toString.
 */
package com.jalteren.android.app.push;

import androidx.annotation.Keep;

@Keep
public class UpdatePushTokenError extends Error {
    public UpdatePushTokenError(com.jalteren.sdk.Error error) {
        super(error.toString());
    }
}

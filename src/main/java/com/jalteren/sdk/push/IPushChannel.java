package com.jalteren.sdk.push;

/**
 * A push notification channel: its name, type and the device token it delivers to.
 */
public interface IPushChannel {
    String getName();

    String getToken();

    String getType();
}

package com.jalteren.sdk.push;

/**
 * Creates the push channels the SDK registers with the user service.
 */
public final class PushChannelFactory {

    private PushChannelFactory() {
    }

    /** A Firebase channel: Firebase tokens are registered as GCM tokens. */
    public static IPushChannel getFirebaseChannel(String name, String token) {
        return new GcmChannel(token, name);
    }
}

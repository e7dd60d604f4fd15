package com.jalteren.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Context helpers of the SDK.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /** Unregisters the receiver; a receiver that is not registered is ignored. */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}

package app.util;

import com.jalteren.sdk.tools.edust.ClientEvents;

/**
 * Helpers for the routing screens.
 */
public final class RoutingUtils {
    private RoutingUtils() {
    }

    /**
     * True while client-event collection runs; events published otherwise are dropped.
     */
    public static boolean isAnalyticsEnabled() {
        return ClientEvents.getInstance().aggregator != null;
    }
}

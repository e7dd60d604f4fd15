package com.jalteren.sdk.transport;

/**
 * Class for controlling the base end points of the servers.
 */
public class ServerEndPointManager {

    /**
     * Activates the Beta endpoints.
     */
    public static void activateBeta() {
        // Replaces the default endpoint provider with the beta endpoint set.
        DefaultEndpointProvider.setOverride(BetaEndPoints.getInstance());
    }
}

package com.jalteren.sdk.transport;

import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.auth.JalterenAuthenticator;

/**
 * Holds the device authenticator of the Connected Services gateway. It is created on first use,
 * which has to come after JalterenCore.initialize.
 */
public class RequestExecutor {
    private static volatile RequestExecutor instance;

    private final JalterenAuthenticator authenticator;

    private RequestExecutor() {
        authenticator = new JalterenAuthenticator(JalterenCore.getContext(), GeolocationController.getInstance());
    }

    public static RequestExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    if (!JalterenCore.isInitialized()) {
                        throw new JalterenException(12000);
                    }
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    public JalterenAuthenticator getAuthenticator() {
        return authenticator;
    }
}

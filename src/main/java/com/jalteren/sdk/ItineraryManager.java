/*
 * Holds the itinerary settings from the SDK's global configuration. The no-argument constructor
 * passes a new request factory, the shared geolocation controller and the configured itinerary
 * config to the three-argument constructor, which keeps only the config in a public final field.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.config.ItineraryConfig;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.transport.RequestFactory;

/**
 * Services to retrieve itinerary information
 */
public class ItineraryManager {

    public static final class ItineraryManagerException extends JalterenException {
        static {
            // These codes enter the shared message table only once this nested class is
            // initialized, so until then getErrorMessage(22000) returns the unknown-code text.
            messages.append(22000,     "Invalid date range.");
            messages.append(22001, "Date range too long.");
        }

        public ItineraryManagerException(int errorCode) {
            super(errorCode);
        }

        public ItineraryManagerException(String message, int errorCode) {
            super(message, errorCode);
        }
    }

    public final ItineraryConfig config;

    /**
     * Requires JalterenCore.initialize() first. Otherwise getConfiguration() returns null and this
     * throws NullPointerException.
     */
    public ItineraryManager() {
        this(
                new RequestFactory(),
                GeolocationController.getInstance(),
                JalterenCore.getConfiguration().getItineraryConfig());
    }

    public ItineraryManager(RequestFactory requestFactory,
                            IGeolocationController geolocationController,
                            ItineraryConfig config) {
        this.config = config;
    }
}

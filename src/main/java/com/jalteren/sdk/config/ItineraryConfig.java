package com.jalteren.sdk.config;

/**
 * The "Itinerary" section of the SDK configuration.
 */
public class ItineraryConfig extends SdkConfigSection {

    public ItineraryConfig(SdkConfigPreferences preferences) {
        super(preferences, "Itinerary");
    }
}

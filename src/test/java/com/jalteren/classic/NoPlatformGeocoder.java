package com.jalteren.classic;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has no platform geocoder service (the host has none; Robolectric's own shadow would answer reverse
 * lookups with an empty list instead): a reverse lookup fails as Android's Geocoder does without its service, so the
 * app takes its own fallback (Mobile.Lookup.Geo). Use with @Config(shadows = NoPlatformGeocoder.class).
 */
@Implements(Geocoder.class)
public class NoPlatformGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        throw new IOException("Service not Available");
    }
}

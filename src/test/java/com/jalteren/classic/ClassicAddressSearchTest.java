package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import com.jalteren.lib.util.AddressLocator;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** With the platform geocoder out of service, an address search falls back to the server's Mobile.Lookup.Geo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, ClassicAddressSearchTest.GeocoderOutOfService.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ClassicAddressSearchTest {
    /** A device whose geocoder backend is missing: Geocoder answers "Service not Available". */
    @Implements(Geocoder.class)
    public static class GeocoderOutOfService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            throw new IOException("Service not Available");
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            throw new IOException("Service not Available");
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    @Test
    public void anAddressIsFoundThroughTheServerGeocoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity news = Classic.startFromSplash(app, 30000);
        // What the address search screen does (AddressSearchActivity.locateAddress): up to 10 addresses for the text.
        assertEquals("a street nobody knows", "none", locate(news, "Nowhere Lane"));
        Object found = locate(news, "1020 E Pine");
        assertTrue("the server's geocoder answers: " + found, found instanceof List);
        Address picked = (Address) ((List<?>) found).get(0);
        assertEquals(47.6190, picked.getLatitude(), 1e-4);
        assertEquals("1020 E Pine St, Seattle, WA 98122", picked.getAddressLine(0));
    }

    private static Object locate(Activity activity, String text) {
        AtomicReference<Object> result = new AtomicReference<>();
        new AddressLocator(activity, new AddressLocator.AddressLocatorListCallback() {
            @Override public void onAddressListFound(List<Address> list) { result.set(list); }
            @Override public void onNoAddressFound() { result.set("none"); }
            @Override public void onGeocoderError() { result.set("geocoder error"); }
            @Override public void onNetworkError() { result.set("network error"); }
        }).execute(text, 10);
        assertTrue("the search answers", Classic.await(15000, () -> result.get() != null));
        return result.get();
    }
}

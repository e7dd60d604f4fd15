package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.authentication.JalterenAccessToken;
import com.jalteren.sdk.authentication.AuthToken;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.UserProperties;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.RequestManager;
import com.jalteren.stubserver.TrafficStubServer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

/** Rules the SDK's jobs rest on. */
public class SdkRulesTest extends SdkTestBase {
    /** A box query for incidents goes to the gateway with its corners, the region at their centre. */
    @Test
    public void incidentBoxRequestCarriesItsParameters() {
        JalterenRequest<?> request = (JalterenRequest<?>) new RequestFactory().getXDIncidentsInBox(
                new GeoPoint(47.64, -122.36), new GeoPoint(47.60, -122.32), null, null, null, null, "0", null, null, Locale.US, r -> { }, e -> { });
        Uri url = Uri.parse(request.getUrl());
        assertEquals(SdkTestApp.server.baseUrl() + TrafficStubServer.CSL, request.getBaseUrl());
        assertEquals("Mobile.XDIncidents.Box", url.getQueryParameter("action"));
        assertEquals("47.64|-122.36", url.getQueryParameter("corner1"));
        assertEquals("47.6|-122.32", url.getQueryParameter("corner2"));
        String[] region = url.getQueryParameter("region").split("\\|");
        assertEquals(47.62, Double.parseDouble(region[0]), 1e-4);
        assertEquals(-122.34, Double.parseDouble(region[1]), 1e-4);
    }

    /** A cache entry past its expiry is gone; one before it is served. */
    @Test
    public void cacheEntryExpires() {
        ICacheManager cache = new CacheManagerBuilder().setExpirationPollTime(0).build();
        long now = System.currentTimeMillis();
        cache.add("old", "route A", new AbsoluteTimeExpirationPolicy(new Date(now + 50)));
        cache.add("fresh", "route B", new AbsoluteTimeExpirationPolicy(new Date(now + 60000)));
        assertEquals("route A", cache.get("old"));
        await(() -> System.currentTimeMillis() > now + 100);
        assertNull(cache.get("old"));
        assertEquals("route B", cache.get("fresh"));
        assertEquals(1, cache.count());
    }

    /** The device register token is the same on a Turkish phone: "I" lowercases to "i" there too. */
    @Test
    public void registerTokenDoesNotDependOnTheDeviceLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            String token = AuthHelper.getTokenForDeviceRegister("HW-1", "5.1", "VENDOR-ID", "PIXEL 8", "15", "TOKEN-I");
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals(token, AuthHelper.getTokenForDeviceRegister("HW-1", "5.1", "VENDOR-ID", "PIXEL 8", "15", "TOKEN-I"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A token the server rejects (42) makes the request fetch a new token and go again. */
    @Test
    public void rejectedTokenIsRenewedAndRequestRetried() {
        awaitToken();
        AuthenticationProvider auth = JalterenCore.getAuthenticator();
        AuthToken session = auth.authStorage.getSession();
        auth.authStorage.saveSession(new AuthToken(session.getRefreshToken(),
                new JalterenAccessToken("revoked", new Date(System.currentTimeMillis() + 3600000)), session.getUserId(), session.getDeviceId()));

        Outcome<UserProperties> read = new Outcome<>();
        JalterenCore.getUserPropertyManager().getUserProperties(new UserPropertyManager.GetUserPropertiesOptions(),
                read.as(UserPropertyManager.IGetUserPropertiesListener.class));
        read.result();
        assertNotEquals("revoked", auth.getAccessToken());
    }

    /** A connection stack handed to the request manager (as UserPreferences' stack) carries its requests. */
    @Test
    public void requestManagerSendsThroughTheGivenStack() {
        AtomicReference<String> opened = new AtomicReference<>();
        RequestManager manager = new RequestManager();
        manager.initialize(JalterenCore.getContext(), new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                opened.set(url.toString());
                return super.createConnection(url);
            }
        }, JalterenCore.getAuthenticator());
        String url = SdkTestApp.server.baseUrl() + TrafficStubServer.SDKCONFIG;
        AtomicReference<Object> answered = new AtomicReference<>();
        manager.submit(new StringRequest(url, answered::set, answered::set));
        await(answered);
        manager.shutdown();
        assertEquals(url, opened.get());
    }
}

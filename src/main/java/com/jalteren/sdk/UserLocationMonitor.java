package com.jalteren.sdk;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.UserLocationConfig;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.UserLocationInformation;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Date;

/**
 * Sends the user's location to the user location service when it has moved at least the
 * configured distance and the configured interval has passed since the last update.
 */
public class UserLocationMonitor implements IOnGeolocationChangeListener, Shutdownable {

    public static final Logger logger = LoggerFactory.getLogger(UserLocationMonitor.class);

    public final RequestFactory requestFactory;
    public final UserLocationConfig config;
    public Location lastSentLocation;
    public long lastSentTime;
    public ICancellable pendingRequest;

    public UserLocationMonitor(RequestFactory requestFactory, UserLocationConfig config) {
        this.requestFactory = requestFactory;
        this.config = config;
    }

    @Override
    public synchronized void onGeolocationChange(Location location) {
        if (location == null || pendingRequest != null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastSentLocation != null
                && (now - lastSentTime < config.getMinUpdateInterval()
                || location.distanceTo(lastSentLocation) < config.getMinDistanceMeters())) {
            return;
        }
        lastSentLocation = location;
        lastSentTime = now;
        UserLocationInformation information = new UserLocationInformation(
                new GeoPoint(location.getLatitude(), location.getLongitude()), new Date(now));
        pendingRequest = requestFactory.updateUserLocation(information,
                new Response.Listener<JsonRestEntityBase>() {
                    @Override
                    public void onResponse(JsonRestEntityBase response) {
                        pendingRequest = null;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.warn("User location update failed: {}", error.toString());
                        pendingRequest = null;
                    }
                }).execute();
    }

    @Override
    public synchronized void shutdown() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }
}

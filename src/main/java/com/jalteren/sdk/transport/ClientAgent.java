/*
 * Collects the SDK, app and agent names and versions, the last known coordinates, a request id and
 * a user id. JalterenRequest.getHeaders serializes this with Gson into the JALTERENClientAgent
 * header, and @SerializedName gives the short JSON keys. The shorter constructors fill in values
 * from the JalterenCore configuration and the GeolocationController singleton, then delegate to
 * the four-argument one. All fields are final, so each instance is fixed once built.
 */
package com.jalteren.sdk.transport;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.JalterenCore;

import java.util.UUID;

/**
 * A client agent serializable object that can be used in headers of web requests
 */
public final class ClientAgent {

    @SerializedName("sdk")
    public final ComponentInfo sdkInfo;

    @SerializedName("agent")
    public final ComponentInfo agentInfo;

    @SerializedName("app")
    public final ComponentInfo appInfo;

    @SerializedName("lat")
    public final double latitude;

    @SerializedName("lon")
    public final double longitude;

    @SerializedName("requestId")
    public final String requestId;

    @SerializedName("uid")
    public final String userId;

    public ClientAgent() {
        // The user id is null here, so Gson's default settings leave "uid" out of the JSON.
        this(UUID.randomUUID().toString(), null);
    }

    public ClientAgent(final String requestId, final String userId) {
        // getHeaders builds a new agent on each call, so the configuration and location are read
        // when headers are built, not when the request is created.
        this(JalterenCore.getConfiguration(), GeolocationController.getInstance(),
                requestId, userId);
    }

    public ClientAgent(final Configuration configuration,
                            final GeolocationController geolocationController,
                            final String requestId,
                            final String userId) {

        this.sdkInfo = new ComponentInfo(configuration.getSdkName(), configuration.getSdkVersion());
        this.appInfo = new ComponentInfo(configuration.getAppName(), configuration.getAppVersion());
        // agentInfo takes the same app name and version as appInfo, so "agent" and "app" serialize
        // identically.
        this.agentInfo = new ComponentInfo(configuration.getAppName(), configuration.getAppVersion());

        final Location lastLocation = geolocationController.getLastKnownLocation();
        // Without a last known location, both coordinates are 0.0, which looks the same as a real
        // fix at latitude 0, longitude 0.
        this.latitude = lastLocation != null ? lastLocation.getLatitude() : 0.0;
        this.longitude = lastLocation != null ? lastLocation.getLongitude() : 0.0;

        this.requestId = requestId;
        this.userId = userId;
    }

    @Override
    public String toString() {
        String result = getClass().getSimpleName() + " = " +
                "{sdk='" + sdkInfo + '\'' +
                ", app='" + appInfo + '\'' +
                ", agent='" + agentInfo + '\'' +
                ", lat='" + latitude + '\'' +
                ", lon='" + longitude + '\'' +
                ", requestId='" + requestId + '\'' +
                ", userId='" + userId + '\'' +
                '}';

        return result;
    }

    // Data for component (app, sdk, agent)
    public static final class ComponentInfo {

        @SerializedName("n")
        public final String name;

        @SerializedName("v")
        public final String version;

        public ComponentInfo(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        @Override
        public String toString() {
            // This gives, for example, "{ name='a', version='1'}", including the space after the
            // brace.
            return "{" + " name='" + name + '\'' + ", version='" + version + '\'' + "}";
        }
    }
}

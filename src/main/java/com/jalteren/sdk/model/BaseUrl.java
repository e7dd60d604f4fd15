package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Registration and authentication server URLs and the server region for the device's position.
 */
public class BaseUrl extends JsonEntityBase {

    public static class BaseUrlEntity {
        @SerializedName("RegistrationUrl")
        public String registrationUrl;
        @SerializedName("AuthenticationUrl")
        public String authenticationUrl;
        @SerializedName("Region")
        public String region;
    }

    @SerializedName("result")
    private BaseUrlEntity entity;

    public String getRegistrationUrl() {
        return entity == null ? null : entity.registrationUrl;
    }

    public String getAuthenticationUrl() {
        return entity == null ? null : entity.authenticationUrl;
    }

    public String getRegion() {
        return entity == null ? null : entity.region;
    }

    @Override
    public String toString() {
        return String.format("BaseUrl{registration=%s, authentication=%s, region=%s}",
                getRegistrationUrl(), getAuthenticationUrl(), getRegion());
    }
}

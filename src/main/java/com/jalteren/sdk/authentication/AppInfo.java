/*
 * Gson-mapped description of the host app and SDK, attached to a DeviceInformation. The fluent
 * setters return this, so DeviceInfoBuilder and BaseRequest can fill it field by field from the
 * Configuration.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Application information container class, holds information about the app and
 * SDK.
 */
public final class AppInfo {

    @SerializedName("appId")
    public String appId;

    /**
     * There is no setter for appName, so the builders in AuthenticationProvider leave it null.
     */
    @SerializedName("appName")
    public String appName;

    @SerializedName("appVersion")
    public String appVersion;

    @SerializedName("sdkVersion")
    public String sdkVersion;

    public AppInfo setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AppInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AppInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    @Override
    public String toString() {
        // The output shows null fields as the text null inside the quotes.
        return AppInfo.class.getSimpleName() +
                " = {" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }
}

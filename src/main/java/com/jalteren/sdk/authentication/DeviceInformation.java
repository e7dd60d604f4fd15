/*
 * Gson-mapped description of the device, its push channel and the host app. It is attached to the
 * sign-in and create accounts and passed to device registration. The fluent setters return this,
 * so DeviceInfoBuilder and BaseRequest can chain them. The three push fields are filled together
 * from one IPushChannel.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.push.IPushChannel;

/**
 * Device information container class, holds information about the app and
 * device.
 */
public final class DeviceInformation {

    /**
     * Maps to the JSON key "id", not "deviceId". Like connectionType and deviceToken, it has no
     * setter in this class.
     */
    @SerializedName("id")
    public String deviceId;

    @SerializedName("uniqueDeviceId")
    public String uniqueDeviceId;

    @SerializedName("platform")
    public String platform;

    @SerializedName("osVersion")
    public String osVersion;

    @SerializedName("model")
    public String model;

    @SerializedName("locale")
    public String locale;

    @SerializedName("connectionType")
    public String connectionType;

    @SerializedName("deviceToken")
    public String deviceToken;

    @SerializedName("pushTokenChannel")
    public String pushTokenChannel;

    @SerializedName("pushToken")
    public String pushToken;

    @SerializedName("pushTokenType")
    public String pushTokenType;

    /**
     * Nested under the JSON key "application". withApplication keeps the given AppInfo object
     * itself, so later changes to that object show up here.
     */
    @SerializedName("application")
    public AppInfo application;

    public DeviceInformation setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
        return this;
    }

    public DeviceInformation setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public DeviceInformation setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public DeviceInformation setModel(String model) {
        this.model = model;
        return this;
    }

    public DeviceInformation setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public DeviceInformation withApplication(AppInfo application) {
        this.application = application;
        return this;
    }

    /**
     * All three push fields are taken from the same channel in one call. A null channel throws
     * NullPointerException.
     */
    public DeviceInformation setPushChannel(IPushChannel push) {
        pushTokenChannel = push.getName();
        pushToken = push.getToken();
        pushTokenType = push.getType();
        return this;
    }

    @Override
    public String toString() {
        // The output contains the push token and device token values in full.
        return DeviceInformation.class.getSimpleName() +
                " = {" +
                "udid='" + uniqueDeviceId + '\'' +
                ", platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", model='" + model + '\'' +
                ", locale='" + locale + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", pushTokenChannel='" + pushTokenChannel + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", pushTokenType='" + pushTokenType + '\'' +
                ", appInfo=" + application +
                '}';
    }
}

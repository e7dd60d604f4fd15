package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the device registration: the device id the server assigned.
 */
public class DeviceRegister extends JsonEntityBase {

    public static class DeviceRegisterEntity {
        @SerializedName("DeviceId")
        public String deviceId;
    }

    @SerializedName("result")
    private DeviceRegisterEntity entity;

    public String getDeviceId() {
        return entity == null ? null : entity.deviceId;
    }

    @Override
    public String toString() {
        return String.format("DeviceRegister{deviceId=%s}", getDeviceId());
    }
}

/*
 * Fills a StatEntry with device, platform, SIM operator and radio details, the first eight
 * characters of the device identifier, the last reported service state and the local UTC offset.
 * performInit attaches a listener to the inherited telephonyManager for service-state changes, and
 * performShutDown detaches it. snapshot reads that listener's stored state, so it must only run
 * after performInit; before then the field is null.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System information stats provider.
 */
class SystemInfoProvider extends BaseStatProvider {
    private static final Logger logger = LoggerFactory.getLogger(SystemInfoProvider.class);
    private StateListener stateListener;

    public SystemInfoProvider(Context context, PermissionValidator permissionValidator) {
        super(context, permissionValidator);
    }

    @Override
    void performInit() {
        // Kept in a field so performShutDown can pass the same instance with LISTEN_NONE.
        stateListener = new StateListener();
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        logger.trace("Registered phone state listener.");
        logger.trace("Initializing provider.");
    }

    @Override
    void performShutDown() {
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        logger.trace("Removed phone state listener.");
        logger.trace("Shutting down provider.");
    }

    @Override
    public void snapshot(StatEntry entry) {
        entry.addParameter("deviceModel", Build.MODEL);
        entry.addParameter("deviceVendor", Build.MANUFACTURER);
        entry.addParameter("platformVersion", Build.VERSION.RELEASE);
        entry.addParameter("platformSdkVersion", Build.VERSION.SDK_INT);
        entry.addParameter("deviceType", getDeviceType());
        entry.addParameter("operatorName", getSimOperatorName());
        entry.addParameter("operatorCode", getSimOperatorCode());
        entry.addParameter("operatorCountry", getSimOperatorCountry());
        entry.addParameter("tacCode", getTacCode());
        // This is 0 if no service state has arrived since performInit.
        entry.addParameter("phoneState", stateListener.getState());
        entry.addParameter("timezone", getTimeZone());
        logger.trace("Snapshot taken.");
    }

    /**
     * A null or empty value becomes an empty string, and the two operator getters below follow the
     * same rule.
     */
    private String getSimOperatorCountry() {
        String country = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        return country;
    }

    private String getSimOperatorCode() {
        String code = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        return code;
    }

    private String getSimOperatorName() {
        String name = telephonyManager.getSimOperatorName();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    /**
     * GSM is checked first, and if neither check passes the result is an empty string.
     */
    private String getDeviceType() {
        return isGsmPhone() ? "gsm" : isCdmaPhone() ? "cdma" : "";
    }

    /**
     * Uses getImei, then getDeviceId if that is null or empty, and keeps the first eight
     * characters. A 15-digit identifier yields its first eight digits, and a missing or shorter
     * one yields an empty string.
     */
    private String getTacCode() {
        String deviceId = extractImeiIfAvailable();
        logger.trace("IMEI: " + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = telephonyManager.getDeviceId();
            logger.trace("DeviceID: " + deviceId);
        }

        if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 8) {
            return deviceId.substring(0, 8);
        }

        return "";
    }

    /**
     * Looks up getImei only among the methods declared on the manager's runtime class. Any failure
     * is logged and null is returned, so getTacCode falls back.
     */
    private String extractImeiIfAvailable() {
        String imei = null;
        try {
            Method metodo = telephonyManager.getClass().getDeclaredMethod("getImei");
            metodo.setAccessible(true);
            imei = (String) metodo.invoke(telephonyManager, (Object[]) null);
        } catch (Exception e) {
            logger.warn("Can't obtain IMEI.", e);
        }
        return imei;
    }

    /**
     * The formatter uses the default time zone, not the calendar's, so the "Z" pattern renders the
     * device's offset, such as "+0200" or "-0500".
     */
    private String getTimeZone() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(cal.getTime());
        return parseTimeZone(localTime);

    }

    /**
     * "+0200" parses to 200 and returns "0200", and "+0000" returns "0000". "-0500" is returned
     * unchanged, and text that Integer.parseInt rejects returns an empty string.
     */
    public String parseTimeZone(String localTime) {
        try {
            boolean positive = Integer.parseInt(localTime) < 0 ? false : true;
            if (positive) {
                localTime = localTime.substring(1);
            }
        } catch (NumberFormatException ex) {
            localTime = "";
        }

        return localTime;
    }

    /**
     * Stores phone's state in the field to be accessed later.
     */
    private class StateListener extends PhoneStateListener {
        private int state;

        public int getState() {
            return state;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            state = serviceState.getState();
        }
    }
}

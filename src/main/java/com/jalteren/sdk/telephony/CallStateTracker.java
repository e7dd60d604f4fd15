package com.jalteren.sdk.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Reads call, network and cell state from the TelephonyManager, within what the
 * {@link ConnectivityMonitor} says is allowed. Values that may not be read come back empty.
 */
public class CallStateTracker {

    public final Context context;
    public final ConnectivityMonitor connectivityMonitor;
    public final TelephonyManager telephonyManager;
    public final ConnectivityManager connectivityManager;
    public String lastNetworkState;
    public Date networkStateChangeTime;
    public Date lastReadTime;

    public CallStateTracker(Context context, ConnectivityMonitor connectivityMonitor) {
        this.context = context;
        this.connectivityMonitor = connectivityMonitor;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final void listen(PhoneStateListener listener, int events) {
        if (telephonyManager != null && listener != null) {
            telephonyManager.listen(listener, events);
        }
    }

    /** 1 while ringing, 2 while off-hook, 0 when idle. */
    @SuppressLint("MissingPermission")
    public final int getCallType() {
        try {
            return telephonyManager != null ? telephonyManager.getCallState() : 0;
        } catch (SecurityException e) {
            return 0;
        }
    }

    /** The mobile data state (TelephonyManager.DATA_*). */
    public final int getCurrentState() {
        return telephonyManager != null ? telephonyManager.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    @SuppressLint("MissingPermission")
    public final int getNetworkType() {
        if (telephonyManager == null || !connectivityMonitor.isPermissionGranted()) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        try {
            return telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The active network's state, e.g. "CONNECTED", or "" when there is none. */
    @SuppressLint("MissingPermission")
    public final String getNetworkState() {
        String state = "";
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (info != null) {
            state = info.getState().name();
        }
        lastReadTime = new Date();
        if (lastNetworkState != null && !lastNetworkState.equals(state)) {
            networkStateChangeTime = lastReadTime;
        }
        lastNetworkState = state;
        return state;
    }

    /** UTC time of the last network state change seen by {@link #getNetworkState()}, or "". */
    public final String getNetworkStateChange() {
        return networkStateChangeTime == null ? "" : JalterenDateUtils.getStringFromDateUtc(networkStateChangeTime);
    }

    /** UTC time of the last network state read, or "". */
    public final String getTimeChange() {
        return lastReadTime == null ? "" : JalterenDateUtils.getStringFromDateUtc(lastReadTime);
    }

    public final String getNetworkOperator() {
        String operator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        return operator != null ? operator : "";
    }

    public final String getNetworkCountryIso() {
        String iso = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
        return iso != null ? iso : "";
    }

    public final boolean isRoaming() {
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    public final int getPhoneType() {
        return telephonyManager != null ? telephonyManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
    }

    @SuppressLint("MissingPermission")
    public final CellLocation getCellLocation() {
        if (telephonyManager == null || !connectivityMonitor.isCellInfoAllowed()) {
            return null;
        }
        return telephonyManager.getCellLocation();
    }

    @SuppressLint("MissingPermission")
    public final List<CellInfo> getAllCellInfo() {
        if (telephonyManager == null || !connectivityMonitor.isCellInfoAllowed()) {
            return Collections.emptyList();
        }
        try {
            List<CellInfo> cells = telephonyManager.getAllCellInfo();
            return cells != null ? cells : Collections.<CellInfo>emptyList();
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
    }

    /** The device id, or null when it may not be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public final String getDeviceId() {
        if (telephonyManager == null || !connectivityMonitor.isPermissionGranted()) {
            return null;
        }
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

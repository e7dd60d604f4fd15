/*
 * Base lifecycle for stats sources. initialize looks up the connectivity service, records the
 * permission state, refreshes the monitor, runs the subclass start and then marks the provider
 * initialized. shutDown marks it shut down, runs stop and drops its collaborators. Subclasses
 * implement start, stop and snapshot, and each snapshot writes into a shared CellStats.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

abstract public class StatsProvider {

  public final Context context;
  public ConnectivityMonitor telephony;
  public boolean hasPermission;
  public ConnectivityManager connectivityManager;
  public CallStateTracker phoneInfo;
  public boolean initialized;
  public boolean shutDownFlag;

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isShutDown() {
    return shutDownFlag;
  }

  public StatsProvider(Context context, ConnectivityMonitor telephony, CallStateTracker phoneInfo) {
    this.context = context;
    this.telephony = telephony;
    this.phoneInfo = phoneInfo;
  }

  public abstract void start();

  public abstract void stop();

  public abstract void snapshot(final CellStats stats);


  public NetworkInfo getNetworkInfo() {
    return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
  }

  public int getPhoneType() {
    return phoneInfo != null ? phoneInfo.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
  }

  public boolean isGsmPhone() {
    return getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
  }

  public boolean isCdmaPhone() {
    return getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
  }

  public void initialize() {
    this.connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.hasPermission = telephony.isPermissionGranted();
    this.telephony.refresh();
    start();
    // Set only after start returns, so a start that throws leaves the provider uninitialized and
    // the composite skips it.
    this.initialized = true;
  }

  public void shutDown() {
    // The flags flip before stop and the fields are cleared after it, so stop implementations can
    // still use phoneInfo and telephony.
    this.initialized = false;
    this.shutDownFlag = true;
    stop();
    this.phoneInfo = null;
    this.telephony = null;
    this.connectivityManager = null;
  }
}

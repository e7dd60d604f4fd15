package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;

/**
 * Provides common functionality for all stat providers.
 */
public abstract class BaseStatProvider {

	protected final Context context;
	protected TelephonyManager telephonyManager;
	protected ConnectivityManager connectivityManager;
	protected final PermissionValidator permissionValidator;
	protected boolean canAccessNetworkState;

	public BaseStatProvider(Context context, PermissionValidator permissionValidator) {
		this.context = context;
		this.permissionValidator = permissionValidator;
	}

	/**
	 * Initialize this provider.
	 */
	public void initialize() {
		// Managers are set before performInit because subclasses use them there.
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Permission is checked once here, so a later grant or revoke is seen only after the next
		// initialize.
		canAccessNetworkState = permissionValidator.isAccessNetworkStatePermissionGranted();
		performInit();
	}

	/**
	 * Shut down this provider.
	 */
	public void shutDown() {
		// performShutDown runs before the managers are cleared so subclasses can still use them to
		// unregister.
		performShutDown();
		telephonyManager = null;
		connectivityManager = null;
	}

	/**
	 * Return the instance of {@link android.telephony.TelephonyManager} that was used when this provider was initialized.
	 *
	 * @return Instance of {@link android.telephony.TelephonyManager} if provider was initialized or <code>null</code>
	 * otherwise.
	 */
	TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	/**
	 * Return the instance of {@link android.net.ConnectivityManager} that was used when this provider was initialized.
	 *
	 * @return Instance of {@link android.net.ConnectivityManager} if provider was initialized or <code>null</code>
	 * otherwise.
	 */
	ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/**
	 * Requires initialize, because connectivityManager is null before it and after shutDown.
	 */
	public NetworkInfo getNetworkInfo() {
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Return currently active connectivity type.
	 *
	 * @return A value that represents current connectivity type.
	 * @see android.net.ConnectivityManager#TYPE_MOBILE
	 * @see android.net.ConnectivityManager#TYPE_WIFI
	 * @see android.net.ConnectivityManager#TYPE_WIMAX
	 * @see android.net.ConnectivityManager#TYPE_ETHERNET
	 * @see android.net.ConnectivityManager#TYPE_BLUETOOTH
	 */
	public int getConnectivityType() {
		NetworkInfo networkInfo = getNetworkInfo();
		// -1 when there is no active network, so isWifi returns false in that case.
		return networkInfo == null ? -1 : networkInfo.getType();
	}

	/**
	 * Determines if the device is currently using Wi-Fi as connectivity type.
	 *
	 * @return <code>true</code> if the device is currently using Wi-Fi as connectivity type, otherwise -
	 * <code>false</code>.
	 */
	public boolean isWifi() {
		return getConnectivityType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns current phone type.
	 *
	 * @return A value that represent the type of phone.
	 * @see android.telephony.TelephonyManager#PHONE_TYPE_CDMA
	 * @see android.telephony.TelephonyManager#PHONE_TYPE_GSM
	 * @see android.telephony.TelephonyManager#PHONE_TYPE_SIP
	 * @see android.telephony.TelephonyManager#PHONE_TYPE_NONE
	 */
	public int getPhoneType() {
		// Requires initialize, because telephonyManager is null before it and after shutDown.
		return telephonyManager.getPhoneType();
	}

	/**
	 * Determines if the device is a CDMA phone.
	 *
	 * @return <code>true</code> if the current active phone is a CDMA phone.
	 */
	public boolean isCdmaPhone() {
		return getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
	}

	/**
	 * Determines if the device is a GSM phone.
	 *
	 * @return <code>true</code> if the current active phone is a GSM phone.
	 */
	public boolean isGsmPhone() {
		return getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
	}

	/**
	 * Takes a snapshot of the stat data and inserts it into a given entry.
	 *
	 * @param entry An instance of {@link com.jalteren.sdk.stats.StatEntry}.
	 */
	abstract public void snapshot(StatEntry entry);

	/**
	 * Initialize underlying provider-specific objects.
	 */
	abstract void performInit();

	/**
	 * Shuts down underlying provider-specific objects.
	 */
	abstract void performShutDown();

}

package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects network info: network type and state, signal strength, signal asu level, network carrier info.
 */
class NetworkInfoProvider extends BaseStatProvider {

	private static final Logger logger = LoggerFactory.getLogger(NetworkInfoProvider.class);
	/**
	 * 99 marks a value that the listener has not reported yet.
	 */
	static final int SIGNAL_STRENGTH_UNKNOWN = 99;
	static final int ASU_UNKNOWN = 99;
	private SignalStrengthListener signalStrengthListener;

	/**
	 * Creates an instance.
	 *
	 * @param context             Host application context.
	 * @param permissionValidator A {@link com.jalteren.sdk.stats.PermissionValidator} instance.
	 */
	public NetworkInfoProvider(Context context, PermissionValidator permissionValidator) {
		super(context, permissionValidator);
	}

	@Override
	void performInit() {
		signalStrengthListener = new SignalStrengthListener();
		// Needs telephonyManager, which initialize sets before calling performInit. Until the
		// first callback, snapshot reports 99 for both signal values.
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		logger.trace("Registered signal strength listener.");
		logger.trace("Initializing provider.");
	}

	@Override
	void performShutDown() {
		// LISTEN_NONE unregisters the listener. This runs before the base class clears
		// telephonyManager.
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
		logger.trace("Removed signal strength listener.");
		logger.trace("Shutting down provider.");
	}

	@Override
	public void snapshot(StatEntry entry) {
		entry.addParameter("networkType", getNetworkTypeName());
		entry.addParameter("networkState", getNetworkState());
		entry.addParameter("roaming", isRoaming());
		entry.addParameter("networkCarrierName", getNetworkOperatorName());
		entry.addParameter("networkCarrierCode", getNetworkOperatorCode());
		entry.addParameter("networkCarrierCountry", getNetworkCarrierCountry());
		// These are the last values delivered to the listener, not values read at snapshot time.
		entry.addParameter("signalStrength", signalStrengthListener.getSignalStrengthDbm());
		entry.addParameter("signalAsu", signalStrengthListener.getSignalAsuLevel());
		logger.trace("Snapshot taken.");
	}

	/**
	 * Returns the ISO country code of the current registered operator.
	 *
	 * @return A value that represents 2 character ISO country code, or an empty string.
	 */
	private String getNetworkCarrierCountry() {
		// Null or empty results become "", so the entry never receives null.
		String networkCarrierCountry = telephonyManager.getNetworkCountryIso();
		if (TextUtils.isEmpty(networkCarrierCountry)) {
			networkCarrierCountry = "";
		}
		return networkCarrierCountry;
	}

	/**
	 * Returns the MCC+MNC (mobile country code + mobile network code) of the current registered operator.
	 *
	 * @return A value that is a concatenation of the MCC and MNC, or an empty string.
	 */
	private String getNetworkOperatorCode() {
		String networkCarrierCode = telephonyManager.getNetworkOperator();
		if (TextUtils.isEmpty(networkCarrierCode)) {
			networkCarrierCode = "";
		}
		return networkCarrierCode;
	}

	/**
	 * Returns the alphabetic name of current registered operator.
	 *
	 * @return A value that is a name of current registered operator.
	 */
	private String getNetworkOperatorName() {
		String networkCarrierName = telephonyManager.getNetworkOperatorName();
		if (TextUtils.isEmpty(networkCarrierName)) {
			networkCarrierName = "";
		}
		return networkCarrierName;
	}

	/**
	 * Returns current state of the network.
	 *
	 * @return A current state of the network connection.
	 */
	private String getNetworkState() {
		String networkState;
		// An empty string means unknown because the permission is missing, which is distinct from
		// "disconnected".
		if (!canAccessNetworkState) {
			networkState = "";
		} else {
			NetworkInfo networkInfo = getNetworkInfo();
			networkState = networkInfo == null || !networkInfo.isConnected() ? "disconnected" : "connected";
		}
		return networkState;
	}

	/**
	 * Returns name of network type and technology.
	 *
	 * @return A value that represents network type and technology, e.g. "Mobile (LTE)".
	 */
	private String getNetworkTypeName() {
		// Stays empty without permission, with no active network, or for types other than mobile,
		// Wi-Fi and Bluetooth.
		String networkType = "";
		if (canAccessNetworkState) {
			NetworkInfo networkInfo = getNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				switch (type) {
					case ConnectivityManager.TYPE_MOBILE:
						networkType = "Mobile (";
						int subType = telephonyManager.getNetworkType();
						networkType = attachTechnology(networkType, subType);
						networkType += ")";
						break;
					case ConnectivityManager.TYPE_WIFI:
						networkType = "Wi-Fi (";
						// The technology always comes from the cellular radio, even on Wi-Fi, for
						// example "Wi-Fi (LTE)".
						subType = telephonyManager.getNetworkType();
						networkType = attachTechnology(networkType, subType);
						networkType += ")";
						break;
					case ConnectivityManager.TYPE_BLUETOOTH:
						networkType = "Bluetooth (";
						subType = telephonyManager.getNetworkType();
						networkType = attachTechnology(networkType, subType);
						networkType += ")";
				}
			}
		}
		return networkType;
	}

	private String attachTechnology(String networkType, int technology) {
		switch (technology) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkType += "CDMA - 1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkType += "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkType += "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkType += "CDMA - EvDo rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkType += "CDMA - EvDo rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkType += "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkType += "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkType += "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType += "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType += "UMTS";
				break;
			case 12: // NETWORK_TYPE_EVDO_B
				networkType += "CDMA - EvDo rev. B";
				break;
			case 14: // NETWORK_TYPE_EHRPD
				networkType += "CDMA - eHRPD";
				break;
			case 15: // NETWORK_TYPE_HSPAP
				networkType += "HSPA+";
				break;
			case 13: // NETWORK_TYPE_LTE
				networkType += "LTE";
				break;
			case 11: // NETWORK_TYPE_IDEN
				networkType += "iDEN";
				break;
			// Covers NETWORK_TYPE_UNKNOWN and any value not listed above.
			default:
				networkType += "Unknown";
		}
		return networkType;
	}

	/**
	 * Determines if the device is roaming.
	 *
	 * @return <code>true</code> if the device is registered on a roaming network; otherwise - <code>false</code>.
	 */
	private boolean isRoaming() {
		// Returns false instead of failing when the provider is not initialized.
		return telephonyManager != null && telephonyManager.isNetworkRoaming();
	}

	/**
	 * Holds the last signal values reported by the telephony service.
	 */
	private final class SignalStrengthListener extends PhoneStateListener {

		private int signalStrengthDbm = SIGNAL_STRENGTH_UNKNOWN;
		private int signalAsuLevel = ASU_UNKNOWN;

		public int getSignalStrengthDbm() {
			return signalStrengthDbm;
		}

		public int getSignalAsuLevel() {
			return signalAsuLevel;
		}

		@Override
		public final void onSignalStrengthsChanged(SignalStrength signal) {
			super.onSignalStrengthsChanged(signal);
			logger.trace("Signal strength changed: {}.", signal);

			// Current signal strength in dBm.
			this.signalStrengthDbm = extractSignalStrengthDbm(signal);

			// If dBm extraction failed, calculate it manually.
			if (signalStrengthDbm == Integer.MIN_VALUE) {
				if (signal.isGsm()) {
					this.signalStrengthDbm = gsmSignalStrengthToDbm(signal.getGsmSignalStrength());
				} else {
					// signal is CDMA - return CDMA level
					this.signalStrengthDbm = signal.getCdmaDbm();
				}
			}
			logger.trace("Signal strength: {} dBm.", signalStrengthDbm);

			// Calculate the ASU (Arbitrary Strength unit). An integer value proportional to received signal strength
			// measured in dBm.
			signalAsuLevel = extractAsuLevel(signal);
			logger.trace("ASU level: {}.", signalAsuLevel);
		}

		/**
		 * GSM Signal Strength is provided in ASU (Arbitrary Strength Unit), a number in the 0..31 range.
		 * It can be converted to dBm level using this formula: dBm = -113 + 2 * ASU
		 */
		private int gsmSignalStrengthToDbm(int strength) {
			// 99 means unknown signal strength.
			int level = strength;
			if (level == 99) {
				level = -1;
			}

			int dBm = -1;
			if (level != -1) {
				// Example: ASU 15 gives 15 * 2 - 113 = -83 dBm, and ASU 0 gives -113. Unknown (99)
				// gives -1.
				dBm = level * 2 - 113;
			}
			return dBm;
		}


		/**
		 * Extracts signal strength dBm value via reflection; returns Integer.MIN_VALUE on failure.
		 */
		private int extractSignalStrengthDbm(SignalStrength signal) {
			int dBm;
			try {
				// getDeclaredMethod finds only methods declared by the runtime class itself.
				// setAccessible allows the call when the method is not public.
				Method m = signal.getClass().getDeclaredMethod("getDbm");
				m.setAccessible(true);
				dBm = (Integer) m.invoke(signal);
			} catch (Exception e) {
				// Any failure, including a missing method or a null result, yields the MIN_VALUE
				// marker that triggers the manual calculation.
				dBm = Integer.MIN_VALUE;
				logger.warn("Can't obtain signal strength dBm.", e);
			}
			return dBm;
		}

		/**
		 * Extracts the ASU level via reflection. If it can't be obtained, 99 is returned.
		 */
		private int extractAsuLevel(SignalStrength signal) {
			int asu;
			try {
				Method m = signal.getClass().getDeclaredMethod("getAsuLevel");
				m.setAccessible(true);
				asu = (Integer) m.invoke(signal);
			} catch (Exception e) {
				// Same value as ASU_UNKNOWN.
				asu = 99;
				logger.warn("Can't obtain asu.", e);
			}
			return asu;
		}
	}
}

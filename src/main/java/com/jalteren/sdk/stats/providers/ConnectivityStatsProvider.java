/*
 * Reports network and signal readings for a cell statistics snapshot. start hands a new
 * SignalStrengthListener to phoneInfo with LISTEN_SIGNAL_STRENGTHS, and stop hands the same
 * listener back with LISTEN_NONE. Between those calls, the listener's callback keeps its latest
 * dbm and asu values in fields. snapshot reads the connection from getNetworkInfo and the roaming,
 * country and operator data from phoneInfo, copies the listener's last values, and writes
 * everything into the CellStats under short keys. appendNetworkTypeName turns a telephony network
 * type code into a readable label.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityStatsProvider extends StatsProvider {

    public static final Logger
            logger = LoggerFactory.getLogger(ConnectivityStatsProvider.class);

    /**
     * Created by start and read by snapshot, so start must run before the first snapshot. Each
     * start replaces it, and stop only passes the listener held here at that moment.
     */
    public SignalStrengthListener signalListener;

    /**
     * Ctor
     *
     * @param context          android context
     * @param connectivityInfo connectivity monitor
     * @param phoneInfo        call state tracker
     */
    public ConnectivityStatsProvider(Context context, ConnectivityMonitor connectivityInfo,
                                     CallStateTracker phoneInfo) {
        super(context, connectivityInfo, phoneInfo);
    }

    @Override
    public void start() {
        signalListener = new SignalStrengthListener();
        phoneInfo.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void stop() {
        // Passes the same listener with LISTEN_NONE. The field is not cleared, so a snapshot after
        // stop still reads the last values received.
        phoneInfo.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returns sourceStr with a fixed label for the TelephonyManager network type appended. Codes
     * not listed, including NETWORK_TYPE_UNKNOWN, get "Unknown". For example, ("Mobile (",
     * NETWORK_TYPE_LTE) gives "Mobile (LTE".
     */
    public final String appendNetworkTypeName(String sourceStr, int networkType) {
        String networkTypeStr = sourceStr;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeStr += "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeStr += "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeStr += "CDMA - EvDo rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeStr += "CDMA - EvDo rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeStr += "CDMA - 1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeStr += "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeStr += "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeStr += "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeStr += "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeStr += "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeStr += "CDMA - eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeStr += "CDMA - EvDo rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeStr += "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeStr += "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeStr += "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                networkTypeStr += "Unknown";
                break;
        }
        return networkTypeStr;
    }

    @Override
    public void snapshot(CellStats stats) {
        // Every value starts empty, so each key is still written when permission or data is
        // missing.
        String networkType = "";
        String networkCountryIso = "";
        String networkOperator = "";

        // Without the inherited hasPermission flag, both nt and ns stay empty strings.
        if (hasPermission) {
            NetworkInfo info = getNetworkInfo();
            if (info != null && phoneInfo != null) {
                int type = info.getType();
                // Only mobile, Wi-Fi and Bluetooth connections are labelled, and each puts the
                // telephony network type inside the brackets. A mobile link on LTE gives "Mobile
                // (LTE)" and Wi-Fi while the phone reports UMTS gives "Wi-Fi (UMTS)". Any other
                // connection type leaves nt empty.
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = appendNetworkTypeName("Mobile (", phoneInfo.getNetworkType());
                        networkType += ")";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = appendNetworkTypeName("Wi-Fi (", phoneInfo.getNetworkType());
                        networkType += ")";
                        break;
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkType = appendNetworkTypeName("Bluetooth (", phoneInfo.getNetworkType());
                        networkType += ")";
                        break;
                    default:
                        break;
                }
            }
        }
        stats.put("nt", networkType);

        String networkStatus = "";
        // Network status
        if (hasPermission) {
            // Looked up again because the earlier lookup is scoped to the type block. A null info
            // counts as disconnected.
            NetworkInfo info = getNetworkInfo();
            networkStatus = info != null && info.isConnected() ? "connected" : "disconnected";
        }

        stats.put("ns", networkStatus);

        // A missing phoneInfo gives false and empty strings instead of an exception.
        boolean isRoaming = phoneInfo != null && phoneInfo.isRoaming();
        networkCountryIso = phoneInfo == null ? "" : phoneInfo.getNetworkCountryIso();
        networkOperator = phoneInfo == null ? "" : phoneInfo.getNetworkOperator();

        stats.put("rm", isRoaming);
        stats.put("ncr", networkCountryIso);
        stats.put("ncrc", networkOperator);

        // Signal Strength
        // At the moment, we don't lock SignalStrength object, so we may get inconsistent results
        // if SignalStrength changes while reading
        stats.put("ss", signalListener.getDbm());
        // Before the first callback, both ss and asu hold the listener's initial 99.
        stats.put("asu", signalListener.getAsu());
    }

    /**
     * Keeps the latest signal readings from telephony callbacks in plain int fields for snapshot
     * to copy. Writes happen on the callback thread and reads happen without locking.
     */
    public final class SignalStrengthListener extends PhoneStateListener {

        /**
         * Stays 99 until onSignalStrengthsChanged first runs.
         */
        public int dbm = 99;
        public int asu = 99;

        /**
         * Get last snapshot of dbm
         *
         * @return int representing current dbm
         */
        public int getDbm() {
            return dbm;
        }

        /**
         * Get last snapshot of asu
         *
         * @return int representing current asu
         */
        public int getAsu() {
            return asu;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength s) {
            super.onSignalStrengthsChanged(s);

            // try to read dbm value, this will return MIN_VALUE in case of error
            int result = Integer.MIN_VALUE;
            try {
                // The method is looked up by name on the runtime class of s. A missing method, a
                // failed access or invocation, or a failed Integer cast is caught here and leaves
                // result unchanged.
                Method m = s.getClass().getDeclaredMethod("getDbm");
                m.setAccessible(true);

                result = (Integer) m.invoke(s);
            } catch (Exception e) {
                logger.debug("Notify signal failed");
            }

            dbm = result;
            // The sentinel means reflection gave no value. It also sends a reflected result that
            // happens to equal MIN_VALUE into the fallback.
            if (dbm == Integer.MIN_VALUE) {
                // fallback
                if (s.isGsm()) {
                    int gsmSignalStrength = s.getGsmSignalStrength();
                    // A GSM reading of 99 is mapped to -1, so both 99 and -1 end up as -1 dbm. Any
                    // other reading r gives 2r - 113; for example, 20 gives -73.
                    if (gsmSignalStrength == 99) {
                        gsmSignalStrength = -1;
                    }
                    dbm = (gsmSignalStrength != -1) ? ((2 * gsmSignalStrength) - 113) : -1;
                } else {
                    // Non-GSM signals take the CDMA dBm value as it is.
                    dbm = s.getCdmaDbm();
                }
            }

            logger.trace("Signal strength changed to {} dbm", dbm);

            // try to read asu value, this will return 99 in case of error
            result = 99;
            try {
                // Unlike dbm, no fallback follows here, so whatever result holds after the attempt
                // becomes asu.
                Method m = s.getClass().getDeclaredMethod("getAsuLevel");
                m.setAccessible(true);

                result = (Integer) m.invoke(s);
            } catch (Exception e) {
                logger.debug("Notify signal failed");
            }

            asu = result;
            logger.trace("Signal strength changed to {} asu", asu);
        }
    }
}

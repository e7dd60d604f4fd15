/*
 * Reports call, network-state, service-state, time zone and phone-type values into a CellStats
 * snapshot. start passes serviceStateListener to phoneInfo with LISTEN_SERVICE_STATE, and stop
 * passes it with LISTEN_NONE. The listener stores the last service state, which snapshot copies
 * alongside values read straight from phoneInfo.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ServiceStateProvider extends StatsProvider {

    /**
     * Created with the provider, so snapshot can read it even before start. Its state is 0 until
     * the first callback.
     */
    public final ServiceStateListener serviceStateListener = new ServiceStateListener();

    /**
     * Ctor
     * @param context android context
     * @param connectivityInfo connectivity monitor
     * @param phoneInfo call state tracker
     */
    public ServiceStateProvider(Context context, ConnectivityMonitor connectivityInfo,
                                CallStateTracker phoneInfo) {
        super(context, connectivityInfo, phoneInfo);
    }

    @Override
    public void start() {
        phoneInfo.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void stop() {
        phoneInfo.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void snapshot(CellStats stats) {
      
        // A null phoneInfo yields empty strings for all four values rather than an exception.
        String callState = phoneInfo == null ? "" : String.valueOf(phoneInfo.getCallType());
        String networkState = phoneInfo == null ? "" : phoneInfo.getNetworkState();
        String networkStateChange = phoneInfo == null ? "" : phoneInfo.getNetworkStateChange();
        String timeChange = phoneInfo == null ? "" : phoneInfo.getTimeChange();

        stats.put("cr", callState);
        stats.put("nns", networkState);
        stats.put("nnsc", networkStateChange);
        stats.put("tc", timeChange);
        stats.put("ps", serviceStateListener.getServiceState());

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The formatter keeps the default time zone, so the "Z" pattern gives the device's current
        // offset, such as "+0200" or "-0500". The GMT calendar only supplies the instant.
        String dstFormat = new SimpleDateFormat("Z", Locale.US).format(now.getTime());
        String ts = "";
        try {
            // parseInt accepts the sign. For example, "+0200" gives 200, so ts becomes "0200",
            // while "-0500" gives -500, so ts stays "-0500". A parse failure leaves ts empty.
            int tz = Integer.parseInt(dstFormat);
            // drop the leading sign of non-negative offsets
            ts = tz >= 0 ? dstFormat.substring(1) : dstFormat;
        } catch (NumberFormatException ignored) {
        }
        stats.put("tz", ts); // time zone offset

        int phoneType = 0; // PhoneType: CellInfo phone type,options: [0: CDMA, 1: GSM, 255: unknown]      
        // GSM is checked first, so a phone for which both checks hold is recorded as 1.
        if (isGsmPhone()) {
            phoneType = 1; //Primary phone type is GSM
        } else if(isCdmaPhone()){
            phoneType = 0; //Primary phone type is CDMA
        } else {
            phoneType = 255; //Unknown phone type
        }
        stats.put("dcp", phoneType);
    }

    public class ServiceStateListener extends PhoneStateListener {

        public int serviceState;

        /**
         * Get last state value snapshot
         * @return int with descriptor
         */
        public int getServiceState() {
            return serviceState;
        }

        @Override
        public void onServiceStateChanged(ServiceState s) {
            super.onServiceStateChanged(s);
            // Only the numeric state is kept; the rest of the ServiceState is dropped.
            serviceState = s.getState();
        }
    }
}
